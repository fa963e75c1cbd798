package shared;

import com.garvevik.audiosoundsprojects.R;

/** The app's bool resource ids, as aapt numbers them in R. */
public final class BoolIds {
    /**
     * These are ids, not values; read them with getResources().getBoolean.
     */
    public static final int has_descriptions = R.bool.has_descriptions;
    public static final int show_favorite_button = R.bool.show_favorite_button;
    public static final int show_volume_button = R.bool.show_volume_button;
}
