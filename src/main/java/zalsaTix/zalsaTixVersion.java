package zalsaTix;

public final class zalsaTixVersion {

    public static final int Version = 1;
    private static final int cVer = 4;

    /**
     * Builds a display string from Version and cVer.
     */
    public static final String CompiledVersion() {
        return Version + "  -600 " + (-cVer);
    }

}
