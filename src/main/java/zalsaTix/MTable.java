/*
 * Abstract base that requires subclasses to supply three string-returning accessors.
 */
package zalsaTix;

public abstract class MTable {

    public abstract String yulp();

    public abstract String weij();

    public abstract String liangwb();

}
