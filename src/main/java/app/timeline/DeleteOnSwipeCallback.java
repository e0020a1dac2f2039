/*
 * ItemTouchHelper callback that lets rows be swiped away in either horizontal direction and never
 * dragged. A swipe asks the optional DeleteListener to confirm. If confirmed, the row is removed
 * through the UndoableAdapter and an undo Snackbar is shown when the adapter reports a pending
 * removal; if refused, the row is refreshed back into place. During the swipe it paints a colored
 * background and a delete icon in the area the row uncovers.
 */
package app.timeline;

import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.evvazo.pearl.R;
import com.google.android.material.snackbar.Snackbar;

/**
 * Delete on swipe
 * With undo buffer
 */

public final class DeleteOnSwipeCallback extends ItemTouchHelper.SimpleCallback {

    /**
     * Shared instance through which onSwiped reaches the Snackbar helper.
     */
    public static final Companion Companion = new DeleteOnSwipeCallback.Companion((DefaultConstructorMarker)null);
    private final UndoableAdapter adapter;
    /**
     * View the undo Snackbar attaches to.
     */
    private final View snackbarParent;
    /**
     * String resource for the Snackbar message; actionResId below is the undo button label.
     */
    private final int messageResId;
    private final int actionResId;
    /**
     * Loaded once in the constructor, which fails if the drawable cannot be found.
     */
    private final Drawable deleteIcon;
    private final ColorDrawable background;
    private DeleteOnSwipeCallback.DeleteListener listener;

    public DeleteOnSwipeCallback(UndoableAdapter adapter, View snackbarParent, int undoMessage, int actionUndo) {
        // Zero drag flags and swipe flags 12, which is ItemTouchHelper LEFT (4) plus RIGHT (8).
        super(0, 12);
        Intrinsics.checkNotNullParameter(adapter, "adapter");
        Intrinsics.checkNotNullParameter(snackbarParent, "snackbarParent");
        this.adapter = adapter;
        this.snackbarParent = snackbarParent;
        this.messageResId = undoMessage;
        this.actionResId = actionUndo;
        Drawable drawable = ContextCompat.getDrawable(adapter.getContext(), R.drawable.ic_delete_white_24dp);
        Intrinsics.checkNotNull(drawable);
        Intrinsics.checkNotNullExpressionValue(drawable, "getDrawable(adapter.cont\u2026e.ic_delete_white_24dp)!!");
        this.deleteIcon = drawable;
        ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(adapter.getContext(), R.color.colorSwipeDeleteBackground));
        this.background = colorDrawable;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        int position = holder.getAdapterPosition();
        DeleteOnSwipeCallback.DeleteListener listener = this.listener;
        // With no listener set, every swipe counts as confirmed.
        boolean deleteConfirmed = listener == null ? true : listener.confirmDelete(position);
        if (deleteConfirmed) {
            Log.i("DeleteOnSwipeHelper", "Deleting item: " + position);
            adapter.removeAt(position);
            // The Snackbar appears only if the removal left something that can be undone.
            Companion.showUndoSnackbar(Companion, this.snackbarParent, this.adapter, this.messageResId, this.actionResId);
        } else {
            Log.i("DeleteOnSwipeHelper", "Ignoring deletion of item: " + position);
            // Rebinding the row keeps it from staying swiped out of view after a refused delete.
            adapter.refreshItem(position);
        }
    }

    /**
     * A single listener; each call replaces the previous one.
     */
    public final void setListener(DeleteOnSwipeCallback.DeleteListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.listener = listener;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        Intrinsics.checkNotNullParameter(c, "c");
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
        // The base call moves the row by dX; the decorations below are then drawn into the
        // uncovered area.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        View in = viewHolder.itemView;
        Intrinsics.checkNotNullExpressionValue(in, "viewHolder.itemView");
        // The vertical gap around the icon is reused as its horizontal margin. For a row 72 high
        // and an icon 24 high, the margin is 24 and the icon top is row top + 24.
        int iconMargin = (in.getHeight() - this.deleteIcon.getIntrinsicHeight()) / 2;
        int i = in.getHeight();
        int iconTop = in.getTop() + (i - this.deleteIcon.getIntrinsicHeight()) / 2;
        int iconBottom = iconTop + this.deleteIcon.getIntrinsicHeight();
        Drawable drawable;
        int edge;
        // Swipe to the right puts the icon at the left edge. The background reaches 20 past the
        // moving edge so no gap shows under the row; with left 0 and dX 150 it spans 0..170.
        if (dX > (float)0) {
            edge = in.getLeft() + iconMargin;
            drawable = this.deleteIcon;
            int iconLeft = edge;
            int coordinate = iconLeft + this.deleteIcon.getIntrinsicWidth();
            int iconRight = coordinate;
            int boundBottom = iconBottom;
            int boundTop = iconTop;
            drawable.setBounds(iconLeft, boundTop, iconRight, boundBottom);
            drawable = this.background;
            coordinate = in.getLeft();
            edge = in.getLeft() + (int)dX;
            drawable.setBounds(coordinate, in.getTop(), edge + 20, in.getBottom());
        } else if (dX < (float)0) {
            edge = in.getRight() - iconMargin;
            drawable = this.deleteIcon;
            int iconLeft = edge - this.deleteIcon.getIntrinsicWidth();
            int iconRight = edge;
            int boundBottom = iconBottom;
            int boundTop = iconTop;
            drawable.setBounds(iconLeft, boundTop, iconRight, boundBottom);
            drawable = this.background;
            edge = in.getRight() + (int)dX;
            drawable.setBounds(edge - 20, in.getTop(), in.getRight(), in.getBottom());
        } else {
            // At rest the background collapses to empty bounds.
            this.background.setBounds(0, 0, 0, 0);
        }

        // The background is drawn first so the icon appears on top of it.
        this.background.draw(c);
        this.deleteIcon.draw(c);
    }

    /**
     * Rows are never reordered.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(target, "target");
        return false;
    }

    /**
     * Returning false keeps the item and restores its row.
     */
    public interface DeleteListener {
        boolean confirmDelete(int position);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Static bridge to showSnackbar. Returns whether a Snackbar was shown.
         */
        public static final boolean showUndoSnackbar(Companion companion, View parent, UndoableAdapter adapter, int undoMessage, int actionUndo) {
            return companion.showSnackbar(parent, adapter, undoMessage, actionUndo);
        }

        /**
         * Shows a long Snackbar only when the adapter has a pending removal; its action calls
         * undoRemove on that same adapter. Returns the pending flag.
         */
        private boolean showSnackbar(View parent, UndoableAdapter adapter, int undoMessage, int actionUndo) {
            boolean hasPending = adapter.hasPendingRemoval();
            if (hasPending) {
                Snackbar snackbar = Snackbar.make(parent, undoMessage, Snackbar.LENGTH_LONG);
                Intrinsics.checkNotNullExpressionValue(snackbar, "make(parent, undoMessage, Snackbar.LENGTH_LONG)");
                snackbar.setAction(actionUndo, new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        Intrinsics.checkNotNullParameter(adapter, "$adapter");
                        adapter.undoRemove();
                    }
                });
                snackbar.show();
            }

            return hasPending;
        }
    }
}
