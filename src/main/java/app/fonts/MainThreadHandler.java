package app.fonts;

import android.os.Handler;
import android.os.Looper;

/** The handler of the main thread, where font results are delivered. */
final class MainThreadHandler {
    private MainThreadHandler() {
    }

    static Handler getInstance() {
        return new Handler(Looper.getMainLooper());
    }
}
