/*
 * Reads the system-wide animator duration scale from global settings, falling back to 1.0 when no
 * value is stored.
 */
package device.settings;

import androidx.annotation.NonNull;

import android.content.ContentResolver;
import android.provider.Settings;

public class AnimationSettings {

    public float getAnimatorDurationScale(@NonNull ContentResolver cr) {
        return Settings.Global.getFloat(cr, Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f);
    }
}
