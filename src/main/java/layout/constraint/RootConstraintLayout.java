/*
 * A helper widget over a set of member widgets. Whenever constraints are updated, it asks every
 * member to be measured again, and it can test whether any member appears in a given set.
 */
package layout.constraint;

import java.util.HashSet;

import androidx.constraintlayout.solver.Metrics;
import androidx.constraintlayout.solver.widgets.ConstraintWidget;
import androidx.constraintlayout.solver.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.solver.widgets.HelperWidget;

public class RootConstraintLayout extends HelperWidget {
    /**
     * Starts false and is exposed through getDirty.
     */
    private boolean dirty = false;

    public RootConstraintLayout() {
        new Metrics();
    }

    @Override
    public void updateConstraints(ConstraintWidgetContainer parent) {
        // Every constraint update asks for all members to be measured again.
        invalidateAll();
    }

    public void invalidateAll() {
        // Only the first mWidgetsCount slots are read, and null slots are skipped.
        for (int i = 0; i < mWidgetsCount; i++) {
            ConstraintWidget widget = mWidgets[i];
            if (widget != null) {
                widget.setMeasureRequested(true);
            }
        }
    }

    /**
     * Scans the first mWidgetsCount entries in order and returns at the first member found in the
     * set.
     */
    public boolean containsAny(HashSet<ConstraintWidget> set) {
        for (int i = 0; i < mWidgetsCount; i++) {
            if (set.contains(mWidgets[i])) {
                return true;
            }
        }
        return false;
    }

    public boolean getDirty() {
        return this.dirty;
    }
}
