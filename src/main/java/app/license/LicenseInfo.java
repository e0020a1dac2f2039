/*
 * Describes a license entry and loads an array of them from JSON, either from an Android asset or
 * from any Reader. Gson fills the four private fields by their serialized names and the getters
 * expose them, with the license falling back to a fixed default when absent. Asset loading opens
 * the file, wraps it in a reader using the requested charset and hands it to parseFromReader,
 * which closes the reader whether parsing succeeds or throws.
 */
package app.license;

import kotlin.io.CloseableKt;
import android.content.Context;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public final class LicenseInfo {
    @SerializedName(value="name")
    private String name;
    @SerializedName(value="license")
    private String license;
    @SerializedName(value="uri")
    private String uri;
    @SerializedName(value="summary")
    private String summary;
    public static final Companion Companion = new Companion(null);

    public final String getLicense() {
        // A JSON entry without a "license" key leaves the field null, so callers get "Apache 2.0"
        // rather than null.
        return this.license == null ? "Apache 2.0" : this.license;
    }

    public final String getName() {
        return this.name;
    }

    public final String getSummary() {
        return this.summary;
    }

    public final String getUri() {
        return this.uri;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Bit 4 of the mask marks the encoding argument as omitted, in which case UTF-8 is used;
         * no other bit changes anything and the marker is ignored.
         */
        public static LicenseInfo[] loadFromAssets$default(Companion companion, Context context, String assetName, String encoding, int defaultsMask, Object marker) {
            if ((defaultsMask & 4) != 0) {
                encoding = "UTF-8";
            }
            return companion.loadFromAssets(context, assetName, encoding);
        }

        public final LicenseInfo[] loadFromAssets(Context context, String assetName, String encoding) {
            try {
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(assetName, "assetName");
                Intrinsics.checkNotNullParameter(encoding, "encoding");
                InputStream asset = context.getAssets().open(assetName);
                InputStreamReader inputStreamReader = new InputStreamReader(asset, encoding);
                return parseFromReader(inputStreamReader);
            } catch (Throwable thrown) {
                // Any failure, including an IOException from opening the asset, propagates as the
                // original throwable, unwrapped, even though the method declares no checked
                // exceptions.
                throw sneakyThrow(thrown);
            }
        }

        public final LicenseInfo[] parseFromReader(Reader reader) {
            Intrinsics.checkNotNullParameter(reader, "reader");
            LicenseInfo[] licenseInfoArray;
            try {
                Gson gson = new Gson();
                // Gson reads the whole JSON array; empty input makes it return null, which the
                // next check rejects with an exception, so callers never receive a null array.
                Object object = gson.fromJson(reader, LicenseInfo[].class);
                Intrinsics.checkNotNullExpressionValue(object, "Gson().fromJson(it, Arra\u2026mponentInfo>::class.java)");
                licenseInfoArray = (LicenseInfo[]) object;
            } catch (Throwable throwable) {
                try {
                    // The original throwable is rethrown after closing; closeFinally attaches any
                    // error from close as suppressed instead of replacing it.
                    throw throwable;
                } finally {
                    CloseableKt.closeFinally(reader, throwable);
                }
            }
            // The success path closes the reader too, so callers must not reuse it.
            CloseableKt.closeFinally(reader, null);
            return licenseInfoArray;
        }

        // Rethrows checked exceptions without declaring them
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast is unchecked at runtime, so the throwable leaves as-is; the
            // RuntimeException return type only lets callers write throw sneakyThrow(...).
            throw (T) thrown;
        }

    }

}
