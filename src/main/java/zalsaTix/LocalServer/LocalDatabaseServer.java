/*
 * Keeps one LocalDatabase per local address in a map guarded by synchronized blocks, and creates
 * each one lazily in getInstance from a subclass-supplied config, an optional recycler and a file
 * name derived from the address. Each database opens LocalBox sessions toward a destination
 * address. LocalBox.Action dispatches each OPEntity by ordinal to that session. Closing a database
 * removes it from the server map, and closing the server closes every database and drops the map.
 */
package zalsaTix.LocalServer;

import zalsaTix.LocalServer.Replication.IBoxRecycler;
import zalsaTix.LocalServer.Replication.Socket;
import zalsaTix.bytecodes.ao;
import zalsaTix.bytecodes.ap;
import zalsaTix.bytecodes.aw;
import zalsaTix.bytecodes.ay;
import zalsaTix.bytecodes.az;
import zalsaTix.bytecodes.b;
import zalsaTix.bytecodes.bc;
import zalsaTix.bytecodes.bf;
import zalsaTix.bytecodes.bg;
import zalsaTix.bytecodes.bv;
import zalsaTix.bytecodes.cz;
import zalsaTix.bytecodes.da;
import zalsaTix.bytecodes.df;
import zalsaTix.bytecodes.dg;
import zalsaTix.bytecodes.dh;
import zalsaTix.bytecodes.k;
import zalsaTix.bytecodes.n;
import zalsaTix.bytecodes.x;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public abstract class LocalDatabaseServer extends DatabaseServer {

    public static class LocalDatabase extends Database {

        protected ao db;
        private LocalDatabaseServer server;

        LocalDatabase(LocalDatabaseServer server, ao db) {
            // The value passed up here is also the key that close() removes from the server map.
            super(db.b());
            this.db = db;
            this.server = server;
        }

        public IBoxRecycler getBoxRecycler() {
            return this.db.j();
        }

        @Override
        public LocalBox cube(long destAddress) {
            // When the setting is configured, Locale.setDefault changes the JVM-wide default every
            // time a box is opened, not just for this database.
            if (GlobalDatabaseConfig.DefaultCultureInfo != null) {
                Locale.setDefault(GlobalDatabaseConfig.DefaultCultureInfo);
            }
            // Each box gets a socket built from a fresh random UUID, 0L and the destination
            // address.
            n boxSession = this.db.a(Socket.Create(UUID.randomUUID(), 0L, destAddress));
            return new LocalBox(this.localAddress(), destAddress, boxSession);
        }

        @Override
        public void close() throws IOException {
            // server is cleared after the first close, so repeated calls do nothing.
            if (this.server != null) {
                this.server.RemoveFromDataBases(this.db.b());
                this.db = (ao) bv.a(this.db);
                this.server = null;
            }
        }

    }

    /**
     * Keyed by local address, with every access synchronized on this map object. It becomes null
     * once the server is closed.
     */
    private df<Long, LocalDatabase> databases = new df<Long, LocalDatabase>();

    @Override
    public void close() throws IOException {
        if (databases != null) {
            synchronized (databases) {
                // Iterates over a copy, because each db.close() calls RemoveFromDataBases, which
                // removes the entry from this same map. The lock is reentrant, so that nested
                // synchronized call does not block.
                for (LocalDatabase db : new dh<LocalDatabase>(databases.d())) {
                    db.close();
                }
                // Clearing the field makes a second close of the server skip the loop.
                databases = null;
            }
        }
    }

    private void RemoveFromDataBases(long key) {
        synchronized (this.databases) {
            this.databases.d(key);
        }
    }

    @Override
    public Database getInstance(long localAddress) {

        LocalDatabase db;
        // Lookup and creation happen under one lock, so concurrent callers for the same address
        // receive the same instance, and the config and recycler are built only once per address.
        synchronized (this.databases) {
            db = this.databases.a(localAddress);
            if (db == null) {
                if (localAddress == 0) {
                    // The zero check runs only when no database is cached, before any config is
                    // built.
                    b.a("Address==0");
                }
                DatabaseConfig cfg = this.BuildDataBaseConfig(localAddress);
                IBoxRecycler recycler = this.BuildBoxRecycler(localAddress, cfg);
                String name = this.GetNameByAddr(localAddress);
                ao dbInstance = new ao(localAddress, name, cfg, recycler);
                if (dbInstance.d) {
                    ap.a(dbInstance);
                }
                // The cached instance is always a ztempDataBase, which exposes the underlying ao
                // through getdb.
                db = new ztempDataBase(this, dbInstance);
                this.databases.a(localAddress, db);
            }
        }
        return db;
    }

    protected String GetNameByAddr(long localAddress) {
        // A minus sign becomes an underscore: address -42 gives "db_42.ibx", and 7 gives
        // "db7.ibx".
        return "db" + Long.toString(localAddress).replace('-', '_') + ".ibx";
    }

    protected IBoxRecycler BuildBoxRecycler(long localAddress, DatabaseConfig cfg) {
        // Returns null by default, so the database is built with no recycler unless a subclass
        // overrides this.
        return null;
    }

    /**
     * Called only when getInstance finds no cached database for the address.
     */
    protected abstract DatabaseConfig BuildDataBaseConfig(long localAddress);

    public static class ztempDataBase extends LocalDatabase {

        ztempDataBase(LocalDatabaseServer server, ao db) {
            super(server, db);
        }

        public ao getdb() {
            return this.db;
        }
    }

    public static class LocalBox extends Box {

        private n boxSessionImpl;

        public LocalBox(long localAddress, long destAddress, n boxSession) {
            super(localAddress, destAddress);
            this.boxSessionImpl = boxSession;
        }

        public Socket GetSocket() {
            return this.boxSessionImpl.b().c;
        }

        /**
         * Builds a map from table name to a map with TableName and Indexes. Each index entry holds
         * TableName, IndexName, IsKey, IsUnique and Columns, and each column entry holds Name,
         * Type and Length. A repeated table name replaces the earlier entry.
         */
        public HashMap<String, Object> GetSchemas() {
            az schemasInfo = this.boxSessionImpl.g();
            HashMap<String, Object> ret = new HashMap<String, Object>();

            for (ay table : schemasInfo.b()) {
                aw schema = table.a;
                HashMap<String, Object> item = new HashMap<String, Object>();
                ret.put(schema.b_3, item);

                item.put("TableName", schema.b_3);
                ArrayList<Object> indexes = new ArrayList<Object>();
                item.put("Indexes", indexes);

                for (aw.c index : schema.c_2) {
                    HashMap<String, Object> indexInfo = new HashMap<String, Object>();
                    indexes.add(indexInfo);
                    indexInfo.put("TableName", index.b_3);
                    indexInfo.put("IndexName", index.a_3);
                    indexInfo.put("IsKey", index.e);
                    indexInfo.put("IsUnique", index.c);

                    ArrayList<Object> columns = new ArrayList<Object>();
                    indexInfo.put("Columns", columns);
                    for (aw.b column : index.d) {
                        HashMap<String, Object> col = new HashMap<String, Object>();
                        columns.add(col);
                        col.put("Name", column.a);
                        col.put("Type", column.b_3.b_3);
                        col.put("Length", column.c);
                    }

                }

            }
            return ret;
        }

        public String GetIndexName(String QL) {
            // Both methods parse QL the same way: this one passes the parse result to bg.a, and
            // GetExpression returns its toString.
            bf.b qt = bc.a(QL, this.boxSessionImpl);
            return bg.a(qt);
        }

        public String GetExpression(String QL) {
            bf.b qt = bc.a(QL, this.boxSessionImpl);
            return qt.toString();
        }

        @Override
        public void close() {
            // The session field is replaced by the result of bv.a, so this box should not be used
            // after close.
            this.boxSessionImpl = (n) bv.a(this.boxSessionImpl);
        }

        private boolean GetTableRelatedIsEmpty() {
            az tables = this.boxSessionImpl.g();
            // True when the schema info is null or its c() is 0. SelectByKey then returns null
            // without querying the session.
            if (tables == null || tables.c() == 0) {
                return true;
            }
            return false;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <R> R Action(OPEntity op) {
            // Assigned only by the four write cases; every other case returns directly from the
            // switch.
            k newOp;
            switch (op.ActionType.Ord) {

                case ActionType.Ord_SelectByKey: {
                    if (GetTableRelatedIsEmpty()) {
                        return null;
                    }
                    return this.boxSessionImpl.a((Class<R>) op.Value, op.TableName, op.Key);
                }
                case ActionType.Ord_Select: {
                    bf.b qt = bc.a(op.TableName, this.boxSessionImpl);
                    // When the QL does not parse, the result is null, not an empty iterable.
                    if (qt == null) {
                        return null;
                    }
                    // The parameters arrive in Key as Object[] and the requested class in Value,
                    // as laid out by AbstractBox.select.
                    qt = bc.a((Class<?>) op.Value, qt, (Object[]) op.Key);
                    cz queryCursor = this.boxSessionImpl.a(qt);
                    return (R) dg.a(queryCursor);
                }
                case ActionType.Ord_SelectCount: {
                    bf.b qt = bc.a(op.TableName, this.boxSessionImpl);
                    qt = bc.a(Object.class, qt, (Object[]) op.Key);
                    cz queryCursor = this.boxSessionImpl.a(qt);
                    // Counts by stepping the reader one row at a time, so the cost grows with the
                    // number of matching rows.
                    long count = 0;
                    da reader = queryCursor.a();
                    while (reader.a()) {
                        count++;
                    }
                    return (R) Long.valueOf(count);
                }
                case ActionType.Ord_NewId: {
                    // Key must hold a Short and Value a Long, as AbstractBox.newId builds them;
                    // any other boxed types fail these casts.
                    return (R) Long.valueOf(this.boxSessionImpl.a((short) op.Key, (long) op.Value));
                }
                case ActionType.Ord_Commit: {
                    // With a byte[] key, the bytes are decoded by x.a and committed through
                    // a(trans). Without a key, the session's i() result is returned instead.
                    if (op.Key != null) {
                        x trans = x.a((byte[]) op.Key, false);
                        return (R) this.boxSessionImpl.a(trans);
                    }
                    return (R) this.boxSessionImpl.i();
                }
                case ActionType.Ord_Delete: {
                    newOp = this.boxSessionImpl.a(op.TableName, op.Key);
                    break;
                }
                case ActionType.Ord_Update: {
                    // A null value returns FALSE before the session is touched. The same rule
                    // holds for UpdateNoIndex and Insert.
                    if (op.Value == null) {
                        return (R) Boolean.FALSE;
                    }
                    newOp = this.boxSessionImpl.a(op.TableName, op.Key, op.Value, op.Length);
                    break;
                }
                case ActionType.Ord_UpdateNoIndex: {
                    if (op.Value == null) {
                        return (R) Boolean.FALSE;
                    }
                    newOp = this.boxSessionImpl.b(op.TableName, op.Key, op.Value, op.Length);
                    break;
                }
                case ActionType.Ord_Insert: {
                    if (op.Value == null) {
                        return (R) Boolean.FALSE;
                    }
                    newOp = this.boxSessionImpl.a(op.TableName, op.Value, op.Length);
                    break;
                }
                default:
                    // Any ordinal not handled above returns whatever b.a() yields.
                    return b.a();
            }
            if (newOp != null) {
                // When the session's a() is true, the caller's OPEntity is overwritten in place
                // with newOp's b() as Value, d() as Key and b().d as Length, then passed to b().a.
                // Code that reuses the entity afterwards sees these new values.
                if (this.boxSessionImpl.a()) {
                    op.Value = newOp.b();
                    op.Key = newOp.d();
                    op.Length = newOp.b().d;
                    this.boxSessionImpl.b().a(op);
                }
                // TRUE means only that the session produced a non-null result; it is returned
                // whether or not the entity was forwarded.
                return (R) Boolean.TRUE;
            }
            return (R) Boolean.FALSE;
        }
    }
}
