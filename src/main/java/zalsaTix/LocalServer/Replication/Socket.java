package zalsaTix.LocalServer.Replication;

import java.util.UUID;

/**
 * Names one box's transaction: its id, a source address and the address it is meant for.
 */
public final class Socket {

    public final UUID ID;
    public final long SourceAddress;
    public final long DestAddress;

    private Socket(UUID id, long sourceAddress, long destAddress) {
        this.ID = id;
        this.SourceAddress = sourceAddress;
        this.DestAddress = destAddress;
    }

    /**
     * The only way to build a socket. Each box gets its own ID.
     */
    public static Socket Create(UUID id, long sourceAddress, long destAddress) {
        return new Socket(id, sourceAddress, destAddress);
    }
}
