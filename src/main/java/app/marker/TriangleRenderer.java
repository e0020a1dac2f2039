package app.marker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;

import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class TriangleRenderer implements ShapeRenderer {

	/**
	 * The path is reused on every call and reset before and after each draw, so no contours carry
	 * over between calls.
	 */
	protected Path path = new Path();

	@Override
	public void draw(Canvas c, IScatterDataSet display, ViewPortHandler toolbox, float cx, float cy, Paint paint) {
		float shapeSize = display.getScatterShapeSize();
		float shapeHalfSize = shapeSize / 2f;
		// The band width is inset from each side of the box. For example, size 20 and an inner
		// value of 6 give 4.
		float shapeOuterSize = (shapeSize - Utils.convertDpToPixel(display.getScatterShapeHoleRadius()) * 2) / 2f;

		int bgColor = display.getScatterShapeHoleColor();

		float leftPos;
		float topPos;
		float rightPos;
		float botPos;

		paint.setStyle(Style.FILL);

		path.reset();
		leftPos = cx - shapeHalfSize;
		topPos = cy - shapeHalfSize;
		rightPos = cx + shapeHalfSize;
		botPos = cy + shapeHalfSize;

		// draw the outer triangle
		// first vertex
		path.moveTo(cx, topPos);
		// second vertex
		path.lineTo(rightPos, botPos);
		// third vertex
		path.lineTo(leftPos, botPos);

		// When the size is not positive, only the single outer triangle is filled.
		if (shapeSize > 0.0) {
			// back to the first vertex
			path.lineTo(cx, topPos);

			// draw the inner triangle (missing part)
			leftPos = leftPos + shapeOuterSize;
			// This must read botPos before botPos is overwritten. Both base corners then share the
			// inset y, which gives a horizontal base.
			topPos = botPos - shapeOuterSize;
			rightPos = rightPos - shapeOuterSize;
			botPos = topPos;

			// first triangle vertex
			path.moveTo(leftPos, topPos);
			// second triangle vertex
			path.lineTo(rightPos, botPos);
			// third triangle vertex
			path.lineTo(cx, cy - shapeHalfSize + shapeOuterSize);
			// back to first vertex
			path.lineTo(leftPos, topPos);
		}

		path.close();
		c.drawPath(path, paint);
		path.reset();

		// 1122867 means no inner fill color
		if (shapeSize > 0.0 && bgColor != 1122867) {
			// This changes the caller's paint color, and the change stays in place after the call
			// returns.
			paint.setColor(bgColor);
			// draw the inner triangle
			// first triangle vertex
			path.moveTo(cx, cy - shapeHalfSize + shapeOuterSize);
			// second triangle vertex
			path.lineTo(cx + shapeHalfSize - shapeOuterSize, cy + shapeHalfSize - shapeOuterSize);
			// third triangle vertex
			path.lineTo(cx - shapeHalfSize + shapeOuterSize, cy + shapeHalfSize - shapeOuterSize);
			path.close();
			c.drawPath(path, paint);
			path.reset();
		}
	}
}
