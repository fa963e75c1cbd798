package shared;

import com.garvevik.audiosoundsprojects.R;

/** The app's colour resource ids, as aapt numbers them in R. */
public final class DialogIds {
    /**
     * These are colour ids, read with getColor, whatever the class name says.
     */
    public static final int rating_background_color = R.color.rating_background_color;
    public static final int rating_color = R.color.rating_color;
}
