/*
 * Draws an X-shaped marker as two 1dp stroked diagonals of the square that is centred on the point
 * and one shape size wide.
 */
package app.marker;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class CrossRenderer implements ShapeRenderer {
    @Override
    public void draw(Canvas c, IScatterDataSet display, ViewPortHandler toolbox, float cx, float cy, Paint paint) {
        float shapeHalfSize = display.getScatterShapeSize() / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Utils.convertDpToPixel(1f));

        // The four bounds form a box of side shapeSize, e.g. size 10 at (50, 50) spans 45..55 on
        // both axes, and the two lines join its opposite corners.
        float leftPos = cx - shapeHalfSize;
        float topPos = cy - shapeHalfSize;
        float rightPos = cx + shapeHalfSize;
        float botPos = cy + shapeHalfSize;

        c.drawLine(leftPos, topPos, rightPos, botPos, paint);
        c.drawLine(rightPos, topPos, leftPos, botPos, paint);
    }
}
