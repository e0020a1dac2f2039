package sampling;

import android.view.View;
import android.widget.RelativeLayout;

import app.evrilix.PadConfiguration;
import app.listener.PadMoveListener;
import app.ui.listener.DragListener;
import imaging.SampleRegion;

/**
 * A visible pad the user drags. Its sample area is its selection frame, in the frame parent's
 * pixels, which the align page lays over the strip image at the image's own scale. A drag moves the
 * frame to the pad's row and marks the pad as placed by hand. Whether the handles share a side
 * with the frame (sameSide) does not change that.
 */
public final class DraggablePad extends ItemBase implements DragListener {
    private final View selectionFrame;
    private final PadMoveListener listener;

    public DraggablePad(String name, int position, View selectionFrame, PadConfiguration configuration,
                        boolean sameSide, PadMoveListener listener) {
        super(name, position, new SampleRegion(0, 0, 0, 0), configuration);
        this.selectionFrame = selectionFrame;
        this.listener = listener;
    }

    @Override
    public SampleRegion getSampleArea() {
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) selectionFrame.getLayoutParams();
        return new SampleRegion(p.leftMargin, p.leftMargin + p.width, p.topMargin, p.topMargin + p.height);
    }

    @Override
    public void onDragMoved(View view, int left, int top) {
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) selectionFrame.getLayoutParams();
        p.topMargin = top;
        selectionFrame.setLayoutParams(p);
        setMatched(true);
        listener.onPadMoved(getPosition(), getName(), true);
    }

    @Override
    public void onDragEnded() {
        listener.onPadMoved(getPosition(), getName(), false);
    }
}
