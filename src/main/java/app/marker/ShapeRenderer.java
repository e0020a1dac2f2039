/*
 * Contract for drawing one scatter marker at a point from the data set's shape settings; the
 * implementations restyle the paint they are given.
 */
package app.marker;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public interface ShapeRenderer {
    /**
     * Draws a shape centered at the given position.
     */
    void draw(Canvas c, IScatterDataSet display, ViewPortHandler toolbox, float cx, float cy, Paint paint);
}
