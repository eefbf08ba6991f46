/*
 * Checks the app's Material check box and its text appearance and resource helpers under a
 * Material light theme, so that theme attributes such as colorSurface resolve. Check boxes are
 * built from attribute sets made with Robolectric. Their tints are read back per state through
 * CompoundButtonCompat and compared with colors the test computes from the same theme. The text
 * appearance tests apply a style to a TextPaint and collect font results with a callback, and the
 * MaterialResources tests read dimensions, colors, styles and drawables out of TypedArrays.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;

import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.TextAppearanceFontCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.R;
import material.resources.MaterialResources;
import material.resources.TextAppearance;
import ui.materialcheckbox.MaterialCheckBox;

@RunWith(RobolectricTestRunner.class)
public class MaterialControlsTest {
    /**
     * Wrapped in a Material Components theme so that theme color and size attributes resolve.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            R.style.Theme_MaterialComponents_Light);
    /**
     * State sets used to pick tint colors: enabled and checked, enabled only, and no states at
     * all, which matches the disabled entry.
     */
    private static final int[] ENABLED_CHECKED = {android.R.attr.state_enabled, android.R.attr.state_checked};
    private static final int[] ENABLED_UNCHECKED = {android.R.attr.state_enabled};
    private static final int[] DISABLED = {};

    /**
     * Builds a set holding one attribute, used both to construct views and to obtain TypedArrays.
     */
    private static AttributeSet attributes(int attribute, String value) {
        return Robolectric.buildAttributeSet().addAttribute(attribute, value).build();
    }

    /** Keeps what a font callback reports. */
    private static class Reported extends TextAppearanceFontCallback {
        /**
         * The typeface from the latest success and whether it arrived without waiting; failures
         * are not recorded.
         */
        Typeface typeface;
        boolean synchronously;

        @Override
        public void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
            this.typeface = typeface;
            synchronously = fontResolvedSynchronously;
        }

        @Override
        public void onFontRetrievalFailed(int reason) {
        }
    }

    /**
     * Adds box to a live activity's content so it is attached to a window and its attach-time
     * handling runs.
     */
    private static MaterialCheckBox attached(MaterialCheckBox box) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        root.addView(box);
        return box;
    }

    @Test
    public void checkBoxTakesItsButtonTint() {
        MaterialCheckBox box = new MaterialCheckBox(context, attributes(R.attr.buttonTint, "#FF0000"));

        // The #FF0000 attribute becomes a red tint.
        assertEquals(Color.RED, CompoundButtonCompat.getButtonTintList(box).getDefaultColor());
    }

    @Test
    public void themeColorsTintTheCheckBoxPerState() {
        MaterialCheckBox box = new MaterialCheckBox(context, null);
        box.setUseMaterialThemeColors(true);
        ColorStateList tint = CompoundButtonCompat.getButtonTintList(box);
        int surface = MaterialColors.getColor(box, R.attr.colorSurface);
        int onSurface = MaterialColors.getColor(box, R.attr.colorOnSurface);

        // Checked takes colorControlActivated; unchecked uses colorOnSurface layered over
        // colorSurface at 0.54, and disabled uses 0.38.
        assertEquals(MaterialColors.getColor(box, R.attr.colorControlActivated), tint.getColorForState(ENABLED_CHECKED, 0));
        assertEquals(MaterialColors.layer(surface, onSurface, 0.54f), tint.getColorForState(ENABLED_UNCHECKED, 0));
        assertEquals(MaterialColors.layer(surface, onSurface, 0.38f), tint.getColorForState(DISABLED, 0));
        // Turning theme colors off leaves no tint list at all.
        box.setUseMaterialThemeColors(false);
        assertNull(CompoundButtonCompat.getButtonTintList(box));
    }

    @Test
    public void themeColorsFromTheLayoutApplyOnAttachButKeepASetTint() {
        MaterialCheckBox themed = attached(new MaterialCheckBox(context,
                attributes(R.attr.useMaterialThemeColors, "true")));
        MaterialCheckBox tinted = attached(new MaterialCheckBox(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.useMaterialThemeColors, "true").addAttribute(R.attr.buttonTint, "#00FF00").build()));

        // The theme-color attribute from the layout is applied on attach, but a buttonTint also
        // set in the layout takes precedence, so the green stays.
        assertEquals(MaterialColors.getColor(themed, R.attr.colorControlActivated),
                CompoundButtonCompat.getButtonTintList(themed).getColorForState(ENABLED_CHECKED, 0));
        assertEquals(Color.GREEN, CompoundButtonCompat.getButtonTintList(tinted).getDefaultColor());
    }

    @Test
    public void textAppearanceStyleIsAppliedToAPaint() {
        TextAppearance appearance = new TextAppearance(context, R.style.TextAppearance_MaterialComponents_Overline);
        TextPaint paint = new TextPaint();

        // The callback is only needed by the call; this test reads the paint.
        appearance.updateDrawState(context, paint, new Reported());

        float density = context.getResources().getDisplayMetrics().scaledDensity;
        // The style's 10sp size becomes pixels through scaledDensity.
        assertEquals(10 * density, paint.getTextSize(), 0.01);
        assertEquals(0.166666667f, paint.getLetterSpacing(), 0.0001);
        assertEquals(appearance.textColor.getDefaultColor(), paint.getColor());
        assertEquals("sans-serif", appearance.fontFamily);
        assertFalse(paint.isFakeBoldText());
    }

    @Test
    public void aFamilyNameIsReportedAtOnceAsTheFallback() {
        TextAppearance appearance = new TextAppearance(context, R.style.TextAppearance_MaterialComponents_Overline);
        Reported reported = new Reported();

        // With a family name and no font resource, the font is reported at once and synchronously,
        // and it is the same object that getFont returns.
        appearance.fetchFontAsync(context, reported);

        assertSame(appearance.getFont(), reported.typeface);
        assertTrue(reported.synchronously);
        // loadFont builds the family in normal style.
        assertEquals(Typeface.create("sans-serif", Typeface.NORMAL), appearance.loadFont(context));
    }

    @Test
    public void dimensionsResolveThemeAttributes() {
        TypedArray plain = context.getResources().obtainAttributes(
                attributes(android.R.attr.textSize, "12dp"), new int[]{android.R.attr.textSize});
        TypedArray themed = context.getResources().obtainAttributes(
                attributes(android.R.attr.textSize, "?attr/actionBarSize"), new int[]{android.R.attr.textSize});
        // actionBarSize read from the theme gives the expected pixel value.
        TypedArray actionBar = context.obtainStyledAttributes(new int[]{R.attr.actionBarSize});
        float density = context.getResources().getDisplayMetrics().density;

        // 12dp resolves to 12 times the density, rounded.
        assertEquals(Math.round(12 * density), MaterialResources.getDimensionPixelSize(context, plain, 0, -1));
        // The two defaults differ, -2 and -1, so a match shows that the ?attr reference was
        // resolved through the theme rather than both calls falling back.
        assertEquals(actionBar.getDimensionPixelSize(0, -2), MaterialResources.getDimensionPixelSize(context, themed, 0, -1));
    }

    @Test
    public void resourceHelpersReadTheirAttributes() {
        // No attribute set is given, so the buttonTint slot is empty.
        TypedArray empty = context.obtainStyledAttributes(null, new int[]{R.attr.buttonTint});
        TypedArray style = context.getResources().obtainAttributes(attributes(android.R.attr.textAppearance,
                "@style/TextAppearance.MaterialComponents.Overline"), new int[]{android.R.attr.textAppearance});
        TypedArray drawable = context.getResources().obtainAttributes(attributes(android.R.attr.src,
                "@drawable/ic_play"), new int[]{android.R.attr.src});

        // Empty slots give null for both text appearance and colors.
        assertNull(MaterialResources.getTextAppearance(context, empty, 0));
        assertNull(MaterialResources.getColorStateList(context, empty, 0));
        // A style reference loads as a TextAppearance with the Overline style's 10sp size.
        assertEquals(10 * context.getResources().getDisplayMetrics().scaledDensity,
                MaterialResources.getTextAppearance(context, style, 0).textSize, 0.01);
        assertNotNull(MaterialResources.getDrawable(context, drawable, 0));
        // A font scale of 1.3 counts as large but not as the largest.
        RuntimeEnvironment.setFontScale(1.3f);
        assertTrue(MaterialResources.isFontScaleLarge(context));
        assertFalse(MaterialResources.isFontScaleLargest(context));
    }
}
