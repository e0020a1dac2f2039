package layout.constraint;

import java.util.HashSet;

import layout.measure.Telemetry;

public class RootConstraintLayout extends WidgetContainer {
    private boolean dirty = false;

    public RootConstraintLayout() {
        new Telemetry.Profiler();
    }

    /**
     * Ignores the parent; resolving here only marks every child dirty.
     */
    @Override
    public void resolve(ParentWidget parent) {
        invalidateAll();
    }

    public void invalidateAll() {
        // Only the first childCount slots are read, and null slots are skipped.
        for (int i = 0; i < childCount; i++) {
            ConstraintWidget widget = children[i];
            if (widget != null) {
                widget.setDirty(true);
            }
        }
    }

    public boolean containsAny(HashSet<ConstraintWidget> set) {
        // Stops at the first child found in the set. An empty set gives false.
        for (int i = 0; i < childCount; i++) {
            if (set.contains(children[i])) {
                return true;
            }
        }
        return false;
    }

    public boolean getDirty() {
        return this.dirty;
    }
}
