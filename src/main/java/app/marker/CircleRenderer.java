package app.marker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import v3.i_2;

public class CircleRenderer implements ShapeRenderer {

    @Override
    public void draw(Canvas c, i_2 display, a4.i_2 toolbox, float cx, float cy, Paint paint) {
        float shapeSize = display.f();
        float shapeHalfSize = shapeSize / 2f;
        float shapeInnerSize = a4.h_2.e(display.n0());
        // The ring thickness is what is left outside the inner radius. For example, size 20 and
        // inner 6 give a thickness of 4.
        float shapeOuterSize = (shapeSize - shapeInnerSize * 2) / 2f;
        float shapeOuterHalfSize = shapeOuterSize / 2f;

        int bgColor = display.v();

        if (shapeSize > 0.0) {
            // draw the outer ring
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(shapeOuterSize);

            // The stroke straddles the path, so the radius is offset by half the thickness. Radius
            // 6+2=8 makes the ring span 6 to 10.
            c.drawCircle(cx, cy, shapeInnerSize + shapeOuterHalfSize, paint);

            // draw the inner circle; 1122867 means no inner fill color
            if (bgColor != 1122867) {
                paint.setStyle(Style.FILL);
                // This changes the caller's paint color, and the change stays in place after the
                // call returns.
                paint.setColor(bgColor);
                c.drawCircle(cx, cy, shapeInnerSize, paint);
            }
        } else {
            // draw a filled circle only
            paint.setStyle(Style.FILL);
            // Reached when the size is zero or negative.
            c.drawCircle(cx, cy, shapeHalfSize, paint);
        }
    }
}
