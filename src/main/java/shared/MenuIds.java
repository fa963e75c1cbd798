package shared;

import com.garvevik.audiosoundsprojects.R;

/** The app's menu resource ids, as aapt numbers them in R. */
public final class MenuIds {
    /**
     * Holds action_remove_ads, which the tests click on the player.
     */
    public static final int main = R.menu.main;
}
