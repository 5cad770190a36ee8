/*
 * Stand-in for the outside advertising library, which can't be had here. It serves no ads: the
 * banner is a plain placeholder strip with the word "Ad", and the full-screen ad shows nothing.
 */
package app.pnd.adshandler;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdLoader {

    public AdLoader() {
    }

    /**
     * A solid grey strip, 50dp high and as wide as its parent, reading "Ad".
     */
    public View getBannerView(Activity activity) {
        TextView banner = new TextView(activity);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        banner.setBackgroundColor(Color.rgb(0xE0, 0xE0, 0xE0));
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                activity.getResources().getDisplayMetrics());
        banner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return banner;
    }

    /**
     * There is no full-screen ad to show.
     */
    public void showFullAd(Activity activity, boolean onExit) {
    }
}
