/*
 * Runs two databases on one server under a temporary folder, where database 1 hands each committed
 * box's writes to database 2. The config declares a Member table keyed by Id with a unique Name
 * index. main opens a box on database 1 aimed at address 2, then inserts, batches, commits and
 * queries through it. Last, it reads database 2 to show the write arrived there.
 */
import zalsaTix.LocalServer.Binder;
import zalsaTix.LocalServer.DatabaseConfig;
import zalsaTix.LocalServer.LocalDatabaseServer;
import zalsaTix.LocalServer.Replication.IBoxRecycler;
import zalsaTix.zalsaTixVersion;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

/**
 * A caller of zalsaTix: database 1 replicates each box's writes to database 2.
 */
public class Example extends LocalDatabaseServer {

    /**
     * Each public instance field becomes a column of the Member table.
     */
    public static class Member {
        public long Id;
        public String Name;
        public int Age;
    }

    /**
     * Folder that every database file is resolved under.
     */
    final Path folder;

    Example(Path folder) {
        this.folder = folder;
    }

    @Override
    protected DatabaseConfig BuildDataBaseConfig(long localAddress) {
        DatabaseConfig cfg = new DatabaseConfig();
        cfg.ensureTable(Member.class, "Member", "Id");
        // Unique index, so two members can't share a Name.
        cfg.ensureIndex("Member", true, "Name");
        return cfg;
    }

    @Override
    protected IBoxRecycler BuildBoxRecycler(long localAddress, DatabaseConfig cfg) {
        // Only database 1 gets a recycler; it commits the received bytes into the database at
        // socket.DestAddress through a box from cube(0). Other databases get null, so their boxes
        // record nothing.
        return localAddress == 1 ? (socket, bytes) -> getInstance(socket.DestAddress).cube(0).commit(bytes) : null;
    }

    @Override
    protected String GetNameByAddr(long localAddress) {
        return folder.resolve(super.GetNameByAddr(localAddress)).toString();
    }

    public static void main(String[] args) throws Exception {
        System.out.println("zalsaTix " + zalsaTixVersion.CompiledVersion());
        // try-with-resources closes the server when main ends.
        try (Example server = new Example(Files.createTempDirectory("zalsaTix"))) {
            // cube(2) aims the box at address 2, which becomes the DestAddress the recycler reads.
            LocalBox box = (LocalBox) server.getInstance(1).cube(2);
            System.out.println("open: " + Files.exists(server.folder.resolve("db1.ibx")));
            Member ann = new Member();
            ann.Id = 1;
            ann.Name = "Ann";
            ann.Age = 31;
            // The Map row has no Age, so that column is stored as null.
            System.out.println("insert: " + box.insert("Member", ann) + " " + box.insert("Member", Map.of("Id", 2L, "Name", "Bob")));
            System.out.println("batch: " + box.batch(Binder.bind("Member", 2L).makeDelete()));
            // On a fresh file the counter for table id 1 starts at 0, so this returns 10.
            System.out.println("newId: " + box.newId(1, 10));
            // Commit saves the file and, because database 1 has a recycler, passes the recorded
            // writes to database 2.
            System.out.println("commit: " + box.commit());
            System.out.println("select: " + box.bind("Member", 1L).select(Member.class).Name);
            System.out.println("query: " + box.select("from Member where Age > ?", 30));
            System.out.println("count: " + box.selectCount("from Member where Name == ?", "Ann"));
            // The first condition's column is Name, so this gives the Name index's name.
            System.out.println("index: " + box.GetIndexName("from Member where Name == ?"));
            System.out.println("expression: " + box.GetExpression("from Member where Age>?&Name==?"));
            System.out.println("schemas: " + box.GetSchemas());
            // A fresh box on database 2 sees what the recycler committed there.
            System.out.println("replicated to 2: " + server.getInstance(2).cube(0).bind("Member", 1L));
        }
    }
}
