package motion;

import androidx.constraintlayout.motion.widget.i_2;

/**
 * Adds no members and exposes i_2 under this package and name.
 */
public class MotionHelper extends i_2 {
}
