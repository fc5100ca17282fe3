/*
 * Static helpers that read values from Android styled-attribute arrays and themes, turning
 * resource references into color state lists, drawables, pixel sizes and text appearances, and
 * reading the font scale of the current configuration. Each resolver takes an index into an array
 * the caller already obtained, and falls back to the array's own getter or a caller default when
 * the attribute is absent or inline. Arrays these helpers obtain themselves are recycled before
 * returning.
 */
package app.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.TintTypedArray;

import com.google.android.material.resources.TextAppearance;
import res.Styleable;

public abstract class ResourceUtils {

    /**
     * Resource references are loaded through AppCompatResources first. The array's own lookup is
     * used when the attribute is missing, holds an inline value (id 0), or the loader returns
     * null, and that lookup can yield null.
     */
    public static ColorStateList resolveColorStateList(final Context context, final TypedArray a, final int index) {
        if (a.hasValue(index)) {
            final int id = a.getResourceId(index, 0);
            if (id != 0) {
                final ColorStateList value = AppCompatResources.getColorStateList(context, id);
                if (value != null) return value;
            }
        }
        return a.getColorStateList(index);
    }

    /**
     * Same lookup order as resolveColorStateList, for the AppCompat TintTypedArray wrapper; the
     * result can still be null when the attribute is absent.
     */
    public static ColorStateList resolveCompatColorStateList(final Context context, final TintTypedArray a, final int index) {
        if (a.hasValue(index)) {
            final int id = a.getResourceId(index, 0);
            if (id != 0) {
                final ColorStateList value = AppCompatResources.getColorStateList(context, id);
                if (value != null) return value;
            }
        }
        return a.getColorStateList(index);
    }

    private static int complexUnitOf(final TypedValue typedValue) {
        return typedValue.getComplexUnit();
    }

    public static int resolveDimensionPixelSize(final Context context, final TypedArray a, final int index, final int defaultValue) {
        final TypedValue typedValue = new TypedValue();
        // the value is a theme attribute reference, so resolve it against the theme
        if (a.getValue(index, typedValue) && typedValue.type == TypedValue.TYPE_ATTRIBUTE) {
            // The attribute id sits in data, so a one-entry array is obtained and read at position
            // 0. It is recycled before the size is returned, and defaultValue applies when the
            // theme does not define the attribute.
            final TypedArray ta2 = context.getTheme().obtainStyledAttributes(new int[] { typedValue.data });
            final int size = ta2.getDimensionPixelSize(0, defaultValue);
            ta2.recycle();
            return size;
        }
        return a.getDimensionPixelSize(index, defaultValue);
    }

    /**
     * Loads drawable references through AppCompatResources, falling back to the array's own
     * getDrawable for missing, inline or unresolved values, which can return null.
     */
    public static Drawable resolveDrawable(final Context context, final TypedArray a, final int index) {
        if (a.hasValue(index)) {
            final int id = a.getResourceId(index, 0);
            if (id != 0) {
                final Drawable value = AppCompatResources.getDrawable(context, id);
                if (value != null) return value;
            }
        }
        return a.getDrawable(index);
    }

    public static float getFontScale(final Context context) {
        return context.getResources().getConfiguration().fontScale;
    }

    /**
     * Lets a caller prefer one attribute and fall back to another: it returns index when the array
     * holds a value there, otherwise defaultIndex, whether or not that one is set.
     */
    static int indexOrDefault(final TypedArray typedArray, final int index, final int defaultIndex) {
        return typedArray.hasValue(index) ? index : defaultIndex;
    }

    /**
     * Returns null when the attribute is missing or holds an inline value rather than a resource
     * reference.
     */
    public static TextAppearance resolveThemedResource(final Context context, final TypedArray a, final int index) {
        if (a.hasValue(index)) {
            final int resId = a.getResourceId(index, 0);
            if (resId != 0) return new TextAppearance(context, resId);
        }
        return null;
    }

    public static int resolveDimensionFromStyle(final Context context, final int style, final int defValue) {
        // Style 0 means no style, so the default is returned without obtaining any attributes.
        if (style == 0) return defValue;
        final TypedArray ta = context.obtainStyledAttributes(style, Styleable.DimensionResource);
        final TypedValue tv = new TypedValue();
        final boolean value = ta.getValue(Styleable.DimensionResource_android_textSize, tv);
        ta.recycle();
        if (!value) return defValue;
        // sp values are scaled by density only, ignoring the font scale
        if (complexUnitOf(tv) == TypedValue.COMPLEX_UNIT_SP) {
            // For example, 14sp at density 2.0 gives 28 px, even with a font scale of 1.5.
            return Math.round(TypedValue.complexToFloat(tv.data) * context.getResources().getDisplayMetrics().density);
        }
        return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
    }

    /**
     * Both thresholds are inclusive, so a scale of 2.0 counts as both large and extra large.
     */
    public static boolean isLargeFont(final Context context) {
        return context.getResources().getConfiguration().fontScale >= 1.3F;
    }

    public static boolean isExtraLargeFont(final Context context) {
        return context.getResources().getConfiguration().fontScale >= 2.0F;
    }
}
