/*
 * Tracks which RecyclerView item sits at the list's center, and snaps the nearest item onto that
 * center when scrolling stops. Attaching registers only a CenterScrollListener. On each scroll it
 * looks for the child that spans the horizontal midline and publishes that child's adapter
 * position through setSelectedPosition, which calls every OnCenterChangeListener only when the
 * value changes. When the scroll state returns to idle while the scrolling flag is set, it picks
 * the child closest to the layout center via findSnapView, smooth-scrolls by the distance from
 * calculateDistanceToFinalSnap, and records that position. The cached orientation helpers also
 * choose the measuring axis, because the distance code compares the helper it gets against the
 * cached horizontal one.
 */
package app.timeline;

import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * CenterSnapHelper enables center based scrolling of a RecyclerView.
 */

public final class CenterSnapHelper extends SnapHelper {


    /**
     * Called in insertion order on each selection change. Nothing stops the same listener being
     * added twice, in which case it is called twice.
     */
    private final ArrayList<OnCenterChangeListener> listeners = new ArrayList<>();
    /**
     * Gates snapping: the idle handler snaps only when this flag was set by an earlier state
     * change.
     */
    private boolean scrolling;
    private final CenterScrollListener scrollListener = new CenterScrollListener();
    /**
     * The list that currently carries scrollListener, kept so it can be detached when another list
     * is attached.
     */
    private RecyclerView attachedRecyclerView;
    /**
     * Adapter position of the item at the center, or null when none was found. Changed only
     * through setSelectedPosition, so listeners always hear about updates.
     */
    private Integer selectedPosition;
    private OrientationHelper horizontalHelper;
    private OrientationHelper verticalHelper;

    static {
        new Companion(null);
    }

    public CenterSnapHelper() {

    }

