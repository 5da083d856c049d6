/*
 * Reacts to battery broadcasts by steering SendMockLocationService2 and the ScreenReceiver
 * component. A low-battery broadcast sends a pause action to the service and disables
 * ScreenReceiver in the package manager. Any other broadcast sends a continuous-start action and
 * enables ScreenReceiver again. Both requests carry the same extras, including the
 * MockLocationData passed to the constructor or to setMockLocation.
 */
package com.ralvovo.locations;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class BatteryLevelReceiver extends BroadcastReceiver {

    private Intent mRequestIntent;
    /**
     * Sent as EXTRA_LOCATION_DATA. It stays null when the no-argument constructor is used and
     * setMockLocation is never called, and the extra then carries null.
     */
    private MockLocationData mockLocation;

    /**
     * A public no-argument constructor lets the system create the receiver itself, for example
     * when it is declared in the manifest.
     */
    public BatteryLevelReceiver() {
        super();
    }

    public BatteryLevelReceiver(MockLocationData mockLocation) {
        super();
        this.mockLocation = mockLocation;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A fresh intent for each broadcast, so the action and extras set below never carry over
        // from an earlier broadcast.
        mRequestIntent = new Intent(context, SendMockLocationService2.class);
        // Only ACTION_BATTERY_LOW pauses. Every other action delivered here, such as a
        // battery-okay broadcast, takes the start path.
        if(intent.getAction().equals(Intent.ACTION_BATTERY_LOW)){
            pauseService(context);
            disableScreenReceiver(context);
        }
        else{
            startService(context);
            enableScreenReceiver(context);
        }
    }

    public void setMockLocation(MockLocationData mockLocation) {
        this.mockLocation = mockLocation;
    }

    private void startService(Context context) {
        mRequestIntent.setAction(AppUtils.ACTION_START_SERVICE_CONTINUOUS);
        mRequestIntent.putExtra(AppUtils.EXTRA_PAUSE_VALUE, 2);
        mRequestIntent.putExtra(AppUtils.EXTRA_SEND_INTERVAL, 1);
        mRequestIntent.putExtra(AppUtils.EXTRA_LOCATION_DATA, mockLocation);
        context.startService(mRequestIntent);
    }

    private void pauseService(Context context) {
        mRequestIntent.setAction(AppUtils.ACTION_PAUSE_SERVICE);
        mRequestIntent.putExtra(AppUtils.EXTRA_PAUSE_VALUE, 2);
        mRequestIntent.putExtra(AppUtils.EXTRA_SEND_INTERVAL, 1);
        mRequestIntent.putExtra(AppUtils.EXTRA_LOCATION_DATA, mockLocation);
        context.startService(mRequestIntent);
    }

    private void disableScreenReceiver(Context context){
        ComponentName receiver = new ComponentName(context, ScreenReceiver.class);
        PackageManager pm = context.getPackageManager();

        // DONT_KILL_APP keeps the app process alive while the component state changes. The
        // disabled state lasts until enableScreenReceiver sets it back.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    private void enableScreenReceiver(Context context){
        ComponentName receiver = new ComponentName(context, ScreenReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }
}
