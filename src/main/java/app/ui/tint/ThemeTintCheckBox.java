/*
 * A checkbox whose context is wrapped in the Material theme overlay before construction. It reads
 * an optional button tint and a useMaterialThemeColors flag from styled attributes. A buttonTint
 * attribute is applied in the constructor. The flag is acted on only when the view is attached,
 * and only if no tint is set by then, so an explicit tint takes precedence. The theme-derived tint
 * list is built on first use and cached in materialTintList, so later calls reuse the colors
 * resolved at that moment.
 */
package app.ui.tint;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;

import app.resources.ResourceUtils;
import app.resources2.ResourceAttrs;
import app.resources2.ResourceIds;
import app.resources2.ResourceStyles;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public class ThemeTintCheckBox extends AppCompatCheckBox {
    private static final int defStyleRes = ResourceStyles.defaultCheckBox;
    /**
     * The four rows are, in order, enabled+checked, enabled+unchecked, disabled+checked and
     * disabled+unchecked. A negative attribute means that state must be absent. The color array in
     * getMaterialThemeColorsTintList is indexed to match these rows.
     */
    private static final int[][] stateTintMatrix = new int[][]{
            new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked},
            new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}
    };

    /**
     * Null until getMaterialThemeColorsTintList first builds it, then reused on every later call.
     */
    private ColorStateList materialTintList;
    private boolean useMaterialThemeColors;

    public ThemeTintCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, ResourceAttrs.checkboxStyle);
    }

    public ThemeTintCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        // The overlay has to wrap the context before super runs so the view is built with the
        // overlaid theme. The next line reads the wrapped context back so the attributes below
        // resolve against it and not against the caller's context.
        super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, defStyleRes), attrs, defStyleAttr);
        context = getContext();
        TypedArray a = ThemeEnforcement.obtainStyledAttributes(context, attrs, ResourceIds.ThemeTintCheckBox, defStyleAttr, defStyleRes);
        if (a.hasValue(ResourceIds.ThemeTintCheckBox_buttonTint)) {
            CompoundButtonCompat.setButtonTintList(this, ResourceUtils.resolveColorStateList(context, a, ResourceIds.ThemeTintCheckBox_buttonTint));
        }
        this.useMaterialThemeColors = a.getBoolean(ResourceIds.ThemeTintCheckBox_useMaterialThemeColors, false);
        // The TypedArray is recycled only after both reads, because reading from it after recycle
        // is not allowed.
        a.recycle();
    }

    /**
     * Each slot layers a color over colorSurface at a given alpha. Enabled+checked uses
     * colorPrimary at full alpha, enabled+unchecked uses colorOnSurface at medium alpha, and both
     * disabled rows use colorOnSurface at the disabled alpha. Colors resolve from this view's
     * theme.
     */
    private ColorStateList getMaterialThemeColorsTintList() {
        if (this.materialTintList == null) {
            int colorPrimary = MaterialColors.getColor(this, ResourceAttrs.colorPrimary);
            int colorOnSurface = MaterialColors.getColor(this, ResourceAttrs.colorOnSurface);
            int colorSurface = MaterialColors.getColor(this, ResourceAttrs.colorSurface);
            int[] color = new int[stateTintMatrix.length];
            color[0] = MaterialColors.layer(colorSurface, colorPrimary, MaterialColors.ALPHA_FULL);
            color[1] = MaterialColors.layer(colorSurface, colorOnSurface, MaterialColors.ALPHA_MEDIUM);
            color[2] = MaterialColors.layer(colorSurface, colorOnSurface, MaterialColors.ALPHA_DISABLED);
            color[3] = MaterialColors.layer(colorSurface, colorOnSurface, MaterialColors.ALPHA_DISABLED);
            this.materialTintList = new ColorStateList(stateTintMatrix, color);
        }
        return this.materialTintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check for a null tint keeps a tint that came from the buttonTint attribute or from
        // an earlier setter call.
        if (this.useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    /**
     * Passing false sets the tint to null, which also removes a tint that came from the buttonTint
     * attribute. Passing true installs the cached theme list.
     */
    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
        } else {
            CompoundButtonCompat.setButtonTintList(this, null);
        }
    }
}
