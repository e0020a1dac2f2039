package group;

public enum CourseType {
    Evvazo, Partner, Study;

    /**
     * Static holder for fromCode, reached as CourseType.Companion.
     */
    public static final Companion Companion = new Companion();

    public static CourseType fromId(String id) {
        return Companion.fromCode(id);
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Converts the given identifier to a valid CourseType.
         *
         * @param code the code to convert
         * @return the CourseType if code is valid, otherwise null
         */
        public final CourseType fromCode(String code) {
            // A null code throws NullPointerException. Only s, c and p in either case map to a
            // type. Anything else returns null, which isMatch treats as no match.
            switch (code) {
                case "s":
                case "S": {
                    return Study;
                }

                case "c":
                case "C": {
                    return Evvazo;
                }

                case "p":
                case "P": {
                    return Partner;
                }

                default:
                    return null;
            }
        }
    }
}
