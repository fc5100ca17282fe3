package app.resources2;

import io.lanvirel.R;

/**
 * Default styles of the view helpers, taken from material.
 */
public abstract class ResourceStyles {
    /**
     * Used only when the theme gives no checkboxStyle.
     */
    public static final int defaultCheckBox = R.style.Widget_MaterialComponents_CompoundButton_CheckBox;
}
