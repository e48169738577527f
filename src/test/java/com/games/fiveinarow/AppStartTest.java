/*
 * Resolves the launcher entry from the manifest and checks that it is MenuActivity. It then starts
 * that activity from the same intent through its full lifecycle and gathers the text of every
 * visible text view. The test prints the gathered text and asserts that the one-player label is
 * among it.
 */
package com.games.fiveinarow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.games.fiveinarow.activities.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does: the activity that the manifest names for MAIN/LAUNCHER,
 * created from that intent. Prints what the menu shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherIntentBringsUpTheMenu() throws Exception {
        // setPackage limits the query to this app, so get(0) returns this app's launcher activity
        // and not one from another package.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.games.fiveinarow");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0);
        assertEquals(MenuActivity.class.getName(), info.activityInfo.name);

        Class<? extends Activity> start = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and visible, so the view tree is
        // laid out before it is read.
        Activity menu = Robolectric.buildActivity(start, launch).setup().get();
        StringBuilder shown = new StringBuilder();
        collectTexts(menu.getWindow().getDecorView(), shown);
        System.out.println("The app started: " + start.getSimpleName() + " shows" + shown);
        assertTrue(shown.toString().contains("One player"));
    }

    /**
     * Walks the view tree depth first and appends each shown text view's text in brackets; isShown
     * is false if any parent is hidden.
     */
    private static void collectTexts(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown()) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
