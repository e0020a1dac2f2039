/*
 * Holds one shared Boolean flag, initialized to false.
 */
package app.model;

public final class Defaults {
    public static final Boolean defaultFlag;

    static {
        defaultFlag = false;
    }
}
