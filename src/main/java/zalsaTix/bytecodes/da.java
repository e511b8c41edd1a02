package zalsaTix.bytecodes;

import java.util.Iterator;

/**
 * Reads a cz row by row: a() steps to the next row, false at the end.
 */
public final class da {

    private final Iterator<k.a> rows;
    k.a row;

    da(Iterator<k.a> rows) {
        this.rows = rows;
    }

    public boolean a() {
        // row becomes null once past the last row.
        this.row = this.rows.hasNext() ? this.rows.next() : null;
        return this.row != null;
    }
}
