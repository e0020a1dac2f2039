package app.photo;

/**
 * Outcome codes of a photo capture, handed to the host's error callback ({@code CameraHost.reportError}).
 */
public final class PhotoResult {
    public static final int EMPTY = 1;
    public static final int CAMERA_FAILED = 2;
    public static final int CAPTURE_START_FAILED = 3;
    public static final int NOT_READY = 4;
    public static final int CAPTURE_FAILED = 5;
    public static final int DECODE_FAILED = 6;

    private PhotoResult() {
    }
}
