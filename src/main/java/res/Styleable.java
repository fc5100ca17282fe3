package res;

import io.lanvirel.R;

/**
 * Attribute arrays and indices from the project's res/values/attrs.xml. The dimension a style
 * gives is its android:textSize, as the platform has no android:dimension attribute.
 */
public abstract class Styleable {
    public static final int[] DimensionResource = R.styleable.DimensionResource;
    public static final int DimensionResource_android_textSize = R.styleable.DimensionResource_android_textSize;
}
