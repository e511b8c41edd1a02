/*
 * A box is a session on a database aimed at a destination address, and all its commits go through
 * CallAction with ActionType.Commit. A null transaction commits the box's own writes.
 */
package zalsaTix.LocalServer;

import java.io.Closeable;

public abstract class Box extends AbstractBox implements Closeable {

    public Box(long localAddress, long destAddress) {
        super(localAddress, destAddress);
    }

    @Override
    public abstract void close();

    public CommitResult commit() {
        return CallAction(null, ActionType.Commit, null, null);
    }

    // Applies and commits a transaction that another database's box recorded.
    public CommitResult commit(byte[] transaction) {
        return CallAction(null, ActionType.Commit, transaction, null);
    }
}
