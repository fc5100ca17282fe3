package res;

import io.lanvirel.R;

/**
 * Attribute arrays and indices from the project's res/values/attrs.xml. The platform has no
 * android:dimension attribute, so the dimension a style gives is its android:textSize.
 */
public abstract class Styleable {
    public static final int[] DimensionResource = R.styleable.DimensionResource;
    public static final int DimensionResource_android_dimension = R.styleable.DimensionResource_android_textSize;
}
