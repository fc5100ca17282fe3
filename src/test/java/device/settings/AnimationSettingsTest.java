/*
 * Checks that AnimationSettings reads the global animator duration scale from a content resolver
 * and falls back to 1.0 when the setting is absent.
 */
package device.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnimationSettingsTest {

    @Test
    public void readsTheScaleOrOneWhenAbsent() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        AnimationSettings settings = new AnimationSettings();
        // Storing null removes the value, as the next assertion confirms, so the read below must
        // use its fallback.
        Settings.Global.putString(cr, Settings.Global.ANIMATOR_DURATION_SCALE, null);
        assertNull(Settings.Global.getString(cr, Settings.Global.ANIMATOR_DURATION_SCALE));
        assertEquals(1.0f, settings.getAnimatorDurationScale(cr), 0f);
        // A stored float is returned as it is, so the fallback applies only when the setting is
        // missing.
        Settings.Global.putFloat(cr, Settings.Global.ANIMATOR_DURATION_SCALE, 0.5f);
        assertEquals(0.5f, settings.getAnimatorDurationScale(cr), 0f);
    }
}
