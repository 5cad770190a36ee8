/*
 * Stand-in for the outside menu-actions library (billing, sharing, store links, feedback), which
 * can't be had here. The billing part answers unpaid: removing ads is never granted.
 */
package app.actions;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class AppMenuActions {

    public AppMenuActions() {
    }

    /**
     * The purchase is not available, so nothing is removed and nothing is recorded.
     */
    public void removeAds(Activity activity) {
        Toast.makeText(activity, "Purchase not available: ads stay on", Toast.LENGTH_LONG).show();
    }

    public void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, appName(activity));
        intent.putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }

    public void showMoreApps(Activity activity) {
        start(activity, new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://search?q=" + Uri.encode(appName(activity)))));
    }

    public void sendFeedback(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, appName(activity) + " feedback");
        start(activity, intent);
    }

    private static String appName(Activity activity) {
        return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
    }

    private static void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No app found for this action", Toast.LENGTH_SHORT).show();
        }
    }
}
