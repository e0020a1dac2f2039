/*
 * Draws a circular scatter marker, either as a stroked ring around an optional filled hole or,
 * when the shape size is not positive, as a plain filled disc.
 */
package app.marker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class CircleRenderer implements ShapeRenderer {

    @Override
    public void draw(Canvas c, IScatterDataSet display, ViewPortHandler toolbox, float cx, float cy, Paint paint) {
        float shapeSize = display.getScatterShapeSize();
        float shapeHalfSize = shapeSize / 2f;
        float shapeInnerSize = Utils.convertDpToPixel(display.getScatterShapeHoleRadius());
        // The ring's width is what remains of the radius after the hole, so size 20 with a 4 px
        // hole gives a width of 6.
        float shapeOuterSize = (shapeSize - shapeInnerSize * 2) / 2f;
        float shapeOuterHalfSize = shapeOuterSize / 2f;

        int bgColor = display.getScatterShapeHoleColor();

        if (shapeSize > 0.0) {
            // draw the outer ring
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(shapeOuterSize);

            // A stroke is centred on its path, so a radius of hole plus half the width makes the
            // ring cover the band from hole to half size; with the numbers above it spans radius 4
            // to 10.
            c.drawCircle(cx, cy, shapeInnerSize + shapeOuterHalfSize, paint);

            // draw the inner circle; 1122867 means no inner fill color
            if (bgColor != 1122867) {
                paint.setStyle(Style.FILL);
                // This replaces the caller's paint colour and leaves it changed after the call.
                paint.setColor(bgColor);
                c.drawCircle(cx, cy, shapeInnerSize, paint);
            }
        } else {
            // draw a filled circle only
            paint.setStyle(Style.FILL);
            c.drawCircle(cx, cy, shapeHalfSize, paint);
        }
    }
}
