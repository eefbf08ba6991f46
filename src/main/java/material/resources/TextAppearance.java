/*
 * Parses a text appearance style resource into fields, then applies them to a TextPaint: typeface,
 * fake bold or skew for styles the typeface lacks, size, letter spacing, color and shadow. Fonts
 * are resolved either synchronously through loadFont or asynchronously through fetchFontAsync,
 * chosen by the global TextAppearanceConfig flag. Both paths fill cachedTypeface and set
 * fontResolved, after which the cached result is reused. Until an asynchronous font arrives,
 * getFont supplies a fallback built from the family name or the typeface style, and the paint is
 * updated again when the real font comes.
 */
package material.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.provider.FontsContractCompat.FontRequestCallback;

import com.google.android.material.resources.TextAppearanceConfig;
import com.google.android.material.resources.TextAppearanceFontCallback;

import evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.R;

public class TextAppearance {
    public final String fontFamily;
    /**
     * Font resource id from the style, 0 when there is none; fetchFontAsync treats 0 as resolved
     * and makes no request.
     */
    private final int fontFamilyId;
    /**
     * Filled by ensureTypeface or by a font load; once fontResolved is true, it is returned as is.
     */
    private Typeface cachedTypeface;
    public float textSize;
    public final ColorStateList textColor;
    public final ColorStateList shadowColor;
    public final float shadowDx, shadowDy;
    public final float shadowRadius;
    public final boolean hasLetterSpacing;
    public final float letterSpacing;
    public final int textStyle;
    public final int typefaceStyle;
    /**
     * Set after a synchronous load, after any asynchronous result or failure, or when there is no
     * font id; once set, it stops further loading.
     */
    private boolean fontResolved = false;

