package zalsaTix.bytecodes;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One table's schema: its name b_3, its columns, and its indexes c_2 with the key index first.
 */
public final class aw {

    /**
     * Byte sizes, looked up by the lower-cased simple type name, so long and Long both give 8. Any
     * other type gets -1.
     */
    private static final Map<String, Integer> SIZES = Map.of("byte", 1, "boolean", 1, "short", 2, "char", 2,
            "character", 2, "int", 4, "integer", 4, "float", 4, "long", 8, "double", 8);

    public final String b_3;
    public final ArrayList<c> c_2 = new ArrayList<c>();
    private final LinkedHashMap<String, b> columns = new LinkedHashMap<String, b>();

    public aw(Class<?> type, String tableName, String... keyColumns) {
        this.b_3 = tableName;
        // getFields covers public fields, inherited ones included. Static fields are not columns.
        for (Field f : type.getFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                this.columns.put(f.getName(), new b(f.getName(), f.getType()));
            }
        }
        // The key index is always c_2[0]: unique, and named after the table.
        this.c_2.add(new c(tableName, true, true, keyColumns));
    }

    public void a(boolean unique, String... columnNames) {
        // The index is named after the table and its columns joined by dots: Member.Name, or
        // Member.A.B for two columns.
        this.c_2.add(new c(this.b_3 + "." + String.join(".", columnNames), unique, false, columnNames));
    }

    /**
     * Builds the stored record of a value: a Map's entries or an object's public fields, one per
     * column; a column the value lacks is null.
     */
    k.a row(Object value) {
        k.a row = new k.a();
        for (b column : this.columns.values()) {
            Object v;
            // A Map value is read by column name; a missing entry is null.
            if (value instanceof Map) {
                v = ((Map<?, ?>) value).get(column.a);
            } else {
                try {
                    // The field is looked up on the value's own class, so any object with public
                    // fields of these names can be stored.
                    v = value.getClass().getField(column.a).get(value);
                } catch (ReflectiveOperationException e) {
                    v = null;
                }
            }
            row.put(column.a, v);
            // A sized column adds its fixed size; other columns add the UTF-8 length of their
            // text. Id 1, Name "Ann" and Age 31 give 8 + 3 + 4 = 15.
            row.d += v == null ? 0 : column.c >= 0 ? column.c : String.valueOf(v).getBytes(StandardCharsets.UTF_8).length;
        }
        return row;
    }

    Object key(Map<String, Object> row) {
        // The key comes from the key index's columns, in their declared order.
        Object[] key = Arrays.stream(this.c_2.get(0).d).map(column -> row.get(column.a)).toArray();
        // A one-column key is the bare value; a longer key is an Object[], which bf.compare orders
        // column by column.
        return key.length == 1 ? key[0] : key;
    }

    /**
     * A column's type; b_3 is the type's name.
     */
    public static final class a {
        public final String b_3;

        a(Class<?> type) {
            this.b_3 = type.getName();
        }
    }

    /**
     * A column: name a, type b_3, and c its length in bytes, -1 when it has no fixed size.
     */
    public static final class b {
        public final String a;
        public final aw.a b_3;
        public final int c;

        b(String name, Class<?> type) {
            this.a = name;
            this.b_3 = new aw.a(type);
            // String gives -1, since "string" is not in SIZES.
            this.c = SIZES.getOrDefault(type.getSimpleName().toLowerCase(), -1);
        }
    }

    /**
     * An index of table b_3: name a_3 ("table.column..." or, for the key, the table's name), c
     * unique, d its columns, e true for the key.
     */
    public final class c {
        /**
         * The owning table's name, read when the index is built.
         */
        public final String b_3 = aw.this.b_3;
        public final String a_3;
        public final boolean c;
        public final b[] d;
        public final boolean e;

        c(String name, boolean unique, boolean isKey, String[] columnNames) {
            this.a_3 = name;
            this.c = unique;
            this.e = isKey;
            this.d = Arrays.stream(columnNames).map(columns::get).toArray(b[]::new);
        }
    }
}
