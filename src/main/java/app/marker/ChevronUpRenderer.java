/*
 * Draws an upward-pointing chevron marker: two 1dp stroked lines that meet at an apex above the
 * given point.
 */
package app.marker;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class ChevronUpRenderer implements ShapeRenderer {
    @Override
    public void draw(Canvas c, IScatterDataSet display, ViewPortHandler toolbox, float cx, float cy, Paint paint) {
        float shapeHalfSize = display.getScatterShapeSize() / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Utils.convertDpToPixel(1f));
        float lowerX = cx;
        // The apex sits a full shape size above cy and each arm reaches a full size sideways, so
        // size 10 at (50, 50) draws from (50, 40) to (60, 50) and to (40, 50).
        float lowerY = cy - shapeHalfSize * 2;
        c.drawLine(lowerX, lowerY, lowerX + shapeHalfSize * 2, cy, paint);
        c.drawLine(lowerX, lowerY, lowerX - shapeHalfSize * 2, cy, paint);
    }
}
