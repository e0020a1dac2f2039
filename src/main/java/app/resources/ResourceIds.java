/*
 * Exposes one static int constant, set once in a static initializer.
 */
package app.resources;

public final class ResourceIds {
    public static final int contentId;

    static {
        contentId = 2131297009;
    }
}
