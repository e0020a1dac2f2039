/*
 * Re-exports the ShapeLayer styleable array and its attribute indices from the generated R class.
 */
package res;

import com.evvazo.pearl.R;

/** The ShapeLayer view's XML attributes. */
public final class ShapeLayerStyleable {
    /**
     * This is the array to pass when obtaining styled attributes; the four int constants below
     * index into the result.
     */
    public static final int[] shapeLayer = R.styleable.ShapeLayer;
    public static final int lineColor = R.styleable.ShapeLayer_lineColor;
    public static final int shapeColor = R.styleable.ShapeLayer_shapeColor;
    public static final int textSize = R.styleable.ShapeLayer_textSize;
    public static final int debugMode = R.styleable.ShapeLayer_debugMode;

    private ShapeLayerStyleable() {
    }
}
