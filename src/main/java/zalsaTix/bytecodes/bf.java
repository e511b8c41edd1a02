/*
 * Compares keys and values and holds a parsed query, which matches rows and prints its normalized
 * text. compare decides both the key order of every table's TreeMap and each condition's outcome,
 * so a change to it affects storage and queries alike.
 */
package zalsaTix.bytecodes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public final class bf {

    /**
     * Orders keys and values: null first, numbers by value (so 1 equals 1L), keys of several
     * columns column by column, anything else by compareTo.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object x, Object y) {
        if (x == null || y == null) {
            // Two nulls are equal; a single null sorts before any value.
            return x == y ? 0 : x == null ? -1 : 1;
        }
        if (x instanceof Object[] && y instanceof Object[]) {
            // Multi-column keys compare element by element through this method, so {1, 2} sorts
            // before {1, 3}.
            return Arrays.compare((Object[]) x, (Object[]) y, bf::compare);
        }
        if (x instanceof Number xn && y instanceof Number yn) {
            // If either side is a Double or a Float, both are compared as doubles; otherwise as
            // longs, so Integer 3 equals Long 3L.
            return x instanceof Double || x instanceof Float || y instanceof Double || y instanceof Float
                    ? Double.compare(xn.doubleValue(), yn.doubleValue())
                    : Long.compare(xn.longValue(), yn.longValue());
        }
        // Values of unrelated types, such as a String against a Long, make compareTo throw
        // ClassCastException.
        return ((Comparable) x).compareTo(y);
    }

    /**
     * A parsed query on table a: its conditions, then, once bound, the result type and the
     * parameters, one for each condition.
     */
    public static final class b {
        public final aw a;
        final ArrayList<String[]> where = new ArrayList<String[]>();
        Class<?> type;
        Object[] parameters;

        b(aw table) {
            this.a = table;
        }

        boolean matches(Map<String, Object> row) {
            for (int i = 0; i < this.where.size(); i++) {
                // A row without a value in the column compares as null and so is lower than any
                // parameter: "Age > ?" never matches it.
                int c = compare(row.get(this.where.get(i)[0]), this.parameters[i]);
                boolean ok = switch (this.where.get(i)[1]) {
                    case "==" -> c == 0;
                    case "!=" -> c != 0;
                    case "<" -> c < 0;
                    case "<=" -> c <= 0;
                    case ">" -> c > 0;
                    // The default branch handles >=, the only operator left that CONDITION
                    // accepts.
                    default -> c >= 0;
                };
                // Conditions are joined by AND; the first one that fails ends the check.
                if (!ok) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public String toString() {
            // Rebuilds the text in one form: " from Member where Age>?&Name==? " prints as "from
            // Member where Age > ? & Name == ?".
            StringBuilder ret = new StringBuilder("from ").append(this.a.b_3);
            for (int i = 0; i < this.where.size(); i++) {
                ret.append(i == 0 ? " where " : " & ").append(this.where.get(i)[0]).append(' ')
                        .append(this.where.get(i)[1]).append(" ?");
            }
            return ret.toString();
        }
    }
}
