/*
 * A database opened at a fixed local address that hands out boxes aimed at destination addresses.
 */
package zalsaTix.LocalServer;

import java.io.Closeable;

public abstract class Database implements Closeable {

    private final long localAddress;

    public Database(long localAddress) {
        this.localAddress = localAddress;
    }

    public long localAddress() {
        return this.localAddress;
    }

    public abstract Box cube(long destAddress);
}
