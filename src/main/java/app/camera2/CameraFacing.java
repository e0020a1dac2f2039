/*
 * Defines three camera facings and a factory that maps integer codes to them. fromFacing turns 0,
 * 1 and 2 into Front, Back and External.
 */
package app.camera2;

public enum CameraFacing {
    Front,
    Back,
    External;

    public static final FacingFactory factory = new FacingFactory();

    public static final class FacingFactory {
        private FacingFactory() {
        }

        /**
         * Any other code reaches the default branch and throws, so 3 or -1 never yields a facing.
         */
        public final CameraFacing fromFacing(int facing) {
            CameraFacing result;

            switch (facing) {
                case 0: {
                    result = Front;
                    break;
                }

                case 1: {
                    result = Back;
                    break;
                }

                case 2: {
                    result = External;
                    break;
                }

                default: {
                    throw new IllegalArgumentException("Invalid value (" + facing + ") for argument 'facing'");
                }
            }

            return result;
        }
    }
}
