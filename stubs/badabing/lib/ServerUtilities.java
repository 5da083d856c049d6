// Stand-in for badabing.lib's registration with the push service (GCM), which can't be had
// here: it registers nothing.
package badabing.lib;

import android.content.Context;
import android.util.Log;

public final class ServerUtilities {

    private ServerUtilities() {
    }

    public static void registerWithGCM(Context context) {
        Log.i("ServerUtilities", "No push service here: " + context.getPackageName() + " is not registered");
    }
}
