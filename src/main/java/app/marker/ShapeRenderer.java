package app.marker;

import android.graphics.Canvas;
import android.graphics.Paint;

import v3.i_2;

/**
 * Implementations change the given paint's style, and may change its stroke width and color,
 * without restoring them.
 */
public interface ShapeRenderer {
    /**
     * Draws a shape centered at the given position.
     */
    void draw(Canvas c, i_2 display, a4.i_2 toolbox, float cx, float cy, Paint paint);
}
