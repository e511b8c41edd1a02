/*
 * Keeps one database in memory: its committed tables, its newId counters, and the recycler that
 * receives committed writes. Sessions (n) take a copy of the tables when they open and swap in a
 * new set on commit while synchronized on this object. The file is read once in the constructor
 * and written by ap on each commit and on close.
 */
package zalsaTix.bytecodes;

import zalsaTix.LocalServer.DatabaseConfig;
import zalsaTix.LocalServer.Replication.IBoxRecycler;
import zalsaTix.LocalServer.Replication.Socket;

import java.io.Closeable;
import java.io.File;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * One database: the committed tables and the newId counters, kept in one file.
 */
public final class ao implements Closeable {

    private final long address;
    final String fileName;
    private final IBoxRecycler recycler;
    az tables = new az();
    /**
     * Maps a table id to the last id handed out for it.
     */
    final HashMap<Short, Long> ids = new HashMap<Short, Long>();
    /**
     * True when the file did not exist yet.
     */
    public boolean d;

    public ao(long address, String fileName, DatabaseConfig cfg, IBoxRecycler recycler) {
        this.address = address;
        this.fileName = fileName;
        this.recycler = recycler;
        for (aw schema : cfg.Tables.values()) {
            // Rows are ordered by bf.compare, so an Integer 1 and a Long 1 land on the same key.
            this.tables.tables.put(schema.b_3, new ay(schema, new TreeMap<Object, k.a>(bf::compare)));
        }
        // Loads an existing file into the tables declared above; otherwise d marks the database as
        // new.
        if (new File(fileName).exists()) {
            ap.b(this);
        } else {
            this.d = true;
        }
    }

    public long b() {
        return this.address;
    }

    public IBoxRecycler j() {
        return this.recycler;
    }

    public synchronized n a(Socket socket) {
        return new n(this, socket);
    }

    /**
     * Adds size to the counter and returns the new total: from 0, newId(1,5) gives 5 and then
     * newId(1,3) gives 8.
     */
    synchronized long newId(short tableId, long size) {
        long id = this.ids.getOrDefault(tableId, 0L) + size;
        this.ids.put(tableId, id);
        return id;
    }

    @Override
    public synchronized void close() {
        // Closing saves the file, so uncommitted state in open sessions is not part of it.
        ap.a(this);
    }
}
