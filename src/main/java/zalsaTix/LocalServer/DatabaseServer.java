/*
 * A server that maps local addresses to open databases.
 */
package zalsaTix.LocalServer;

import java.io.Closeable;

public abstract class DatabaseServer implements Closeable {

    public abstract Database getInstance(long localAddress);
}
