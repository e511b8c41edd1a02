/*
 * Enum-like set of operation kinds, each pairing a byte ordinal with a display name. The
 * constructor registers each instance in Values at its ordinal. The ordinals are compile-time
 * constants, so LocalBox.Action can switch on them directly.
 */
package zalsaTix.LocalServer;

import zalsaTix.bytecodes.b;

public final class ActionType {

    /**
     * Each ordinal must fall in 1..9 to fit the ten-slot Values array. Slot 0 is never filled.
     */
    public static final byte Ord_SelectByKey = 1;
    public static final byte Ord_Select = 2;
    public static final byte Ord_SelectCount = 3;
    public static final byte Ord_NewId = 4;
    public static final byte Ord_Commit = 5;
    public static final byte Ord_Delete = 6;
    public static final byte Ord_Update = 7;
    public static final byte Ord_UpdateNoIndex = 8;
    public static final byte Ord_Insert = 9;

    /**
     * This field must be declared above the instance constants below: static initializers run in
     * text order, and each constructor writes into it.
     */
    public static final ActionType[] Values = new ActionType[10];

    public final byte Ord;
    public final String Name;

    private ActionType(byte ord, String name) {
        this.Ord = ord;
        this.Name = name;
        // A second instance with the same ordinal reaches b.a() before it overwrites the slot.
        if (Values[ord] != null) {
            b.a();
        }
        Values[ord] = this;
    }

    @Override
    public String toString() {
        return this.Name;
    }

    public static final ActionType Insert = new ActionType(Ord_Insert, "insert");

    public static final ActionType Delete = new ActionType(Ord_Delete, "delete");

    public static final ActionType Update = new ActionType(Ord_Update, "update");

    public static final ActionType UpdateNoIndex = new ActionType(Ord_UpdateNoIndex, "updateNoIndex");

    public static final ActionType SelectByKey = new ActionType(Ord_SelectByKey, "selectByKey");

    public static final ActionType SelectCount = new ActionType(Ord_SelectCount, "selectCount");

    public static final ActionType Select = new ActionType(Ord_Select, "select");

    public static final ActionType NewId = new ActionType(Ord_NewId, "newId");

    public static final ActionType Commit = new ActionType(Ord_Commit, "commit");

}
