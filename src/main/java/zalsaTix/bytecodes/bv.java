package zalsaTix.bytecodes;

import java.io.Closeable;
import java.io.IOException;

public final class bv {

    /**
     * Closes c when it is not null; returns null so the caller can clear its field.
     */
    public static Object a(Closeable c) {
        // A null is skipped. A failed close throws RuntimeException through b.a.
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                b.a(e.toString());
            }
        }
        return null;
    }
}
