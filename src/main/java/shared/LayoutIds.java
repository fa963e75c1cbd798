package shared;

import com.garvevik.audiosoundsprojects.R;

/** The app's layout resource ids, as aapt numbers them in R. */
public final class LayoutIds {
    /**
     * The player screen, holding the views listed in ViewIds.
     */
    public static final int activity_player_main = R.layout.activity_player_main;
}
