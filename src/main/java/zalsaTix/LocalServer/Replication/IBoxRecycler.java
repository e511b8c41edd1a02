package zalsaTix.LocalServer.Replication;

/**
 * Receives the recorded writes of each box that commits OK, to hand them to another database.
 */
public interface IBoxRecycler {

    /**
     * Called after the commit is saved and outside the database lock, so it may commit into
     * another database.
     */
    void onReceived(Socket socket, byte[] transaction);
}
