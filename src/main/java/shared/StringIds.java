/*
 * Re-exports the app's R.string ids as constants in the shared package. Callers such as
 * ContentActivity, FavoritesActivity and SoundPlayerService name strings through StringIds rather
 * than R. Each constant takes the same value as its R entry, so changing a resource name means
 * changing the matching line here.
 */
package shared;

import com.garvevik.audiosoundsprojects.R;

/** The app's string resource ids, as aapt numbers them in R. */
public final class StringIds {
    public static final int app_name = R.string.app_name;
    /**
     * ContentActivity's title.
     */
    public static final int content_title = R.string.content_title;
    /**
     * SoundPlayerService builds a download address from download_base_url, then download_path,
     * then the file name with its extension.
     */
    public static final int download_base_url = R.string.download_base_url;
    public static final int download_completed = R.string.download_completed;
    public static final int download_description = R.string.download_description;
    public static final int download_path = R.string.download_path;
    public static final int favorite_added = R.string.favorite_added;
    public static final int favorite_removed = R.string.favorite_removed;
    public static final int favorites_limit_message = R.string.favorites_limit_message;
    public static final int favorites_limit_title = R.string.favorites_limit_title;
    /**
     * FavoritesActivity's title.
     */
    public static final int favorites_title = R.string.favorites_title;
    public static final int feedback_chooser_title = R.string.feedback_chooser_title;
    public static final int feedback_email = R.string.feedback_email;
    public static final int feedback_subject = R.string.feedback_subject;
    public static final int link_url = R.string.link_url;
    public static final int loop_mode_off = R.string.loop_mode_off;
    public static final int loop_mode_on = R.string.loop_mode_on;
    public static final int navigation_drawer_close = R.string.navigation_drawer_close;
    public static final int navigation_drawer_open = R.string.navigation_drawer_open;
    /**
     * Four pack name strings, numbered from 1 like the pack{n} part of the sound names.
     */
    public static final int pack_name_1 = R.string.pack_name_1;
    public static final int pack_name_2 = R.string.pack_name_2;
    public static final int pack_name_3 = R.string.pack_name_3;
    public static final int pack_name_4 = R.string.pack_name_4;
    public static final int pack_url_prefix = R.string.pack_url_prefix;
    public static final int pack_url_suffix = R.string.pack_url_suffix;
    public static final int purchase_key = R.string.purchase_key;
    public static final int rate_title = R.string.rate_title;
    public static final int rating_form_hint = R.string.rating_form_hint;
    public static final int rating_form_title = R.string.rating_form_title;
    public static final int rating_later = R.string.rating_later;
    public static final int rating_positive = R.string.rating_positive;
    public static final int rating_title = R.string.rating_title;
    public static final int remove_ads_message = R.string.remove_ads_message;
    public static final int remove_ads_title = R.string.remove_ads_title;
    public static final int similar_apps_url = R.string.similar_apps_url;
    /**
     * Appended to "pack{n}s{m}" when SoundPlayerService looks for a downloaded file and when it
     * builds the download address. The raw resource lookup uses the name without it.
     */
    public static final int sound_file_extension = R.string.sound_file_extension;
    public static final int store_name = R.string.store_name;
    public static final int timer_cancel = R.string.timer_cancel;
    public static final int timer_remaining = R.string.timer_remaining;
    public static final int timer_set = R.string.timer_set;
    public static final int timer_title = R.string.timer_title;
}
