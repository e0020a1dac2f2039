/*
 * Draws a plus-shaped marker: a horizontal and a vertical 1dp stroked line through the point, each
 * one shape size long.
 */
package app.marker;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class PlusRenderer implements ShapeRenderer {
    @Override
    public void draw(Canvas c, IScatterDataSet display, ViewPortHandler toolbox, float cx, float cy, Paint paint) {
        float shapeHalfSize = display.getScatterShapeSize() / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Utils.convertDpToPixel(1f));
        // With size 10 at (50, 50), the lines run from x 45 to 55 at y 50 and from y 45 to 55 at x
        // 50.
        c.drawLine(cx - shapeHalfSize, cy, cx + shapeHalfSize, cy, paint);
        c.drawLine(cx, cy - shapeHalfSize, cx, cy + shapeHalfSize, paint);
    }
}
