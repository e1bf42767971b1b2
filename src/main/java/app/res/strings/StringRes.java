/*
 * Holds one string resource identifier constant, which is assigned once in a static initializer.
 */
package app.res.strings;

public abstract class StringRes {

    public static final int value;

    static {

        //идентификатор строкового ресурса

        value = 2131886112;
    }
}
