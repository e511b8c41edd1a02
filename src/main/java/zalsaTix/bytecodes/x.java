package zalsaTix.bytecodes;

import zalsaTix.LocalServer.ActionType;
import zalsaTix.LocalServer.OPEntity;
import zalsaTix.LocalServer.Replication.Socket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * A box's recorder: its socket c and a copy of each write that the box applied.
 */
public final class x {

    public final Socket c;
    final ArrayList<OPEntity> ops = new ArrayList<OPEntity>();

    x(Socket socket) {
        this.c = socket;
    }

    public void a(OPEntity op) {
        // Stores a copy, so later changes to the caller's OPEntity do not alter what was recorded.
        this.ops.add(new OPEntity(op.TableName, op.ActionType, op.Key, op.Value, op.Length));
    }

    byte[] bytes() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(buffer)) {
            // Layout: the count, then for each write its table, action ordinal, key, record and
            // length. a reads in the same order.
            out.writeInt(this.ops.size());
            for (OPEntity op : this.ops) {
                out.writeUTF(op.TableName);
                // a maps the byte back through ActionType.Values, so Values must be indexed by
                // Ord.
                out.writeByte(op.ActionType.Ord);
                // Keys and record values must be Serializable.
                out.writeObject(op.Key);
                out.writeObject(op.Value);
                out.writeInt(op.Length);
            }
        } catch (IOException e) {
            b.a(e.toString());
        }
        return buffer.toByteArray();
    }

    /**
     * Reads a recorded transaction back, with no socket. The flag is not read: the one caller
     * passes false, and a received transaction is applied but never recorded again.
     */
    public static x a(byte[] data, boolean record) {
        // Read back with no socket.
        x ret = new x(null);
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            for (int i = in.readInt(); i > 0; i--) {
                ret.ops.add(new OPEntity(in.readUTF(), ActionType.Values[in.readByte()], in.readObject(),
                        in.readObject(), in.readInt()));
            }
        } catch (IOException | ClassNotFoundException e) {
            b.a(e.toString());
        }
        return ret;
    }
}
