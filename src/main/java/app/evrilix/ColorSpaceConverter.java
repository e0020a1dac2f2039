/*
 * Turns a rectangle of an ARGB_8888 bitmap into per-pixel chromaticity coordinates and a value
 * interpolated from calibration points. Three named twelve-float matrices sit in a static map. The
 * companion's convert checks its inputs, falls back to the "cie1931" matrix when none is given,
 * and hands off to buildEvaluation, which scans the sample region row by row. Each pixel's RGB is
 * multiplied by three columns of the matrix, projected to xy or u'v', and matched against the two
 * nearest calibration points. The result is stored as a Float4, with the pixel's raw channel
 * values kept beside it, in a ComputationResult.
 */
package app.evrilix;

import kotlin.jvm.internal.Intrinsics;

import android.graphics.Bitmap;
import android.util.Log;

import imaging.SampleRegion;

import java.util.Map;

import kotlin.TuplesKt;

import kotlin.collections.MapsKt;

public final class ColorSpaceConverter {

    private static final Map<String, float[]> matrices;
    private static final Float4 zeroPoint;

    public static final Float4 getZeroPoint() {
        return zeroPoint;
    }

    static {
        companion = new ColorSpaceConverter.ColorSpaceConverterCompanion(null);
        // Each matrix is three columns of four floats at offsets 0, 4 and 8. Entries 3 and 7 are
        // never read, and entry 11 picks the projection in buildEvaluation, so "cie1976" (1) gives
        // u'v' while "cie1931" (0) and "cie1931rotated" (2) both give xy.
        matrices = MapsKt.mapOf(TuplesKt.to("cie1931", new float[]{0.4124564F, 0.2126729F, 0.0193339F, 0.0F, 0.3575761F, 0.7151522F, 0.119192F, 0.0F, 0.1804375F, 0.072175F, 0.9503041F, 0.0F}), TuplesKt.to("cie1976", new float[]{0.4124564F, 0.2126729F, 0.0193339F, 0.0F, 0.3575761F, 0.7151522F, 0.119192F, 0.0F, 0.1804375F, 0.072175F, 0.9503041F, 1.0F}), TuplesKt.to("cie1931rotated", new float[]{0.3576F, 0.1805F, 0.4124F, 0.0F, 0.7152F, 0.0722F, 0.2126F, 0.0F, 0.1192F, 0.9505F, 0.0193F, 2.0F}));
        zeroPoint = new Float4(0.0F, 0.0F, 0.0F, 0.0F);
    }

    public static final Map getMatrices() {
        return matrices;
    }

    public static final ColorSpaceConverter.ColorSpaceConverterCompanion companion;
    public static final class ColorSpaceConverterCompanion {
        public final ComputationResult convert(Bitmap image, SampleRegion sample, float[] calibrations, float mnk[]) {
            Intrinsics.checkNotNullParameter(image, "image");
            Intrinsics.checkNotNullParameter(sample, "sample");
            Intrinsics.checkNotNullParameter(calibrations, "calibrations");
            if (image.getConfig() != Bitmap.Config.ARGB_8888) {
                throw new IllegalArgumentException("Invalid format of the input image");
            }
            // A non-null matrix must have exactly 12 entries, so only a null matrix reaches the
            // default below, which also logs an error.
            if (mnk != null && mnk.length != 12) {
                throw new IllegalArgumentException("Invalid size of conversion matrix, expected 4x3");
            }
            if(mnk == null || mnk.length==0) {
                Log.e("StripAnalyzer","No conversion for computation, using default");
                mnk = MapsKt.getValue(this.getMatrices(), "cie1931");
            }
            return this.buildEvaluation(image, sample, calibrations, mnk);
        }

        public final float[] getMatrix(String space) {
            if(space == null) space = "cie1931";
            // An unknown name returns null, because Map.get has no fallback; only a null name maps
            // to cie1931.
            return (float[])this.getMatrices().get(space);
        }

