/*
 * Starts MainActivity under Robolectric, runs the work queued on the main looper, then prints the
 * visible non-empty texts of its view tree and of each dialog still showing.
 */
package com.zentenix.www.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.zentenix.www.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app the way a user does, with Robolectric as the Android host: the launcher
 * activity, then prints the texts it shows. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Registers Picasso's content provider under this authority so Picasso has a context when
        // the screen loads images.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.zentenix.www.com.squareup.picasso");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted during setup, so listeners and dialogs have acted before anything is
        // printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        print(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The shadow keeps dialogs that were already dismissed, so only those still showing
            // are printed.
            if (!dialog.isShowing()) continue;
            System.out.println("== and a dialog:");
            print(dialog.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        // Walks the tree depth first in child order; a view that is not visible is skipped
        // together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
