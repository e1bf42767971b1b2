/*
 * Holds one resource identifier constant, which is assigned once in a static initializer.
 */
package app.res.ids;

public abstract class IdRes {

    public static final int value;

    static {

        //идентификатор ресурса

        value = 2131296811;
    }
}
