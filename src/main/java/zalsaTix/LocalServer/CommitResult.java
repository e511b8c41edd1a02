/*
 * Outcome of a commit or batch: applied, or refused because of conflicting rows.
 */
package zalsaTix.LocalServer;

public enum CommitResult {
    OK, Conflict
}
