package ads;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

/**
 * Stand-in for the ad network's interstitial ads, which are not rebuilt here: showing an ad is a
 * log line and a toast that says so.
 */
public class InterstitialAds {
    private final Activity activity;

    public InterstitialAds(Activity activity) {
        this.activity = activity;
        Log.i("Ads", "interstitial ads initialised");
    }

    public void show() {
        Log.i("Ads", "interstitial ad shown");
        Toast.makeText(activity, "Interstitial ad", Toast.LENGTH_SHORT).show();
    }
}
