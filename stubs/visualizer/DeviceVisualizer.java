/*
 * Stand-in for the device's audio effect engine: Robolectric's ShadowVisualizer with the two
 * static limits that a device reports and Robolectric leaves unanswered (its capture sizes and its
 * fastest capture rate, as Android's own visualizer gives them). Registered in robolectric.properties.
 */
package visualizer;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

@Implements(Visualizer.class)
public class DeviceVisualizer extends ShadowVisualizer {

    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[]{128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }
}