    public TextAppearance(Context context, int id) {
        TypedArray appearance =
                context.obtainStyledAttributes(id, R.styleable.TextAppearance);
        // Sizes and shadow values default to 0 when the style omits them.
        this.textSize = appearance.getDimension(R.styleable.TextAppearance_android_textSize, 0);
        this.textColor =
                MaterialResources.getColorStateList(
                        context, appearance, R.styleable.TextAppearance_android_textColor);
        MaterialResources.getColorStateList(
                context, appearance, R.styleable.TextAppearance_android_textColorHint);
        MaterialResources.getColorStateList(
                context, appearance, R.styleable.TextAppearance_android_textColorLink);

        this.textStyle = appearance.getInt(R.styleable.TextAppearance_android_textStyle, 0);
        // Defaults to 1, which ensureTypeface maps to sans serif.
        typefaceStyle = appearance.getInt(R.styleable.TextAppearance_android_typeface, 1);
        // The app's fontFamily attribute wins over android:fontFamily when both are present.
        int fontFamilyIndex =
                MaterialResources.getIndexWithValue(
                        appearance, R.styleable.TextAppearance_fontFamily, R.styleable.TextAppearance_android_fontFamily);
        this.fontFamilyId = appearance.getResourceId(fontFamilyIndex, 0);
        this.fontFamily = appearance.getString(fontFamilyIndex);
        appearance.getBoolean(R.styleable.TextAppearance_textAllCaps, false);
        this.shadowColor =
                MaterialResources.getColorStateList(
                        context, appearance, R.styleable.TextAppearance_android_shadowColor);
        this.shadowDx = appearance.getFloat(R.styleable.TextAppearance_android_shadowDx, 0);
        this.shadowDy = appearance.getFloat(R.styleable.TextAppearance_android_shadowDy, 0);
        this.shadowRadius = appearance.getFloat(R.styleable.TextAppearance_android_shadowRadius, 0);
        // The array is recycled before the letter-spacing pass opens a second one on the same
        // style.
        appearance.recycle();

        // Letter spacing is read only on API 21 and up, matching where setPaintTypeface applies
        // it; older devices get none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TypedArray materialAppearance =
                    context.obtainStyledAttributes(id, R.styleable.MaterialTextAppearance);
            this.hasLetterSpacing =
                    materialAppearance.hasValue(R.styleable.MaterialTextAppearance_android_letterSpacing);
            this.letterSpacing =
                    materialAppearance.getFloat(R.styleable.MaterialTextAppearance_android_letterSpacing, 0);
            materialAppearance.recycle();
        } else {
            this.hasLetterSpacing = false;
            this.letterSpacing = 0;
        }
    }

    /**
     * Builds a typeface once without loading resources, first from the family name, else from
     * typefaceStyle. There, 1 is sans serif, 2 serif, 3 monospace and any other value the default,
     * and each is then given textStyle.
     */
    private void ensureTypeface() {
        if (cachedTypeface == null && fontFamily != null) {
            cachedTypeface = Typeface.create(fontFamily, textStyle);
        }

        if (cachedTypeface == null) {
            switch (typefaceStyle) {
                case 1:
                    cachedTypeface = Typeface.SANS_SERIF;
                    break;
                case 2:
                    cachedTypeface = Typeface.SERIF;
                    break;
                case 3:
                    cachedTypeface = Typeface.MONOSPACE;
                    break;
                default:
                    cachedTypeface = Typeface.DEFAULT;
            }
            cachedTypeface = Typeface.create(cachedTypeface, textStyle);
        }
    }

    private boolean canLoadFonts(Context context) {
        // Only the global TextAppearanceConfig setting decides this; it picks between loadFont and
        // the asynchronous path.
        return TextAppearanceConfig.shouldLoadFontSynchronously();
    }

    // Loads the font resource synchronously once, falling back to the family name or typeface style.
    public Typeface loadFont(Context context) {
        // Later calls return the same typeface without touching resources again.
        if (fontResolved) {
            return cachedTypeface;
        }
        // A restricted context skips the resource load and goes straight to the fallback.
        if (!context.isRestricted()) {
            try {
                // If the lookup throws, cachedTypeface keeps any earlier value; if it returns
                // null, ensureTypeface fills it below.
                Typeface typeface = ResourcesCompat.getFont(context, fontFamilyId);
                cachedTypeface = typeface;
                if (cachedTypeface != null) {
                    cachedTypeface = Typeface.create(typeface, textStyle);
                }
            } catch (Resources.NotFoundException | UnsupportedOperationException e) {
                // Not a loadable font resource; the fallback below is used.
            } catch (Exception e) {
                Log.d("TextAppearance", "Error loading font " + fontFamily, e);
            }
        }

        ensureTypeface();
        // Marked resolved even when the load failed, so the fallback from ensureTypeface is kept
        // for good.
        fontResolved = true;
        return cachedTypeface;
    }

    /**
     * Gives the fallback typeface without loading the font resource or changing fontResolved.
     */
    public Typeface getFont() {
        ensureTypeface();
        return cachedTypeface;
    }
    // Loads the font asynchronously and reports the result to the callback.
    public void fetchFontAsync(Context context, TextAppearanceFontCallback callback) {
        if (canLoadFonts(context)) {
            loadFont(context);
        } else {
            ensureTypeface();
        }

        // With no font id there is nothing to fetch, so the fallback is reported at once.
        if (fontFamilyId == 0) {
            fontResolved = true;
        }
        // An immediate answer passes true as the second callback argument; results from the
        // request below pass false.
        if (fontResolved) {
            callback.onFontRetrieved(cachedTypeface, true);
            return;
        }
        try {
            ResourcesCompat.getFont(
                    context,
                    fontFamilyId,
                    new ResourcesCompat.FontCallback() {
                        @Override
                        public void onFontRetrievalFailed(int reason) {
                            // Failure still marks the font resolved, so later calls report the
                            // fallback at once instead of fetching again.
                            fontResolved = true;
                            callback.onFontRetrievalFailed(reason);
                        }

                        @Override
                        public void onFontRetrieved(Typeface typeface) {
                            // The fetched typeface is re-styled with textStyle before it is cached
                            // and reported.
                            cachedTypeface = Typeface.create(typeface, textStyle);
                            fontResolved = true;
                            callback.onFontRetrieved(cachedTypeface,  false);
                        }
                    },
                    null);
        } catch (Resources.NotFoundException e) {
            fontResolved = true;
            callback.onFontRetrievalFailed(FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND);
        } catch (Exception e) {
            Log.d("TextAppearance", "Error loading font " + fontFamily, e);
            fontResolved = true;
            callback.onFontRetrievalFailed(FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
        }
    }

    /**
     * Updates a TextPaint to draw with this style: applies the font, then sets the text color
     * and the shadow.
     */
    public void updateDrawState(Context context, TextPaint textPaint, TextAppearanceFontCallback callback) {

        // Set the typeface
        applyFont(context, textPaint, callback);
        // Set the color
        // Color follows the paint's drawableState; with no textColor the text is black.
        textPaint.setColor(
                textColor != null
                        ? textColor.getColorForState(textPaint.drawableState, textColor.getDefaultColor())
                        : Color.BLACK);
        // Set the shadow
        // Without a shadowColor the shadow is transparent and draws nothing.
        textPaint.setShadowLayer(
                shadowRadius,
                shadowDx,
                shadowDy,
                shadowColor != null
                        ? shadowColor.getColorForState(textPaint.drawableState, shadowColor.getDefaultColor())
                        : Color.TRANSPARENT);
    }

    // Applies the font to a TextPaint, synchronously when fonts may be loaded that way, else asynchronously.
    public void applyFont(Context context, TextPaint textPaint,
                          TextAppearanceFontCallback callback) {
        if (canLoadFonts(context)) {
            setPaintTypeface(textPaint, loadFont(context));
        } else {
            applyFontToPaint(context, textPaint, callback);
        }
    }

    /**
     * Sets the fallback typeface on the paint right away so text can draw, then sets it again with
     * whatever fetchFontAsync reports. When the font is already resolved, that second call happens
     * before this method returns.
     */
    public void applyFontToPaint(
            final Context context,
            final TextPaint textPaint,
            final TextAppearanceFontCallback callback) {
        // Set initial values based on the typeface, apply synthetic bolding and skew.
        setPaintTypeface(textPaint, getFont());

        // Load the real font and update the paint.
        fetchFontAsync(
                context,
                new TextAppearanceFontCallback() {
                    @Override
                    public void onFontRetrieved(Typeface typeface, boolean fontResolved) {
                        setPaintTypeface(textPaint, typeface);
                        callback.onFontRetrieved(typeface, fontResolved);
                    }

                    @Override
                    public void onFontRetrievalFailed(int reason) {
                        callback.onFontRetrievalFailed(reason);
                    }
                });
    }

    public void setPaintTypeface(TextPaint textPaint, Typeface typeface) {
        textPaint.setTypeface(typeface);

        // Only style bits the typeface lacks are faked: bold-italic textStyle on a bold typeface
        // gives fakeStyle ITALIC, so there is no fake bold and a skew of -0.25.
        int fakeStyle = textStyle & ~typeface.getStyle();
        textPaint.setFakeBoldText((fakeStyle & Typeface.BOLD) != 0);
        textPaint.setTextSkewX((fakeStyle & Typeface.ITALIC) != 0 ? -0.25f : 0);

        textPaint.setTextSize(textSize);
        // Letter spacing is set only when the style gave one, leaving the paint's existing spacing
        // otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && hasLetterSpacing) {
            textPaint.setLetterSpacing(letterSpacing);
        }
    }
}
