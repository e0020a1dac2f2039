/*
 * Maps animation progress from 0 to 1 onto eased progress using EasingFunction objects, which are
 * Android TimeInterpolators and so can be handed straight to animators. Each curve is a stateless
 * anonymous class whose getInterpolation computes a closed-form formula of its input alone. The
 * bounce curves are chained: BOUNCE_OUT alone defines the bounce shape as piecewise parabolas,
 * BOUNCE_IN mirrors it through the point (0.5, 0.5), and the in-out bounce joins scaled halves of
 * both.
 */
package app.animation;

import android.animation.TimeInterpolator;

public class Easings {
    /**
     * Identity curve: progress passes through unchanged, so 0.25 stays 0.25 and an animator using
     * it moves at constant speed.
     */
    public static final EasingFunction LINEAR_INTERPOLATOR = new EasingFunction() {
        @Override
        public float getInterpolation(float input) {
            return input;
        }
    };
    /**
     * Final statics assigned in the static block. BOUNCE_IN is built before BOUNCE_OUT, which
     * works because it reads BOUNCE_OUT only when getInterpolation runs, after class
     * initialisation has set both.
     */
    public static final EasingFunction BOUNCE_IN;
    public static final EasingFunction BOUNCE_OUT;
    /**
     * Back-curve coefficients. BACK_C3 is BACK_C1 plus one, which pins back-in to 1 at input 1: 1
     * × 1 × (2.70158 − 1.70158) = 1.
     */
    private static final float BACK_C1 = 1.70158f;
    /**
     * Used only by back in-out, whose inner coefficient 3.5949094 is this value plus one, giving
     * exactly 0.5 at the midpoint: 0.5 × 1 × (3.5949094 − 2.5949094) = 0.5.
     */
    private static final float BACK_C2 = 2.5949094f;
    private static final float BACK_C3 = 2.70158f;

