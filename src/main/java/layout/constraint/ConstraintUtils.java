/*
 * Helpers for the constraint solver. resolveMatchParent fixes a widget's MATCH_PARENT edges to
 * absolute positions inside a container, and hasFlag tests bit masks. Each axis is handled on its
 * own, and only when the container's dimension on that axis is not WRAP_CONTENT.
 */
package layout.constraint;

import androidx.constraintlayout.solver.LinearSystem;
import androidx.constraintlayout.solver.widgets.ConstraintWidget;
import androidx.constraintlayout.solver.widgets.ConstraintWidgetContainer;

public class ConstraintUtils {
    static boolean[] flags = new boolean[3];

    // Pins MATCH_PARENT sides of a widget straight to its parent's bounds when the parent is not wrap-content.
    static void resolveMatchParent(ConstraintWidgetContainer container, LinearSystem system, ConstraintWidget target) {
        // Both resolutions start at -1 and become 2 only for an axis resolved below.
        target.mHorizontalResolution = -1;
        target.mVerticalResolution = -1;
        if (container.mListDimensionBehaviors[0] != ConstraintWidget.DimensionBehaviour.WRAP_CONTENT && target.mListDimensionBehaviors[0] == ConstraintWidget.DimensionBehaviour.MATCH_PARENT) {
            // The horizontal edges become fixed equalities: left is the left margin, and right is
            // the container width minus the right margin. Example: width 400 with margins 8 and 12
            // gives 8 and 388.
            int left = target.mLeft.mMargin;
            int right = container.getWidth() - target.mRight.mMargin;
            // The variables must exist before the equalities refer to them.
            system.createObjectVariable(target.mLeft);
            system.createObjectVariable(target.mRight);
            system.addEquality(target.mLeft.getSolverVariable(), left);
            system.addEquality(target.mRight.getSolverVariable(), right);
            target.mHorizontalResolution = 2;
            target.setHorizontalDimension(left, right);
        }
        if (container.mListDimensionBehaviors[1] != ConstraintWidget.DimensionBehaviour.WRAP_CONTENT && target.mListDimensionBehaviors[1] == ConstraintWidget.DimensionBehaviour.MATCH_PARENT) {
            int top = target.mTop.mMargin;
            // The same rule applies vertically: height 600 with margins 16 and 20 gives top 16 and
            // bottom 580.
            int bottom = container.getHeight() - target.mBottom.mMargin;
            system.createObjectVariable(target.mTop);
            system.createObjectVariable(target.mBottom);
            system.addEquality(target.mTop.getSolverVariable(), top);
            system.addEquality(target.mBottom.getSolverVariable(), bottom);
            // The baseline is pinned too when its distance is positive or visibility is GONE. Top 16
            // with distance 30 puts it at 46.
            if (target.getBaselineDistance() > 0 || target.getVisibility() == ConstraintWidget.GONE) {
                system.createObjectVariable(target.mBaseline);
                system.addEquality(target.mBaseline.getSolverVariable(), top + target.getBaselineDistance());
            }
            target.mVerticalResolution = 2;
            target.setVerticalDimension(top, bottom);
        }
    }

    /**
     * True only when every bit of flag is set in source, so flag 0 always matches. Example: source
     * 6 with flag 4 gives true; with flag 5 it gives false.
     */
    public static final boolean hasFlag(int source, int flag) {
        return (source & flag) == flag;
    }
}
