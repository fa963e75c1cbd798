/*
 * Reads the "favorites" string set from the default preferences and turns each entry into a sound
 * name taken from that pack's sounds_array resource. The names are shown as a list. In step with
 * this, favoriteSounds keeps the pack and position for the row at the same index. A tap broadcasts
 * those two numbers under SoundPlayerActivity's extra keys and closes the screen.
 */
package com.garvevik.audiosoundsprojects;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import prefs.PrefsHelper;
import shared.StringIds;

/**
 * The list of favourite sounds by name. Picking one shows it in the player.
 */
public class FavoritesActivity extends ListActivity {
    // pack and position of each listed favourite, both counted from 0
    private final List<int[]> favoriteSounds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(StringIds.favorites_title);
        // A missing set gives an empty list.
        Set<String> favorites = PrefsHelper.getPreferences(this).getStringSet("favorites", new HashSet<>());
        // names and favoriteSounds grow together, so a row index in onListItemClick points to the
        // same entry in both. The TreeSet orders entries as strings, so "pack1s10" comes before
        // "pack1s2".
        List<String> names = new ArrayList<>();
        // A favourite is stored as "pack{pack}s{position}", for example "pack1s3".
        for (String favorite : new TreeSet<>(favorites)) {
            // For "pack1s3", the substring is "1s3" and splitting on "s" gives ["1", "3"], so pack
            // is 1 and position is 3.
            String[] numbers = favorite.substring("pack".length()).split("s");
            int pack = Integer.parseInt(numbers[0]);
            int position = Integer.parseInt(numbers[1]);
            // The pack counts from 0 but the array names count from 1, so pack 1 looks up
            // sounds_array2.
            int soundArrayId = getResources().getIdentifier("sounds_array" + (pack + 1), "array", getPackageName());
            names.add(getResources().getStringArray(soundArrayId)[position]);
            favoriteSounds.add(new int[]{pack, position});
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int index, long id) {
        // Broadcasts the choice instead of starting the player. The receiver reads the pack and
        // position under the two extra keys.
        Intent intent = new Intent("com.garvevik.audiosoundsprojects.WALLPAPER_UPDATE_EVENT");
        intent.putExtra(SoundPlayerActivity.wallpaperPackExtra, favoriteSounds.get(index)[0]);
        intent.putExtra(SoundPlayerActivity.wallpaperPositionExtra, favoriteSounds.get(index)[1]);
        sendBroadcast(intent);
        finish();
    }
}
