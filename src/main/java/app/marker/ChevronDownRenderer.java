package app.marker;

import android.graphics.Canvas;
import android.graphics.Paint;

import v3.i_2;

public class ChevronDownRenderer implements ShapeRenderer {
    @Override
    public void draw(Canvas c, i_2 display, a4.i_2 toolbox, float cx, float cy, Paint paint) {
        // The apex sits a full size above centre. Both arms end level with the centre, a full size
        // to either side.
        float shapeHalfSize = display.f() / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(a4.h_2.e(1f));
        float upperX = cx;
        float upperY = cy - shapeHalfSize * 2;
        c.drawLine(upperX, upperY, upperX + shapeHalfSize * 2, cy, paint);
        c.drawLine(upperX, upperY, upperX - shapeHalfSize * 2, cy, paint);
    }
}
