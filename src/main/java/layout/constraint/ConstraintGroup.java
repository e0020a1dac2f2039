/*
 * A constraint widget that owns a list of child widgets and passes solver registration on to them.
 * addChild moves a widget into this group, while removeChild and reset clear membership.
 * addToSolver adds the group's own equations first, then each child's in list order.
 */
package layout.constraint;

import java.util.ArrayList;

import androidx.constraintlayout.solver.LinearSystem;
import androidx.constraintlayout.solver.widgets.ConstraintWidget;

public class ConstraintGroup extends ConstraintWidget {
    /**
     * Public and mutable; the order of this list is the order in which children are added to the
     * solver.
     */
    public ArrayList<ConstraintWidget> children = new ArrayList<>();

    public void addChild(ConstraintWidget widget) {
        children.add(widget);
        // Any previous parent is cast to ConstraintGroup, so a parent of another type makes this
        // cast fail.
        if (widget.getParent() != null) {
            ((ConstraintGroup) widget.getParent()).removeChild(widget);
        }
        widget.setParent(this);
    }

    public ArrayList<ConstraintWidget> getChildren() {
        return children;
    }

    /**
     * Walks nested groups depth-first; a null list ends the walk.
     */
    public void updateDescendants() {
        if (children == null) {
            return;
        }
        int size = children.size();
        for (int i = 0; i < size; i++) {
            ConstraintWidget widget = children.get(i);
            if (widget instanceof ConstraintGroup) {
                ((ConstraintGroup) widget).updateDescendants();
            }
        }
    }

    public void removeChild(ConstraintWidget widget) {
        children.remove(widget);
        // Removing a widget also resets it, which clears its own state.
        widget.reset();
    }

    public void clearChildren() {
        children.clear();
    }

    @Override // androidx.constraintlayout.solver.widgets.ConstraintWidget
    public void reset() {
        // The child list is emptied before the base reset, but the children themselves are not
        // reset.
        this.children.clear();
        super.reset();
    }

    @Override // androidx.constraintlayout.solver.widgets.ConstraintWidget
    public void addToSolver(LinearSystem system, boolean optimize) {
        super.addToSolver(system, optimize);
        int size = children.size();
        for (int i = 0; i < size; i++) {
            children.get(i).addToSolver(system, optimize);
        }
    }
}
