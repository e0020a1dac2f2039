/*
 * Provides size arithmetic for fitting bitmaps inside a maximum Size, and loads drawables with a
 * tint. scaleFactor and sampleSize measure how far an image exceeds a bound, and fitInside scales
 * an aspect ratio to touch a box. The tint helpers mutate and wrap the drawable so the tint does
 * not leak to other users of the same resource.
 */
package imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Size;
import android.util.SizeF;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

import androidx.core.graphics.drawable.DrawableCompat;

public final class ImageScaling {

    public static final Companion Companion = new Companion(null);
    /** Kotlin callers reach the facade under this name (Kotlin reads `Companion` as the nested class). */
    public static final Companion companion = Companion;

    /** Static form for Kotlin callers (Kotlin reads ImageScaling.Companion as the nested class). */
    public static Drawable loadTintedDrawableFromColorRes(Context context, int drawableId, int colorId) {
        return Companion.loadTintedDrawableFromColorRes(context, drawableId, colorId);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final double scaleFactor(Bitmap bitmap, Size max) {
            Intrinsics.checkNotNullParameter(bitmap, "bitmap");
            Intrinsics.checkNotNullParameter(max, "max");
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Uses the tighter side: 4000×3000 against a 1000×1000 maximum gives max(4.0, 3.0) =
            // 4.0. Any value above 1 means the bitmap is too large.
            return Math.max((double) width / max.getWidth(), (double) height / max.getHeight());
        }

        public final int sampleSize(BitmapFactory.Options options, Size max) {
            Intrinsics.checkNotNullParameter(options, "options");
            Intrinsics.checkNotNullParameter(max, "max");
            int i = 1;
            double d = 1.0d;
            // The counter i rises by one while the divisor is i squared (1, 4, 9, 16), yet i
            // itself is returned. For 4000×3000 within 1000×1000, dividing by 1 is too wide;
            // dividing by 4 gives 1000 and 750, which fit, so the result is 2. Both maximum sides
            // must be positive, or the loop cannot end.
            while (options.outWidth / d > max.getWidth() || options.outHeight / d > max.getHeight()) {
                i++;
                d = Math.pow(i, 2.0d);
            }
            return i;
        }

        public final Size fitInside(SizeF sizeF, Size boundingSize) {
            Intrinsics.checkNotNullParameter(boundingSize, "boundingSize");
            // Without a source size, the box is returned unchanged.
            if (sizeF == null) {
                return boundingSize;
            }
            float width = boundingSize.getWidth() / sizeF.getWidth();
            float height = boundingSize.getHeight() / sizeF.getHeight();
            // The smaller ratio decides which side touches the box. For 4×3 in 1000×1000 the
            // ratios are 250 and 333.3, so the width fills the box and the height becomes
            // (int)(250 × 3) = 750. Equal ratios return the box itself.
            if (height < width) {
                return new Size((int) ((boundingSize.getHeight() / sizeF.getHeight()) * sizeF.getWidth()), boundingSize.getHeight());
            }
            if (width < height) {
                return new Size(boundingSize.getWidth(), (int) ((boundingSize.getWidth() / sizeF.getWidth()) * sizeF.getHeight()));
            }
            return boundingSize;
        }

        public final Drawable loadTintedDrawable(Context context, int i, int i2) {
            Intrinsics.checkNotNullParameter(context, "context");
            Drawable icon = ContextCompat.getDrawable(context, i);
            Intrinsics.checkNotNull(icon);
            // mutate gives this drawable its own state, so tinting it leaves other drawables from
            // the same resource unchanged. SRC_IN keeps the icon's alpha shape and replaces its
            // colors with the tint.
            Drawable p = DrawableCompat.wrap(icon.mutate());
            DrawableCompat.setTint(p, i2);
            DrawableCompat.setTintMode(p, PorterDuff.Mode.SRC_IN);
            Intrinsics.checkNotNullExpressionValue(p, "drawableIcon");
            return p;
        }

        public final Drawable loadTintedDrawableFromColorRes(Context context, int i, int i2) {
            Intrinsics.checkNotNullParameter(context, "context");
            return loadTintedDrawable(context, i, ContextCompat.getColor(context, i2));
        }
    }
}
