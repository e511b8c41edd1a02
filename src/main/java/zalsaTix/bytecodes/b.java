package zalsaTix.bytecodes;

/**
 * Throws: the engine's way to refuse a call.
 */
public final class b {

    /**
     * The generic return lets a caller write return b.a(...) anywhere. It never returns.
     */
    public static <T> T a() {
        throw new RuntimeException();
    }

    public static <T> T a(String message) {
        throw new RuntimeException(message);
    }
}
