package app.material.checkbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.g_2;
import androidx.core.widget.d_2;

import com.google.android.material.internal.p_2;

import g5.b_2;
import g5.k_2;
import g5.l_2;

import u5.c_2;

public class MaterialCheckBox extends g_2 {
    private static final int defStyleRes = k_2.o;
    /**
     * ColorStateList picks the first row that matches, so row order matters. A negative id means
     * that state must be absent. Each row pairs with the color at the same index in the tint list.
     */
    private static final int[][] enabledCheckedStates = new int[][]{{16842910, 16842912}, {16842910, -16842912}, {-16842910, 16842912}, {-16842910, -16842912}};
    private boolean useMaterialThemeColors;
    private ColorStateList tintList;

    public MaterialCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, b_2.d);
    }

    public MaterialCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        // super receives the wrapped context, so attributes are read from getContext() and not
        // from the argument.
        super(z5.a_2.c(context, attrs, defStyleAttr, defStyleRes), attrs, defStyleAttr);
        Context context2 = this.getContext();
        TypedArray a = p_2.h(context2, attrs, l_2.O1, defStyleAttr, defStyleRes);
        if (a.hasValue(l_2.P1)) {
            // The tint is applied only when the attribute is present.
            d_2.c(this, c_2.a(context2, a, l_2.P1));
        }

        // Only the flag is kept here. Theme colors are applied on attach.
        this.useMaterialThemeColors = a.getBoolean(l_2.Q1, false);
        a.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // Built once and cached, so later calls reuse the same colors.
        if (this.tintList == null) {
            int[][] states = enabledCheckedStates;
            int[] colors = new int[states.length];
            int baseColor = n5.a_2.c(this, b_2.g);
            int colorPrimary = n5.a_2.c(this, b_2.l);
            int colorControlActivated = n5.a_2.c(this, b_2.i);
            colors[0] = n5.a_2.f(colorPrimary, baseColor, 1.0F);
            colors[1] = n5.a_2.f(colorPrimary, colorControlActivated, 0.54F);
            colors[2] = n5.a_2.f(colorPrimary, colorControlActivated, 0.38F);
            colors[3] = n5.a_2.f(colorPrimary, colorControlActivated, 0.38F);
            this.tintList = new ColorStateList(states, colors);
        }

        return this.tintList;
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Theme colors are applied only when d_2.b returns null for this view.
        if (this.useMaterialThemeColors && d_2.b(this) == null) {
            this.setUseMaterialThemeColors(true);
        }

    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        // Passing false clears the tint by passing null.
        d_2.c(this, useMaterialThemeColors ? this.getMaterialThemeColorsTintList() : null);
    }
}
