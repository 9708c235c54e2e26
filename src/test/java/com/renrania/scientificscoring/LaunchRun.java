/*
 * Launches MainActivity once under Robolectric, using the server and signed-in member set up by
 * the TestSupport rule. It accepts the first-start dialog and writes the window's visible text to
 * standard output. The only thing it checks is that the label row fills before waitFor times out.
 */
package com.renrania.scientificscoring;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renrania.scientificscoring.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Not a test: the launcher run of the README. Starts the stand-in server and MainActivity for the seeded member,
 * agrees to the privacy terms and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchRun {
    @Rule
    public final TestSupport app = new TestSupport();

    /**
     * Walks the view tree depth-first in child order, so the output follows layout order. A view
     * that is not VISIBLE is skipped together with its whole subtree.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Takes the first shown dialog to be the terms dialog, so this relies on no other dialog
        // opening during setup.
        AlertDialog terms = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        System.out.println("privacy terms: " + ((TextView) terms.findViewById(android.R.id.message)).getText());
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ViewGroup labels = activity.findViewById(R.id.linear_rt_option);
        // The labels come from a server answer handled off the main thread. waitFor idles the main
        // looper every 20 ms until a label exists, and fails after ten seconds.
        TestSupport.waitFor(() -> labels.getChildCount() > 0);
        System.out.println("MainActivity shows:");
        print(activity.getWindow().getDecorView());
    }
}
