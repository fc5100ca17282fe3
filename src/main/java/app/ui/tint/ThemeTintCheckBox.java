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
     * ColorStateList takes the first row that matches the view's state, so each row must line up
     * with the same index in the color array built below.
     */
    private static final int[][] stateTintMatrix = new int[][]{
            new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked},
            new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}
    };

    private ColorStateList materialTintList;
    private boolean useMaterialThemeColors;

    public ThemeTintCheckBox(Context paramContext, AttributeSet paramAttributeSet) {
        this(paramContext, paramAttributeSet, ResourceAttrs.checkboxStyle);
    }

    public ThemeTintCheckBox(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        // The context is wrapped before reaching super, so getContext() is read back next so that
        // attributes resolve against the wrapped theme.
        super(MaterialThemeOverlay.wrap(paramContext, paramAttributeSet, paramInt, defStyleRes), paramAttributeSet, paramInt);
        paramContext = getContext();
        TypedArray a = ThemeEnforcement.obtainStyledAttributes(paramContext, paramAttributeSet, ResourceIds.ThemeTintCheckBox, paramInt, defStyleRes);
        // Only an explicit buttonTint replaces the tint; without it the tint set by the superclass
        // stays.
        if (a.hasValue(ResourceIds.buttonTint)) {
            CompoundButtonCompat.setButtonTintList(this, ResourceUtils.resolveColorStateList(paramContext, a, ResourceIds.buttonTint));
        }
        this.useMaterialThemeColors = a.getBoolean(ResourceIds.useMaterialThemeColors, false);
        a.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // Built once and cached, so theme colors are read on first use and not read again if the
        // theme changes later.
        if (this.materialTintList == null) {
            int i = MaterialColors.getColor(this, ResourceAttrs.colorPrimary);
            int j = MaterialColors.getColor(this, ResourceAttrs.colorOnSurface);
            int k = MaterialColors.getColor(this, ResourceAttrs.colorSurface);
            int[] color = new int[stateTintMatrix.length];
            // Index i here matches row i of stateTintMatrix; both disabled rows use the same 0.38
            // value.
            color[0] = MaterialColors.layer(k, i, 1.0F);
            color[1] = MaterialColors.layer(k, j, 0.54F);
            color[2] = MaterialColors.layer(k, j, 0.38F);
            color[3] = MaterialColors.layer(k, j, 0.38F);
            this.materialTintList = new ColorStateList(stateTintMatrix, color);
        }
        return this.materialTintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // An existing tint, such as one from buttonTint, takes precedence over the flag when the
        // view is attached.
        if (this.useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean z) {
        this.useMaterialThemeColors = z;
        if (z) {
            CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
        } else {
            CompoundButtonCompat.setButtonTintList(this, null);
        }
    }
}
