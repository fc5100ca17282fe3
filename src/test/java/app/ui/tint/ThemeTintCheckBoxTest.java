/*
 * Checks ThemeTintCheckBox once it is added to an activity. When useMaterialThemeColors is set,
 * the box builds its button tint from the activity's Material theme, and turning the flag off
 * clears that tint. An explicit buttonTint from the attributes stays in place.
 */
package app.ui.tint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.core.widget.CompoundButtonCompat;

import io.lanvirel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeTintCheckBoxTest {
    private static final int ENABLED = android.R.attr.state_enabled;
    private static final int CHECKED = android.R.attr.state_checked;

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Sets the box as the activity's content and drains the main looper, so work posted on attach
     * has run before the tint is read.
     */
    private ThemeTintCheckBox attached(AttributeSet attrs) {
        ThemeTintCheckBox box = new ThemeTintCheckBox(activity, attrs);
        activity.setContentView(box);
        shadowOf(Looper.getMainLooper()).idle();
        return box;
    }

    @Test
    public void themeColorsOnceAttachedAndClearedWhenOff() {
        ThemeTintCheckBox box = attached(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.useMaterialThemeColors, "true").build());
        ColorStateList tint = CompoundButtonCompat.getButtonTintList(box);
        // Theme.MaterialComponents.Light: colorPrimary #6200EE, colorSurface white, colorOnSurface
        // black at 0.54 and 0.38 over the surface.
        assertEquals(0xFF6200EE, tint.getColorForState(new int[]{ENABLED, CHECKED}, 0));
        // 0xFF757575 is black at 0.54 over white: 255 × 0.46 ≈ 117, hex 75 per channel. Likewise
        // 0x9E is 255 × 0.62 ≈ 158, for the 0.38 case.
        assertEquals(0xFF757575, tint.getColorForState(new int[]{ENABLED}, 0));
        // Checked but not enabled falls to the 0.38 color, the same as no state at all. So checked
        // selects colorPrimary only together with enabled.
        assertEquals(0xFF9E9E9E, tint.getColorForState(new int[]{CHECKED}, 0));
        assertEquals(0xFF9E9E9E, tint.getColorForState(new int[]{}, 0));
        // Turning the flag off removes the tint entirely rather than leaving the theme list in
        // place.
        box.setUseMaterialThemeColors(false);
        assertNull(CompoundButtonCompat.getButtonTintList(box));
    }

    @Test
    public void explicitButtonTintIsKeptAfterAttaching() {
        ThemeTintCheckBox box = attached(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.useMaterialThemeColors, "true")
                .addAttribute(R.attr.buttonTint, "#FF00FF00").build());
        ColorStateList tint = CompoundButtonCompat.getButtonTintList(box);
        // Both the default and the enabled-checked color are the explicit green, so attaching did
        // not replace it with the theme list.
        assertEquals(0xFF00FF00, tint.getDefaultColor());
        assertEquals(0xFF00FF00, tint.getColorForState(new int[]{ENABLED, CHECKED}, 0));
    }
}
