/*
 * Base for a box tied to a local and a destination address, where each operation is packed into an
 * OPEntity and handed to the subclass's Action. The make* factories build operations without
 * running them, so that batch can execute a sequence of them later. Query, count and id requests
 * reuse the entity's slots: the QL text goes in the table-name slot, the parameters or table id go
 * in the key, and the requested result class or size goes in the value.
 */
package zalsaTix.LocalServer;

import zalsaTix.bytecodes.dg;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractBox {

    final long localAddress;
    final long destAddress;

    public AbstractBox(long localAddress, long destAddress) {
        this.localAddress = localAddress;
        this.destAddress = destAddress;
    }

    public long localAddress() {
        return this.localAddress;
    }

    public long destAddress() {
        return this.destAddress;
    }

    protected static <V> OPEntity makeInsert(String TableName, V Value) {
        return CreateAction(TableName, ActionType.Insert, null, Value);
    }

    protected static <K, V> OPEntity makeUpdate(String TableName, K Key, V Value) {
        return CreateAction(TableName, ActionType.Update, Key, Value);
    }

    protected static <K, V> OPEntity makeUpdateNoIndex(String TableName, K Key, V Value) {
        return CreateAction(TableName, ActionType.UpdateNoIndex, Key, Value);
    }

    protected static <K> OPEntity makeDelete(String TableName, K Key) {
        return CreateAction(TableName, ActionType.Delete, Key, null);
    }

    /**
     * Every operation built here gets a length of -1.
     */
    protected static <K, V> OPEntity CreateAction(String TableName, ActionType ActionType, K Key, V Value) {
        return new OPEntity(TableName, ActionType, Key, Value, -1);
    }

    /**
     * R is inferred from the caller and is not checked inside this method, so a wrong R shows up
     * only when the caller uses the result.
     */
    protected <K, V, R> R CallAction(String TableName, ActionType ActionType, K Key, V Value) {
        return this.<R>Action(CreateAction(TableName, ActionType, Key, Value));
    }

    public abstract <R> R Action(OPEntity op) throws RuntimeException;

    public Iterable<Map<String, Object>> select(String QL, Object... Parameters) throws RuntimeException {
        // Rows are requested as HashMap and the iterable is passed through dg.a before it is
        // returned.
        return dg.a((Iterable) select(HashMap.class, QL, Parameters));
    }

    public <V> Iterable<V> select(Class<V> ValueType, String QL, Object... Parameters) throws RuntimeException {
        return CallAction(QL, ActionType.Select, Parameters, ValueType);
    }

    public long selectCount(String QL, Object... Parameters) throws RuntimeException {
        // R is unboxed to long here, so Action must return a Long for this call.
        return CallAction(QL, ActionType.SelectCount, Parameters, null);
    }

    public long newId(int TableId, long size) throws RuntimeException {
        // TableId is narrowed to short, so values outside -32768..32767 wrap: 40000 becomes
        // -25536.
        return CallAction(null, ActionType.NewId, (short) TableId, size);
    }

    public <V> boolean insert(String TableName, V Value) throws RuntimeException {
        return Action(makeInsert(TableName, Value));
    }

    public CommitResult batch(OPEntity... action) throws RuntimeException {
        // A null or empty batch returns Conflict without running anything. Otherwise the
        // operations run in order, and the first one whose Action returns false stops the loop, so
        // later operations are not run.
        if (action != null && action.length != 0) {
            for (OPEntity actionImpl : action) {
                if (this.<Boolean>Action(actionImpl) == false) {
                    return CommitResult.Conflict;
                }
            }
            return CommitResult.OK;
        }
        return CommitResult.Conflict;
    }

    public Binder bind(String TableName, Object Key) {
        return new Binder(this, TableName, Key);
    }

    public Binder bind(String TableName, Object... Keys) {
        // A single key is stored as itself, while zero or several keys are stored as the Object[]
        // array. A call with one plain argument resolves to the overload above instead.
        if (Keys.length == 1) {
            return new Binder(this, TableName, Keys[0]);
        } else {
            return new Binder(this, TableName, Keys);
        }
    }

}
