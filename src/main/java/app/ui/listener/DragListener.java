package app.ui.listener;

import android.view.View;

/** Told by {@link app.ui.drag.DragTouchListener} where a dragged view went and when the drag ended. */
public interface DragListener {
    /** The view was moved; left and top are its new margins in its RelativeLayout parent. */
    void onDragMoved(View view, int left, int top);

    /** The finger was lifted. */
    void onDragEnded();
}
