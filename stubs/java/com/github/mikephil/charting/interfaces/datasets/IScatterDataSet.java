// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by Maven Central): only the members the app calls.
package com.github.mikephil.charting.interfaces.datasets;

import app.marker.ShapeRenderer;

import com.github.mikephil.charting.data.Entry;

/** A series drawn as one shape per entry. The shapes are the tree's own renderers (app.marker). */
public interface IScatterDataSet extends IDataSet<Entry> {
    float getScatterShapeSize();

    float getScatterShapeHoleRadius();

    int getScatterShapeHoleColor();

    ShapeRenderer getShapeRenderer();
}
