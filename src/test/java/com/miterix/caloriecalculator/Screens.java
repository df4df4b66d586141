/*
 * Provides static helpers for the screen tests. startMain builds Main from the app's launcher
 * intent and waits out its first-run dialog. tap, open and follow move between screens by taking
 * the intent a click started and building that activity. click and press idle the main looper, so
 * work posted by a click has run before views are read. type, pick, text and cell set and read
 * views by id.
 */
package com.miterix.caloriecalculator;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app as a user does: starts Main as the launcher does, taps, types and follows the
 * intents that the screens start.
 */
final class Screens {

    /**
     * Not instantiable; every member is static.
     */
    private Screens() {
    }

    /** Starts Main from the launcher intent and waits until the first-run import closes its dialog. */
    static Main startMain() throws InterruptedException {
        // The launcher intent comes from the manifest, so Main is built the way a user would start
        // it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.miterix.caloriecalculator");
        assertNotNull(launch);
        Main main = (Main) Robolectric.buildActivity(Main.class, launch).setup().get();
        Dialog progress = ShadowDialog.getLatestDialog();
        // At most 1000 rounds of 10 ms, about ten seconds: the sleep lets work off the main thread
        // go on, and idle runs what was posted to the main thread, such as closing the dialog.
        // With no dialog showing, the loop does not run.
        for (int i = 0; progress != null && progress.isShowing() && i < 1000; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(progress == null || !progress.isShowing());
        return main;
    }

    /** Opens the activity that the last tap on the given screen started, with the intent it put. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from) {
        // getNextStartedActivity removes the intent from the queue, so each started activity can
        // be followed once, and an older unread intent comes back before a newer one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        try {
            // The class comes from the intent's component, and the caller's T only casts the
            // result.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the n-th row of a list screen's tbody and opens the activity that the tap started. */
    static <T extends Activity> T open(Activity list, int n) {
        ((LinearLayout) list.findViewById(R.id.tbody)).getChildAt(n).findViewById(R.id.name).performClick();
        return follow(list);
    }

    /** Taps the view with the given id and opens the activity that the tap started. */
    static <T extends Activity> T tap(Activity from, int id) {
        click(from, id);
        return follow(from);
    }

    static void click(Activity activity, int id) {
        // performClick returns false when the view has no click listener, so a button that does
        // nothing fails here; idling afterwards runs what the click posted.
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the latest alert dialog. */
    static AlertDialog press(int which) {
        // Takes whichever alert dialog was shown last, so the click that opens it must come first.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.getButton(which).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void pick(Activity activity, int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
    }

    static String text(Activity activity, int id) {
        // EditText and Button are TextViews, so inputs and buttons can be read as well.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The text of the view with the given id in the n-th row of a tbody. */
    static String cell(LinearLayout tbody, int row, int id) {
        return ((TextView) tbody.getChildAt(row).findViewById(id)).getText().toString();
    }
}
