/*
 * Re-exports the app's view and menu item ids from R.id as constants in the shared package. The
 * tests use them to find views with findViewById, to click toolbar menu items and to look up
 * drawer entries. Each constant equals its R entry, so renaming an id in a layout or menu means
 * changing the matching line here.
 */
package shared;

import com.garvevik.audiosoundsprojects.R;

/** The app's view and menu item resource ids, as aapt numbers them in R. */
public final class ViewIds {
    public static final int action_phone_remove = R.id.action_phone_remove;
    /**
     * Toolbar menu item the tests click to offer ad removal.
     */
    public static final int action_remove_ads = R.id.action_remove_ads;
    public static final int action_timer = R.id.action_timer;
    public static final int cover_image = R.id.cover_image;
    public static final int current_position = R.id.current_position;
    public static final int descriptionButton = R.id.descriptionButton;
    public static final int descriptionText = R.id.descriptionText;
    public static final int downloadButton = R.id.downloadButton;
    public static final int downloadProgress = R.id.downloadProgress;
    /**
     * Shown in place of play_controls_layout when the current sound is neither in the app nor on
     * the phone. The tests expect exactly one of the two to be visible.
     */
    public static final int download_prompt_layout = R.id.download_prompt_layout;
    public static final int drawer_layout = R.id.drawer_layout;
    /**
     * The tests tap it to add the current sound to the favourites.
     */
    public static final int favorite_button = R.id.favorite_button;
    public static final int modeButton = R.id.modeButton;
    public static final int nav_content = R.id.nav_content;
    public static final int nav_favorites = R.id.nav_favorites;
    public static final int nav_link = R.id.nav_link;
    public static final int nav_more_apps = R.id.nav_more_apps;
    public static final int nav_rate = R.id.nav_rate;
    /**
     * Drawer item, looked up in nav_view's menu, that also offers ad removal.
     */
    public static final int nav_remove_ads = R.id.nav_remove_ads;
    /**
     * Four drawer slots, nav_similar_1 to nav_similar_4.
     */
    public static final int nav_similar_1 = R.id.nav_similar_1;
    public static final int nav_similar_2 = R.id.nav_similar_2;
    public static final int nav_similar_3 = R.id.nav_similar_3;
    public static final int nav_similar_4 = R.id.nav_similar_4;
    public static final int nav_view = R.id.nav_view;
    /**
     * Each tap moves to another sound. The tests count these taps as sound changes.
     */
    public static final int next_button = R.id.next_button;
    public static final int next_pack_button = R.id.next_pack_button;
    public static final int play_button = R.id.play_button;
    public static final int play_controls_layout = R.id.play_controls_layout;
    public static final int previous_button = R.id.previous_button;
    public static final int previous_pack_button = R.id.previous_pack_button;
    /**
     * Deletes the downloaded file of the current sound, which brings the download prompt back.
     */
    public static final int removeButton = R.id.removeButton;
    public static final int seek_bar = R.id.seek_bar;
    public static final int soundListButton = R.id.soundListButton;
    public static final int sound_name = R.id.sound_name;
    public static final int timer_button = R.id.timer_button;
    public static final int toolbar = R.id.toolbar;
    public static final int total_duration = R.id.total_duration;
    public static final int touch_layout = R.id.touch_layout;
    public static final int volume_button = R.id.volume_button;
}
