package shared;

import com.garvevik.audiosoundsprojects.R;

/** The app's style resource ids, as aapt numbers them in R. */
public final class StyleIds {
    /**
     * A style id, passed where a theme is taken, such as a dialog's theme argument.
     */
    public static final int DialogTheme = R.style.DialogTheme;
}
