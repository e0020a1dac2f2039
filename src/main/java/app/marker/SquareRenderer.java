/*
 * Draws a square scatter marker, either as a stroked frame around an optional filled inner square
 * or, when the shape size is not positive, as a plain filled square.
 */
package app.marker;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class SquareRenderer implements ShapeRenderer {
    @Override
    public void draw(Canvas c, IScatterDataSet display, ViewPortHandler toolbox, float cx, float cy, Paint paint) {
        float shapeSize = display.getScatterShapeSize();
        float shapeHalfSize = shapeSize / 2f;
        float shapeInnerSize = Utils.convertDpToPixel(display.getScatterShapeHoleRadius());
        // The frame's width is what remains of half the size after the hole, e.g. size 20 with a 4
        // px hole gives 6.
        float shapeOuterSize = (shapeSize - shapeInnerSize * 2f) / 2f;
        float shapeOuterHalfSize = shapeOuterSize / 2f;

        int bgColor = display.getScatterShapeHoleColor();
        float leftPos;
        float topPos;
        float rightPos;
        float botPos;

        if (shapeSize > 0.0f) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(shapeOuterSize);

            // draw the outer frame
            leftPos = cx - shapeInnerSize - shapeOuterHalfSize;
            // Because the stroke is centred on the rectangle's edge, placing that edge at hole
            // plus half the width makes the frame cover the band from hole to half size; with the
            // numbers above the edge sits 7 from the centre and the frame spans 4 to 10.
            topPos = cy - shapeInnerSize - shapeOuterHalfSize;
            rightPos = cx + shapeInnerSize + shapeOuterHalfSize;
            botPos = cy + shapeInnerSize + shapeOuterHalfSize;
            c.drawRect(leftPos, topPos, rightPos, botPos, paint);

            // draw the inner rectangle; 1122867 means no inner fill color
            if (bgColor == 1122867) {
                // Returning here skips the shared drawRect at the end, so the frame is not drawn
                // again as a filled rectangle.
                return;
            }

            paint.setStyle(Paint.Style.FILL);
            // This replaces the caller's paint colour and leaves it changed after the call.
            paint.setColor(bgColor);

            leftPos = cx - shapeInnerSize;
            topPos = cy - shapeInnerSize;
            rightPos = cx + shapeInnerSize;
            botPos = cy + shapeInnerSize;
        } else {
            // draw a filled rectangle only
            paint.setStyle(Paint.Style.FILL);

            leftPos = cx - shapeHalfSize;
            topPos = cy - shapeHalfSize;
            rightPos = cx + shapeHalfSize;
            botPos = cy + shapeHalfSize;
        }

        // One call serves both cases: the inner filled square of side twice the hole, or the full
        // filled square of side shapeSize.
        c.drawRect(leftPos, topPos, rightPos, botPos, paint);
    }
}
