/*
 * Base for capture sources with four optional CaptureConfig slots; each slot defaults to null,
 * meaning it is empty.
 */
package app.query;

import androidx.camera.core.impl.CaptureConfig;

public abstract class Source {
    public CaptureConfig primary() {
        return null;
    }

    public CaptureConfig secondary() {
        return null;
    }

    public CaptureConfig tertiary() {
        return null;
    }

    public CaptureConfig fallback() {
        return null;
    }

}
