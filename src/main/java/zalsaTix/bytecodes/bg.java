package zalsaTix.bytecodes;

public final class bg {

    /**
     * The first index whose first column is the first condition's column, else the key index.
     */
    public static String a(bf.b query) {
        for (aw.c index : query.a.c_2) {
            // Only the first condition chooses, so Age > ? & Name == ? uses Member.Age even though
            // Name is unique.
            if (!query.where.isEmpty() && index.d[0].a.equals(query.where.get(0)[0])) {
                return index.a_3;
            }
        }
        // With no condition, or no index on its column, the key index is used.
        return query.a.c_2.get(0).a_3;
    }
}
