package zalsaTix.bytecodes;

import zalsaTix.LocalServer.ActionType;
import zalsaTix.LocalServer.CommitResult;
import zalsaTix.LocalServer.OPEntity;
import zalsaTix.LocalServer.Replication.Socket;

import java.io.Closeable;
import java.util.ArrayList;

/**
 * One box's session. Reads see the rows committed when the box opened plus the box's own
 * writes; commit replays those writes on the rows committed by then.
 */
public final class n implements Closeable {

    private final ao db;
    private final x recorder;
    private az view;
    private final ArrayList<OPEntity> writes = new ArrayList<OPEntity>();

    n(ao db, Socket socket) {
        this.db = db;
        this.recorder = new x(socket);
        // Starts from the tables committed now and shares them until the first write.
        this.view = db.tables.copy();
    }

    /**
     * True when the database has a recycler, so the box records its writes.
     */
    public boolean a() {
        return this.db.j() != null;
    }

    public x b() {
        return this.recorder;
    }

    public az g() {
        return this.view;
    }

    public <R> R a(Class<R> type, String tableName, Object key) {
        ay t = this.view.tables.get(tableName);
        // A missing table or key gives null. Keys match by bf.compare, so 1 and 1L find the same
        // row.
        k.a row = t == null ? null : t.rows.get(key);
        return row == null ? null : dg.a(type, row);
    }

    public cz a(bf.b query) {
        ArrayList<k.a> rows = new ArrayList<k.a>();
        // Scans every row of the table in key order; no index narrows the scan.
        for (k.a row : this.view.tables.get(query.a.b_3).rows.values()) {
            if (query.matches(row)) {
                rows.add(row);
            }
        }
        return new cz(rows, query.type);
    }

    public long a(short tableId, long size) {
        return this.db.newId(tableId, size);
    }

    public k a(String tableName, Object key) {
        return write(ActionType.Delete, tableName, key, null);
    }

    // The length that a write is given is not read: a record's length is measured when it is built.
    public k a(String tableName, Object key, Object value, int length) {
        return write(ActionType.Update, tableName, key, value);
    }

    public k b(String tableName, Object key, Object value, int length) {
        return write(ActionType.UpdateNoIndex, tableName, key, value);
    }

    public k a(String tableName, Object value, int length) {
        // No key: the table takes it from the record.
        return write(ActionType.Insert, tableName, null, value);
    }

    private k write(ActionType type, String tableName, Object key, Object value) {
        k ret = apply(this.view, type.Ord, tableName, key, value);
        // Only applied writes are kept for commit. A refused write leaves the view as it was.
        if (ret != null) {
            // Keeps the key the write really used, so an insert replays with its derived key.
            this.writes.add(new OPEntity(tableName, type, ret.d(), ret.b(), -1));
        }
        return ret;
    }

    private static k apply(az tables, byte ord, String tableName, Object key, Object value) {
        ay t = tables.writable(tableName);
        return t == null ? null : t.write(ord, key, value);
    }

    /**
     * Applies a received transaction's writes in this session, then commits.
     */
    public CommitResult a(x transaction) {
        for (OPEntity op : transaction.ops) {
            // The first refused write stops the transaction before any commit.
            if (write(op.ActionType, op.TableName, op.Key, op.Value) == null) {
                return CommitResult.Conflict;
            }
        }
        return i();
    }

    /**
     * Conflict, with nothing applied, when one of the box's writes no longer fits the rows
     * committed now; else replaces them, saves the file and hands the recorded writes on.
     */
    public CommitResult i() {
        az next;
        synchronized (this.db) {
            // Replays onto the tables committed now, not the ones the box opened on, so other
            // boxes' commits are kept or cause Conflict.
            next = this.db.tables.copy();
            for (OPEntity op : this.writes) {
                if (apply(next, op.ActionType.Ord, op.TableName, op.Key, op.Value) == null) {
                    // next is dropped and the committed tables stay untouched. The box keeps its
                    // writes.
                    return CommitResult.Conflict;
                }
            }
            // Swapping and saving under the lock keeps commits in order and the file in step with
            // them.
            this.db.tables = next;
            ap.a(this.db);
        }
        // Runs outside the lock, so the recycler can commit into another database.
        if (a() && !this.recorder.ops.isEmpty()) {
            this.db.j().onReceived(this.recorder.c, this.recorder.bytes());
        }
        // The box carries on from the tables it just committed.
        this.view = next.copy();
        this.writes.clear();
        this.recorder.ops.clear();
        return CommitResult.OK;
    }

    /**
     * Holds no resources: closing without commit just drops the box's writes.
     */
    @Override
    public void close() {
    }
}