    /**
     * Creates the helper lazily and recreates it when given a different LayoutManager instance, so
     * the returned helper always measures the manager passed in. Callers must use this getter and
     * not build their own helper, because axis selection elsewhere compares by identity with this
     * field.
     */
    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper != null) {
            Intrinsics.checkNotNull(horizontalHelper);
            if (horizontalHelper.getLayoutManager() != layoutManager) {
                horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
            }
        } else {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }

        OrientationHelper tmp = horizontalHelper;
        Intrinsics.checkNotNull(tmp);
        return tmp;
    }

    /**
     * Mirrors getHorizontalHelper for the vertical axis. Any helper other than the cached
     * horizontal one is measured along Y.
     */
    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper != null) {
            Intrinsics.checkNotNull(verticalHelper);
            if (verticalHelper.getLayoutManager() != layoutManager) {
                verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
            }
        } else {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }

        OrientationHelper tmp = verticalHelper;
        Intrinsics.checkNotNull(tmp);
        return tmp;
    }

    /**
     * Static accessors that the inner scroll listener uses to read and write the scrolling flag.
     */
    public static boolean isScrolling(CenterSnapHelper c) {
        return c.scrolling;
    }
    public static void setScrolling(CenterSnapHelper c, boolean b) {
        c.scrolling = b;
    }

    /**
     * Returns the signed distance from the view's center to the list's center along the helper's
     * axis, and is positive when the view lies past the center. getX and getY include translation.
     * Example with clipToPadding: startAfterPadding 16 and totalSpace 1000 give a center of 516; a
     * view at x 600 with width 200 has center 700, so the offset is 184.
     */
    private int distanceToCenter(RecyclerView.LayoutManager layoutManager, View view, OrientationHelper helper) {
        int distance;
        if (Intrinsics.areEqual(helper, horizontalHelper)) {
            distance = ((int)(view.getX() + view.getWidth() / 2));
        } else {
            distance = ((int)(view.getY() + view.getHeight() / 2));
        }

        // With clipToPadding the center of the padded content area is used; otherwise half of the
        // helper's end coordinate.
        int center = layoutManager.getClipToPadding()
                ? helper.getStartAfterPadding() + helper.getTotalSpace() / 2
                : helper.getEnd() / 2;
        int offset = distance - center;
        return offset;
    }

    /**
     * Linear scan over attached children that returns the one whose center is closest to the list
     * center, or null when there are none.
     */
    private View findCenterView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        int visibleChildCount = layoutManager.getChildCount();
        if (visibleChildCount == 0) {
            return null;
        }

        int center = layoutManager.getClipToPadding()
                ? helper.getStartAfterPadding() + helper.getTotalSpace() / 2
                : helper.getEnd() / 2;

        View closestView = null;
        int minDistance = Integer.MAX_VALUE;
        // The strict comparison means that on a tie the child with the lower index wins.
        for (int i = 0; i < visibleChildCount; ++i) {
            View child = layoutManager.getChildAt(i);

            int childCenter;
            if (Intrinsics.areEqual(helper, horizontalHelper)) {
                childCenter = ((int)(child.getX() + child.getWidth() / 2));
            } else {
                childCenter = ((int)(child.getY() + child.getHeight() / 2));
            }

            int distance = Math.abs(childCenter - center);
            if (distance < minDistance) {
                minDistance = distance;
                closestView = child;
            }
        }
        return closestView;
    }

    /**
     * Receives null when no item is at the center.
     */
    public interface OnCenterChangeListener {
        void onCenterChanged(Integer position);
    }

    /**
     * Drives both the live selection while the list moves and the snap once it settles.
     */
    private final class CenterScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
            super.onScrollStateChanged(recyclerView, newState);

            // Snaps only on an idle state that follows a recorded non-idle state.
            if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                    CenterSnapHelper.isScrolling(CenterSnapHelper.this))
            {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    String message = null;
                    // findSnapView uses the vertical helper when the manager scrolls vertically,
                    // otherwise the horizontal one.
                    View view = findSnapView(layoutManager);
                    if (view != null) {
                        int[] snapDistance = calculateDistanceToFinalSnap(layoutManager, view);
                        if (snapDistance != null) {
                            // A non-zero snap scroll passes through non-idle states again, so the
                            // flag is set once more and the following idle re-checks the center.
                            recyclerView.smoothScrollBy(snapDistance[0], snapDistance[1]);
                        }

                        // The position is published right away, before the smooth scroll has
                        // finished moving the item.
                        int position = layoutManager.getPosition(view);
                        CenterSnapHelper.this.setSelectedPosition(position);
                        message = "Selected item #"+position+" on timeline";
                    } else {
                        CenterSnapHelper.this.setSelectedPosition(null);
                        message = "Found no item on timeline";
                    }
                    Log.d("CenterSnapHelper", message);
               }
                setScrolling(CenterSnapHelper.this, false);
            } else {
                // Reached for every non-idle state, and also for an idle report when the flag was
                // clear, which sets the flag so the next idle report snaps.
                setScrolling(CenterSnapHelper.this, true);
            }
        }

        /**
         * Horizontal-only check against the list's measured width. It returns the first child
         * whose center is within half its own width of the midline, meaning the child spans it.
         * Example: width 1080 gives a midline of 540; a child at x 400 with width 300 has center
         * 550, and since 10 < 150 it is returned.
         */
        private View findCenterChild(RecyclerView recyclerView) {
            int visibleChildCount = recyclerView.getChildCount();

            double halfParentWidth = recyclerView.getMeasuredWidth() / 2.;

            if (visibleChildCount > 0)
                for (int i = 0; i < visibleChildCount; ++i) {
                    View child = recyclerView.getChildAt(i);
                    double childHalfWidth = child.getWidth() / 2.;
                    double childCenterX = child.getX() + childHalfWidth;

                    if (Math.abs(halfParentWidth - childCenterX) < childHalfWidth) {
                        return child;
                    }
                }

            return null;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
            // While moving, the selection follows whichever child covers the midline. The log
            // fires only when the position differs from the current selection.
            View view = findCenterChild(recyclerView);
            if (view != null) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    int position = layoutManager.getPosition(view);

                    Integer selection = CenterSnapHelper.this.getSelectedPosition();
                    if (selection == null || position != selection.intValue()) {
                        Log.d("CenterSnapHelper", "Dragging item #" + position + " over center of timeline");
                    }
                    CenterSnapHelper.this.setSelectedPosition(position);
                }
            } else {
                // A gap at the midline clears the selection.
                CenterSnapHelper.this.setSelectedPosition(null);
                Log.d("CenterSnapHelper", "Found no item on timeline");
            }

            super.onScrolled(recyclerView, dx, dy);
        }
    }

    /**
     * Re-attaching the same list returns early, so the listener is never added twice. Because the
     * base attach is not called, snapping happens only through the idle handling in
     * CenterScrollListener.
     */
    @Override
    public void attachToRecyclerView(RecyclerView newRecyclerView) {
        // Only the scroll listener is registered; a null view just detaches from the current list.
        if (attachedRecyclerView == newRecyclerView) {
            return;
        }
        if (attachedRecyclerView != null) {
            attachedRecyclerView.removeOnScrollListener(scrollListener);
        }
        attachedRecyclerView = newRecyclerView;
        if (newRecyclerView != null) {
            newRecyclerView.addOnScrollListener(scrollListener);
        }
    }

    /**
     * Fills x and y independently, each zero on an axis the manager cannot scroll. A horizontal
     * list with the view offset 184 past center yields {184, 0}.
     */
    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        Intrinsics.checkNotNullParameter(layoutManager, "layoutManager");
        Intrinsics.checkNotNullParameter(targetView, "targetView");

        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToCenter(layoutManager, targetView, getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToCenter(layoutManager, targetView, getVerticalHelper(layoutManager));
        } else {
            out[1] = 0;
        }

        return out;
    }

    /**
     * Returns null for a null manager, for a manager that scrolls on neither axis, or when no
     * children are attached.
     */
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager == null) {
            return null;
        }

        OrientationHelper helper;
        if (layoutManager.canScrollVertically()) {
            helper = getVerticalHelper(layoutManager);
        } else if (layoutManager.canScrollHorizontally()) {
            helper = getHorizontalHelper(layoutManager);
        } else {
            return null;
        }

        return findCenterView(layoutManager, helper);
    }

    /**
     * A fling settles on the item now at the center.
     */
    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        // Velocity is ignored. Returns RecyclerView.NO_POSITION when no center view is found.
        View view = findSnapView(layoutManager);
        return view == null ? RecyclerView.NO_POSITION : layoutManager.getPosition(view);
    }

    public final void addOnCenterChangeListener(OnCenterChangeListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        listeners.add(listener);
    }

    public final Integer getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * areEqual compares boxed positions by value and treats two nulls as equal, so repeated values
     * cause no callbacks. The field is updated before listeners run, so getSelectedPosition
     * already returns the new value inside a callback.
     */
    public final void setSelectedPosition(Integer position) {
        if (!Intrinsics.areEqual(position, selectedPosition)) {
            selectedPosition = position;
            Iterator<OnCenterChangeListener> iterator = listeners.iterator();

            while (iterator.hasNext()) {
                OnCenterChangeListener listener = iterator.next();
                listener.onCenterChanged(selectedPosition);
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
