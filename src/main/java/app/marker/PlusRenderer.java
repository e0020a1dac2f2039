package app.marker;

import android.graphics.Canvas;
import android.graphics.Paint;

import v3.i_2;

public class PlusRenderer implements ShapeRenderer {
    @Override
    public void draw(Canvas c, i_2 display, a4.i_2 toolbox, float cx, float cy, Paint paint) {
        // Both bars pass through the centre, each one full size long.
        float shapeHalfSize = display.f() / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(a4.h_2.e(1f));
        c.drawLine(cx - shapeHalfSize, cy, cx + shapeHalfSize, cy, paint);
        c.drawLine(cx, cy - shapeHalfSize, cx, cy + shapeHalfSize, paint);
    }
}
