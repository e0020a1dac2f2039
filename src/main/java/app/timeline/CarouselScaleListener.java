/*
 * Resizes each visible child of a recycler view on every scroll by how far its center lies from
 * the recycler's horizontal middle, and marks the nearest children selected; onScrolled calls
 * scaleChildren, which asks computeScale for each child's factor.
 */
package app.timeline;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll listener that scales the children of a recycler view by their distance
 * from its horizontal center and selects the ones closest to it.
 */
public final class CarouselScaleListener extends RecyclerView.OnScrollListener {
    static {
        new Companion();
    }

    private double computeScale(View view, double d) {
        double n = Math.abs(d - (view.getX() + view.getWidth() / 2.0));
        // Closeness is 1 at the middle and drops by 1 per child width, clamped to -0.2 from 1.2
        // widths on; width 100 at distance 50 gives 0.5, so scale 1.165.
        return (n < view.getWidth() * 1.2) ? (1.0 - n / view.getWidth()) : -0.2;
    }

    private void scaleChildren(RecyclerView recyclerView) {
        final int childCount = recyclerView.getChildCount();
        final double n = recyclerView.getMeasuredWidth() / 2.0;
        for (int i = 0; i < childCount; ++i) {
            View child = recyclerView.getChildAt(i);
            final double computeScale;
            final float scaleX = (float)(computeScale = this.computeScale(child, n));
            final float n2 = 1.0f + (scaleX * 0.33f);
            child.setScaleX(n2);
            child.setScaleY(n2);
            // Selected only within a fifth of a width from the middle, where scale is at least
            // about 1.26.
            child.setSelected(computeScale >= 0.8);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int n, int n2) {
        this.scaleChildren(recyclerView);
        super.onScrolled(recyclerView, n, n2);
    }

    public static final class Companion {
        private Companion() {
        }

    }
}
