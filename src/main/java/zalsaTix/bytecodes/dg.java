package zalsaTix.bytecodes;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class dg {

    /**
     * The rows of c as its bound type.
     */
    @SuppressWarnings("unchecked")
    public static <T> Iterable<T> a(cz c) {
        ArrayList<T> ret = new ArrayList<T>();
        for (da reader = c.a(); reader.a(); ) {
            // Each row becomes a new object of the bound type.
            ret.add((T) a(c.type, reader.row));
        }
        return ret;
    }

    /**
     * The same rows, read as maps of column name to value; null stays null.
     */
    @SuppressWarnings("unchecked")
    public static Iterable<Map<String, Object>> a(Iterable<?> rows) {
        // A cast with no conversion: the rows must already be maps.
        return (Iterable<Map<String, Object>>) rows;
    }

    /**
     * A fresh HashMap for a Map type, else a new instance of type with its public fields set.
     */
    static <T> T a(Class<T> type, Map<String, Object> row) {
        // For Map, or any type that HashMap fits, the result is a copy, so changes to it do not
        // reach the stored record.
        if (type.isAssignableFrom(HashMap.class)) {
            return type.cast(new HashMap<String, Object>(row));
        }
        try {
            // Needs a no-argument constructor; otherwise it throws through b.a.
            T ret = type.getDeclaredConstructor().newInstance();
            for (Field f : type.getFields()) {
                // Fields without a stored column keep their default values.
                if (row.containsKey(f.getName())) {
                    // A value that does not fit the field, such as null for an int, throws
                    // IllegalArgumentException.
                    f.set(ret, row.get(f.getName()));
                }
            }
            return ret;
        } catch (ReflectiveOperationException e) {
            return b.a(e.toString());
        }
    }
}
