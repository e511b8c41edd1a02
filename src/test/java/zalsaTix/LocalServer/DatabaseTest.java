/*
 * Tests a local server end to end through boxes on database 1: saving and reloading, key-value
 * writes, refused writes and commit conflicts, batches, newId, schemas, locale, queries and
 * replication. Each test uses a server without a recycler, whose files live in a temporary folder;
 * replication opens its own replicating server. Boxes from box() see only committed rows, so a
 * test's writes need a commit before a new box can see them.
 */
package zalsaTix.LocalServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import zalsaTix.LocalServer.LocalDatabaseServer.LocalBox;
import zalsaTix.LocalServer.Replication.IBoxRecycler;
import zalsaTix.LocalServer.Replication.Socket;
import zalsaTix.zalsaTixVersion;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.*;

public class DatabaseTest {

    public static class Member {
        public long Id;
        public String Name;
        public int Age;
    }

    /**
     * Inner class so it can reach the test's temporary folder.
     */
    class Server extends LocalDatabaseServer {
        /**
         * Sockets the recycler has received, in order.
         */
        final List<Socket> sent = new ArrayList<Socket>();
        final boolean replicate;

        Server(boolean replicate) {
            this.replicate = replicate;
        }

        @Override
        protected DatabaseConfig BuildDataBaseConfig(long localAddress) {
            DatabaseConfig cfg = new DatabaseConfig();
            cfg.ensureTable(Member.class, "Member", "Id");
            cfg.ensureIndex("Member", true, "Name");
            cfg.ensureIndex("Member", false, "Age");
            // A table with a two-column key, so its keys are Object[] {Id, Age}.
            cfg.ensureTable(Member.class, "Pair", "Id", "Age");
            return cfg;
        }

        @Override
        protected IBoxRecycler BuildBoxRecycler(long localAddress, DatabaseConfig cfg) {
            // With replication on, each recycled transaction is committed into the database at
            // socket.DestAddress through a box from cube(0).
            return !replicate ? null : (socket, bytes) -> {
                sent.add(socket);
                getInstance(socket.DestAddress).cube(0).commit(bytes);
            };
        }

