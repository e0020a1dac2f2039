/*
 * Converts between androidx.core's font types and FontLoader's own: getFontFamily fetches a
 * request's fonts and copies each into FontLoader's form, and toLibrary copies them back for
 * TypefaceCompat.
 */
package app.fonts;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.CancellationSignal;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

/** Asks the font provider of a request for its fonts (through androidx.core's FontsContractCompat). */
final class FontProvider {
    private FontProvider() {
    }

    static FontLoader.FontFamilyResult getFontFamily(Context context, FontRequest request, CancellationSignal cancellationSignal) throws PackageManager.NameNotFoundException {
        // A missing provider package surfaces to the caller as the declared NameNotFoundException;
        // the cancellation signal is passed straight through to the fetch.
        FontsContractCompat.FontFamilyResult result = FontsContractCompat.fetchFonts(context, cancellationSignal, request);
        FontsContractCompat.FontInfo[] fonts = result.getFonts();
        // A null font array becomes an empty one, so the returned result always holds an array and
        // its status code alone carries any failure.
        FontLoader.FontInfo[] out = new FontLoader.FontInfo[fonts == null ? 0 : fonts.length];
        for (int i = 0; i < out.length; i++) {
            FontsContractCompat.FontInfo f = fonts[i];
            // Every field is copied unchanged: uri, TTC index, weight, italic flag and result
            // code.
            out[i] = FontLoader.FontInfo.create(f.getUri(), f.getTtcIndex(), f.getWeight(), f.isItalic(), f.getResultCode());
        }
        return FontLoader.FontFamilyResult.create(result.getStatusCode(), out);
    }

    /** The same fonts as androidx.core's FontInfo, for TypefaceCompat. */
    static FontsContractCompat.FontInfo[] toLibrary(FontLoader.FontInfo[] fonts) {
        // The array must not be null, since its length is read directly; the output keeps the same
        // order.
        FontsContractCompat.FontInfo[] out = new FontsContractCompat.FontInfo[fonts.length];
        for (int i = 0; i < fonts.length; i++) {
            FontLoader.FontInfo f = fonts[i];
            out[i] = new FontsContractCompat.FontInfo(f.getUri(), f.getTtcIndex(), f.getWeight(), f.isItalic(), f.getResultCode());
        }
        return out;
    }
}
