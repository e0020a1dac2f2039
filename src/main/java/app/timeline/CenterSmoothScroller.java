/*
 * Smooth scroller for a RecyclerView that moves the target item until its midpoint sits on the
 * midpoint of the visible box, rather than aligning it to an edge.
 */
package app.timeline;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

import kotlin.jvm.internal.Intrinsics;

/**
 * LinearSmoothScroller that enables centering on items.
 */

public final class CenterSmoothScroller extends LinearSmoothScroller {

    public CenterSmoothScroller(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        // Midpoints use integer halves. For example, view 100..300 gives 200 and box 0..1000 gives
        // 500, so the result is 300. snapPreference is ignored.
        int viewMid = viewStart + (viewEnd - viewStart) / 2;
        int boxMid = boxStart + (boxEnd - boxStart) / 2;

/*
        [                                         BOX-1                                                ]

        [        VIEW-1       ] [        VIEW-2       ] [        VIEW-3       ] [        VIEW-4       ]
*/
        return boxMid - viewMid;
    }
}