        public final Map<String, float[]> getMatrices() {
            return ColorSpaceConverter.getMatrices();
        }


        private final ComputationResult buildEvaluation(Bitmap image, SampleRegion sample, float[] calibrations, float[] mnk) {
            Vector3 colorx = new Vector3(mnk[0], mnk[1], mnk[2]);
            Vector3 colory = new Vector3(mnk[4], mnk[5], mnk[6]);
            Vector3 colorz = new Vector3(mnk[8], mnk[9], mnk[10]);
            int height = sample.getHeight();
            // Every cell starts as the same shared zeroPoint object, so any cell the scan below
            // never writes stays at zero.
            Float4[][] evaluation = new Float4[height][];
            for(int i=0;i<height;i++) {
                int width = sample.getWidth();
                evaluation[i] = new Float4[width];
                for(int j=0;j<width;j++) {
                    evaluation[i][j] = ColorSpaceConverter.getZeroPoint();
                }
            }

            // Raw channel values are written in scan order, one per visited pixel, at position
            // sampleIndex.
            double sampleR[] = new double[sample.getHeight() * sample.getWidth()];
            double sampleG[] = new double[sample.getHeight() * sample.getWidth()];
            double sampleB[] = new double[sample.getHeight() * sample.getWidth()];

            int sampleIndex = 0;
            int y = sample.getTop();
            int y1 = sample.getBottom();

            if(y < y1) {
                do {
                    int x = sample.getLeft();
                    int x2 = sample.getRight();
                    if(x < x2) {
                        do {
                            int pixel = image.getPixel(x, y);
                            // Alpha is dropped; r, g and b range from 0 to 255 and enter the float
                            // math as plain numbers.
                            char r = (char)(pixel >> 16 & 255);
                            char g = (char)(pixel >> 8 & 255);
                            char b = (char)(pixel & 255);
                            Vector3 yuv = new Vector3(colorx.getX() * r + colory.getX() * g + colorz.getX() * b, colorx.getY() * r + colory.getY() * g + colorz.getY() * b, colorx.getZ() * r + colory.getZ() * g + colorz.getZ() * b);
                            sampleR[sampleIndex] = (double)r;
                            sampleG[sampleIndex] = (double)g;
                            sampleB[sampleIndex] = (double)b;
                            ++sampleIndex;
                            // the last matrix entry 1 selects u'v' chromaticity, anything else xy
                            boolean useUV = mnk[11] == 1.0F;
                            // With the u'v' flag the two denominators are X + 15Y + 3Z scaled by
                            // 1/4 and by 1/9, so X/f0 = 4X/(X+15Y+3Z) and Y/f1 = 9Y/(X+15Y+3Z);
                            // otherwise both denominators are X+Y+Z. A zero denominator, as for a
                            // black pixel, keeps the raw value instead of dividing.
                            float f0 = useUV?yuv.getX()*0.25F + yuv.getY()*3.75F + yuv.getZ()*0.75F:yuv.getX() + yuv.getY() + yuv.getZ();
                            float f1 = useUV?yuv.getX()/9.0F + yuv.getY()*15.0F/9.0F + yuv.getZ()*3.0F/9.0F:f0;

                            Vector2 atv = new Vector2(f0==0.0F?yuv.getX():yuv.getX()/f0, f1 == 0.0F ? yuv.getY(): yuv.getY() / f1);
                            Float4 point1 = ColorSpaceConverter.getZeroPoint();
                            Float4 point2 = ColorSpaceConverter.getZeroPoint();
                            // calibrations hold four floats per point; find the nearest and second nearest point
                            kotlin.ranges.IntProgression progression = kotlin.ranges.RangesKt.step(kotlin.ranges.RangesKt.until(0, calibrations.length), 4);
                            int first = progression.getFirst();
                            int last = progression.getLast();
                            int step = progression.getStep();
                            // With no calibration entries the loop is skipped and both points stay
                            // at zeroPoint; with a single point, point2 stays at zeroPoint.
                            if(step > 0 && first <= last || step < 0 && last <= first) {
                                float minDistance = Float.MAX_VALUE;
                                float minDistance2 = Float.MAX_VALUE;

                                // minDistance2 holds the nearest distance (point1) and minDistance
                                // the second nearest (point2). Example with distances 5, 2 and 3
                                // in turn: 5 fills point1; 2 pushes it down to point2 and takes
                                // point1; 3 beats the second but not the first, so it replaces
                                // point2, ending with distances 2 and 3.
                                while(true) {
                                    Float4 newPoint = new Float4(calibrations[first], calibrations[first + 1], calibrations[first + 2], calibrations[first + 3]);
                                    float dist = this.squaredDistance(atv, newPoint.getX(), newPoint.getY());
                                    if (dist < minDistance) {
                                        if (dist < minDistance2) {
                                            point2 = point1;
                                            minDistance = minDistance2;
                                            point1 = newPoint;
                                            minDistance2 = dist;
                                        } else {
                                            point2 = newPoint;
                                            minDistance = dist;
                                        }
                                    }

                                    if(first == last) {
                                        break;
                                    }

                                    first += step;
                                }
                            }

                            // A zero gap between the two points is replaced by 1 so the divisions
                            // below stay finite.
                            float dist1 = this.distance(point1.getX(), point1.getY(), point2.getX(), point2.getY());
                            if (dist1 == 0.0F) {
                                dist1 = 1.0F;
                            }
                            // Cross-product form of the perpendicular distance from the pixel to
                            // the line through point1 and point2.
                            float dist2 = Math.abs((point2.getX() - point1.getX()) * (point1.getY() - atv.getY()) + (point1.getX() - atv.getX()) * (point1.getY() - point2.getY())) / dist1;
                            float dist3 = this.distance(point1.getX(), point1.getY(), atv.getX(), atv.getY());
                            float dist4 = this.distance(point2.getX(), point2.getY(), atv.getX(), atv.getY());
                            float nearestDistance = Math.min(Math.min(dist2, dist3), dist4);
                            float dz = Math.abs(point1.getZ() - point2.getZ());
                            if(dz == 0.0F) dz = 1.0F;
                            // Example: point1 (0, 0, z 10), point2 (1, 0, z 20), pixel (0.3, 0.1)
                            // give dist1 1, dist2 0.1, dist3 about 0.316 and dist4 about 0.707, so
                            // v = 0.1 / 1 × 10 = 1.0.
                            float v = nearestDistance / dist1 * dz;
                            // sqrt(dist3² − dist2²) is the pixel's distance from point1 along the
                            // line. Divided by dist1 it becomes the fraction of the way toward
                            // point2, which then scales the signed z gap. In the example above
                            // that fraction is 0.3, so z = 10 + 0.3 × 10 = 13.
                            float interpolatedZ = (float) Math.sqrt(Math.abs(dist3 * dist3 - dist2 * dist2)) / dist1 * (point2.getZ() < point1.getZ() ? -dz : dz) + point1.getZ();
                            evaluation[y - sample.getTop()][x - sample.getLeft()] = new Float4(atv.getX(), atv.getY(), interpolatedZ, v);
                            ++x;
                        } while (x < x2);
                    }
                    ++y;
                } while(y < y1);
            }

            return new ComputationResult(evaluation, sampleR, sampleG, sampleB);
        }

        private float distance(float x1, float y1, float x2, float y2) {
            float dx = x1 - x2;
            float dy = y1 - y2;
            return (float)Math.sqrt((double)(dx * dx + dy * dy));
        }

        private float squaredDistance(Vector2 p1, float x, float y) {
            return (p1.getX() - x) * (p1.getX() - x) + (p1.getY() - y) * (p1.getY() - y);
        }

        private ColorSpaceConverterCompanion() {
        }

        public ColorSpaceConverterCompanion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
