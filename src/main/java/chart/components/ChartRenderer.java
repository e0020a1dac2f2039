/*
 * Declares prepare, which takes an entry and a highlight, and draw, which paints on a canvas with
 * two phase values.
 */
package chart.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface ChartRenderer {

    public abstract void prepare(Entry config, Highlight entry);

    public abstract void draw(Canvas c, float phaseX, float phaseY);

}
