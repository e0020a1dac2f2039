/*
 * A checkbox that can tint its button from theme colors. The constructor wraps the context in a
 * material theme overlay, applies any buttonTint attribute and only stores the
 * useMaterialThemeColors flag. onAttachedToWindow applies theme colors when that flag is set and
 * no button tint exists, so an explicit tint wins. setUseMaterialThemeColors switches between a
 * lazily built, cached tint list and no tint.
 */
package app.material.checkbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;


public class MaterialCheckBox extends AppCompatCheckBox {
    private static final int defStyleRes = R.style.Widget_MaterialComponents_CompoundButton_CheckBox;
    /**
     * Four state rows for the ColorStateList. A negative id means the state must be absent, and
     * row i takes colors[i] in getMaterialThemeColorsTintList.
     */
    private static final int[][] enabledCheckedStates = new int[][]{{16842910, 16842912}, {16842910, -16842912}, {-16842910, 16842912}, {-16842910, -16842912}};
    private boolean useMaterialThemeColors;
    private ColorStateList tintList;

    public MaterialCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.checkboxStyle);
    }

    public MaterialCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, defStyleRes), attrs, defStyleAttr);
        // getContext() returns the overlay-wrapped context, so the attributes below resolve
        // against the overlay theme, not the caller's context.
        Context context2 = this.getContext();
        TypedArray a = ThemeEnforcement.obtainStyledAttributes(context2, attrs, R.styleable.MaterialCheckBox, defStyleAttr, defStyleRes);
        if (a.hasValue(R.styleable.MaterialCheckBox_buttonTint)) {
            CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(context2, a, R.styleable.MaterialCheckBox_buttonTint));
        }

        this.useMaterialThemeColors = a.getBoolean(R.styleable.MaterialCheckBox_useMaterialThemeColors, false);
        // The TypedArray must be recycled once it has been read.
        a.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // Built on first use and reused afterwards, so later calls return the same list.
        if (this.tintList == null) {
            int[][] states = enabledCheckedStates;
            int[] colors = new int[states.length];
            int baseColor = MaterialColors.getColor(this, R.attr.colorControlActivated);
            int colorPrimary = MaterialColors.getColor(this, R.attr.colorSurface);
            int colorControlActivated = MaterialColors.getColor(this, R.attr.colorOnSurface);
            // Each color is the second argument layered over the colorSurface value at the given
            // alpha: row 0 is opaque colorControlActivated, row 1 is colorOnSurface at 0.54, and
            // rows 2 and 3 are colorOnSurface at 0.38.
            colors[0] = MaterialColors.layer(colorPrimary, baseColor, 1.0F);
            colors[1] = MaterialColors.layer(colorPrimary, colorControlActivated, 0.54F);
            colors[2] = MaterialColors.layer(colorPrimary, colorControlActivated, 0.38F);
            colors[3] = MaterialColors.layer(colorPrimary, colorControlActivated, 0.38F);
            this.tintList = new ColorStateList(states, colors);
        }

        return this.tintList;
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            this.setUseMaterialThemeColors(true);
        }

    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        // Passing false sets the button tint to null, which also drops a tint that came from the
        // buttonTint attribute.
        CompoundButtonCompat.setButtonTintList(this, useMaterialThemeColors ? this.getMaterialThemeColorsTintList() : null);
    }
}
