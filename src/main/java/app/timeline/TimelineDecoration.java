package app.timeline;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Pads the first and last cells of a horizontal carousel, so that both ends can reach its centre.
 */
public final class TimelineDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int width = view.getLayoutParams().width > 0 ? view.getLayoutParams().width : view.getMeasuredWidth();
        int padding = Math.max((parent.getWidth() - width) / 2, 0);
        if (position == 0) {
            outRect.left = padding;
        }
        if (position == state.getItemCount() - 1) {
            outRect.right = padding;
        }
    }
}
