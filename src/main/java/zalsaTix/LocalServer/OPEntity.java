/*
 * One write of a transaction: its table, kind, key, record and length, as recorded and replayed
 * between boxes.
 */
package zalsaTix.LocalServer;

public class OPEntity {

    public String TableName;
    public ActionType ActionType;
    public Object Key;
    public Object Value;
    /**
     * The write paths in n store -1 here.
     */
    public int Length;

    public OPEntity(String TableName, ActionType ActionType, Object Key, Object Value, int Length) {
        this.TableName = TableName;
        this.ActionType = ActionType;
        this.Key = Key;
        this.Value = Value;
        this.Length = Length;
    }
}