    static {
        // Curves below are instantiated but not kept; only linear and bounce are exposed.
        // Quadratic in
        new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                return input * input;
            }
        };
        // Quadratic out
        new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                // Expands to 2t − t², so the slope falls from 2 to 0; at t = 0.5 it returns 0.75.
                return -input * (input - 2.0f);
            }
        };
        // Quadratic in-out
        new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                // Doubling the input runs a quadratic over each half: at 0.25 the first branch
                // gives 0.5 × 0.5² = 0.125, and at 0.75 the second gives −0.5 × (0.5 × −1.5 − 1) =
                // 0.875, so the halves are symmetric about (0.5, 0.5).
                float input2 = input * 2.0f;
                if (input2 < 1.0f) {
                    return 0.5f * input2 * input2;
                }
                float input3 = input2 - 1.0f;
                return -0.5f * ((input3 * (input3 - 2.0f)) - 1.0f);
            }
        };
        // Cubic in
        new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                return (float) Math.pow((double) input, 3.0d);
            }
        };
        // Cubic out
        new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                return ((float) Math.pow((double) (input - 1.0f), 3.0d)) + 1.0f;
            }
        };
        // Cubic in-out
        new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                float input2 = 2.0f * input;
                // The second branch shifts the doubled input down by 2 and adds 2; at 0.75 that is
                // (−0.5)³ + 2 = 1.875, halved to 0.9375.
                float interpolation = input2 < 1.0f ? (float) Math.pow((double) input2, 3.0d) : ((float) Math.pow((double) (input2 - 2.0f), 3.0d)) + 2.0f;
                return interpolation * 0.5f;
            }
        };
        // Quartic in
        new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                return (float) Math.pow((double) input, 4.0d);
            }
        };
        // Quartic out
        new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                return -(((float) Math.pow((double) (input - 1.0f), 4.0d)) - 1.0f);
            }
        };
        // Quartic in-out
        new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                float input2 = 2.0f * input;
                if (input2 < 1.0f) {
                    return ((float) Math.pow((double) input2, 4.0d)) * 0.5f;
                }
                return -0.5f * (((float) Math.pow((double) (input2 - 2.0f), 4.0d)) - 2.0f);
            }
        };
        // Sine in
        new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                // The constant is π/2, so the cosine falls from 1 to 0 across the input range and
                // the result climbs from 0 to 1.
                return (-((float) Math.cos(input * 1.5707963267948966d))) + 1.0f;
            }
        };
        // Sine out
        new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                return (float) Math.sin(input * 1.5707963267948966d);
            }
        };
        // Sine in-out
        new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                return (((float) Math.cos(input * 3.141592653589793d)) - 1.0f) * -0.5f;
            }
        };
        // Exponential in
        new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                // Zero is handled apart because the formula would give 2^−10 ≈ 0.00098 there
                // instead of exactly 0; at input 1 it gives 2^0 = 1.
                if (input != 0.0f) {
                    return (float) Math.pow(2.0d, (double) ((input - 1.0f) * 10.0f));
                }
                return 0.0f;
            }
        };
        // Exponential out
        new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                return input != 1.0f ? -((float) Math.pow(2.0d, (double) ((input + 1.0f) * -10.0f))) : 1.0f;
            }
        };
        // Exponential in-out
        new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                // Both ends are pinned because the formula alone gives about 0.00049 at 0 and
                // 0.99951 at 1.
                if (((double) input) == 0.0d) {
                    return 0.0f;
                }
                if (input == 1.0f) {
                    return 1.0f;
                }
                float input2 = 2.0f * input;
                return (input2 < 1.0f ? (float) Math.pow(2.0d, (double) ((input2 - 1.0f) * 10.0f)) : 2.0f + (-((float) Math.pow(2.0d, (double) ((input2 - 1.0f) * -10.0f))))) * 0.5f;
            }
        };
        // Circular in
        new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                // Quarter circle from 0 to 1: at 0.6 it returns 1 − √(1 − 0.36) = 1 − 0.8 = 0.2.
                return -(((float) Math.sqrt((double) (1.0f - (input * input)))) - 1.0f);
            }
        };
        // Circular out
        new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                float input2 = input - 1.0f;
                return (float) Math.sqrt((double) (1.0f - (input2 * input2)));
            }
        };
        // Circular in-out
        new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                float input2 = 2.0f * input;
                if (input2 < 1.0f) {
                    return -0.5f * (((float) Math.sqrt((double) (1.0f - (input2 * input2)))) - 1.0f);
                }
                float input3 = input2 - 2.0f;
                return 0.5f * (((float) Math.sqrt((double) (1.0f - (input3 * input3)))) + 1.0f);
            }
        };
        // Elastic in
        new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                // The exact ends are returned first; elsewhere a sine swing is scaled by 2^(10(t −
                // 1)), e.g. 2^−5 = 0.03125 at t = 0.5, so the swings grow toward the end.
                if (((double) input) == 0.0d) {
                    return 0.0f;
                }
                if (input == 1.0f) {
                    return 1.0f;
                }
                float asin = 0.047746483f * ((float) Math.asin(1.0d));
                float input2 = input - 1.0f;
                return -(((float) Math.pow(2.0d, (double) (10.0f * input2))) * ((float) Math.sin((double) (((input2 - asin) * 6.2831855f) / 0.3f))));
            }
        };
        // Elastic out
        new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                if (((double) input) == 0.0d) {
                    return 0.0f;
                }
                if (input == 1.0f) {
                    return 1.0f;
                }
                float asin = 0.047746483f * ((float) Math.asin(1.0d));
                return (((float) Math.pow(2.0d, (double) (-10.0f * input))) * ((float) Math.sin((double) (((input - asin) * 6.2831855f) / 0.3f)))) + 1.0f;
            }
        };
        // Elastic in-out
        new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                if (((double) input) == 0.0d) {
                    return 0.0f;
                }
                float input2 = 2.0f * input;
                if (input2 == 2.0f) {
                    return 1.0f;
                }
                float asin = ((float) Math.asin(1.0d)) * 0.07161972f;
                if (input2 < 1.0f) {
                    float input3 = input2 - 1.0f;
                    return ((float) Math.pow(2.0d, (double) (10.0f * input3))) * ((float) Math.sin((double) ((input3 - asin) * 6.2831855f * 2.2222223f))) * -0.5f;
                }
                float input4 = input2 - 1.0f;
                return (((float) Math.pow(2.0d, (double) (-10.0f * input4))) * 0.5f * ((float) Math.sin((double) ((input4 - asin) * 6.2831855f * 2.2222223f)))) + 1.0f;
            }
        };
        // Back in
        new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                // Dips below zero before rising: at 0.5 it gives 0.25 × (1.35079 − 1.70158) ≈
                // −0.088.
                return input * input * ((Easings.BACK_C3 * input) - Easings.BACK_C1);
            }
        };
        // Back out
        new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                // Mirror of back-in that overshoots past 1 instead: at 0.5 the shifted input is
                // −0.5, giving 0.25 × (−1.35079 + 1.70158) + 1 ≈ 1.088.
                float input2 = input - 1.0f;
                return (input2 * input2 * ((Easings.BACK_C3 * input2) + Easings.BACK_C1)) + 1.0f;
            }
        };
        // Back in-out
        new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                float input2 = 2.0f * input;
                if (input2 < 1.0f) {
                    return 0.5f * ((input2 * input2) * ((3.5949094f * input2) - Easings.BACK_C2));
                }
                float input3 = input2 - 2.0f;
                return 0.5f * (((input3 * input3) * ((3.5949094f * input3) + Easings.BACK_C2)) + 2.0f);
            }
        };
        BOUNCE_IN = new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                // Point reflection of BOUNCE_OUT: at 0.25 it returns 1 − BOUNCE_OUT(0.75) ≈ 1 −
                // 0.9727 = 0.0273, so the small rebounds come first.
                return 1.0f - Easings.BOUNCE_OUT.getInterpolation(1.0f - input);
            }
        };
        BOUNCE_OUT = new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                // Four parabolas of equal curvature 7.5625, each reaching exactly 1 at its right
                // boundary: the first reaches 1 at 0.36363637, then the lows are 0.75 at
                // 0.54545456, 0.9375 at 0.8181818 and 0.984375 at 0.95454544, so each rebound is
                // smaller and input 1 yields 1.
                if (input < 0.36363637f) {
                    return 7.5625f * input * input;
                }
                if (input < 0.72727275f) {
                    float input2 = input - 0.54545456f;
                    return (7.5625f * input2 * input2) + 0.75f;
                } else if (input < 0.90909094f) {
                    float input3 = input - 0.8181818f;
                    return (7.5625f * input3 * input3) + 0.9375f;
                } else {
                    float input4 = input - 0.95454544f;
                    return (7.5625f * input4 * input4) + 0.984375f;
                }
            }
        };
        // Bounce in-out
        new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                // The first half runs BOUNCE_IN on the doubled input and halves it, the second
                // shifts BOUNCE_OUT into 0.5 to 1; both give 0.5 at input 0.5, so the join has no
                // jump.
                if (input < 0.5f) {
                    return Easings.BOUNCE_IN.getInterpolation(2.0f * input) * 0.5f;
                }
                return (Easings.BOUNCE_OUT.getInterpolation((2.0f * input) - 1.0f) * 0.5f) + 0.5f;
            }
        };
    }

    /**
     * Redeclares getInterpolation from TimeInterpolator, so each curve implements one method and
     * fits anywhere Android expects a TimeInterpolator.
     */
    public interface EasingFunction extends TimeInterpolator {
        @Override
        float getInterpolation(float f);
    }

}
