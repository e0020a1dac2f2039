// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by Maven Central): only the members the app calls.
package com.github.mikephil.charting.data;

import app.marker.ChevronDownRenderer;
import app.marker.ChevronUpRenderer;
import app.marker.CircleRenderer;
import app.marker.CrossRenderer;
import app.marker.PlusRenderer;
import app.marker.ShapeRenderer;
import app.marker.SquareRenderer;
import app.marker.TriangleRenderer;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.List;

/** A series drawn as one shape per entry; the shapes are the tree's renderers in app.marker. */
public class ScatterDataSet extends DataSet<Entry> implements IScatterDataSet {
    /**
     * No setters for size, hole radius or hole colour exist in this stub, so every set keeps size
     * 15, no hole and COLOR_NONE, while MPAndroidChart lets each be set.
     */
    private float mShapeSize = 15f;
    private float mScatterShapeHoleRadius = 0f;
    private int mScatterShapeHoleColor = ColorTemplate.COLOR_NONE;
    protected ShapeRenderer mShapeRenderer = new SquareRenderer();

    public ScatterDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    /** Draws each entry with the renderer of this shape. */
    public void setScatterShape(ScatterChart.ScatterShape shape) {
        mShapeRenderer = getRendererForShape(shape);
    }

    public static ShapeRenderer getRendererForShape(ScatterChart.ScatterShape shape) {
        switch (shape) {
            case CIRCLE:
                return new CircleRenderer();
            case TRIANGLE:
                return new TriangleRenderer();
            case CROSS:
                return new PlusRenderer();
            case X:
                return new CrossRenderer();
            case CHEVRON_UP:
                return new ChevronUpRenderer();
            case CHEVRON_DOWN:
                return new ChevronDownRenderer();
            case SQUARE:
            default:
                return new SquareRenderer();
        }
    }

    public void setShapeRenderer(ShapeRenderer renderer) {
        mShapeRenderer = renderer;
    }

    @Override
    public ShapeRenderer getShapeRenderer() {
        return mShapeRenderer;
    }

    @Override
    public float getScatterShapeSize() {
        return mShapeSize;
    }

    @Override
    public float getScatterShapeHoleRadius() {
        return mScatterShapeHoleRadius;
    }

    @Override
    public int getScatterShapeHoleColor() {
        return mScatterShapeHoleColor;
    }
}
