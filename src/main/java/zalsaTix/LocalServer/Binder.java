/*
 * Ties a table name and a key to a box and forwards reads and writes to it as OPEntity operations.
 * Reads go through a SelectByKey operation. The HashMap form of the row is cached in ro on first
 * use, so later get, select and toString calls see that snapshot even after update or delete
 * through this binder. The static bind factories make binders with no box, usable only for the
 * make* builders whose results can be passed to AbstractBox.batch.
 */
package zalsaTix.LocalServer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Binder {

    public final AbstractBox Box;
    public final Object Key;
    public final String TableName;
    /**
     * Null means the row has not been loaded yet or the lookup returned null. In the second case
     * every call repeats the lookup.
     */
    private HashMap<String, Object> ro;

    public Binder(AbstractBox box, String table, Object id) {
        this.Box = box;
        this.Key = id;
        this.TableName = table;
        this.ro = null;
    }

    public Object get(String key) {
        // Throws NullPointerException when the row is absent, because Readonly then returns null.
        return this.Readonly().get(key);
    }

    @Override
    public String toString() {
        HashMap<String, Object> m = this.Readonly();
        if (m == null) {
            return null;
        }
        return m.toString();
    }

    HashMap<String, Object> Readonly() {
        if (this.ro == null) {
            this.ro = this.select(HashMap.class);
        }
        return this.ro;
    }

    public Map<String, Object> select() {
        HashMap<String, Object> m = this.Readonly();
        if (m == null) {
            return null;
        }
        return Collections.unmodifiableMap(m);
    }

    public <V> V select(Class<V> valueType) throws RuntimeException {
        return Box.<V>Action(AbstractBox.CreateAction(this.TableName, ActionType.SelectByKey, this.Key, valueType));
    }

    public <V> boolean insert(V value) throws RuntimeException {
        // Key is not used here: the insert goes through the table name and the value alone.
        return Box.insert(this.TableName, value);
    }

    public <V> boolean update(V value) throws RuntimeException {
        return Box.Action(makeUpdate(value));
    }

    public <V> boolean updateNoIndex(V value) throws RuntimeException {
        return Box.Action(makeUpdateNoIndex(value));
    }

    public boolean delete() throws RuntimeException {
        return Box.Action(makeDelete());
    }

    public <V> OPEntity makeInsert(V value) {
        return AbstractBox.makeInsert(this.TableName, value);
    }

    public <K, V> OPEntity makeUpdate(V value) {
        return AbstractBox.makeUpdate(this.TableName, this.Key, value);
    }

    public <K, V> OPEntity makeUpdateNoIndex(V value) {
        return AbstractBox.makeUpdateNoIndex(this.TableName, this.Key, value);
    }

    public <K> OPEntity makeDelete() {
        return AbstractBox.makeDelete(this.TableName, this.Key);
    }

    public static Binder bind(String TableName) {
        // Box is null here, so every method that calls Box would throw NullPointerException. Only
        // the make* builders work on such a binder.
        return new Binder(null, TableName, null);
    }

    public static Binder bind(String TableName, Object... Keys) {
        // Same rule as AbstractBox.bind: one key is stored bare, and any other count is stored as
        // the array.
        if (Keys.length == 1) {
            return new Binder(null, TableName, Keys[0]);
        } else {
            return new Binder(null, TableName, Keys);
        }
    }
}
