package chart.components;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.utils.Utils;

/**
 * Common state of drawable chart parts: the enabled flag, label text size and color, offsets and
 * typeface.
 */
public abstract class ComponentBase {

    /**
     * flag that indicates if the component should be drawn or not
     */
    protected boolean enabled = true;

    /**
     * the text size of the component labels
     */
    protected float textSize = Utils.convertDpToPixel(10f);

    /**
     * the text color of the component labels
     */
    protected int textColor = Color.BLACK;

    /**
     * the x offset of the component
     */
    protected float xOffset = 5f;

    /**
     * the y offset of the component
     */
    protected float yOffset = 5f;

    /**
     * the typeface used for the labeling
     */
    protected Typeface typeface = null;

    /**
     * Returns the text color of this component.
     */
    public int getTextColor() {
        return textColor;
    }

    /**
     * Returns the text size of the labels of this component.
     */
    public float getTextSize() {
        return textSize;
    }

    /**
     * the typeface to be used for the labels
     */
    public Typeface getTypeface() {
        // Returns null while no typeface has been set.
        return typeface;
    }

    /**
     * Returns the x offset of this component.
     */
    public float getXOffset() {
        // This is the unconverted 5f unless a subclass replaces it, as Axis does.
        return xOffset;
    }

    /**
     * Returns the y offset of this component.
     */
    public float getYOffset() {
        return yOffset;
    }

    /**
     * Returns true if this component is enabled or false if not.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Set this to true or false to enable or disable this component
     *
     * @param enabled
     */
    public void setEnabled(boolean enabled) {
        // Only stores the flag; nothing in this class acts on it.
        this.enabled = enabled;
    }
}
