/*
 * Robolectric tests of the main screen's navigation drawer, the pack picker and the favourites,
 * each starting the app through Host.launch and then driving views by id. The tests read what the
 * activity does from the intents it starts, using Robolectric's shadow of the activity. select
 * calls onNavigationItemSelected directly with the drawer's menu item, so the drawer never has to
 * be opened. nextStartedUrl takes the next started intent off the shadow's queue, so each check
 * has to follow the selection it belongs to, in the same order.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.QueuedWork;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import prefs.PrefsHelper;
import shared.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * Looks the item up in the drawer's own menu, so the handler gets the same MenuItem a real tap
     * would pass.
     */
    private static void select(MainActivity activity, int itemId) {
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(ViewIds.nav_view)).getMenu().findItem(itemId));
    }

    /**
     * Each call takes one intent from the queue, so calling it twice after one selection checks
     * the wrong intent.
     */
    private static String nextStartedUrl(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void drawerShowsFourSimilarAppsAndOpensTheirStorePagesAndTheStoreItems() throws Exception {
        // The list is written before Host.launch, so it is already in the app's external Downloads
        // folder when the activity starts and fills the drawer.
        File downloads = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        StringBuilder json = new StringBuilder("[");
        for (int i = 1; i <= 6; i++) {
            // Builds six entries such as {"id": "com.example.app3", "title": "App 3"}; the comma
            // goes only before entries 2 to 6, which keeps the array valid JSON.
            json.append(i > 1 ? "," : "").append("{\"id\": \"com.example.app").append(i).append("\", \"title\": \"App ").append(i).append("\"}");
        }
        Files.write(new File(downloads, "similarapps.json").toPath(), json.append("]").toString().getBytes());
        MainActivity activity = Host.launch(true).get();

        Menu menu = ((NavigationView) activity.findViewById(ViewIds.nav_view)).getMenu();
        List<String> titles = Arrays.asList("App 1", "App 2", "App 3", "App 4", "App 5", "App 6");
        // Which four of the six apps fill the slots is not fixed, so the test checks only that
        // each title is one of the six. The first title is kept to work out the expected URL.
        String title = menu.findItem(ViewIds.nav_similar_1).getTitle().toString();
        assertTrue(titles.contains(title));
        for (int id : new int[]{ViewIds.nav_similar_2, ViewIds.nav_similar_3, ViewIds.nav_similar_4}) {
            assertTrue(titles.contains(menu.findItem(id).getTitle().toString()));
        }
        select(activity, ViewIds.nav_similar_1);
        // substring(4) drops "App " from the title, so "App 3" gives "3" and the expected id
        // com.example.app3, which ties the slot's title to the store page it opens.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.app" + title.substring(4), nextStartedUrl(activity));

        select(activity, ViewIds.nav_rate);
        assertEquals("market://details?id=com.garvevik.audiosoundsprojects", nextStartedUrl(activity));
        select(activity, ViewIds.nav_more_apps);
        assertEquals("market://search?q=pub:garvevik", nextStartedUrl(activity));
        select(activity, ViewIds.nav_link);
        assertEquals("https://sounds.example.com/", nextStartedUrl(activity));
    }

    @Test
    public void packButtonOpensThePacksAndPickingOneShowsItsFirstSound() throws Exception {
        // The controller is kept so that the pack list's answer can later be handed back to this
        // same activity as a new intent.
        ActivityController<? extends MainActivity> player = Host.launch(true);
        MainActivity activity = player.get();
        activity.findViewById(ViewIds.next_pack_button).performClick();
        Intent packs = shadowOf(activity).getNextStartedActivity();
        // The intent from the pack button starts a real ContentActivity, whose list marks the
        // current pack, position 0, as checked.
        ContentActivity content = Robolectric.buildActivity(ContentActivity.class, packs).setup().get();
        assertEquals(0, content.getListView().getCheckedItemPosition());
        // Position 1 is the second pack; picking it makes ContentActivity start an intent back to
        // the player.
        content.getListView().performItemClick(null, 1, 1);

        // Pausing before newIntent and resuming after it follows the order Android uses to deliver
        // onNewIntent to a running activity. The second pack's first sound is then shown as the
        // title and starts playing.
        player.pause().newIntent(shadowOf(content).getNextStartedActivity()).resume();
        assertEquals("Traffic", activity.getTitle().toString());
        assertTrue(activity.mediaService.isPlaying());
    }

    @Test
    public void favouritesAreAddedListedAndPickedAndLimitedToThree() throws Exception {
        MainActivity activity = Host.launch(true).get();
        // The start sound and the next one are added. The two clicks in a row on the third sound
        // add it and take it off again, which is why that sound is missing from the list checked
        // later.
        activity.findViewById(ViewIds.favorite_button).performClick();
        activity.findViewById(ViewIds.next_button).performClick();
        activity.findViewById(ViewIds.favorite_button).performClick();
        activity.findViewById(ViewIds.next_button).performClick();
        activity.findViewById(ViewIds.favorite_button).performClick();
        activity.findViewById(ViewIds.favorite_button).performClick();
        activity.findViewById(ViewIds.next_button).performClick();
        activity.findViewById(ViewIds.next_button).performClick();
        activity.findViewById(ViewIds.favorite_button).performClick();
        activity.findViewById(ViewIds.next_button).performClick();
        // This click would add a fourth favourite, so it raises the limit dialog instead of adding
        // the sound.
        activity.findViewById(ViewIds.favorite_button).performClick();
        AlertDialog limit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Favourites limit", shadowOf(limit).getTitle().toString());

        select(activity, ViewIds.nav_favorites);
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView list = favorites.getListView();
        // Only three favourites are kept, in the order they were added.
        assertEquals(3, list.getCount());
        assertEquals(Arrays.asList("Rain", "Forest", "Cafe"),
                Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(1), list.getItemAtPosition(2)));
        // Picking position 1 sends the choice back to the player. Idling the main looper delivers
        // it, after which the title is Forest.
        list.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Forest", activity.getTitle().toString());
    }

    @Test
    public void aFavouriteAddedToTheStoredOnesIsWrittenForTheNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // One favourite, pack0s1, is stored before the start, so the click has to add to the
        // stored set rather than start a new one.
        PrefsHelper.getPreferences(app).edit().putStringSet("favorites", new HashSet<>(Collections.singleton("pack0s1"))).commit();
        Host.launch(true).get().findViewById(ViewIds.favorite_button).performClick();
        // Waits for writes queued by apply() to reach disk, so the check below reads the file on
        // disk, not prefs still held in memory.
        QueuedWork.waitToFinish();
        String stored = new String(Files.readAllBytes(new File(app.getDataDir(),
                "shared_prefs/" + app.getPackageName() + "_preferences.xml").toPath()));
        // The file's text is the failure message, so a failing run shows what was written. pack0s0
        // is the sound shown at the start.
        assertTrue(stored, stored.contains("pack0s0"));
    }
}
