/*
 * Pauses the mock-location service when the screen turns off and starts it again when the screen
 * comes on, only if the stored state read at screen-off was running. That state is kept in this
 * receiver object, so one that saw no screen-off leaves the service alone at screen-on. Each
 * request carries the location data set through the constructor or setMockLocation.
 */
package com.ralvovo.locations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

// Pausa el envio de localizacion cuando se apaga la pantalla y lo reanuda
// cuando se enciende, si el servicio estaba corriendo
public class ScreenReceiver extends BroadcastReceiver {

	private MockLocationData mockLocation;
	private Intent mRequestIntent;
	/**
	 * Null until the first screen-off; the check compares with STATE_SERVICE_RUNNING.equals, so
	 * null reads as not running.
	 */
	private String lastServiceState;

	public ScreenReceiver() {

	}

	public ScreenReceiver(MockLocationData value) {
		mockLocation = value;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A new intent per broadcast, so extras from earlier requests never carry over.
		mRequestIntent = new Intent(context, SendMockLocationService2.class);

		if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			if (AppUtils.STATE_SERVICE_RUNNING.equals(lastServiceState))
				startService(context);
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			lastServiceState = getMockLocationServiceState(context);
			if (lastServiceState.equals(AppUtils.STATE_SERVICE_RUNNING))
				pauseService(context);
		}
	}

	public void setMockLocation(MockLocationData value) {
		mockLocation = value;
	}

	/**
	 * Same key and stopped default as PickLocationActivity.
	 */
	private String getMockLocationServiceState(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(AppUtils.STATE_SERVICE,
				AppUtils.STATE_SERVICE_STOPED);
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
}
