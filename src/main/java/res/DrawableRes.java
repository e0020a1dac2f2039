package res;

import com.evvazo.pearl.R;

/** Drawables of the focus view. */
public final class DrawableRes {
    public static final int zoomArrow = R.drawable.ic_zoom_arrow;

    private DrawableRes() {
    }
}
