/*
 * Holds one integer resource identifier as a compile-time constant.
 */
package app.resources2;

/**
 * Resource IDs.
 */
public final class ResourceIds {

    public static final int resourceId = 0x7F11002A;
}
