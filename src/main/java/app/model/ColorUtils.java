/*
 * Blends two ARGB colors by weight and fades a color's alpha along an ease-in-out curve. fadeColor
 * runs the ratio through easeInOut, scales it to 0 to 255 in applyAlphaFraction, and writes it
 * over the color's alpha in applyAlpha, keeping red, green and blue.
 */
package app.model;

import android.graphics.Color;

public final class ColorUtils {
    public static final ColorUtils.Companion companion = new ColorUtils.Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
            this();
        }

        public final int blendColors(int color1, float ratio1, int color2, float ratio2) {
            float totalRatio = ratio1 + ratio2;
            // A total weight of zero returns 0, a fully transparent black.
            if (totalRatio == 0.0F) {
                return 0;
            } else {
                float normalizedRatio1 = ratio1 / totalRatio;
                float normalizedRatio2 = ratio2 / totalRatio;
                // A zero or negative share returns the other color unchanged.
                if (normalizedRatio1 <= 0.0F) {
                    return color2;
                } else if (normalizedRatio2 <= 0.0F) {
                    return color1;
                } else {
                    float alpha1 = (float)Color.alpha(color1);
                    float r = (float)Color.red(color1);
                    float g = (float)Color.green(color1);
                    float b = (float)Color.blue(color1);
                    float alpha2 = (float)Color.alpha(color2);
                    float red2 = (float)Color.red(color2);
                    float green2 = (float)Color.green(color2);
                    float blue2 = (float)Color.blue(color2);
                    float alpha3 = alpha1 * normalizedRatio1 + alpha2 * normalizedRatio2;
                    float red = r * normalizedRatio1 + red2 * normalizedRatio2;
                    float green = g * normalizedRatio1 + green2 * normalizedRatio2;
                    float blue = b * normalizedRatio1 + blue2 * normalizedRatio2;
                    // Channels are truncated, not rounded. Opaque red at weight 1 blended with
                    // opaque blue at weight 3 gives shares 0.25 and 0.75, so red 63.75 becomes 63
                    // and blue 191.25 becomes 191.
                    return Color.argb((int)alpha3, (int)red, (int)green, (int)blue);
                }
            }
        }

        public final int fadeColor(int origin, double ratio) {
            return this.applyAlphaFraction(this.easeInOut(ratio), origin);
        }

        public final double easeInOut(double t) {
            double scaled = t / 0.5D;
            // Quadratic ease-in-out over 0 to 1: t 0 gives 0, t 0.25 gives 0.125, t 0.5 gives 0.5,
            // and t 1 gives 1.
            return scaled < (double)1.0F ? 0.5D * scaled * scaled : -0.5D * ((scaled - (double)1.0F) * (scaled - (double)3.0F) - (double)1.0F);
        }

        public final int applyAlphaFraction(double alpha, int color) {
            return this.applyAlpha((int)(alpha * (double)255), color);
        }

        public final int applyAlpha(int alpha, int color) {
            int a = alpha;
            // Values above 255 are capped. The input color's own alpha is discarded.
            if (alpha > 255) {
                a = 255;
            }

            return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color));
        }
    }
}
