/*
 * A check box that tints its button either from a buttonTint attribute or from a color state list
 * built from the theme's activated, surface and on-surface colors. The constructor wraps the
 * context in a Material theme overlay, reads both attributes and applies any buttonTint at once.
 * The useMaterialThemeColors flag is acted on only when the view is attached or the setter is
 * called. At attach time an existing tint takes priority, and the theme list is built once and
 * cached in tintColors.
 */
package ui.materialcheckbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

import material.resources.MaterialResources;

import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.R;

public class MaterialCheckBox extends AppCompatCheckBox {

    /**
     * Default style given to the overlay wrapper and to the attribute lookup when the theme
     * supplies none.
     */
    private static final int defStyleRes = R.style.Widget_MaterialComponents_CompoundButton_CheckBox;

    /**
     * ColorStateList picks the first state set that matches, and each row pairs with the same
     * index in the colors array. The four rows cover every enabled/checked combination, where a
     * minus sign means the state is absent.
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
        this(context, attrs, R.attr.checkboxStyle);
    }

    public MaterialCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        // The overlay-wrapped context must reach super so that getContext() below returns the
        // themed one.
        super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, defStyleRes), attrs, defStyleAttr);

        Context themedContext = getContext();

        TypedArray a =
                ThemeEnforcement.obtainStyledAttributes(
                        themedContext,
                        attrs,
                        R.styleable.MaterialCheckBox,
                        defStyleAttr,
                        defStyleRes);
        if (a.hasValue(R.styleable.MaterialCheckBox_buttonTint)) {
            CompoundButtonCompat.setButtonTintList(
                    this, MaterialResources.getColorStateList(themedContext, a, R.styleable.MaterialCheckBox_buttonTint));
        }
        // Only stored here; the tint itself is applied on attach or through the setter.
        useMaterialThemeColors = a.getBoolean(R.styleable.MaterialCheckBox_useMaterialThemeColors, false);
        a.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // Built on first use and reused afterwards, so later theme changes are not picked up.
        if (tintColors == null) {
            int[] colors = new int[stateSets.length];
            // Colors resolve from this view's themed context. Each state color is an overlay laid
            // on colorSurface at the given alpha, e.g. onSurface at 0.54 for enabled unchecked.
            int colorPrimary = MaterialColors.getColor(this, R.attr.colorControlActivated);
            int colorSurface = MaterialColors.getColor(this, R.attr.colorSurface);
            int colorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);
            // Checked state
            colors[0] = MaterialColors.layer(colorSurface, colorPrimary, 1f);
            // Default enabled state
            colors[1] = MaterialColors.layer(colorSurface, colorOnSurface, 0.54f);
            // Disabled state
            colors[2] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
            // Disabled and unchecked shares the same 38% blend as disabled and checked.
            colors[3] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);

            tintColors = new ColorStateList(stateSets, colors);
        }
        return tintColors;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applies theme colors only when no tint is already set, so a buttonTint from XML wins
        // over the flag.
        if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        // Passing false clears the tint to null, including one that came from buttonTint.
        CompoundButtonCompat.setButtonTintList(this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
    }
}
