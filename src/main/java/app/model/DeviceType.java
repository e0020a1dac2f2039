/*
 * Maps device kinds to integer codes and back; fromValue takes a nullable Integer so that a
 * missing code also resolves to a constant.
 */
package app.model;

public enum DeviceType {
    Unknown(0),
    FAM(1),
    TTC(2);

    public static final DeviceType.Companion companion = new DeviceType.Companion(null);
    private final int value;

    private DeviceType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
            this();
        }

        public final DeviceType fromValue(Integer value) {
            if (value == null) {
                return DeviceType.Unknown;
            } else {
                int intValue = value;
                // Only 1 and 2 map to FAM and TTC. Null, 0 and any other code, such as 3, give
                // Unknown.
                return intValue != DeviceType.FAM.getValue() ? (intValue != DeviceType.TTC.getValue() ? DeviceType.Unknown : DeviceType.TTC) : DeviceType.FAM;
            }
        }
    }
}
