package zalsaTix.bytecodes;

import java.util.List;

/**
 * A query's result: the matching rows in key order, and the type to read them as.
 */
public final class cz {

    /**
     * These are the stored records themselves, as the session collected them.
     */
    final List<k.a> rows;
    final Class<?> type;

    cz(List<k.a> rows, Class<?> type) {
        this.rows = rows;
        this.type = type;
    }

    public da a() {
        return new da(this.rows.iterator());
    }
}
