/*
 * Walks the fitness plan wizard from Main. It starts on the summary screen's start button and
 * moves to step one on the daily calorie screen. Step two chooses a target weight and a period.
 * Step three shows the weekly goal, the daily and sport calories and the sport suggestions, and it
 * saves the plan. Saving writes the plan's figures into the PREF_DATA preferences and a
 * fitness_plan row in nutrition_info_db, and later tests read them back through the summary screen
 * and Main. Some tests rewrite that row's createtime with moveRecordsBack to simulate days
 * passing, since the screens compare the stored date with today.
 */
package com.miterix.caloriecalculator;

import static com.miterix.caloriecalculator.Screens.cell;
import static com.miterix.caloriecalculator.Screens.click;
import static com.miterix.caloriecalculator.Screens.follow;
import static com.miterix.caloriecalculator.Screens.pick;
import static com.miterix.caloriecalculator.Screens.press;
import static com.miterix.caloriecalculator.Screens.tap;
import static com.miterix.caloriecalculator.Screens.text;
import static com.miterix.caloriecalculator.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FitnessPlanTest {

    private Main main;

    @Before
    public void startApp() throws Exception {
        main = Screens.startMain();
    }

    /** Main, show_summary, step 0, start, step 1 with a man of 30 and the given body data: step 2. */
    private CalcResult stepTwo(String height, String weight, int weightUnit) {
        FitnessPlan intro = tap(main, R.id.show_summary);
        // The start and c1_back checks confirm that each screen opened in its wizard form before
        // it is filled.
        assertNotNull(intro.findViewById(R.id.start));
        CalcDailyCalorie stepOne = tap(intro, R.id.start);
        assertNotNull(stepOne.findViewById(R.id.c1_back));
        pick(stepOne, R.id.c1_select_sex, 0);
        type(stepOne, R.id.c1_age_input, "30");
        type(stepOne, R.id.c1_height_input, height);
        pick(stepOne, R.id.c1_select_height_unit, 0);
        type(stepOne, R.id.c1_weight_input, weight);
        pick(stepOne, R.id.c1_select_weight_unit, weightUnit);
        pick(stepOne, R.id.c1_select_activity_level, 0);
        return tap(stepOne, R.id.c1_calculate);
    }

    /**
     * Step two for 170 cm and 70 kg, then the given target and time_limit position; returns step
     * three.
     */
    private CalcResult stepThree(String target, int period) {
        CalcResult stepTwo = stepTwo("170", "70", 0);
        type(stepTwo, R.id.target_weight, target);
        pick(stepTwo, R.id.time_limit, period);
        return tap(stepTwo, R.id.next_step);
    }

    /** Saves a plan from 70 to 65 kg in 90 days and returns the Main that save_plan opens. */
    private Main savePlan() {
        return tap(stepThree("65", 3), R.id.save_plan);
    }

    /**
     * Sets createtime of every fitness_plan row to 08:00 on the day the given number of days back,
     * in the default time zone. Deadline and once-a-day weight update checks then see an older
     * plan.
     */
    private void moveRecordsBack(int days) {
        Calendar then = Calendar.getInstance();
        then.add(Calendar.DATE, -days);
        String date = new SimpleDateFormat("yyyy-MM-dd 08:00:00").format(then.getTime());
        main.openOrCreateDatabase("nutrition_info_db", 0, null)
                .execSQL("UPDATE fitness_plan SET createtime = ?", new Object[] {date});
    }

    /**
     * Data rows only; the row helper adds one to skip the same header.
     */
    private static int rows(Dialog dialog) {
        // The first child of tbody is the header row.
        return ((LinearLayout) dialog.findViewById(R.id.tbody)).getChildCount() - 1;
    }

    private static String row(Dialog dialog, int n, int id) {
        return cell((LinearLayout) dialog.findViewById(R.id.tbody), n + 1, id);
    }

    @Test
    public void createAndSaveAPlan() {
        // 170 cm and 70 kg give 70 / 2.89 = 24.22, which the plan already labels Overweight.
        CalcResult stepTwo = stepTwo("170", "70", 0);
        assertEquals("70.0", text(stepTwo, R.id.current_weight));
        assertEquals("24.2 (Overweight)", text(stepTwo, R.id.current_bmi));
        assertEquals("(kg)", text(stepTwo, R.id.target_weight_unit));
        type(stepTwo, R.id.target_weight, "65");
        // The target BMI updates while the target is typed, before next_step: 65 / 2.89 = 22.49.
        assertEquals("22.5", text(stepTwo, R.id.target_bmi));
        // time_limit positions count 30-day periods across these tests: 1 is 30 days, 3 is 90
        // shown as 3 months, 4 is 120 and 5 is 150.
        pick(stepTwo, R.id.time_limit, 3);

        CalcResult stepThree = tap(stepTwo, R.id.next_step);
        assertEquals("70.0 kg (BMI=24.2, Overweight)", text(stepThree, R.id.current_weight));
        assertEquals("65.0 kg (BMI=22.5, Normal weight)", text(stepThree, R.id.target_weight));
        assertEquals("3 months", text(stepThree, R.id.time_limit));
        // 5 kg in 90 days: 3000.7 kcal a week; 2183 - 750 kcal a day, plus (300 - (3000.7 - 5250)) / 7
        assertEquals("Lose 0.4 kg", text(stepThree, R.id.goal));
        assertEquals("1797 kcal", text(stepThree, R.id.daily_calorie));
        // 300 kcal is the weekly sport amount; spread over 3 or 5 days it gives 100 or 60 kcal a
        // sport day.
        assertEquals("300 kcal", text(stepThree, R.id.sport_calorie));

        // 100 kcal a sport day at 70 kg: MET 1.43 to 5.71
        click(stepThree, R.id.show_sport3);
        Dialog sport = ShadowDialog.getLatestDialog();
        // Minutes are 100 kcal divided by MET * 70 / 60, so the MET range spans 60 down to 15
        // minutes; for Badminton, 100 / 6.42 = 15.6, shown as 16.
        assertEquals(5, rows(sport));
        assertEquals("Badminton", row(sport, 0, R.id.name));
        assertEquals("16", row(sport, 0, R.id.time));
        assertEquals("5.5", row(sport, 0, R.id.met));
        // Robolectric keeps a managed dialog that onPrepareDialog removes, so each list gets its own screen.
        CalcResult again = tap(stepTwo, R.id.next_step);
        // 60 kcal a sport day at 70 kg allows MET 0.86 to 3.43, and only Yoga falls inside.
        click(again, R.id.show_sport5);
        assertEquals(1, rows(ShadowDialog.getLatestDialog()));
        assertEquals("Yoga", row(ShadowDialog.getLatestDialog(), 0, R.id.name));

        // Saving stores the spinner position, not the days, as REPORT_TIME_LIMIT, and the target
        // as a string with one decimal.
        Main home = tap(stepThree, R.id.save_plan);
        SharedPreferences prefs = main.getSharedPreferences("PREF_DATA", 0);
        assertEquals(1, prefs.getInt("STATE", 0));
        assertEquals("65.0", prefs.getString("REPORT_TARGET_WEIGHT", ""));
        assertEquals(3, prefs.getInt("REPORT_TIME_LIMIT", 0));
        assertEquals(0, prefs.getInt("REPORT_WEIGHT_UNIT", -1));
        // One plan row is stored, and the current weight read back is the starting 70 kg.
        MyDbAdapter db = new MyDbAdapter(main).open();
        assertEquals(1, db.fetchFitnessPlan(0).getCount());
        assertEquals(70.0, db.fetchCurrentWeight(), 0);
        // Main now shows the remaining 70 - 65 kg.
        assertEquals("(Still to lose 5 kg)", text(home, R.id.target_diff));
        assertEquals(View.VISIBLE, home.findViewById(R.id.target_diff).getVisibility());
    }

    @Test
    public void stepTwoChecksTheTarget() {
        CalcResult stepTwo = stepTwo("170", "70", 0);
        // With no target typed, the target BMI shows a dash.
        assertEquals("-", text(stepTwo, R.id.target_bmi));

        // A target above the current 70 kg is refused with a toast.
        type(stepTwo, R.id.target_weight, "71");
        click(stepTwo, R.id.next_step);
        assertEquals(stepTwo.getString(R.string.error_target_gt_current), ShadowToast.getTextOfLatestToast());
        type(stepTwo, R.id.target_weight, "");
        assertEquals("-", text(stepTwo, R.id.target_bmi));
        click(stepTwo, R.id.next_step);
        assertEquals(stepTwo.getString(R.string.error_weight), ShadowToast.getTextOfLatestToast());

        // 15 kg needs 105 days at 1 kg a week: the period moves to 120 days
        type(stepTwo, R.id.target_weight, "55");
        pick(stepTwo, R.id.time_limit, 1);
        click(stepTwo, R.id.next_step);
        // The screen moves the spinner itself and explains why in a dialog instead of a toast.
        assertEquals(4, ((Spinner) stepTwo.findViewById(R.id.time_limit)).getSelectedItemPosition());
        assertEquals(stepTwo.getString(R.string.error_target_gt_max_kg),
                text(ShadowDialog.getLatestDialog(), R.id.content));

        // A 60 kg loss needs 420 days at 1 kg a week, beyond a year, so it is refused with a
        // toast.
        type(stepTwo, R.id.target_weight, "10");
        click(stepTwo, R.id.next_step);
        assertEquals(stepTwo.getString(R.string.error_target_gt_max_kg_year), ShadowToast.getTextOfLatestToast());
        // No earlier call took an intent off the queue, so this covers every click in the test.
        assertNull(shadowOf(stepTwo).getNextStartedActivity());
    }

    @Test
    public void stepTwoInPounds() {
        // 154 lbs with weight position 1 makes the plan work in pounds.
        CalcResult stepTwo = stepTwo("170", "154", 1);
        assertEquals("(lbs)", text(stepTwo, R.id.target_weight_unit));
        // 44 lbs is 20 kg, which needs 140 days: the period moves to 150 days
        type(stepTwo, R.id.target_weight, "110");
        pick(stepTwo, R.id.time_limit, 0);
        click(stepTwo, R.id.next_step);
        assertEquals(5, ((Spinner) stepTwo.findViewById(R.id.time_limit)).getSelectedItemPosition());
        assertEquals(stepTwo.getString(R.string.error_target_gt_max_lbs),
                text(ShadowDialog.getLatestDialog(), R.id.content));
        // 124 lbs is about 56 kg, 392 days at 1 kg a week, beyond a year.
        type(stepTwo, R.id.target_weight, "30");
        click(stepTwo, R.id.next_step);
        assertEquals(stepTwo.getString(R.string.error_target_gt_max_lbs_year), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sportSuggestionsWithoutAMatchingSport() {
        // 200 kg and 100 kcal a sport day: MET 0.5 to 2, below every sport
        CalcResult stepTwo = stepTwo("170", "200", 0);
        type(stepTwo, R.id.target_weight, "195");
        pick(stepTwo, R.id.time_limit, 3);
        CalcResult stepThree = tap(stepTwo, R.id.next_step);
        // With no match, the 3-day list reports it in a dialog and the 5-day list in a toast.
        String none = stepThree.getString(R.string.no_suggestion);

        click(stepThree, R.id.show_sport3);
        assertEquals(none, text(ShadowDialog.getLatestDialog(), R.id.content));
        // A fresh step three is opened for the 5-day list, for the managed dialog reason given in
        // createAndSaveAPlan.
        click(tap(stepTwo, R.id.next_step), R.id.show_sport5);
        assertEquals(none, ShadowToast.getTextOfLatestToast());

        Main home = tap(stepThree, R.id.save_plan);
        // Clears step three's toast, so the later check sees only the toast from the summary
        // screen.
        ShadowToast.reset();
        // Keeping the previous dialog lets assertNotSame prove the summary screen opened a new
        // one, not that a stale dialog happened to match.
        Dialog before = ShadowDialog.getLatestDialog();
        click(tap(home, R.id.show_summary), R.id.show_sport3);
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertEquals(none, text(ShadowDialog.getLatestDialog(), R.id.content));
        click(tap(home, R.id.show_summary), R.id.show_sport5);
        assertEquals(none, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fiveDaySuggestionsFallBackToEasierSports() {
        // 40 to 36 kg in 30 days: over 500 kcal a sport day, above MET 11 even in 15 minutes
        CalcResult stepTwo = stepTwo("170", "40", 0);
        type(stepTwo, R.id.target_weight, "36");
        pick(stepTwo, R.id.time_limit, 1);
        CalcResult stepThree = tap(stepTwo, R.id.next_step);
        click(stepThree, R.id.show_sport5);
        // All 11 sports are listed when none fits the range.
        assertEquals(11, rows(ShadowDialog.getLatestDialog()));

        Main home = tap(stepThree, R.id.save_plan);
        Dialog before = ShadowDialog.getLatestDialog();
        // The saved plan's summary screen gives the same full list in table order.
        click(tap(home, R.id.show_summary), R.id.show_sport5);
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertEquals(11, rows(ShadowDialog.getLatestDialog()));
        assertEquals("Rope skipping", row(ShadowDialog.getLatestDialog(), 0, R.id.name));
    }

    @Test
    public void planPageUpdatesAndDeletes() {
        Main home = savePlan();
        // After saving, the summary screen shows the plan instead of the start button.
        FitnessPlan plan = tap(home, R.id.show_summary);
        Calendar deadline = Calendar.getInstance();
        deadline.add(Calendar.DATE, 90);
        // The deadline is the save day plus the 90 days of position 3, formatted as yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(deadline.getTime()), text(plan, R.id.deadline));
        assertEquals("70.0 kg (BMI=24.2, Overweight)", text(plan, R.id.current_weight));
        assertEquals("65.0 kg (BMI=22.5, Normal weight)", text(plan, R.id.target_weight));
        assertEquals("Lose 0.4 kg", text(plan, R.id.goal));
        assertEquals("300 kcal", text(plan, R.id.sport_calorie));
        click(plan, R.id.show_sport3);
        assertEquals(5, rows(ShadowDialog.getLatestDialog()));

        // A weight update on the plan's start day is refused.
        click(plan, R.id.update_weight);
        assertEquals(plan.getString(R.string.error_weight_already_update), ShadowToast.getTextOfLatestToast());

        // One day later the update dialog opens and shows the plan's unit.
        moveRecordsBack(1);
        click(plan, R.id.update_weight);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("kg", text(update, R.id.unit));
        ((EditText) update.findViewById(R.id.weight)).setText("abc");
        // A non-numeric weight is rejected with the general weight message.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(plan.getString(R.string.error_weight), ShadowToast.getTextOfLatestToast());

        // The failed attempt does not count as the day's update, so a second dialog opens.
        click(plan, R.id.update_weight);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.weight)).setText("64");
        press(AlertDialog.BUTTON_POSITIVE);
        // 64 / 2.89 = 22.15, shown as 22.1; since 64 kg is below the 65 kg target, the goal turns
        // into the success text.
        assertEquals("64.0 kg (BMI=22.1, Normal weight)", text(plan, R.id.current_weight));
        assertEquals(plan.getString(R.string.fp_success_short), text(plan, R.id.goal));
        Main atTarget = tap(plan, R.id.home);
        assertEquals(plan.getString(R.string.fp_success), text(atTarget, R.id.target_diff));
        // At the target the plan keeps 300 kcal of sport: 60 kcal a day at 64 kg is MET 0.94 to 3.75
        click(tap(atTarget, R.id.show_summary), R.id.show_sport5);
        assertEquals(2, rows(ShadowDialog.getLatestDialog()));

        // Delete is confirmed through another alert dialog on the same plan screen that opened
        // Main and the summary above.
        click(plan, R.id.delete_plan);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(plan.getString(R.string.fitness_plan_deleted), ShadowToast.getTextOfLatestToast());
        // Deleting resets STATE to 0 and removes the fitness_plan row.
        assertEquals(0, main.getSharedPreferences("PREF_DATA", 0).getInt("STATE", 1));
        assertEquals(0, new MyDbAdapter(main).open().fetchFitnessPlan(0).getCount());
        // follow takes the Main that the delete started, and there target_diff is hidden.
        Main after = follow(plan);
        assertEquals(View.INVISIBLE, after.findViewById(R.id.target_diff).getVisibility());
        // Without a plan, the summary screen is back to its intro, with start and without a
        // deadline.
        FitnessPlan intro = tap(after, R.id.show_summary);
        assertNotNull(intro.findViewById(R.id.start));
        assertNull(intro.findViewById(R.id.deadline));
    }

    @Test
    public void passedDeadlineKeepsTheWeeklyCap() {
        Main home = savePlan();
        // The plan began 100 days ago, so its 90-day deadline passed with 5 kg still to lose
        moveRecordsBack(100);
        FitnessPlan plan = tap(home, R.id.show_summary);
        // Past the deadline, the weekly goal is held at 1 kg, the same cap that step two uses.
        assertEquals("Lose 1 kg", text(plan, R.id.goal));
        // 1 kg a week is 7716.1 kcal: 2183 - 750 kcal a day, and 7716.1 - 5250 from sport
        assertEquals("1433 kcal", text(plan, R.id.daily_calorie));
        assertEquals("2466 kcal", text(plan, R.id.sport_calorie));
    }
}
