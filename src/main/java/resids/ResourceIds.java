/*
 * Holds three integer constants for use elsewhere.
 */
package resids;

public final class ResourceIds {
    public static final int firstId = 2131296566;
    public static final int secondId = 2131296866;
    public static final int thirdId = 2131297011;
}
