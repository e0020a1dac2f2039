package chart.components;

import android.graphics.Paint;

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
    private a4.d_2 position;

    /**
     * the alignment of the description text
     */
    private Paint.Align textAlign = Paint.Align.RIGHT;


    /**
     * Replaces the inherited 10f text size with 8f, converted the same way.
     */
    public Description() {

        // default size
        textSize = a4.h_2.e(8f);

    }

    /**
     * Returns the custom position of the description text, or null if none is set.
     */
    public a4.d_2 getPosition() {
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
