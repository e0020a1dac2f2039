package app.fonts;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

import java.util.concurrent.Executor;

/** Blocking and asynchronous font requests, carried out by androidx.core's FontsContractCompat. */
final class FontTypefaceFactory {
    private FontTypefaceFactory() {
    }

    static Typeface createFromRequest(Context context, FontRequest request, CallbackHandlerAdapter adapter, int style, int timeout) {
        return FontsContractCompat.requestFont(context, request, style, true, timeout, adapter.getHandler(), adapter);
    }

    /** The executor is not used: FontsContractCompat runs the request on its own worker thread. */
    static Typeface createFromRequestAsync(Context context, FontRequest request, int style, Executor executor, CallbackHandlerAdapter adapter) {
        return FontsContractCompat.requestFont(context, request, style, false, 0, adapter.getHandler(), adapter);
    }
}
