/*
 * Turns a query string into a bf.b on one of the session's tables, and then binds parameters to
 * it. Parsing checks syntax and the table name only; column names are not checked against the
 * schema.
 */
package zalsaTix.bytecodes;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses and binds queries: from Table [where Column op ? {& Column op ?}].
 */
public final class bc {

    /**
     * The whole string must match: a table name of word characters, then an optional where clause,
     * with spaces allowed around it.
     */
    private static final Pattern QUERY = Pattern.compile("\\s*from\\s+(\\w+)(?:\\s+where\\s+(.+?))?\\s*");
    /**
     * One condition: a column, one of six operators, and a ? placeholder.
     */
    private static final Pattern CONDITION = Pattern.compile("\\s*(\\w+)\\s*(==|!=|<=|>=|<|>)\\s*\\?\\s*");

    /**
     * Null when the session has no such table; a syntax error throws.
     */
    public static bf.b a(String QL, n session) {
        Matcher m = QUERY.matcher(QL);
        if (!m.matches()) {
            return b.a("Syntax error: " + QL);
        }
        // The table is looked up in the session's view, so a table unknown to this database gives
        // null rather than an error.
        ay table = session.g().tables.get(m.group(1));
        if (table == null) {
            return null;
        }
        bf.b ret = new bf.b(table.a);
        if (m.group(2) != null) {
            // The -1 limit keeps empty pieces, so a stray & leaves an empty condition that fails
            // to match and throws.
            for (String condition : m.group(2).split("&", -1)) {
                Matcher c = CONDITION.matcher(condition);
                if (!c.matches()) {
                    return b.a("Syntax error: " + QL);
                }
                // Each condition is kept as {column, operator} in source order; parameter i pairs
                // with condition i.
                ret.where.add(new String[]{c.group(1), c.group(2)});
            }
        }
        return ret;
    }

    public static bf.b a(Class<?> type, bf.b query, Object[] parameters) {
        // For example "where Age > ?" with no parameters throws, since one is needed.
        if (parameters.length != query.where.size()) {
            return b.a("The query takes " + query.where.size() + " parameters, not " + parameters.length);
        }
        // Binds onto the same query object and returns it.
        query.type = type;
        query.parameters = parameters;
        return query;
    }
}
