/*
 * A Robolectric test that launches MainActivity through Host and prints the screen: first the
 * title, then every shown view whose id belongs to the app, with its id name, class, text and
 * image names. main runs the test through JUnitCore, so it also works as a plain program.
 */
package com.garvevik.audiosoundsprojects;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric, the host, as a device would from its launcher, and prints what
 * the player screen shows: the title, then each visible view with its id, text and image.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        // Failure traces go to standard error. The exit code is 0 when the run succeeds and 1
        // otherwise.
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = Host.launch(true).get();
        System.out.println("title: " + activity.getTitle());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // isShown is false under a hidden parent too, so a hidden view skips its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Views with no id or with a framework id are not printed, but their children are still
        // visited.
        if (view.getId() > 0 && view.getResources().getResourcePackageName(view.getId()).equals(view.getContext().getPackageName())) {
            StringBuilder line = new StringBuilder(view.getResources().getResourceEntryName(view.getId()))
                    .append(" (").append(view.getClass().getSimpleName()).append(")");
            // Buttons and edit fields are TextViews, so their text is printed as well.
            if (view instanceof TextView) {
                line.append(" text=\"").append(((TextView) view).getText()).append('"');
            }
            if (view instanceof ImageView) {
                line.append(imageName(" image=", view, ((ImageView) view).getDrawable()));
            }
            line.append(imageName(" background=", view, view.getBackground()));
            System.out.println(line);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static String imageName(String label, View view, Drawable drawable) {
        // Robolectric's shadow records the resource a drawable was loaded from. A drawable built
        // in code has no such id and prints nothing.
        if (drawable == null || shadowOf(drawable).getCreatedFromResId() <= 0) {
            return "";
        }
        return label + view.getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
    }
}
