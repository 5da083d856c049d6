/*
 * Runs the main screen. The user types a place name, GetAddressTask geocodes it off the UI thread,
 * and on success it passes an address name plus rounded coordinates to PickLocationActivity while
 * this activity finishes. It also hosts a banner AdView created in setupGMA, which onResume,
 * onPause and onDestroy drive. There is an interstitial that onResume starts showing on a
 * repeating timer guarded by isPaused and isDestroyed. A how-to dialog appears once, keyed by a
 * default preference, and buttons cover sharing, more apps, closing and launching WhatsApp.
 */
package com.ralvovo.locations;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import badabing.lib.ServerUtilities;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.GooglePlayServicesUtil;

import fake.gps.gps.fake.falso.location.pro.free.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends FragmentActivity{

	/*
	 * Views
	 */
	private AdView adView;
    private EditText etAddress;
    private TextView btPickLocation;
    private ImageView btOpenWhatsapp;
    private ImageView btCloseApp;
    private ImageView btMoreApps;
    private ImageView btShareApp;
    private ProgressBar progressBar;

    private InterstitialAd interstitialAd;

    /**
     * Set by the interstitial listener once an ad is ready and cleared as soon as one is shown, so
     * showInterstitial never calls show twice for one load.
     */
    private boolean interstitialLoaded;

    /**
     * Set in onDestroy and checked by the delayed runnable in showInterstitial to end its
     * rescheduling.
     */
    private boolean isDestroyed;

    /**
     * True between onPause and onResume. Queued interstitial checks still fire while it is set,
     * but they show nothing.
     */
    private boolean isPaused;

    /**
     * A missing key yields true, so a fresh install counts as a first start.
     */
    public static boolean isAppFirstStart(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(AppUtils.APP_FIRST_START, true);
    }

    public static void setAppFirstStart(Context context, boolean firstStart) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(AppUtils.APP_FIRST_START, firstStart);
        // commit writes synchronously, so the flag is stored before onCreate goes on.
        editor.commit();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, which is why this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_main);

        // Kiểm tra xem có xảy ra lỗi Google Play Service không
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A default of 0 means no error, so the dialog appears only when the launching intent
            // carried a non-zero code.
            int errorCode = bundle.getInt(AppUtils.EXTRA_GOOGLE_PLAY_SERVICES_ERROR_CODE,0);
            if (errorCode != 0) {
                GooglePlayServicesUtil.showErrorDialogFragment(errorCode, this, 0);
            }
        }

        // Init quảng cáo cho ứng dụng
    	setupGMA();

        // Kiểm tra xem lần đầu mở app hay ko
        if (isAppFirstStart(this)) {
           // The flag is cleared right after the dialog is requested, so the how-to dialog appears
           // on the first launch only.
           showDialog();
           setAppFirstStart(this, false);
        }

        // Các view trong giao diện chính
        etAddress = (EditText) findViewById(R.id.etAddress);

        etAddress.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the IME Done action is handled. Returning false for any other action leaves
                // it to the default behaviour.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    // Appending "" turns the Editable into a String. An empty field shows a toast
                    // instead of starting a lookup.
                    if(!(etAddress.getText() + "").equals("")){
                        // Geocoder.isPresent exists only from API 9 (GINGERBREAD), so the version
                        // check comes first and short-circuits on older devices.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Geocoder.isPresent()) {
                            new GetAddressTask().execute(etAddress.getText() + "");
                            // The pick button stays hidden and the spinner visible until
                            // onPostExecute swaps them back.
                            btPickLocation.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                        }else{
                            Toast.makeText(MainActivity.this,
                                    getString(R.string.google_services_not_available),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    else{
                        Toast.makeText(MainActivity.this,
                                getString(R.string.location_name_empty),
                                Toast.LENGTH_LONG).show();
                    }
                    handled = true;
                }
                return handled;
            }

        });

        btPickLocation = (TextView) findViewById(R.id.tvPickLocation);
        btPickLocation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same empty check, Geocoder check and lookup as the Done-key handler above.
                if(!(etAddress.getText() + "").equals("")){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Geocoder.isPresent()) {
                        new GetAddressTask().execute(etAddress.getText() + "");
                        btPickLocation.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }else{
                        Toast.makeText(MainActivity.this,
                                getString(R.string.google_services_not_available),
                                Toast.LENGTH_LONG).show();
                    }
                }
                else{
                    Toast.makeText(MainActivity.this,
                            getString(R.string.location_name_empty),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        btMoreApps = (ImageView) findViewById(R.id.btMoreApps);
        btMoreApps.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Intent chuyển sang giao diện More Apps
                Intent i = new Intent(MainActivity.this, MoreAppsActivity.class);
                startActivity(i);
            }
        });

        btShareApp = (ImageView) findViewById(R.id.btShareApp);
        btShareApp.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Share app to friends
                String msg = getMarketLink();
                String subject = getString(R.string.share_app);
                Intent myIntent = new Intent(Intent.ACTION_SEND);
                myIntent.setType("text/plain");
                myIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
                myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                startActivity(Intent.createChooser(myIntent, getString(R.string.share_app)));
            }
        });

        btOpenWhatsapp = (ImageView) findViewById(R.id.btOpenWhatsapp);
        btOpenWhatsapp.setOnClickListener(new OnClickListener() {
        	
			@Override
			public void onClick(View view) {
		        try {
		            // Throws NameNotFoundException when WhatsApp is not installed, which leads to
		            // the download dialog instead of a launch.
		            getPackageManager().getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
		            Intent waIntent = getPackageManager().getLaunchIntentForPackage("com.whatsapp");
		            startActivity(waIntent);
		        } catch (PackageManager.NameNotFoundException e){
		        	showDownloadWhatsAppDialog();
		        }
		    }
		});

        btCloseApp = (ImageView) findViewById(R.id.btCloseApp);
        btCloseApp.setOnClickListener(new OnClickListener() {
        	
			@Override
			public void onClick(View view) {
                adView.destroy();
				finish();
			}
		});

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Khởi tạo Interstitial ad
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.INTERSTITIAL_UNIT_ID));

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialLoaded = false;

        // Only a successful load sets interstitialLoaded. A failed load leaves it false, so
        // showInterstitial skips showing.
        interstitialAd.setAdListener(new AdListener(){
            public void onAdFailedToLoad(int errorCode){
                super.onAdFailedToLoad(errorCode);
            }
            public void onAdLoaded() {
                super.onAdLoaded();
                interstitialLoaded = true;
            }
        });

        interstitialAd.loadAd(adRequest);

        isDestroyed = false;
    }

	@Override
	public void onResume() {
		super.onResume();
	    // Resumes the banner, and clearing isPaused lets queued interstitial checks show an ad
	    // again.
	    adView.resume();
        isPaused = false;

        // Each call starts its own self-rescheduling chain of delayed checks. onPause does not end
        // a chain, so every resume adds one more.
        showInterstitial();
	}

    /**
     * Shows the interstitial only when it is loaded and the activity is in the foreground. It then
     * reschedules itself every R.string.seconds seconds, e.g. "30" gives 30000 ms. A
     * non-numeric value throws NumberFormatException. The loop stops once the activity is
     * finishing or destroyed.
     */
    private void showInterstitial() {
        if(interstitialLoaded && !isFinishing() && !isPaused) {
            interstitialAd.show();
            // A shown interstitial is used up; the next one loads for the next round.
            interstitialLoaded = false;
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }

        // new Handler() binds to the calling thread's looper, here the main thread, so the
        // runnable and the show call run on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isFinishing() && !isDestroyed)
                    showInterstitial();
            }
        },Integer.parseInt(getString(R.string.seconds)) * AppUtils.MILLISECONDS_PER_SECOND);
    }

	@Override
	public void onPause() {
	    adView.pause();
        isPaused = true;
        super.onPause();
    }
	
	@Override
	public void onDestroy() {
	    adView.destroy();
        isDestroyed = true;
	    super.onDestroy();
	  }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the menu has no items.
		return true;
	}

    /*
        Hiển thị dialog Huong dẫn sử dụng
     */
	public void showDialog() {
        // Uses the fragment tag "dialog", the same tag that showDownloadWhatsAppDialog uses.
        DialogFragment newFragment = HowToUserDialogFragment.newInstance(R.string.how_to_use_dialog_title);
        newFragment.show(getSupportFragmentManager(), "dialog");
    }

    public void doPositiveClick() {
    }

    /*
        Khởi tạo quảng cáo
     */
    private void setupGMA() {
        // Register gcm
    	ServerUtilities.registerWithGCM(getApplicationContext());

        // Create the adView.
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getString(R.string.AD_UNIT_ID));

        // The banner stays hidden until onAdLoaded makes it visible, so a failed load leaves no
        // empty slot in rlBanner.
        adView.setVisibility(View.GONE);

        adView.setAdListener(new AdListener() {

    		public void onAdLoaded() {
	            adView.setVisibility(View.VISIBLE);
    			super.onAdLoaded();
    		}

    		public void onAdFailedToLoad(int errorCode) {
    			super.onAdFailedToLoad(errorCode);
    			// Only network, internal and invalid-request errors produce a toast. Any other
    			// code, such as no fill, is ignored.
    			switch (errorCode) {
                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                	Toast.makeText(MainActivity.this, getString(R.string.adrequest_error_code_2), Toast.LENGTH_SHORT).show();
                	break;
                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                	Toast.makeText(MainActivity.this, getString(R.string.adrequest_error_code_0), Toast.LENGTH_SHORT).show();
                	break;
                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                	Toast.makeText(MainActivity.this, getString(R.string.adrequest_error_code_1), Toast.LENGTH_SHORT).show();
                	break;
                default:
                    break;
                }
    		}
        });

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.rlBanner);
    	// The banner is attached to rlBanner before it loads, so it already has a parent when
    	// onAdLoaded shows it.
    	layout.addView(adView);
    	// Initiate a generic request to load it with an ad.
    	AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    public void showDownloadWhatsAppDialog() {
        DialogFragment newFragment = DownloadWhatsappDialogFragment.newInstance(R.string.download_whatsapp_title);
        newFragment.show(getSupportFragmentManager(), "dialog");
    }

    public void doNegativeClick() {
    }

    public void doDownWhatsAppDialogPositiveClick(){
        String uri = getWhatsappMarketLink();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // The chooser lets the user pick which app opens the store link.
        startActivity(Intent.createChooser(intent, getString(R.string.download_whatsapp_title)));
    }

    private String getWhatsappMarketLink(){
        return "https://play.google.com/store/apps/details?id=com.whatsapp";
    }

    public String getMarketLink(){
    	return "https://play.google.com/store/apps/details?id=" + getPackageName();
    }

    /**
     * Geocodes one place name in the background. On success onPostExecute hands the result on to
     * PickLocationActivity, and on an I/O failure UpdateHandler shows a toast from a private
     * looper thread.
     */
    public class GetAddressTask extends AsyncTask<String, Void, Address> {
        private HandlerThread workThread;
        private UpdateHandler updateHandler;

        /**
         * Look up the given location name with the geocoder and return the
         * first matching address, or null if none was found.
         */
        @Override
        protected Address doInBackground(String... locationsName) {

            // A new looper thread for each lookup. UpdateHandler posts its toast on it, because
            // the background thread running doInBackground has no looper.
            workThread = new HandlerThread("UpdateThread",Process.THREAD_PRIORITY_BACKGROUND);
            workThread.start();

            updateHandler = new UpdateHandler(MainActivity.this,workThread.getLooper());
            List<Address> addresses = null;
            // Create a Geocoder object to retrieve address data
            Geocoder geoCoder = new Geocoder(
                    getBaseContext(), Locale.getDefault());

            try {
                /*
                 * Return 1 address.
                 */
                addresses = geoCoder.getFromLocationName(locationsName[0], 1);
                // Only the IOException path below needs the thread: its looper shows the error toast.
                workThread.quit();
                // A null or empty result falls through to return null, which onPostExecute treats
                // as not found without showing a toast.
                if (addresses != null && addresses.size() > 0) {
                    return addresses.get(0);
                }
            } catch (IOException e) {
                // Catch network or other I/O problems
                Message message = updateHandler.obtainMessage();
                message.what = AppUtils.CODE_FIND_ADDRESS_FAIL;
                updateHandler.sendMessage(message);
            }
        	return null;
        }

        /**
         * Called once doInBackground() completes. Turns off the progress
         * indicator and, if an address was found, builds its location data
         * and opens PickLocationActivity with it.
         */
        @Override
        protected void onPostExecute(Address address) {

            // Turn off the progress bar
        	btPickLocation.setVisibility(View.VISIBLE);
        	progressBar.setVisibility(View.GONE);
        	// Joins feature name, locality, sub-admin area and admin area in that order. It skips
        	// nulls, feature names containing "Unnamed" and parts equal to an earlier one. For
        	// example, feature "Ben Thanh", locality "Ho Chi Minh City", sub-admin null and admin
        	// "Ho Chi Minh City" give "Ben Thanh, Ho Chi Minh City".
        	String addressName = "";
        	// With a null address nothing more happens, and the user stays on this screen with the
        	// pick button restored.
        	if(address != null){
        		MockLocationData mockLocationData;
        		ArrayList<String> addressList = new ArrayList<String>();
        		if(address.getFeatureName() != null && (!address.getFeatureName().contains("Unnamed")) 
        			&& !addressList.contains(address.getFeatureName())) addressList.add(address.getFeatureName());
        		if(address.getLocality() != null && !addressList.contains(address.getLocality())) addressList.add(address.getLocality());
        		if(address.getSubAdminArea() != null && !addressList.contains(address.getSubAdminArea())) addressList.add(address.getSubAdminArea());
        		if(address.getAdminArea() != null && !addressList.contains(address.getAdminArea())) addressList.add(address.getAdminArea());

        		// The separator goes before every part except the first, so a single part yields
        		// no comma.
        		for(int i = 0; i < addressList.size(); i++){
        			if(i != 0) addressName += ", " + addressList.get(i);
        			else addressName += addressList.get(i); 	 	
        		}

                // Rounds the coordinates to five decimals. For example, 10.7769123 * 100000 =
                // 1077691.23, Math.round gives 1077691, and dividing by 100000d gives back
                // 10.77691.
                mockLocationData = new MockLocationData(addressName,
                        address.getCountryName(), Math.round(address.getLatitude()
                        * 100000d) / 100000d,
                        Math.round(address.getLongitude() * 100000d) / 100000d);

                Bundle bundle = new Bundle();
                bundle.putSerializable(AppUtils.EXTRA_LOCATION_DATA, mockLocationData);
                Intent pickLocationActivityIntent = new Intent(MainActivity.this, PickLocationActivity.class);
                pickLocationActivityIntent.putExtras(bundle);
                startActivity(pickLocationActivityIntent);
                // Finishing removes this screen from the back stack. onDestroy then sets
                // isDestroyed, which ends the interstitial timer chains.
                finish();
        	}
        }

        /**
         * Runs on the task's work-thread looper and reacts only to CODE_FIND_ADDRESS_FAIL. Any
         * other code is ignored.
         */
        private class UpdateHandler extends Handler{

            private Activity context;

            public UpdateHandler(Activity context, Looper inputLooper){
                super(inputLooper);
                this.context = context;
            }

            @Override
            public void handleMessage(Message message) {
                switch (message.what){
                    case AppUtils.CODE_FIND_ADDRESS_FAIL:
                        Toast.makeText(context, getString(R.string.find_address_error), Toast.LENGTH_LONG).show();
                        break;
                }
            }
        }
    }

}
