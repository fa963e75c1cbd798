/*
 * Lists the names from the sound_packs array as a single-choice list and checks the row given by
 * the packNumber extra. Tapping a row sends that row's index back to MainActivity and closes this
 * screen.
 */
package com.garvevik.audiosoundsprojects;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import shared.ArrayIds;
import shared.StringIds;

/**
 * The list of sound packs, with the current one marked. Picking a pack opens its first sound in
 * the player.
 */
public class ContentActivity extends ListActivity {
    /**
     * Key of the int extra that holds a pack index counted from 0. It is read here to mark the
     * current pack and written to send the picked pack back.
     */
    public static String packNumberExtra = "packNumber";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(StringIds.content_title);
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(ArrayIds.sound_packs)));
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Without the extra, the first pack is checked.
        getListView().setItemChecked(getIntent().getIntExtra(packNumberExtra, 0), true);
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        Intent intent = new Intent(this, MainActivity.class);
        // Tags the intent with the name of this screen as its sender.
        intent.putExtra("activity", "ContentActivity");
        intent.putExtra(packNumberExtra, position);
        // With CLEAR_TOP and SINGLE_TOP, a MainActivity already in the task loses the activities
        // above it and gets this intent through onNewIntent rather than being created again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Closes the list so Back does not return to it.
        finish();
    }
}
