package app.measure;

/**
 * Menstrual flow level. The int value is its JSON form, the byte code its form in activities.bin,
 * and the label its text in uploads and descriptions.
 */
public enum PeriodType {
    Unspecified(0, "unspecified"),
    Light(1, "light"),
    Medium(2, "medium"),
    Heavy(3, "heavy");

    public static final Companion Companion = new Companion();
    public static final Companion companion = Companion;

    private final int value;
    private final String label;

    PeriodType(int value, String label) {
        this.value = value;
        this.label = label;
    }

    public final int getValue() {
        return value;
    }

    public final int getCode() {
        return value;
    }

    public final String getLabel() {
        return label;
    }

    public final String getResultString() {
        return label;
    }

    public static final class Companion {
        private Companion() {
        }

        /** Unknown codes read as Unspecified. */
        public final PeriodType fromCode(int code) {
            for (PeriodType type : values()) {
                if (type.value == code) {
                    return type;
                }
            }
            return Unspecified;
        }

        public final PeriodType fromByte(byte code) {
            return fromCode(code);
        }

        /** Reads the JSON form: the number as text, or the label. */
        public final PeriodType fromValue(String value) {
            for (PeriodType type : values()) {
                if (String.valueOf(type.value).equals(value) || type.label.equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return Unspecified;
        }
    }
}
