package motion;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Adds no members and exposes constraintlayout's MotionHelper under this package and name.
 */
public class MotionHelper extends androidx.constraintlayout.motion.widget.MotionHelper {
    public MotionHelper(Context context) {
        super(context);
    }

    public MotionHelper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MotionHelper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
