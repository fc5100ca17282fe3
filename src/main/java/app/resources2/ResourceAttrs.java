package app.resources2;

import io.lanvirel.R;

/**
 * Theme attributes the view helpers read. They are appcompat's and material's own attributes, so
 * the ids are the ones aapt gives them in the project's R.
 */
public abstract class ResourceAttrs {
    public static final int checkboxStyle = R.attr.checkboxStyle;
    public static final int colorPrimary = R.attr.colorPrimary;
    public static final int colorSurface = R.attr.colorSurface;
    public static final int colorOnSurface = R.attr.colorOnSurface;
}
