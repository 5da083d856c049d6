/*
 * Sends screen and battery broadcasts under Robolectric and checks which service command each one
 * starts. After each broadcast the main looper is drained, and the service intent that was
 * started, if any, is read back. Screen changes start nothing until the stored service state is
 * running. Battery low pauses the service and disables ScreenReceiver, and battery okay restarts
 * the service and enables ScreenReceiver again.
 */
package com.ralvovo.locations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * getNextStartedService takes the oldest queued service intent off Robolectric's queue, or
     * gives null when the queue is empty.
     */
    private Intent broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Draining the main looper delivers the broadcast to the receivers before the queue is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    private int screenReceiverState() {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, ScreenReceiver.class));
    }

    @Test
    public void screenOffPausesRunningServiceAndScreenOnResumesIt() {
        // Creating the service is not enough: while the stored state is not running, screen
        // changes start nothing.
        Robolectric.buildService(SendMockLocationService2.class).create();
        assertNull(broadcast(Intent.ACTION_SCREEN_OFF));
        assertNull(broadcast(Intent.ACTION_SCREEN_ON));

        // Only after the state is marked running do screen off and screen on lead to pause and
        // start commands.
        PickLocationActivity.setMockLocationServiceState(app, AppUtils.STATE_SERVICE_RUNNING);
        assertEquals(AppUtils.ACTION_PAUSE_SERVICE, broadcast(Intent.ACTION_SCREEN_OFF).getAction());
        assertEquals(AppUtils.ACTION_START_SERVICE_CONTINUOUS, broadcast(Intent.ACTION_SCREEN_ON).getAction());
    }

    @Test
    public void batteryLowPausesAndDisablesScreenReceiverOkayRestartsAndEnablesIt() {
        assertEquals(AppUtils.ACTION_PAUSE_SERVICE, broadcast(Intent.ACTION_BATTERY_LOW).getAction());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, screenReceiverState());
        assertEquals(AppUtils.ACTION_START_SERVICE_CONTINUOUS, broadcast(Intent.ACTION_BATTERY_OKAY).getAction());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, screenReceiverState());
    }
}
