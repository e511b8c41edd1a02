package zalsaTix.bytecodes;

import zalsaTix.LocalServer.ActionType;

import java.util.Map;
import java.util.TreeMap;

/**
 * One table: its schema a and its rows in key order.
 */
public final class ay {

    public final aw a;
    final TreeMap<Object, k.a> rows;

    ay(aw schema, TreeMap<Object, k.a> rows) {
        this.a = schema;
        this.rows = rows;
    }

    /**
     * Applies one write; null when refused: an insert of a key that exists, an update or delete of
     * a missing record, or a clash on a unique index (UpdateNoIndex skips that check).
     */
    k write(byte ord, Object key, Object value) {
        // A delete takes no value; it returns null when nothing was stored under the key.
        if (ord == ActionType.Ord_Delete) {
            k.a old = this.rows.remove(key);
            return old == null ? null : new k(key, old);
        }
        k.a row = this.a.row(value);
        if (ord == ActionType.Ord_Insert) {
            // An insert ignores any key it was given and takes the key from the record.
            key = this.a.key(row);
        }
        // Refused when an insert finds the key already present, or when an update or delete finds
        // it missing.
        if (this.rows.containsKey(key) == (ord == ActionType.Ord_Insert)
                || ord != ActionType.Ord_UpdateNoIndex && clash(key, row)) {
            return null;
        }
        this.rows.put(key, row);
        return new k(key, row);
    }

    private boolean clash(Object key, k.a row) {
        for (aw.c index : this.a.c_2) {
            // Only unique non-key indexes are checked; the key was already checked by containsKey.
            if (!index.c || index.e) {
                continue;
            }
            // Scans every stored row for each unique index.
            for (Map.Entry<Object, k.a> other : this.rows.entrySet()) {
                // The record's own stored version is skipped, so an update that keeps its name
                // does not clash.
                boolean clashes = bf.compare(other.getKey(), key) != 0;
                for (aw.b column : index.d) {
                    // A clash needs every index column to be equal. Two nulls compare equal, so
                    // two nulls in a unique column clash.
                    clashes &= bf.compare(other.getValue().get(column.a), row.get(column.a)) == 0;
                }
                if (clashes) {
                    return true;
                }
            }
        }
        return false;
    }
}
