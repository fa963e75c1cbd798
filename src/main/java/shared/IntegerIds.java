package shared;

import com.garvevik.audiosoundsprojects.R;

/** The app's integer resource ids, as aapt numbers them in R. */
public final class IntegerIds {
    /**
     * The tests expect an interstitial on the first and on every fifth sound change.
     */
    public static final int ad_frequency = R.integer.ad_frequency;
}
