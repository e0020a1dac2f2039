package chart.components;

import android.graphics.Paint;

import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

/**
 * Description text with placeholder text, right alignment and a default text size smaller than the
 * inherited one.
 */
public class Description extends ComponentBase {

    /**
     * the text used in the description
     */
    private String text = "Description Label";

    /**
     * the custom position of the description text
     */
    private MPPointF position;

    /**
     * the alignment of the description text
     */
    private Paint.Align textAlign = Paint.Align.RIGHT;


    /**
     * Replaces the inherited 10f text size with 8f, converted the same way.
     */
    public Description() {

        // default size
        textSize = Utils.convertDpToPixel(8f);

    }

    /**
     * Returns the custom position of the description text, or null if none is set.
     */
    public MPPointF getPosition() {
        // Returns null unless a position has been assigned, since the field has no initial value.
        return position;
    }

    /**
     * Returns the text used for the description.
     */
    public String getText() {
        return text;
    }

    /**
     * Get the text alignment of the description text.
     */
    public Paint.Align getTextAlign() {
        return textAlign;
    }

}
