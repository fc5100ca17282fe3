/*
 * Runs ResourceUtils under Robolectric at xhdpi, where one dp is two pixels. Each resolver gets a
 * TypedArray of one attribute built from a raw string. The resolvers are tried with a resource
 * reference, an inline value and no value, showing which inputs go through the activity's theme
 * and which give null or the given default. The font helpers are checked at set font scales.
 */
package app.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import io.lanvirel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class ResourceUtilsTest {
    /**
     * The activity is built and set up once per test instance. Its theme is what references and
     * ?attr values are resolved against.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** One attribute, unresolved against the theme, so theme references stay references. */
    private TypedArray array(int attr, String value) {
        // A null value builds an empty attribute set, so index 0 of the array holds no value. That
        // is how the null-result cases below are made.
        AttributeSet set = value == null ? Robolectric.buildAttributeSet().build()
                : Robolectric.buildAttributeSet().addAttribute(attr, value).build();
        return activity.getResources().obtainAttributes(set, new int[]{attr});
    }

    @Test
    public void colorsAndDrawablesFromReferencesInlineValuesOrNothing() {
        // the reference is loaded against the theme: checked is the theme's colorControlActivated
        int[] checked = {android.R.attr.state_enabled, android.R.attr.state_checked};
        // 0xFF03DAC6 only appears if the color list was inflated with the activity's theme, since
        // the checked state points at a theme attribute.
        assertEquals(0xFF03DAC6, ResourceUtils.resolveColorStateList(activity,
                array(R.attr.buttonTint, "@color/abc_tint_btn_checkable"), 0).getColorForState(checked, 0));
        // An inline color gives a single-color list whose default is that color.
        assertEquals(0xFF123456, ResourceUtils.resolveColorStateList(activity,
                array(R.attr.buttonTint, "#FF123456"), 0).getDefaultColor());
        assertNull(ResourceUtils.resolveColorStateList(activity, array(R.attr.buttonTint, null), 0));

        // The drawable reference only needs to load here; its content is not checked.
        assertNotNull(ResourceUtils.resolveDrawable(activity,
                array(android.R.attr.background, "@drawable/abc_ic_clear_material"), 0));
        // An inline color becomes a ColorDrawable of that color rather than null.
        assertEquals(0xFF123456, ((ColorDrawable) ResourceUtils.resolveDrawable(activity,
                array(android.R.attr.background, "#FF123456"), 0)).getColor());
        assertNull(ResourceUtils.resolveDrawable(activity, array(android.R.attr.background, null), 0));
    }

    /**
     * At density 2, the theme's 48dp resolves to 96 pixels through the ?attr reference.
     */
    @Test
    public void dimensionPixelSizeThroughTheTheme() {
        // minTouchTargetSize is 48dp in the theme, chipIconSize is not in it
        assertEquals(96, ResourceUtils.resolveDimensionPixelSize(activity,
                array(android.R.attr.minHeight, "?attr/minTouchTargetSize"), 0, -1));
        // The theme has no value for chipIconSize, so the given default of -1 comes back.
        assertEquals(-1, ResourceUtils.resolveDimensionPixelSize(activity,
                array(android.R.attr.minHeight, "?attr/chipIconSize"), 0, -1));
        // An inline 10dp is read directly: 10 × 2 = 20 pixels.
        assertEquals(20, ResourceUtils.resolveDimensionPixelSize(activity,
                array(android.R.attr.minHeight, "10dp"), 0, -1));
    }

    @Test
    public void fontScaleBoundsAndSpSizesScaledByDensityAlone() {
        // The font scale set last stays in effect for every call after it, including the style
        // lookup below.
        Context context = RuntimeEnvironment.getApplication();
        RuntimeEnvironment.setFontScale(1.29f);
        // 1.29 stays below the large-font bound while 1.3 reaches it, so the bound lies between
        // them. The extra-large bound lies above 1.3 and at or below 2.0.
        assertFalse(ResourceUtils.isLargeFont(context));
        RuntimeEnvironment.setFontScale(2.0f);
        assertTrue(ResourceUtils.isLargeFont(context) && ResourceUtils.isExtraLargeFont(context));
        RuntimeEnvironment.setFontScale(1.3f);
        assertTrue(ResourceUtils.isLargeFont(context));
        assertFalse(ResourceUtils.isExtraLargeFont(context));
        // 14sp at density 2 gives 28px, not the 36px the font scale would make it
        assertEquals(28, ResourceUtils.resolveDimensionFromStyle(context,
                R.style.TextAppearance_MaterialComponents_Body2, 7));
        // Style id 0 resolves nothing, so the fallback 7 is returned unchanged.
        assertEquals(7, ResourceUtils.resolveDimensionFromStyle(context, 0, 7));
    }

    @Test
    public void themedResourceOnlyForAReference() {
        // textSize 32 at density 2 shows that the style reference was loaded into a themed
        // resource with its text size.
        assertEquals(32f, ResourceUtils.resolveThemedResource(activity, array(android.R.attr.textAppearance,
                "@style/TextAppearance.MaterialComponents.Body1"), 0).textSize, 0f);
        // An inline dimension is not a reference, so no themed resource is made. An absent value
        // also gives null.
        assertNull(ResourceUtils.resolveThemedResource(activity, array(android.R.attr.minHeight, "10dp"), 0));
        assertNull(ResourceUtils.resolveThemedResource(activity, array(android.R.attr.textAppearance, null), 0));
    }
}
