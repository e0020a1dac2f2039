/*
 * Facade for loading fonts from a font provider. FontInfo and FontFamilyResult carry the
 * provider's results. loadTypeface turns FontInfo arrays into a Typeface through
 * FontProvider.toLibrary and TypefaceCompat, and fetchFontFamily delegates to FontProvider.
 * requestFontTypeface sends a request to FontTypefaceFactory, blocking or not, with the callback
 * wrapped together with a handler in a CallbackHandlerAdapter.
 */
package app.fonts;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Handler;

import androidx.core.graphics.TypefaceCompat;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import androidx.core.util.Preconditions;

public class FontLoader {

    public static class FontInfo {
        @Deprecated
        public FontInfo(Uri uri, int ttcIndex, int weight, boolean italic, int resultCode) {
            // Only uri is checked; Preconditions.checkNotNull throws NullPointerException on null.
            this.uri = Preconditions.checkNotNull(uri);
            this.ttcIndex = ttcIndex;
            this.weight = weight;
            this.italic = italic;
            this.resultCode = resultCode;
        }

        static FontInfo create(Uri uri, int ttcIndex, int weight, boolean italic, int resultCode) {
            return new FontLoader.FontInfo(uri, ttcIndex, weight, italic, resultCode);
        }

        public int getResultCode() {
            return this.resultCode;
        }

        public int getTtcIndex() {
            return this.ttcIndex;
        }

        public Uri getUri() {
            return this.uri;
        }

        public int getWeight() {
            return this.weight;
        }

        public boolean isItalic() {
            return this.italic;
        }

        private final Uri uri;
        private final  int ttcIndex;
        private final int weight;
        private final boolean italic;
        private final  int resultCode;

    }

    public static class FontFamilyResult {
        @Deprecated
        public FontFamilyResult(int statusCode, FontInfo[] fonts) {
            this.resultCode = statusCode;
            // The array is stored as given, with no null check and no copy.
            this.fonts = fonts;
        }

        static FontFamilyResult create(int statusCode, FontInfo[] fonts) {
            return new FontFamilyResult(statusCode, fonts);
        }

        public int getStatusCode() {
            return this.resultCode;
        }

        public FontInfo[] getFonts() {
            return this.fonts;
        }

        private final int resultCode;
        private final FontInfo[] fonts;
    }

    public static Typeface loadTypeface(Context context, CancellationSignal cancellationSignal, FontInfo[] fonts) {
        // The trailing 0 is the style argument, Typeface.NORMAL.
        return TypefaceCompat.createFromFontInfo(context, cancellationSignal, FontProvider.toLibrary(fonts), 0);
    }

    public static FontFamilyResult fetchFontFamily(Context context, CancellationSignal cancellationSignal, FontRequest request) throws PackageManager.NameNotFoundException {
        return FontProvider.getFontFamily(context, request, cancellationSignal);
    }

    public static Typeface requestFontTypeface(Context context, FontRequest request, int style, boolean isBlockingFetch, int timeout, Handler handler, FontLoader.FontResultCallback callback) {
        CallbackHandlerAdapter adapter = new CallbackHandlerAdapter(callback,handler);
        // timeout reaches only the blocking path; the async path passes null as its fourth
        // argument instead, and both paths receive the same style and adapter.
        if (isBlockingFetch) {
            return FontTypefaceFactory.createFromRequest(context, request, adapter, style, timeout);
        } else {
            return FontTypefaceFactory.createFromRequestAsync(context, request, style, null, adapter);
        }
    }

    /**
     * Both methods throw NullPointerException through throw null, so any subclass in use must
     * override whichever method gets called.
     */
    public static class FontResultCallback {
        public void onTypefaceLoaded(Typeface typeface) {
            throw null;
        }

        public void onError(int reason) {
            throw null;
        }
    }
}
