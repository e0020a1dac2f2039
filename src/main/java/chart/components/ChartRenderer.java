package chart.components;

import android.graphics.Canvas;

import r3.m_2;

import t3.d_2;

/**
 * Contract for chart renderers: a preparation step, and a draw step that takes two phase values.
 */
public interface ChartRenderer {

    public abstract void prepare(m_2 config, d_2 entry);

    public abstract void draw(Canvas c, float phaseX, float phaseY);

}
