package layout.constraint;

import layout.solver.MeasureSystem;

public class ConstraintUtils {
    static boolean[] flags = new boolean[3];

    // Pins MATCH_PARENT sides of a widget straight to its parent's bounds when the parent is not wrap-content.
    static void resolveMatchParent(ParentWidget container, MeasureSystem system, ConstraintWidget target) {
        // Both axes start at -1, so an axis skipped below carries nothing over from an earlier
        // pass.
        target.horizontalResolution = -1;
        target.verticalResolution = -1;
        if (container.dimensionBehaviours[0] != ConstraintWidget.DimensionBehaviour.WRAP_CONTENT && target.dimensionBehaviours[0] == ConstraintWidget.DimensionBehaviour.MATCH_PARENT) {
            int left = target.left.margin;
            // The right edge is measured from the parent's width. Width 400 with margins 16 and 24
            // pins the sides to 16 and 376.
            int right = container.getWidth() - target.right.margin;
            target.left.solverVariable = system.createObjectVariable(target.left);
            target.right.solverVariable = system.createObjectVariable(target.right);
            system.addEquality(target.left.solverVariable, left);
            system.addEquality(target.right.solverVariable, right);
            // 2 records that this axis was pinned here. The vertical branch below mirrors this.
            target.horizontalResolution = 2;
            target.setHorizontalDimension(left, right);
        }
        if (container.dimensionBehaviours[1] != ConstraintWidget.DimensionBehaviour.WRAP_CONTENT && target.dimensionBehaviours[1] == ConstraintWidget.DimensionBehaviour.MATCH_PARENT) {
            int top = target.top.margin;
            int bottom = container.getHeight() - target.bottom.margin;
            target.top.solverVariable = system.createObjectVariable(target.top);
            target.bottom.solverVariable = system.createObjectVariable(target.bottom);
            system.addEquality(target.top.solverVariable, top);
            system.addEquality(target.bottom.solverVariable, bottom);
            // The baseline is pinned too when its distance is positive or visibility is 8. Top 16
            // with distance 30 puts it at 46.
            if (target.baselineDistance > 0 || target.getVisibility() == 8) {
                target.baseline.solverVariable = system.createObjectVariable(target.baseline);
                system.addEquality(target.baseline.solverVariable, top + target.baselineDistance);
            }
            target.verticalResolution = 2;
            target.setVerticalDimension(top, bottom);
        }
    }

    /**
     * True only when every bit of flag is set. Source 6 with flag 2 is true, with flag 3 is false,
     * and flag 0 is always true.
     */
    public static final boolean hasFlag(int source, int flag) {
        return (source & flag) == flag;
    }
}
