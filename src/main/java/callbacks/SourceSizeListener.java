package callbacks;

/** Told the size of the camera source, so a preview or its overlay can keep the source's aspect and scale. */
public interface SourceSizeListener {
    void setAspectRatio(int width, int height);
}
