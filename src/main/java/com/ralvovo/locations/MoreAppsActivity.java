/*
 * Shows a list of other apps. onCreate registers with GCM, starts a background looper thread for
 * error messages and asks Utils.requestMoreApps for the list. The listener builds a
 * MoreAppsAdapter from the first list it receives and afterwards only updates that adapter,
 * posting each ListView change through runOnUiThread. A failed request posts
 * CODE_GET_MORE_APPS_FAILED to UpdateHandler, which shows a toast and finishes the activity.
 */
package com.ralvovo.locations;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.widget.ListView;
import android.widget.Toast;

import badabing.lib.ServerUtilities;
import badabing.lib.Utils;
import badabing.lib.adapter.MoreAppsAdapter;
import badabing.lib.model.MoreAppsModel;

import fake.gps.gps.fake.falso.location.pro.free.R;

import java.util.ArrayList;

public class MoreAppsActivity extends Activity {
    private ListView listViewMoreApps;
    private HandlerThread workThread;
    private UpdateHandler updateHandler;
    /**
     * Null until the first list arrives. onMoreApps and onRefresh test it to choose between
     * creating and updating, and onDestroy tests it to decide whether to quit workThread.
     */
    private MoreAppsAdapter adapter = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Register gcm
    	ServerUtilities.registerWithGCM(getApplicationContext());
        setContentView(R.layout.activity_moreapp);
        // A looper thread lets onError's message be shown as a toast away from the UI thread.
        workThread = new HandlerThread("UpdateThread",Process.THREAD_PRIORITY_BACKGROUND);
        workThread.start();
        updateHandler = new UpdateHandler(MoreAppsActivity.this,workThread.getLooper());
        listViewMoreApps = (ListView) findViewById(R.id.listView1);
        
        Utils.requestMoreApps(MoreAppsActivity.this, new Utils.MoreAppsListener() {
        	@Override
        	public void onError() {
        		Message msg = updateHandler.obtainMessage();
        		msg.what = AppUtils.CODE_GET_MORE_APPS_FAILED;
        		updateHandler.sendMessage(msg);
        	}
        	@Override
        	public void onMoreApps(boolean isFromCache, final ArrayList<MoreAppsModel> list) {
        		// The adapter is assigned here but attached through runOnUiThread, so setAdapter
        		// runs on the UI thread whichever thread calls this listener.
        		if( adapter == null) {
        			adapter = Utils.getDefaultAdapter(MoreAppsActivity.this, list, 
        					R.drawable.ic_launcher);
        			// Lists from onMoreApps get white title and description text. onRefresh uses
        			// red and blue when it is the one that builds the adapter first.
        			adapter.setColorTitle(Color.WHITE);
        			adapter.setColorDescription(Color.WHITE);
        			runOnUiThread(new Runnable() {

						@Override
						public void run() {
							listViewMoreApps.setAdapter(adapter);
						}
					});
        		}        		
        		else
        			runOnUiThread(new Runnable() {
     					
     					@Override
     					public void run() {
     						// Later lists replace the contents of the existing adapter instead of
     						// creating a new one, so its colours stay as first set.
     						adapter.updateList(list);
     					}
     				});
        	}

        	@Override
        	public void onRefresh(final ArrayList<MoreAppsModel> list) {
        		// Same create-or-update logic as onMoreApps. Only the colours differ.
        		if( adapter == null) {
        			adapter = Utils.getDefaultAdapter(MoreAppsActivity.this, list, 
        					R.drawable.ic_launcher) ;
        			adapter.setColorTitle(Color.RED);
        			adapter.setColorDescription(Color.BLUE);
        			runOnUiThread(new Runnable() {

						@Override
						public void run() {
							listViewMoreApps.setAdapter(adapter);
						}
					});
        		}        		
        		else
        			runOnUiThread(new Runnable() {
     					
     					@Override
     					public void run() {
     						adapter.updateList(list);
     					}
     				});

				}
        });        
        
    }

    @Override
    protected void onDestroy() {
        // Until a list has come, a failed load shows its error toast from this thread's looper, so
        // the thread is kept then.
        if (adapter != null)
            workThread.quit();
        super.onDestroy();
    }
    private class UpdateHandler extends Handler{

        private Activity context;

        public UpdateHandler(Activity context, Looper inputLooper){
            super(inputLooper);
            this.context = context;
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what){
                case AppUtils.CODE_GET_MORE_APPS_FAILED:
                    Toast.makeText(context, getString(R.string.get_more_apps_error), Toast.LENGTH_LONG).show();
                    // The activity closes after the error toast, since it has no list to show.
                    context.finish();
                    break;
            }
        }
    }
}