        @Override
        protected String GetNameByAddr(long localAddress) {
            return new File(folder.getRoot(), super.GetNameByAddr(localAddress)).getPath();
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * No recycler, so these boxes record nothing.
     */
    private final Server server = new Server(false);

    @After
    public void close() throws Exception {
        // Closing saves the database files after each test.
        server.close();
    }

    static Member member(long id, String name, int age) {
        Member m = new Member();
        m.Id = id;
        m.Name = name;
        m.Age = age;
        return m;
    }

    LocalBox box() {
        return (LocalBox) server.getInstance(1).cube(0);
    }

    /**
     * Three members written but not committed; callers commit when they need the rows saved.
     */
    LocalBox filled() {
        LocalBox box = box();
        box.insert("Member", member(1, "Ann", 31));
        box.insert("Member", member(2, "Bob", 25));
        box.insert("Member", member(3, "Cid", 40));
        return box;
    }

    @Test
    public void openSaveAndReload() throws Exception {
        // The same address gives the same instance; the test expects address 0 to throw.
        assertSame(server.getInstance(1), server.getInstance(1));
        assertThrows(RuntimeException.class, () -> server.getInstance(0));
        assertTrue(new File(folder.getRoot(), "db1.ibx").exists());
        Box box = filled();
        // Sets table 3's counter to 7, which the commit saves with the rows.
        box.newId(3, 7);
        box.commit();
        // Closing saves, so the second server reads the rows and counters back from the file.
        server.close();
        try (Server again = new Server(false)) {
            Box reopened = again.getInstance(1).cube(0);
            assertEquals("Cid", reopened.bind("Member", 3L).get("Name"));
            // The loaded counter 7 plus 2 gives 9.
            assertEquals(9, reopened.newId(3, 2));
        }
    }

    @Test
    public void keyValueWork() {
        LocalBox box = box();
        assertTrue(box.insert("Member", member(1, "Ann", 31)));
        // The key is taken from the row's Id of 2L, and Age is left null.
        assertTrue(box.bind("Member", 2).insert(new HashMap<String, Object>(Map.of("Id", 2L, "Name", "Bob"))));
        assertTrue(box.insert("Pair", member(1, "x", 2)));
        // Both key parts, Id 1 and Age 2, find the Pair row.
        assertEquals("x", box.bind("Pair", 1, 2).select(Member.class).Name);
        assertEquals("Bob", box.bind("Member", 2L).select().get("Name"));
        assertTrue(box.bind("Member", 1L).toString().contains("Name=Ann"));
        assertTrue(box.bind("Member", 1L).update(member(1, "Ann", 32)));
        assertTrue(box.bind("Member", 2L).delete());
        assertEquals(CommitResult.OK, box.commit());
        Box next = box();
        // A new box sees only committed rows, so Age 32 shows the update was saved.
        assertEquals(32, next.bind("Member", 1L).get("Age"));
        assertNull(next.bind("Member", 2L).select());
    }

    @Test
    public void refusedWritesAndConflicts() {
        Box box = filled();
        // Key 1 exists already, so the insert is refused.
        assertFalse(box.insert("Member", member(1, "Dan", 1)));
        assertFalse(box.bind("Member", 9L).update(member(9, "Dan", 1)));
        assertFalse(box.bind("Member", 9L).delete());
        assertFalse(box.bind("Member", 1L).update(null));
        // Ann renamed to Bob would clash with Bob on the unique Name index.
        assertFalse(box.bind("Member", 1L).update(member(1, "Bob", 1)));
        // updateNoIndex skips the unique index check, so the same change goes through.
        assertTrue(box.bind("Member", 1L).updateNoIndex(member(1, "Bob", 1)));
        // Closing without commit drops every write, so a new box finds no member 1.
        box.close();
        assertNull(box().bind("Member", 1L).select());

        // Both boxes start from the same committed rows.
        Box first = box(), second = box();
        first.insert("Member", member(1, "Ann", 1));
        second.insert("Member", member(1, "Ann", 1));
        second.insert("Member", member(2, "Bob", 2));
        assertEquals(CommitResult.OK, first.commit());
        // After first commits key 1, second's insert of key 1 no longer fits, so none of second's
        // writes apply and Bob is never saved.
        assertEquals(CommitResult.Conflict, second.commit());
        assertNull(box().bind("Member", 2L).select());
    }

    @Test
    public void batchAndNewId() {
        Box box = box();
        assertEquals(CommitResult.OK, box.batch(Binder.bind("Member").makeInsert(member(1, "Ann", 1)),
                Binder.bind("Member", 1L).makeUpdate(member(1, "Ann", 2))));
        // The second delete of key 1 finds nothing, so the batch is refused and its insert of 5 is
        // not kept.
        assertEquals(CommitResult.Conflict, box.batch(Binder.bind("Member", 1L).makeDelete(),
                Binder.bind("Member", 1L).makeDelete(), Binder.bind("Member").makeInsert(member(5, "E", 1))));
        assertNull(box.bind("Member", 5L).select());
        // Counters are per table id: 0+5=5, then 5+3=8, while table 2 starts from 0 and gives 3.
        assertEquals(5, box.newId(1, 5));
        assertEquals(8, box.newId(1, 3));
        assertEquals(3, box.newId(2, 3));
    }

    @Test
    public void schemas() {
        List<?> indexes = (List<?>) ((Map<?, ?>) box().GetSchemas().get("Member")).get("Indexes");
        assertEquals(Map.of("TableName", "Member", "IndexName", "Member", "IsKey", true, "IsUnique", true,
                "Columns", List.of(Map.of("Name", "Id", "Type", "long", "Length", 8))), indexes.get(0));
        assertEquals(Map.of("TableName", "Member", "IndexName", "Member.Name", "IsKey", false, "IsUnique", true,
                "Columns", List.of(Map.of("Name", "Name", "Type", "java.lang.String", "Length", -1))), indexes.get(1));
        // Three indexes: the key, Name and Age.
        assertEquals(3, indexes.size());
    }

    @Test
    public void versionAndLocale() {
        assertEquals("1  -600 -4", zalsaTixVersion.CompiledVersion());
        Locale before = Locale.getDefault();
        // The locale is applied when a box is opened, and it stays after the setting is cleared.
        GlobalDatabaseConfig.DefaultCultureInfo = Locale.JAPAN;
        box();
        GlobalDatabaseConfig.DefaultCultureInfo = null;
        assertEquals(Locale.JAPAN, Locale.getDefault());
        // Restores the JVM default so other tests run under the same locale.
        Locale.setDefault(before);
    }

    @Test
    public void queries() {
        LocalBox box = filled();
        box.commit();
        // Age > 25 drops Bob (25), and Name != Cid drops Cid, which leaves only Ann.
        Map<String, Object> row = box.select("from Member where Age > ? & Name != ?", 25, "Cid").iterator().next();
        assertEquals("Ann", row.get("Name"));
        // Integer 3 compares equal to the long Id 3, so Cid matches.
        assertEquals("Cid", box.select(Member.class, "from Member where Id >= ?", 3).iterator().next().Name);
        assertFalse(box.select("from Member where Age < ?", 0).iterator().hasNext());
        // Dan is not committed: this box counts Cid and Dan (2), a new box only Cid (1).
        box.insert("Member", member(4, "Dan", 50));
        assertEquals(2, box.selectCount("from Member where Age >= ?", 40));
        assertEquals(1, box().selectCount("from Member where Age >= ?", 40));
        assertEquals("from Member where Age > ? & Name == ?", box.GetExpression(" from Member where Age>?&Name==? "));
        // The first condition's column is Age, so the Age index is named.
        assertEquals("Member.Age", box.GetIndexName("from Member where Age > ? & Name == ?"));
        // Without conditions the key index, named after the table, is used.
        assertEquals("Member", box.GetIndexName("from Member"));
    }

    @Test
    public void queryErrors() {
        Box box = box();
        // An unknown table gives null rather than an error.
        assertNull(box.select("from Nothing"));
        // One condition needs one parameter, so calling with none throws.
        assertThrows(RuntimeException.class, () -> box.selectCount("from Member where Age > ?"));
        // ~ is not one of the six operators, so parsing throws.
        assertThrows(RuntimeException.class, () -> box.select("from Member where Age ~ ?", 1));
    }

    @Test
    public void replication() throws Exception {
        try (Server replicating = new Server(true)) {
            Database one = replicating.getInstance(1);
            // Database 1 has a recycler, and cube(2) aims the box's socket at database 2.
            LocalBox box = (LocalBox) one.cube(2);
            box.insert("Member", member(1, "Ann", 31));
            box.insert("Member", member(2, "Bob", 25));
            box.bind("Member", 1L).update(member(1, "Ann", 32));
            box.bind("Member", 2L).delete();
            assertEquals(CommitResult.OK, box.commit());
            // One OK commit sent exactly one transaction, under this box's socket.
            assertEquals(List.of(box.GetSocket()), replicating.sent);
            assertEquals(2, box.GetSocket().DestAddress);
            Box copy = replicating.getInstance(2).cube(0);
            // Database 2 holds the final state: Ann updated, Bob deleted.
            assertEquals(32, copy.bind("Member", 1L).get("Age"));
            assertNull(copy.bind("Member", 2L).select());

            Box closed = one.cube(2), first = one.cube(2), second = one.cube(2);
            closed.insert("Member", member(3, "Cid", 1));
            // A closed box never commits, so it sends nothing.
            closed.close();
            first.insert("Member", member(5, "Eve", 1));
            second.insert("Member", member(5, "Eve", 2));
            first.commit();
            // second conflicts on key 5 and sends nothing, so only first's commit adds to sent.
            assertEquals(CommitResult.Conflict, second.commit());
            assertEquals(2, replicating.sent.size());
            // Each box gets its own socket ID.
            assertNotEquals(((LocalBox) first).GetSocket().ID, box.GetSocket().ID);
        }
        OPEntity op = Binder.bind("Member").makeInsert(member(1, "Ann", 1));
        box().batch(op);
        // The test expects the op's Length to read -1 after the batch.
        assertEquals(-1, op.Length);
    }
}
