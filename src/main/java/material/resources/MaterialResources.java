/*
 * Static helpers that read values out of styled attribute arrays. They prefer a resolved resource
 * reference and fall back to the array's own value when the reference is absent, zero or fails to
 * load. TextAppearance uses getColorStateList and getIndexWithValue while parsing a style, and the
 * font-scale checks read the current configuration.
 */
package material.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;

import androidx.appcompat.widget.TintTypedArray;

import androidx.appcompat.content.res.AppCompatResources;

public class MaterialResources {

    /**
     * Returns an attribute index, not a value: the primary index when the array holds a value
     * there, otherwise the fallback index even if that one is empty too.
     */
    static int getIndexWithValue(
            TypedArray attributes, int primaryAttribute, int fallbackAttribute) {
        if (attributes.hasValue(primaryAttribute)) {
            return primaryAttribute;
        }

        return fallbackAttribute;
    }

    public static int getDimensionPixelSize(
            Context context, TypedArray attributes, int index,
            int fallbackInteger) {
        TypedValue value = new TypedValue();
        // A theme attribute reference is resolved through the context's theme in a one-entry
        // array, which is recycled before returning; any other value is read directly.
        if (attributes.getValue(index, value) && value.type == TypedValue.TYPE_ATTRIBUTE) {
            TypedArray attributeArray =
                    context.getTheme().obtainStyledAttributes(new int[] {value.data});
            int size = attributeArray.getDimensionPixelSize(0, fallbackInteger);
            attributeArray.recycle();
            return size;
        } else {
            return attributes.getDimensionPixelSize(index, fallbackInteger);
        }
    }

    /**
     * Prefers loading the resource id through AppCompatResources; falls back to the array's own
     * drawable when the id is 0 or that load yields null.
     */
    public static Drawable getDrawable(
            Context context, TypedArray attributes, int index) {
        if (attributes.hasValue(index)) {
            int resourceId = attributes.getResourceId(index, 0);
            if (resourceId != 0) {
                Drawable drawable = AppCompatResources.getDrawable(context, resourceId);
                if (drawable != null) {
                    return drawable;
                }
            }
        }
        return attributes.getDrawable(index);
    }

    public static TextAppearance getTextAppearance(
            Context context, TypedArray attributes,
            int id) {
        // Returns null when the attribute is missing or its resource id comes back as 0.
        if (attributes.hasValue(id)) {
            int textAppearanceId = attributes.getResourceId(id, 0);
            if (textAppearanceId != 0) {
                return new TextAppearance(context, textAppearanceId);
            }
        }
        return null;
    }

    public static ColorStateList getColorStateList(
            Context context, TypedArray attributes, int index) {
        if (attributes.hasValue(index)) {
            int resourceId = attributes.getResourceId(index, 0);
            // A resource id goes through AppCompatResources first; a zero id or a null result
            // drops to the plain reads below.
            if (resourceId != 0) {
                ColorStateList value = AppCompatResources.getColorStateList(context, resourceId);
                if (value != null) {
                    return value;
                }
            }
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // On API 15 and lower, read a plain color directly.
            int defaultColor = attributes.getColor(index, -1);
            // -1 serves as the not-found marker, so an opaque white (0xFFFFFFFF, which is -1 as an
            // int) is not caught here and is left to getColorStateList.
            if (defaultColor != -1) {
                return ColorStateList.valueOf(defaultColor);
            }
        }

        return attributes.getColorStateList(index);
    }

    /**
     * Same lookup order as getColorStateList, applied to the AppCompat TintTypedArray wrapper.
     */
    public static ColorStateList getColorStateListFromTint(Context context,
                                                           TintTypedArray tintTypedArray, int index) {
        if (tintTypedArray.hasValue(index)) {
            int resourceId = tintTypedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList value = AppCompatResources.getColorStateList(context, resourceId);
                if (value != null) {
                    return value;
                }
            }
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // On API 15 and lower, read a plain color directly.
            int defaultColor = tintTypedArray.getColor(index, -1);
            if (defaultColor != -1) {
                return ColorStateList.valueOf(defaultColor);
            }
        }

        return tintTypedArray.getColorStateList(index);
    }

    public static boolean isFontScaleLarge(Context context) {
        float fontScale = context.getResources().getConfiguration().fontScale;
        // Large means a user font scale of at least 1.3; for example, 1.5 is large, and a scale
        // counts as largest only from 2.0 upward.
        return fontScale >= 1.3f;
    }

    public static boolean isFontScaleLargest(Context context) {
        float fontScale = context.getResources().getConfiguration().fontScale;
        return fontScale >= 2.0f;
    }

}
