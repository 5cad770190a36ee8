/*
 * Stand-in for the outside app-rating library, which can't be had here. Rating opens the app's
 * page in the store app.
 */
package app.pnd.adshandler;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.Toast;

public class AdsRateHandler {

    public AdsRateHandler() {
    }

    /**
     * Opens market://details?id=&lt;package&gt;. The icon was for the library's own rating dialog,
     * which is not shown.
     */
    public void rateApp(Activity activity, Drawable icon) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No store app found", Toast.LENGTH_SHORT).show();
        }
    }
}
