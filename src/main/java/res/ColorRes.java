/*
 * Gives short names to the three focus frame colour resource ids from the generated R class.
 */
package res;

import com.evvazo.pearl.R;

/** Colours of the focus frame. */
public final class ColorRes {
    public static final int neutral = R.color.focus_neutral;
    public static final int success = R.color.focus_success;
    public static final int failure = R.color.focus_failure;

    private ColorRes() {
    }
}
