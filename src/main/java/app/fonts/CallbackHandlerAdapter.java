/*
 * Both outcomes of a font request are posted to one handler, so the FontResultCallback runs on
 * that handler's thread rather than on the thread where androidx.core reports the result.
 */
package app.fonts;

import android.graphics.Typeface;
import android.os.Handler;

import androidx.core.provider.FontsContractCompat;

/** Hands androidx.core's font results to a {@link FontLoader.FontResultCallback} on the given handler's thread. */
final class CallbackHandlerAdapter extends FontsContractCompat.FontRequestCallback {
    private final FontLoader.FontResultCallback callback;
    private final Handler handler;

    CallbackHandlerAdapter(FontLoader.FontResultCallback callback, Handler handler) {
        this.callback = callback;
        // A null handler falls back to MainThreadHandler's shared instance, so posting never needs
        // a null check.
        this.handler = handler != null ? handler : MainThreadHandler.getInstance();
    }

    Handler getHandler() {
        return handler;
    }

    @Override
    public void onTypefaceRetrieved(final Typeface typeface) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onTypefaceLoaded(typeface);
            }
        });
    }

    @Override
    public void onTypefaceRequestFailed(final int reason) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(reason);
            }
        });
    }
}
