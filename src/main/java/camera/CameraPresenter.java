package camera;

import android.graphics.Point;

/** The camera preview's presenter; its focus listener shows where focusing runs and how it ended. */
public interface CameraPresenter {
    interface FocusListener {
        void startFocus(Point point);

        void showResult(boolean success);
    }
}
