package app.marker;

import android.graphics.Canvas;
import android.graphics.Paint;

import v3.i_2;

public class CrossRenderer implements ShapeRenderer {
    @Override
    public void draw(Canvas c, i_2 display, a4.i_2 toolbox, float cx, float cy, Paint paint) {
        float shapeHalfSize = display.f() / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(a4.h_2.e(1f));

        // The two strokes are the diagonals of the box, which spans half the size on each side of
        // the centre.
        float leftPos = cx - shapeHalfSize;
        float topPos = cy - shapeHalfSize;
        float rightPos = cx + shapeHalfSize;
        float botPos = cy + shapeHalfSize;

        c.drawLine(leftPos, topPos, rightPos, botPos, paint);
        c.drawLine(rightPos, topPos, leftPos, botPos, paint);
    }
}
