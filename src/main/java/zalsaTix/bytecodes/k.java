package zalsaTix.bytecodes;

import java.util.HashMap;

/**
 * One applied write: the record's key and the record stored (or, for a delete, removed).
 */
public final class k {

    private final Object key;
    private final a row;

    /**
     * For a delete, row is the record that was removed.
     */
    k(Object key, a row) {
        this.key = key;
        this.row = row;
    }

    /**
     * One value, or an Object[] for a key of several columns.
     */
    public Object d() {
        return this.key;
    }

    public a b() {
        return this.row;
    }

    /**
     * A stored record: column name to value; d is its length in bytes.
     */
    public static final class a extends HashMap<String, Object> {
        /**
         * The sum of the column lengths measured by aw.row.
         */
        public int d;
    }
}
