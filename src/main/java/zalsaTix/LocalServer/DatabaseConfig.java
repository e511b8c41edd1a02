/*
 * Collects table schemas by name before a database opens; ensureTable must come before ensureIndex
 * on that table.
 */
package zalsaTix.LocalServer;

import zalsaTix.bytecodes.aw;

import java.util.LinkedHashMap;

public class DatabaseConfig {

    /**
     * Insertion order is kept, so tables are created in the order declared.
     */
    public final LinkedHashMap<String, aw> Tables = new LinkedHashMap<String, aw>();

    // The columns are the public instance fields of type.
    public void ensureTable(Class<?> type, String tableName, String... keyColumns) {
        this.Tables.put(tableName, new aw(type, tableName, keyColumns));
    }

    public void ensureIndex(String tableName, boolean isUnique, String... columns) {
        // A table that was never declared gives null here, and the call fails.
        this.Tables.get(tableName).a(isUnique, columns);
    }
}
