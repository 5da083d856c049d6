/*
 * Lets the user pick a mock location on a map and drives the mock-location service through
 * intents. It starts from location data in the launching intent. Each map tap reverse-geocodes the
 * point on a background task, updates the labels and marker, and sends the new data to the service
 * when the stored state says it is running. The service state lives in default shared preferences
 * under one key: the local broadcast receiver writes it from the service's reports, and the start
 * and pause buttons are shown from it. Banner and interstitial ads load alongside, and the
 * interstitial is re-shown on a timer while the screen is in front.
 */
package com.ralvovo.locations;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import badabing.lib.ServerUtilities;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import fake.gps.gps.fake.falso.location.pro.free.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PickLocationActivity extends FragmentActivity implements GoogleMap.OnMapClickListener,
		GoogleMap.OnMapLongClickListener {

	/**
	 * Created on the first successful geocode and only moved after that, so at most one marker
	 * sits on the map.
	 */
	private Marker mockLocationMarker;
	private GoogleMap map;
	/**
	 * The point last picked: set from the intent extras in onCreate and replaced by each map tap
	 * before the address lookup.
	 */
	private LatLng mockLocation;
	private String cityProvince, country, location;
	/**
	 * After a geocode these hold the address coordinates rounded to five decimals, not the tapped
	 * point.
	 */
	private double latitude, longitude;
	/**
	 * Sent to the service as the location extra. It is null when the activity opened without
	 * extras and no tap has been geocoded yet; start and pause then add no location.
	 */
	private MockLocationData mockLocationData;
	private ServiceMessageReceiver mMessageReceiver;
	private AdView adView;
	/**
	 * One intent is reused for every service request, so extras from earlier requests stay on it
	 * unless overwritten.
	 */
	private Intent mRequestIntent;
	private InterstitialAd interstitialAd;
	/**
	 * interstitialLoaded gates showing, isPaused blocks showing while in the background, and
	 * isDestroyed ends the repeating timer.
	 */
	private boolean interstitialLoaded, isPaused, isDestroyed;
	private TextView tvLocation, tvCityProvince, tvStartService, tvPauseService;
	private ImageView ivStartService, ivPauseService, btHome;

	/*
	 * DEFAULT VALUE: "com.wapfalse.location.STATE_SERVICE_STOPED"
	 * POSIBLE VALUES: "com.wapfalse.location.STATE_SERVICE_RUNNING"
	 * "com.wapfalse.location.STATE_SERVICE_PAUSED"
	 * "com.wapfalse.location.STATE_SERVICE_STARTED"
	 * "com.wapfalse.location.STATE_SERVICE_STOPED"
	 */
	public static String getMockLocationServiceState(Context context) {
		// With nothing stored the state reads as stopped, so on a first run refreshServiceButtons
		// shows the start button.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(AppUtils.STATE_SERVICE,
				AppUtils.STATE_SERVICE_STOPED);
	}

	public static void setMockLocationServiceState(Context context, String state) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(AppUtils.STATE_SERVICE, state);
		// commit() writes synchronously, so refreshServiceButtons, run right after by the
		// receiver, reads the new value.
		editor.commit();
	}

	/**
	 * Set true in onCreate and false in onDestroy. While it reads true, onCreate finishes at once,
	 * which keeps a single instance. Kept in memory, so it ends with the process that set it.
	 */
	private static boolean pickLocationActivityRunning;

	public static boolean isPickLocationActivityRunning(Context context) {
		return pickLocationActivityRunning;
	}

	public static void setPickLocationActivityRunning(Context context, boolean value) {
		pickLocationActivityRunning = value;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Checked first; on failure the error code is forwarded to MainActivity and the activity
		// finishes without a layout, so none of the view, map or ad fields are set.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Cambia la interfaz segun el resultado, para mostrar dialog
		if (status != ConnectionResult.SUCCESS) {
			// Si exist un error , ingresa aqui y se regresa en el MainActivity
			Intent i = new Intent(this, MainActivity.class);
			Bundle b = new Bundle();
			b.putInt(AppUtils.EXTRA_GOOGLE_PLAY_SERVICES_ERROR_CODE, status);
			i.putExtras(b);
			startActivity(i);
			finish();
		} else if (isPickLocationActivityRunning(this))
			finish();
		else {
			// Only this branch takes the running flag, and onDestroy releases it only when adView
			// is set, which also happens only here.
			setContentView(R.layout.activity_pick_location);
			setPickLocationActivityRunning(this, true);

			// Reference views
			tvLocation = (TextView) findViewById(R.id.tvLocation);
			tvCityProvince = (TextView) findViewById(R.id.tvCityProvince);
			ivStartService = (ImageView) findViewById(R.id.ivStartService);
			tvStartService = (TextView) findViewById(R.id.tvStartService);
			ivPauseService = (ImageView) findViewById(R.id.ivPauseService);
			tvPauseService = (TextView) findViewById(R.id.tvPauseService);
			btHome = (ImageView) findViewById(R.id.btHome);

			// Must run before the labels and mockLocation are set, since it fills cityProvince,
			// country, location, latitude and longitude; without extras the map starts at 0,0 with
			// placeholder strings.
			getExtraValues();
			tvCityProvince.setText(cityProvince + ", " + country);
			tvLocation.setText(location);
			mockLocation = new LatLng(latitude, longitude);

			// Inicializando Banner GMA
			setupGMA();
			// Refrescar botones segun el estado del servicio
			refreshServiceButtons();
			// Recivir broadcast del servicio
			mMessageReceiver = new ServiceMessageReceiver();
			// Registered with the local broadcast manager, so only broadcasts sent inside this
			// process on this action arrive; it is unregistered in onDestroy.
			IntentFilter filter = new IntentFilter(AppUtils.ACTION_SERVICE_MESSAGE);
			LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
			// Intent para comunicarse con el servicio
			mRequestIntent = new Intent(this, SendMockLocationService2.class);

			// The map fragment is found through the platform fragment manager, while the dialogs
			// use the support one.
			map = ((MapFragment) getFragmentManager().findFragmentById(R.id.mapFragment)).getMap();
			map.setTrafficEnabled(true);
			map.setMyLocationEnabled(true);
			map.setOnMapClickListener(this);
			map.setOnMapLongClickListener(this);

			// Mueve nuestra camara a una localizacion
			CameraPosition cameraPosition = new CameraPosition.Builder().target(mockLocation).zoom(12).build();
			map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

			// Finishing here lets onDestroy clear the running flag, so a later launch is not
			// refused.
			btHome.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(PickLocationActivity.this, MainActivity.class);
					startActivity(i);
					finish();
				}
			});

			// Icon and label trigger the same action; refreshServiceButtons shows or hides each
			// pair together.
			ivStartService.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startService();
				}
			});

			tvStartService.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startService();
				}
			});

			ivPauseService.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					pauseService();
				}
			});

			tvPauseService.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					pauseService();
				}
			});

			// Configurando interstitial GMA
			interstitialAd = new InterstitialAd(PickLocationActivity.this);
			interstitialAd.setAdUnitId(getString(R.string.INTERSTITIAL_UNIT_ID));
			AdRequest adRequest = new AdRequest.Builder().build();
			// Starts false so showInterstitial waits until onAdLoaded has run.
			interstitialLoaded = false;
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(int errorCode) {
					// A failed load leaves interstitialLoaded false, so showInterstitial skips
					// showing and, since its reload sits inside the same check, requests no new
					// ad.
					super.onAdFailedToLoad(errorCode);
				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					interstitialLoaded = true;
				}
			});
			interstitialAd.loadAd(adRequest);
			isDestroyed = false;
		}
	}

	/**
	 * Each call posts one more delayed call, and onResume calls it on every resume, so several
	 * timer chains can run at once; each chain ends when the activity finishes or is destroyed.
	 */
	private void showInterstitial() {
		if (interstitialLoaded && !isFinishing() && !isPaused) {
			interstitialAd.show();
			// A shown interstitial is used up; the next one loads for the next round.
			interstitialLoaded = false;
			interstitialAd.loadAd(new AdRequest.Builder().build());
		}

		// new Handler() binds to the calling thread's looper, here the main thread, so the
		// repeated call runs on the UI thread; the delay is the seconds string resource times
		// MILLISECONDS_PER_SECOND.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (!isFinishing() && !isDestroyed)
					showInterstitial();
			}
		}, Integer.parseInt(getString(R.string.seconds)) * AppUtils.MILLISECONDS_PER_SECOND);
	}

	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();
		isPaused = false;
		// Buttons are refreshed on resume because the service may have changed state while this
		// screen was in the background.
		showInterstitial();
		refreshServiceButtons();
	}

	@Override
	protected void onPause() {
		adView.pause();
		// A timer that fires while paused skips the show but still schedules the next call.
		isPaused = true;
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onDestroy() {
		// An instance that finished in onCreate has no ad and does not hold the running flag.
		if (adView != null) {
			adView.destroy();
			isDestroyed = true;
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
			setPickLocationActivityRunning(this, false);
		}
		super.onDestroy();
	}

	@Override
	public void onMapLongClick(LatLng location) {

	}

	@Override
	public void onMapClick(LatLng location) {
		// The tapped point replaces mockLocation at once, but the marker, camera and stored data
		// move only if the geocode returns an address.
		mockLocation = location;
		refreshAddress();
	}

	private void refreshAddress() {
		if (mockLocation != null) {
			// Verificar si es Gingerbread o mayor y si el servicio geocoder
			// esta disponible
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Geocoder.isPresent())
				new GetAddressTask().execute(mockLocation);
			else
				Toast.makeText(this, getString(R.string.google_services_not_available), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Reverse-geocodes one point off the UI thread; onPostExecute then runs on the UI thread, so
	 * it may touch views and the map.
	 */
	private class GetAddressTask extends AsyncTask<LatLng, Void, Address> {
		// Handler y Thread
		private HandlerThread workThread;
		private UpdateHandler updateHandler;

		/**
		 * The IOException path posts CODE_FIND_ADDRESS_FAIL to UpdateHandler, which runs on its own
		 * looper thread, to raise the error toast.
		 */
		@Override
		protected Address doInBackground(LatLng... params) {
			// Handler y Thread
			workThread = new HandlerThread("UpdateThread", Process.THREAD_PRIORITY_BACKGROUND);
			workThread.start();
			// The handler is bound to the work thread's looper, not the main one.
			updateHandler = new UpdateHandler(PickLocationActivity.this, workThread.getLooper());

			try {
				LatLng location = params[0];
				Geocoder geoCoder = new Geocoder(getBaseContext(), Locale.getDefault());
				// Asks for at most one result, using the unrounded tapped coordinates.
				List<Address> addresses = geoCoder.getFromLocation(location.latitude, location.longitude, 1);
				// Only the IOException path below needs the thread: its looper shows the error toast.
				workThread.quit();
				// An empty list or an IOException returns null, which onPostExecute ignores,
				// leaving labels, marker and stored data as they were.
				if (addresses.size() > 0)
					return addresses.get(0);
			} catch (IOException ex) {
				Message msg = updateHandler.obtainMessage();
				msg.what = AppUtils.CODE_FIND_ADDRESS_FAIL;
				updateHandler.sendMessage(msg);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Address address) {
			if (address != null) {
				// Collects names from most to least specific with no repeats: feature name
				// (skipped when it contains "Unnamed"), locality, sub-admin area, admin area.
				ArrayList<String> locationsNames = new ArrayList<String>();
				if (address.getFeatureName() != null && !address.getFeatureName().contains("Unnamed")
						&& !locationsNames.contains(address.getFeatureName()))
					locationsNames.add(address.getFeatureName());
				if (address.getLocality() != null && !locationsNames.contains(address.getLocality()))
					locationsNames.add(address.getLocality());
				if (address.getSubAdminArea() != null && !locationsNames.contains(address.getSubAdminArea()))
					locationsNames.add(address.getSubAdminArea());
				if (address.getAdminArea() != null && !locationsNames.contains(address.getAdminArea()))
					locationsNames.add(address.getAdminArea());

				// Joins the names with ", ", e.g. ["Main St", "Springfield", "Greene"] gives "Main
				// St, Springfield, Greene"; with no names it stays empty and the label starts with
				// ", ".
				cityProvince = "";
				for (int i = 0; i < locationsNames.size(); i++) {
					if (i != 0)
						cityProvince += (", " + locationsNames.get(i));
					else
						cityProvince = locationsNames.get(i);
				}

				// Rounds to five decimals, e.g. 40.4167754 * 100000 = 4041677.54, Math.round gives
				// 4041678, divided back gives 40.41678.
				latitude = Math.round(address.getLatitude() * 100000d) / 100000d;
				longitude = Math.round(address.getLongitude() * 100000d) / 100000d;
				// The label shows the address's rounded coordinates, which can differ from the
				// tapped point the marker uses.
				location = getString(R.string.location) + ": " + latitude + ", " + longitude;
				country = address.getCountryName();
				tvCityProvince.setText(cityProvince + ", " + country);
				tvLocation.setText(location);
				if (mockLocationMarker == null)
					mockLocationMarker = map.addMarker(new MarkerOptions().position(mockLocation)
							.title(getString(R.string.fake_location))
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_icon)));
				else
					mockLocationMarker.setPosition(mockLocation);
				// Mueve nuestra camara a una localizacion
				CameraPosition cameraPosition = new CameraPosition.Builder().target(mockLocation).zoom(12).build();
				map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

				// The stored data takes the rounded address coordinates; updateMockLocation sends
				// it only when the stored state is running.
				mockLocationData = new MockLocationData(cityProvince, country, latitude, longitude);
				updateMockLocation();
			}
		}

		/**
		 * Runs on the task's HandlerThread. Only CODE_FIND_ADDRESS_FAIL is handled.
		 */
		private class UpdateHandler extends Handler {
			private Activity context;

			public UpdateHandler(Activity context, Looper inputLooper) {
				super(inputLooper);
				this.context = context;
			}

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case AppUtils.CODE_FIND_ADDRESS_FAIL:
					// A toast can be made on this background thread because the HandlerThread has
					// its own looper.
					Toast.makeText(context, getString(R.string.find_address_error), Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Also registers with GCM through ServerUtilities before building the banner. The banner
	 * starts hidden and becomes visible only in onAdLoaded.
	 */
	private void setupGMA() {
		// Registrandonos para el uso del servicio GCM
		ServerUtilities.registerWithGCM(getApplicationContext());

		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(getString(R.string.AD_UNIT_ID));
		adView.setVisibility(View.GONE);

		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// Mostrar el adView una vez q este cargado, quita problemas de
				// posicion del mismo
				adView.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);

				// Only these three codes show a toast. Other
				// codes, such as no fill, are silent.
				switch (errorCode) {
				case AdRequest.ERROR_CODE_INTERNAL_ERROR:
					Toast.makeText(PickLocationActivity.this, getString(R.string.adrequest_error_code_0), Toast.LENGTH_SHORT).show();
					break;
				case AdRequest.ERROR_CODE_INVALID_REQUEST:
					Toast.makeText(PickLocationActivity.this, getString(R.string.adrequest_error_code_1), Toast.LENGTH_SHORT).show();
					break;
				case AdRequest.ERROR_CODE_NETWORK_ERROR:
					Toast.makeText(PickLocationActivity.this, getString(R.string.adrequest_error_code_2), Toast.LENGTH_SHORT).show();
					break;
				}

			}
		});

		// Instanciando el layout para el add
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.rlBanner);
		// The banner is attached to rlBanner before loading, so it already has a place in the
		// layout when it turns visible.
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	public String getMarketLink() {
		// Builds the store link from this app's package name.
		return "https://play.google.com/store/apps/details?id=" + this.getPackageName();
	}

	private boolean isMockLocationSettingEnabled() {
		// A stored "0" means mock locations are off; any other value counts as on.
		return !Settings.Secure.getString(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
	}

	public void showMockLocationSettingDialog() {
		DialogFragment newFragment = MockLocationSettingDialogFragment
				.newInstance(R.string.mock_location_setting_title);
		// Both dialogs are shown under the same tag, "dialog".
		newFragment.show(getSupportFragmentManager(), "dialog");
	}

	public void showDownloadWhatsAppDialog() {
		DialogFragment newFragment = DownloadWhatsappDialogFragment.newInstance(R.string.download_whatsapp_title);
		newFragment.show(getSupportFragmentManager(), "dialog");
	}

	// Callback positiveclick del dialogo
	public void doPositiveClick() {
		// Opens the developer settings screen, where mock locations can be allowed.
		startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
	}

	// Callback negativeclick del dialogo
	public void doNegativeClick() {

	}

	// Callback positiveclick del downloadwhatsapp dialog
	public void doDownWhatsAppDialogPositiveClick() {
		String uri = getWhatsappMarketLink();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		// The chooser lets the user pick which app opens the store link.
		startActivity(Intent.createChooser(intent, getString(R.string.download_whatsapp_title)));
	}

	private String getWhatsappMarketLink() {
		return "https://play.google.com/store/apps/details?id=com.whatsapp";
	}

	private void getExtraValues() {
		// Without this extra, latitude and longitude stay 0 and the map centres on 0,0.
		mockLocationData = (MockLocationData) getIntent().getSerializableExtra(AppUtils.EXTRA_LOCATION_DATA);
		if (mockLocationData != null) {
			cityProvince = mockLocationData.getCityProvince();
			country = mockLocationData.getCountry();
			latitude = mockLocationData.getLatitude();
			longitude = mockLocationData.getLongitude();
			location = getString(R.string.location) + ": " + latitude + ", " + longitude;
		} else {
			cityProvince = getString(R.string.city_province_text);
			country = getString(R.string.country_text);
			location = getString(R.string.location);
			latitude = 0;
			longitude = 0;
		}
	}

	/**
	 * Asks for continuous sending with pause value 2 and send interval 1; when mock locations are
	 * off it shows the setting dialog and sends nothing.
	 */
	private void startService() {
		if (isMockLocationSettingEnabled()) {
			mRequestIntent.setAction(AppUtils.ACTION_START_SERVICE_CONTINUOUS);
			mRequestIntent.putExtra(AppUtils.EXTRA_PAUSE_VALUE, 2);
			mRequestIntent.putExtra(AppUtils.EXTRA_SEND_INTERVAL, 1);
			// When mockLocationData is null, any location extra left by an earlier request on the
			// shared intent is sent again.
			if (mockLocationData != null)
				mRequestIntent.putExtra(AppUtils.EXTRA_LOCATION_DATA, mockLocationData);
			startService(mRequestIntent);
		} else
			showMockLocationSettingDialog();
	}

	/**
	 * Sends the same extras with the pause action and, unlike start, does not check the mock
	 * location setting.
	 */
	private void pauseService() {
		mRequestIntent.putExtra(AppUtils.EXTRA_PAUSE_VALUE, 2);
		mRequestIntent.putExtra(AppUtils.EXTRA_SEND_INTERVAL, 1);
		if (mockLocationData != null)
			mRequestIntent.putExtra(AppUtils.EXTRA_LOCATION_DATA, mockLocationData);
		mRequestIntent.setAction(AppUtils.ACTION_PAUSE_SERVICE);
		startService(mRequestIntent);
	}

	private void updateMockLocation() {
		// Only a running service gets the new point; in any other state the new data goes out with
		// the next start request.
		if (getMockLocationServiceState(this).equals(AppUtils.STATE_SERVICE_RUNNING)) {
			mRequestIntent.putExtra(AppUtils.EXTRA_PAUSE_VALUE, 2);
			mRequestIntent.putExtra(AppUtils.EXTRA_SEND_INTERVAL, 1);
			mRequestIntent.putExtra(AppUtils.EXTRA_LOCATION_DATA, mockLocationData);
			mRequestIntent.setAction(AppUtils.ACTION_UPDATE_MOCK_LOCATION);
			startService(mRequestIntent);
		}
	}

	/**
	 * Maps service codes to stored states: connected to running, started to started, paused to
	 * paused, finished and connection failure to stopped; running only shows a toast.
	 */
	private class ServiceMessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int code1 = intent.getIntExtra(AppUtils.KEY_EXTRA_CODE1, 0);
			switch (code1) {
			case AppUtils.CODE_SERVICE_RUNNING:
				Toast.makeText(PickLocationActivity.this, R.string.service_running, Toast.LENGTH_SHORT).show();
				break;
			case AppUtils.CODE_CONNECTION_FAILED:
				setMockLocationServiceState(PickLocationActivity.this, AppUtils.STATE_SERVICE_STOPED);
				int code2 = intent.getIntExtra(AppUtils.KEY_EXTRA_CODE2, 0);
				// Shows the Play services error dialog for the second code with request code 0,
				// after the state is set to stopped.
				GooglePlayServicesUtil.showErrorDialogFragment(code2, PickLocationActivity.this, 0);
				break;
			case AppUtils.CODE_CONNECTED:
				setMockLocationServiceState(PickLocationActivity.this, AppUtils.STATE_SERVICE_RUNNING);
				break;
			case AppUtils.CODE_SERVICE_STARTED:
				setMockLocationServiceState(PickLocationActivity.this, AppUtils.STATE_SERVICE_STARTED);
				Toast.makeText(PickLocationActivity.this, R.string.service_started, Toast.LENGTH_SHORT).show();
				break;
			case AppUtils.CODE_SERVICE_FINISHED:
				setMockLocationServiceState(PickLocationActivity.this, AppUtils.STATE_SERVICE_STOPED);
				Toast.makeText(PickLocationActivity.this, R.string.service_finished, Toast.LENGTH_SHORT).show();
				break;
			case AppUtils.CODE_SERVICE_PAUSED:
				setMockLocationServiceState(PickLocationActivity.this, AppUtils.STATE_SERVICE_PAUSED);
				Toast.makeText(PickLocationActivity.this, R.string.service_paused, Toast.LENGTH_SHORT).show();
				break;
			}
			// Runs for every broadcast, including codes the switch does not match.
			refreshServiceButtons();
		}
	}

	/**
	 * Paused and stopped show the start pair; any other stored value, including started and
	 * running, shows the pause pair.
	 */
	private void refreshServiceButtons() {
		String serviceState = getMockLocationServiceState(this);
		if (serviceState.equals(AppUtils.STATE_SERVICE_PAUSED)
				|| serviceState.equals(AppUtils.STATE_SERVICE_STOPED)) {
			ivStartService.setVisibility(View.VISIBLE);
			tvStartService.setVisibility(View.VISIBLE);
			ivPauseService.setVisibility(View.GONE);
			tvPauseService.setVisibility(View.GONE);
		} else {
			ivStartService.setVisibility(View.GONE);
			tvStartService.setVisibility(View.GONE);
			ivPauseService.setVisibility(View.VISIBLE);
			tvPauseService.setVisibility(View.VISIBLE);
		}
	}
}
