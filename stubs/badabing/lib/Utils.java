// Replacement for badabing.lib's Utils, written from its callers. The more-apps server can't be
// had: the list is read as JSON, [{"packageName": "...", "title": "...", "description": "..."}],
// from the URL that the system property "moreapps.url" gives (a file: URL or a loopback server).
package badabing.lib;

import android.app.Activity;
import android.content.Context;

import badabing.lib.adapter.MoreAppsAdapter;
import badabing.lib.model.MoreAppsModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public final class Utils {

    public interface MoreAppsListener {
        void onError();

        void onMoreApps(boolean isFromCache, ArrayList<MoreAppsModel> list);

        void onRefresh(ArrayList<MoreAppsModel> list);
    }

    /** The last list read, handed first to a later request. */
    private static volatile ArrayList<MoreAppsModel> cache;

    private Utils() {
    }

    public static MoreAppsAdapter getDefaultAdapter(Context context, ArrayList<MoreAppsModel> list,
            int defaultIcon) {
        return new MoreAppsAdapter(context, list, defaultIcon);
    }

    /**
     * Off the UI thread: the kept list goes to onMoreApps first, and the fresh one then to
     * onRefresh (or to onMoreApps when none was kept). With neither, onError.
     */
    public static void requestMoreApps(Activity activity, final MoreAppsListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<MoreAppsModel> kept = cache;
                if (kept != null)
                    listener.onMoreApps(true, kept);
                ArrayList<MoreAppsModel> fresh = read(System.getProperty("moreapps.url"));
                if (fresh == null) {
                    if (kept == null)
                        listener.onError();
                    return;
                }
                cache = fresh;
                if (kept != null)
                    listener.onRefresh(fresh);
                else
                    listener.onMoreApps(false, fresh);
            }
        }, "MoreApps").start();
    }

    private static ArrayList<MoreAppsModel> read(String url) {
        if (url == null)
            return null;
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;)
                body.write(buffer, 0, n);
            JSONArray apps = new JSONArray(body.toString("UTF-8"));
            ArrayList<MoreAppsModel> list = new ArrayList<MoreAppsModel>();
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                list.add(new MoreAppsModel(app.getString("packageName"), app.getString("title"),
                        app.optString("description")));
            }
            return list;
        } catch (IOException | JSONException e) {
            return null;
        }
    }
}
