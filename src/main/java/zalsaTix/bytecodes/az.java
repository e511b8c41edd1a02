package zalsaTix.bytecodes;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.TreeMap;

/**
 * A set of tables. A copy shares the tables until it writes one: the first write copies that
 * table, so the committed tables are never changed in place.
 */
public final class az {

    final LinkedHashMap<String, ay> tables = new LinkedHashMap<String, ay>();
    private final HashSet<String> copied = new HashSet<String>();

    public Collection<ay> b() {
        return this.tables.values();
    }

    public int c() {
        return this.tables.size();
    }

    az copy() {
        az ret = new az();
        // The copy shares the table objects, and its copied set starts empty, so its first write
        // to each table clones that table.
        ret.tables.putAll(this.tables);
        return ret;
    }

    /**
     * The table to write to; null when there is none of that name.
     */
    ay writable(String name) {
        ay t = this.tables.get(name);
        // add is true only the first time, so each table is cloned at most once per az.
        if (t != null && this.copied.add(name)) {
            // Clones the row map only; records are shared, and a write puts in a new record
            // instead of changing the old one.
            t = new ay(t.a, new TreeMap<Object, k.a>(t.rows));
            this.tables.put(name, t);
        }
        return t;
    }
}
