/*
 * Turns a computation result for one named pad into a PadResult. update passes the pad name,
 * result, image and sample area to computeResult and keeps what it returns, so getResult is null
 * until the first update. computeResult flattens each of the four components of the evaluation
 * grid through extractValues, takes their means and standard deviations, adds the mean of each
 * color channel's samples, and packs chosen statistics into a physical value, a chromaticity
 * point, a color and a plain number.
 */
package sampling;

import android.graphics.Bitmap;
import android.util.Log;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.measure.PhysicalValue;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import imaging.CiColor;
import imaging.ChromaticityPoint;
import imaging.SampleRegion;

import app.evrilix.ComputationResult;
import app.evrilix.Float4;
import app.evrilix.PadResult;

public class PadSample {
    public static final Companion Companion = new Companion(null);

    /**
     * Null until update has run; each update replaces it.
     */
    private PadResult result;
    private String name;

    static {
        new DecimalFormat("#.###").setRoundingMode(RoundingMode.CEILING);
    }

    public PadSample(String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    public final PadResult getResult() {
        return result;
    }

    /**
     * All three arguments are checked for null before any work begins; the pad's own name labels
     * the log line and the result.
     */
    public final void update(ComputationResult result, Bitmap sampleImage, SampleRegion sampleArea) {
        Intrinsics.checkNotNullParameter(result, "result");
        Intrinsics.checkNotNullParameter(sampleImage, "sampleImage");
        Intrinsics.checkNotNullParameter(sampleArea, "sampleArea");
        this.result = Companion.computeResult(name, result, sampleImage,
                sampleArea);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final PadResult computeResult(String name, ComputationResult result,
                                             Bitmap sampleImage, SampleRegion sampleArea) {
            double[] samples;
            Log.i("Pad", ("UpdateV for " + name + " on image: " + sampleImage.getWidth() + "x" +
                    sampleImage.getHeight()) + " at: (" + sampleArea.getLeft() + "," + sampleArea.getTop() +
                    ")-(" + sampleArea.getRight() + "," + sampleArea.getBottom() + ")");
            // beta takes the four grid-component means in slots 0 to 3 and the three channel means
            // in slots 4 to 6; psi takes the standard deviations of the grid components only.
            double[] beta = new double[7];
            double[] psi = new double[7];
            // Bias-corrected, so the spread divides by n - 1; it is given the mean computed just
            // before rather than recomputing it.
            org.apache.commons.math3.stat.descriptive.moment.StandardDeviation solver = new org.apache.commons.math3.stat.descriptive.moment.StandardDeviation(true);
            org.apache.commons.math3.stat.descriptive.UnivariateStatistic estimator = new org.apache.commons.math3.stat.descriptive.moment.Mean();

            // One value pair per component of the evaluation grid
            for (int i = 0; i <= 3; i++) {
                // Component 0 to 3 selects x, y, z or w of every grid cell. An empty grid gives an
                // empty array, for which these statistics return NaN.
                double[] values = extractValues(result.getEvaluation(), i);
                double betaValue = estimator.evaluate(values);
                beta[i] = betaValue;
                double psiValue = solver.evaluate(values, betaValue);
                psi[i] = psiValue;
            }

            // The channel order B, G, R puts B in beta[4], G in beta[5] and R in beta[6].
            for (int i = 0; i <= 2; i++) {
                switch (i) {
                    case 0: {
                        samples = result.getSampleB();
                        break;
                    }
                    case 1: {
                        samples = result.getSampleG();
                        break;
                    }
                    default: {
                        samples = result.getSampleR();
                        break;
                    }
                }
                // Only the mean is kept for each channel; no spread is computed for the color
                // samples.
                double channelBeta = estimator.evaluate(samples);
                beta[4 + i] = channelBeta;
            }

            // The z component's mean and spread become the physical value, the x and y means the
            // chromaticity point, and the w mean is passed through as a plain number.
            PhysicalValue unit = PhysicalValue.FACTORY.of(beta[2], psi[2]);
            ChromaticityPoint point = new ChromaticityPoint(beta[0], beta[1]);
            // Channel means go in R, G, B order, the reverse of how they were stored.
            CiColor color = CiColor.Companion.fromDoubles(beta[6], beta[5], beta[4]);
            return new PadResult(name, unit, beta[3], point, color, sampleArea);
        }

        /**
         * Flattens one component of the grid row by row. The array is sized from the first row, so
         * rows are expected to be equally long: for a 2 by 3 grid, row 0 fills indices 0 to 2 and
         * row 1 fills 3 to 5.
         */
        private final double[] extractValues(Float4[][] evaluation, int component) {
            // Only four components exist, x, y, z and w, so any other index is rejected before the
            // grid is touched.
            if (((component < 0) || (component >= 4))) {
                throw new IllegalArgumentException("Index is out of bound");
            }
            // An empty grid returns before evaluation[0] is read, which would otherwise be out of
            // range.
            boolean empty = evaluation.length == 0;
            if (empty) {
                return new double[0];
            }
            double[] localValues = new double[evaluation.length * evaluation[0].length];
            int i = 0;
            // The four cases differ only in which accessor they read; each keeps its own running
            // index into localValues.
            switch (component) {
                case 0: {
                    int localIndex = 0;
                    if (evaluation.length > 0) {
                        do {
                            int row = i;
                            int column = 0;
                            int size = evaluation[row].length;
                            if (size > 0) {
                                do {
                                    int current = column;
                                    column++;
                                    int target = localIndex;
                                    localIndex++;
                                    localValues[target] = evaluation[row][current].getX();
                                } while ((column < size));
                            }
                            i++;
                        } while ((i < evaluation.length));
                        break;
                    } else {
                        break;
                    }
                }
                case 1: {
                    int localIndex = 0;
                    if (evaluation.length > 0) {
                        do {
                            int row = i;
                            int column = 0;
                            int size = evaluation[row].length;
                            if (size > 0) {
                                do {
                                    int current = column;
                                    column++;
                                    int target = localIndex;
                                    localIndex++;
                                    localValues[target] = evaluation[row][current].getY();
                                } while ((column < size));
                            }
                            i++;
                        } while ((i < evaluation.length));
                        break;
                    } else {
                        break;
                    }
                }
                case 2: {
                    int localIndex = 0;
                    if (evaluation.length > 0) {
                        do {
                            int row = i;
                            int column = 0;
                            int size = evaluation[row].length;
                            if (size > 0) {
                                do {
                                    int current = column;
                                    column++;
                                    int target = localIndex;
                                    localIndex++;
                                    localValues[target] = evaluation[row][current].getZ();
                                } while ((column < size));
                            }
                            i++;
                        } while ((i < evaluation.length));
                        break;
                    } else {
                        break;
                    }
                }
                case 3: {
                    int localIndex = 0;
                    if (evaluation.length > 0) {
                        do {
                            int row = i;
                            int column = 0;
                            int size = evaluation[row].length;
                            if (size > 0) {
                                do {
                                    int current = column;
                                    column++;
                                    int target = localIndex;
                                    localIndex++;
                                    localValues[target] = evaluation[row][current].getW();
                                } while ((column < size));
                            }
                            i++;
                        } while ((i < evaluation.length));
                        break;
                    } else {
                        break;
                    }
                }
            }
            return localValues;
        }
    }
}
