/*
 * Visits every screen of the app from a single Main. On each one it checks that the info button
 * and the About menu item open the about dialog, and that the Home menu item and the home button
 * start Main. It also checks that back finishes the screen, that a RESULT_CLOSE_ALL coming back
 * from a child becomes the screen's own result, and that every screen except ShowNutritionInfo
 * handed an AdRequest to its ad view. A second test checks that Main itself finishes with
 * RESULT_CLOSE_ALL through its close button, the back key or a child's close-all result, so
 * closing cascades down the whole stack.
 */
package com.miterix.caloriecalculator;

import static com.miterix.caloriecalculator.Screens.click;
import static com.miterix.caloriecalculator.Screens.open;
import static com.miterix.caloriecalculator.Screens.tap;
import static com.miterix.caloriecalculator.Screens.text;
import static com.miterix.caloriecalculator.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;

import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TitleBarTest {

    /** Every screen but Main, each reached from Main by taps. */
    private static List<Activity> screens(Main main) {
        List<Activity> screens = new ArrayList<>();
        Activity bmi = tap(main, R.id.show_bmi_calc);
        // Height and weight are typed before c2_calculate is tapped, so the result screen opens
        // with input to work from.
        type(bmi, R.id.c2_height_input, "170");
        type(bmi, R.id.c2_weight_input, "65");
        screens.add(bmi);
        screens.add(tap(bmi, R.id.c2_calculate));
        screens.add(tap(main, R.id.show_daily_in_calc));
        screens.add(tap(main, R.id.show_sport));
        screens.add(tap(main, R.id.show_summary));
        screens.add(tap(main, R.id.show_nrv));
        Activity lessons = tap(main, R.id.show_lessons);
        screens.add(lessons);
        screens.add(open(lessons, 0));
        Activity search = tap(main, R.id.search_food);
        screens.add(search);
        // The keyword has to be in place before search_btn is tapped, or the result screen would
        // have nothing to list.
        type(search, R.id.search_keyword, "rice");
        Activity result = tap(search, R.id.search_btn);
        screens.add(result);
        screens.add(open(result, 0));
        // These three come from the search screen, not from the result screen.
        screens.add(tap(search, R.id.show_restaurant));
        screens.add(tap(search, R.id.show_supermarket));
        screens.add(tap(search, R.id.show_cfs));
        return screens;
    }

    /**
     * Dismissing the dialog matters for the next call. If the next action shows no dialog, the
     * latest one is still this dismissed dialog, and isShowing then fails as it should.
     */
    private static void assertAboutShows(Activity screen) {
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(screen.getLocalClassName(), about.isShowing());
        assertEquals(screen.getString(R.string.about_text), text(about, R.id.content));
        about.dismiss();
    }

    private static void assertStartsMain(Activity screen) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call checks a
        // fresh start. If nothing was started, the intent is null and the test fails.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(screen.getLocalClassName(), Main.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void titleBarMenuAndAdOnEveryScreen() throws Exception {
        for (Activity screen : screens(Screens.startMain())) {
            String name = screen.getLocalClassName();
            click(screen, R.id.info);
            assertAboutShows(screen);
            Menu menu = new RoboMenu(screen);
            // RoboMenu lets the items be inflated and looked up without a real options menu. The
            // true return is what lets a real menu be displayed.
            assertTrue(screen.onCreateOptionsMenu(menu));
            screen.onOptionsItemSelected(menu.findItem(R.id.menu_about));
            assertAboutShows(screen);
            screen.onOptionsItemSelected(menu.findItem(R.id.menu_home));
            assertStartsMain(screen);

            click(screen, R.id.home);
            // peekNextStartedActivity leaves the intent in the queue, so assertStartsMain can
            // still consume it. The peeked intent is kept to feed a result back below.
            Intent home = shadowOf(screen).peekNextStartedActivity();
            assertStartsMain(screen);
            click(screen, R.id.back);
            assertTrue(name, screen.isFinishing());
            // This simulates the started Main returning RESULT_CLOSE_ALL. The screen must copy
            // that code into its own result so the close passes on to its parent.
            shadowOf(screen).receiveResult(home, Util.RESULT_CLOSE_ALL, null);
            assertEquals(name, Util.RESULT_CLOSE_ALL, shadowOf(screen).getResultCode());

            if (!(screen instanceof ShowNutritionInfo)) {
                // The ad stub stores the request as the view's tag, so an AdRequest tag proves
                // that loadAd was called.
                assertTrue(name, screen.findViewById(R.id.adView).getTag() instanceof AdRequest);
            }
        }
    }

    @Test
    public void mainClosesTheWholeStack() throws Exception {
        Main main = Screens.startMain();
        click(main, R.id.info);
        assertAboutShows(main);
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(R.id.menu_about));
        assertAboutShows(main);

        // The close button must both finish Main and set RESULT_CLOSE_ALL.
        click(main, R.id.close);
        assertTrue(main.isFinishing());
        assertEquals(Util.RESULT_CLOSE_ALL, shadowOf(main).getResultCode());

        Main again = Screens.startMain();
        // Only ACTION_DOWN is dispatched, so Main has to react to the key press itself, not to its
        // release.
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
        assertEquals(Util.RESULT_CLOSE_ALL, shadowOf(again).getResultCode());

        Main third = Screens.startMain();
        click(third, R.id.show_nrv);
        Intent nrv = shadowOf(third).getNextStartedActivity();
        // A close-all result from any child must finish Main as well.
        shadowOf(third).receiveResult(nrv, Util.RESULT_CLOSE_ALL, null);
        assertTrue(third.isFinishing());
        assertEquals(Util.RESULT_CLOSE_ALL, shadowOf(third).getResultCode());
    }
}
