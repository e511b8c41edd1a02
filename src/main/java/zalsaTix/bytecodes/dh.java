/*
 * An ArrayList built from a copy of a collection.
 */
package zalsaTix.bytecodes;

import java.util.ArrayList;
import java.util.Collection;

public class dh<T> extends ArrayList<T> {

    public dh(Collection<? extends T> items) {
        super(items);
    }
}
