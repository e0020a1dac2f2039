/*
 * Lists camera choices, each with a numeric-string id and a text label, and maps a stored string
 * back to a constant. fromId accepts either form and resolves null, blank or unknown input to
 * BuildInCamera2.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public enum CameraType {
    BuildInCamera2("0", "default"),
    BuildInAuto("1", "automatic"),
    CameraX("2", "camera-x"),
    FakeCameraWhite("3", "fake-white"),
    FakeCameraBlue("4", "fake-blue"),
    FakeCameraGray("5", "fake-gray"),
    FakeCameraBlack("6", "fake-black"),
    AlwaysDisabled("9999", "disabled");

    public static final CameraType.Companion companion = new CameraType.Companion(null);
    private final String id;
    private final String label;

    private CameraType(String id, String label) {
        this.id = id;
        this.label = label;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getId() {
        return this.id;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
            this();
        }

        // Matches either the id or the label; falls back to BuildInCamera2.
        public final CameraType fromId(String id) {
            if (id != null && !kotlin.text.StringsKt.isBlank(id)) {
                // Scans the constants in declaration order and returns the first whose id or label
                // equals the input exactly. So "2" and "camera-x" both give CameraX, while " 2"
                // with a leading space matches nothing.
                for (CameraType type : CameraType.values()) {
                    if (Intrinsics.areEqual(id, type.getId()) || Intrinsics.areEqual(id, type.getLabel())) {
                        return type;
                    }
                }
                return CameraType.BuildInCamera2;
            } else {
                return CameraType.BuildInCamera2;
            }
        }
    }
}
