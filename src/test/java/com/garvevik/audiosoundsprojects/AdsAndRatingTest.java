/*
 * Robolectric tests of MainActivity, launched through Host, covering the remove-ads offers, how
 * often interstitials appear and the rating dialog. A purchase is faked with
 * BillingUtils.setPurchase and cleared after each test. The billing's answer is read back from the
 * default preferences under the purchase key. An interstitial is detected by its "Interstitial ad"
 * toast.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import prefs.PrefsHelper;
import shared.ViewIds;
import store.BillingUtils;

@RunWith(RobolectricTestRunner.class)
public class AdsAndRatingTest {
    /**
     * Used both as the purchase id for BillingUtils and as the preference key the answer is stored
     * under.
     */
    private static final String purchaseKey = "remove_ads";

    @After
    public void forgetPurchase() {
        // Clears the purchase so a test that sets it cannot make a later test see the ads as
        // removed.
        BillingUtils.setPurchase(purchaseKey, false);
    }

    /** The billing's answer as savePremiumStatus stored it, or null when it was not asked. */
    private static Boolean takeStoredAnswer(SharedPreferences preferences) {
        // Runs pending main-thread work so the answer has been stored before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // null when the key is absent, which separates an offer that never asked the billing from
        // an unpaid answer.
        Boolean answer = preferences.contains(purchaseKey) ? preferences.getBoolean(purchaseKey, false) : null;
        // Removes the key so the next check sees only the next offer's answer. commit writes at
        // once.
        preferences.edit().remove(purchaseKey).commit();
        return answer;
    }

    /**
     * Depth-first search returning the first match in child order. A non-null text is compared
     * after a cast to Button, so text may only be given when type is Button or a subclass of it.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((Button) view).getText().toString()))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void everyRemoveAdsOfferAsksTheBillingWhichAnswersUnpaid() throws Exception {
        SharedPreferences preferences = PrefsHelper.getPreferences(RuntimeEnvironment.getApplication());
        // Sets the first launch 31 days back: 31 × 24 × 60 × 60 × 1000 = 2,678,400,000 ms. That is
        // more than an int holds, hence the long literal.
        preferences.edit().putLong(SoundPlayerActivity.firstLaunchDateKey,
                System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000).commit();
        MainActivity activity = Host.launch(true).get();
        // the suggestion after 30 days
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(false, takeStoredAnswer(preferences));

        // The toolbar menu and then the drawer item each have to ask the billing again.
        shadowOf(activity).clickMenuItem(ViewIds.action_remove_ads);
        assertEquals(false, takeStoredAnswer(preferences));
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(ViewIds.nav_view)).getMenu().findItem(ViewIds.nav_remove_ads));
        assertEquals(false, takeStoredAnswer(preferences));
        // Four rounds of adding a favourite and moving to the next sound. Afterwards the latest
        // dialog is confirmed and must ask the billing too.
        for (int i = 0; i < 4; i++) {
            activity.findViewById(ViewIds.favorite_button).performClick();
            activity.findViewById(ViewIds.next_button).performClick();
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(false, takeStoredAnswer(preferences));

        // Once the purchase is set, the stored answer turns true.
        BillingUtils.setPurchase(purchaseKey, true);
        shadowOf(activity).clickMenuItem(ViewIds.action_remove_ads);
        assertEquals(true, takeStoredAnswer(preferences));
    }

    @Test
    public void interstitialShowsOnTheFirstAndEveryFifthSoundChangeUntilAdsAreRemoved() throws Exception {
        // Changes 1 and 5 show the ad; changes 2 to 4 do not. The toast record is reset before
        // each change, so each check covers only that change.
        MainActivity activity = Host.launch(true).get();
        activity.findViewById(ViewIds.next_button).performClick();
        assertEquals("Interstitial ad", ShadowToast.getTextOfLatestToast());
        for (int change = 2; change <= 5; change++) {
            ShadowToast.reset();
            activity.findViewById(ViewIds.next_button).performClick();
            assertEquals(change == 5, ShadowToast.showedToast("Interstitial ad"));
        }

        // Reset once before the loop, so the check after it covers all five changes made after the
        // purchase.
        ShadowToast.reset();
        BillingUtils.setPurchase(purchaseKey, true);
        for (int change = 6; change <= 10; change++) {
            activity.findViewById(ViewIds.next_button).performClick();
        }
        assertFalse(ShadowToast.showedToast("Interstitial ad"));
    }

    @Test
    public void ratingDialogOnEveryFourthStartSendsLowRatingsAsFeedbackAndHighOnesToTheStore() throws Exception {
        // Three full start cycles count as starts 1 to 3, so the next launch is the fourth and
        // shows the rating dialog. ShadowDialog.reset makes that dialog the latest one.
        for (int start = 1; start < 4; start++) {
            Host.launch(true).pause().stop().destroy();
        }
        ShadowDialog.reset();
        MainActivity activity = Host.launch(true).get();
        Dialog rating = ShadowDialog.getLatestDialog();
        View content = rating.getWindow().getDecorView();
        // Two stars lead to a feedback form. Its OK button starts a chooser that wraps an email
        // intent carrying the typed text.
        find(content, RatingBar.class, null).setRating(2);
        find(content, Button.class, "Rate").performClick();
        find(content, EditText.class, null).setText("More rain sounds");
        find(content, Button.class, "OK").performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@sounds.example.com", email.getDataString());
        assertEquals("More rain sounds", email.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(rating.isShowing());

        // Starts 5 to 7, then the eighth launch brings the dialog back.
        for (int start = 5; start < 8; start++) {
            Host.launch(true).pause().stop().destroy();
        }
        activity = Host.launch(true).get();
        rating = ShadowDialog.getLatestDialog();
        content = rating.getWindow().getDecorView();
        // Four stars open this app's store page, named by its package, in place of the form.
        find(content, RatingBar.class, null).setRating(4);
        find(content, Button.class, "Rate").performClick();
        assertEquals("market://details?id=com.garvevik.audiosoundsprojects", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(rating.isShowing());
    }
}
