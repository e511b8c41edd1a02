/*
 * Writes and reads a database file with Java serialization. The file holds two objects in a fixed
 * order: a map from table name to that table's row list, then the newId counters. Saving and
 * loading must keep that order.
 */
package zalsaTix.bytecodes;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The database file: each table's rows, then the newId counters.
 */
public final class ap {

    /**
     * Copies each table's rows into a list keyed by table name; keys are not stored.
     */
    public static void a(ao db) {
        HashMap<String, ArrayList<k.a>> rows = new HashMap<String, ArrayList<k.a>>();
        for (ay t : db.tables.b()) {
            rows.put(t.a.b_3, new ArrayList<k.a>(t.rows.values()));
        }
        // Replaces the whole file on each save.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(db.fileName))) {
            out.writeObject(rows);
            out.writeObject(db.ids);
        } catch (IOException e) {
            // Turns the I/O failure into a RuntimeException carrying its message.
            b.a(e.toString());
        }
    }

    /**
     * Loads the file into the tables that the config declares; rows of other tables are dropped.
     */
    @SuppressWarnings("unchecked")
    static void b(ao db) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(db.fileName))) {
            HashMap<String, ArrayList<k.a>> rows = (HashMap<String, ArrayList<k.a>>) in.readObject();
            for (ay t : db.tables.b()) {
                // A declared table with no entry in the file stays empty.
                for (k.a row : rows.getOrDefault(t.a.b_3, new ArrayList<k.a>())) {
                    // The key is rebuilt from the row's key columns, since the file stores only
                    // rows.
                    t.rows.put(t.a.key(row), row);
                }
            }
            // Counters come second, matching the order a() writes them in.
            db.ids.putAll((HashMap<Short, Long>) in.readObject());
        } catch (IOException | ClassNotFoundException e) {
            b.a(e.toString());
        }
    }
}
