package ui.materialcheckbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.g_2;

import com.google.android.material.internal.ThemeEnforcement;

import material.resources.c_2;

import app.resources.b_2;
import app.resources.k_2;
import app.resources.l_2;

/**
 * Check box that can tint its button with a tint list built from theme colors, picked per enabled
 * and checked state.
 */
public class MaterialCheckBox extends g_2 {

    private static final int defStyleRes = k_2.Widget_MaterialComponents_CompoundButton_CheckBox;

    /**
     * A ColorStateList takes the first entry that matches, and colors[i] belongs to stateSets[i],
     * so the two orders must stay in step.
     */
    private static final int[][] stateSets = new int[][]{
            new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked},
            new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}
    };
    private ColorStateList tintColors;
    private boolean useMaterialThemeColors;

    public MaterialCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, b_2.checkboxStyle);
    }

    public MaterialCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(o2.a_2.c(context, attrs, defStyleAttr, defStyleRes), attrs, defStyleAttr);

        // Attributes are read from getContext(), the context handed to super, not from the
        // constructor parameter.
        Context context2 = getContext();

        TypedArray a =
                ThemeEnforcement.obtainStyledAttributes(
                        context2,
                        attrs,
                        l_2.MaterialCheckBox,
                        defStyleAttr,
                        defStyleRes);
        if (a.hasValue(l_2.MaterialCheckBox_buttonTint)) {
            androidx.core.widget.c_2.c(
                    this, c_2.a(context2, a, l_2.MaterialCheckBox_buttonTint));
        }
        // The flag is only stored here; the theme tint is applied later, in onAttachedToWindow.
        useMaterialThemeColors = a.getBoolean(l_2.MaterialCheckBox_useMaterialThemeColors, false);
        a.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // Built once on first use and then cached, so later theme changes are not picked up.
        if (tintColors == null) {
            int[] colors = new int[stateSets.length];
            int colorPrimary = d2.a_2.c(this, b_2.colorControlActivated);
            int colorSurface = d2.a_2.c(this, b_2.colorSurface);
            int colorOnSurface = d2.a_2.c(this, b_2.colorOnSurface);
            // Checked state
            colors[0] = d2.a_2.f(colorSurface, colorPrimary, 1f);
            // Default enabled state
            colors[1] = d2.a_2.f(colorSurface, colorOnSurface, 0.54f);
            // Disabled state
            colors[2] = d2.a_2.f(colorSurface, colorOnSurface, 0.38f);
            // Disabled and unchecked takes the same arguments as index 2.
            colors[3] = d2.a_2.f(colorSurface, colorOnSurface, 0.38f);

            tintColors = new ColorStateList(stateSets, colors);
        }
        return tintColors;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (useMaterialThemeColors && androidx.core.widget.c_2.b(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        androidx.core.widget.c_2.c(this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
    }
}
