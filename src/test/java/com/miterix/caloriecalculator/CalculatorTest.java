/*
 * Exercises the three calculator screens reached from Main (BMI, daily calorie and sport calorie)
 * by filling inputs through the Screens helpers and tapping calculate. For BMI and daily calorie
 * the test reads the result screen that opens, and for sport calories it reads the same screen.
 * Each test starts from a fresh Main built in startApp, and the open helpers fill every input in a
 * fixed order before calculate is tapped. Error tests check the latest toast and that no activity
 * was started, so invalid input must stop the screen before it fires an intent. The expected
 * figures pin down unit conversion and rounding.
 */
package com.miterix.caloriecalculator;

import static com.miterix.caloriecalculator.Screens.click;
import static com.miterix.caloriecalculator.Screens.pick;
import static com.miterix.caloriecalculator.Screens.press;
import static com.miterix.caloriecalculator.Screens.tap;
import static com.miterix.caloriecalculator.Screens.text;
import static com.miterix.caloriecalculator.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    /**
     * Launched fresh before each test; every screen here is reached by tapping one of its buttons.
     */
    private Main main;

    @Before
    public void startApp() throws Exception {
        main = Screens.startMain();
    }

    /**
     * Opens the BMI screen from Main and fills both inputs, with position 0 on both unit spinners,
     * which the result shows as cm and kg; callers switch units afterwards when they need others.
     */
    private CalcBmi openBmi(String height, String weight) {
        CalcBmi bmi = tap(main, R.id.show_bmi_calc);
        type(bmi, R.id.c2_height_input, height);
        pick(bmi, R.id.c2_select_height_unit, 0);
        type(bmi, R.id.c2_weight_input, weight);
        pick(bmi, R.id.c2_select_weight_unit, 0);
        return bmi;
    }

    /**
     * Opens the daily calorie screen and sets every input; sex, units and activity level are
     * spinner positions, and the result texts show sex 0 as Male and 1 as Female, height unit 0 as
     * cm and 2 as inches, weight unit 0 as kg and 1 as pounds.
     */
    private CalcDailyCalorie openDailyCalorie(int sex, String age, String height, int heightUnit,
            String weight, int weightUnit, int activityLevel) {
        CalcDailyCalorie calc = tap(main, R.id.show_daily_in_calc);
        pick(calc, R.id.c1_select_sex, sex);
        type(calc, R.id.c1_age_input, age);
        type(calc, R.id.c1_height_input, height);
        pick(calc, R.id.c1_select_height_unit, heightUnit);
        type(calc, R.id.c1_weight_input, weight);
        pick(calc, R.id.c1_select_weight_unit, weightUnit);
        pick(calc, R.id.c1_select_activity_level, activityLevel);
        return calc;
    }

    @Test
    public void bmiShowsLevelAndNormalRanges() {
        // 1.70 m squared is 2.89, so 65 / 2.89 = 22.49 rounds to 22.5; height and weight come back
        // with one decimal and their unit.
        CalcResult result = tap(openBmi("170", "65"), R.id.c2_calculate);

        assertEquals("22.5 (Normal weight)", text(result, R.id.bmi));
        assertEquals("170.0 cm", text(result, R.id.height));
        assertEquals("65.0 kg", text(result, R.id.weight));
        // The normal weight range is given in whole kilograms and whole pounds, whichever weight
        // unit was entered.
        assertEquals("53 - 66 kg", text(result, R.id.c2_result_normal_weight1));
        assertEquals("117 - 145 lbs", text(result, R.id.c2_result_normal_weight2));
    }

    @Test
    public void bmiLevelsAndUnits() {
        CalcBmi bmi = openBmi("1.7", "50");
        // Position 1 reads the height in metres: 50 / 1.7 squared = 17.30, Underweight.
        pick(bmi, R.id.c2_select_height_unit, 1);
        assertEquals("17.3 (Underweight)", text(tap(bmi, R.id.c2_calculate), R.id.bmi));

        // Height position 2 reads inches and weight position 1 reads pounds: 67 in is 1.7018 m and
        // 180 lbs is 81.65 kg, so 81.65 / 2.896 = 28.19 shows as 28.2, Overweight.
        type(bmi, R.id.c2_height_input, "67");
        pick(bmi, R.id.c2_select_height_unit, 2);
        type(bmi, R.id.c2_weight_input, "180");
        pick(bmi, R.id.c2_select_weight_unit, 1);
        CalcResult result = tap(bmi, R.id.c2_calculate);
        assertEquals("28.2 (Overweight)", text(result, R.id.bmi));
        assertEquals("180.0 lbs", text(result, R.id.weight));
    }

    @Test
    public void bmiErrorsStartNothing() {
        // An empty height is reported even though the weight is valid, and no result screen is
        // started.
        CalcBmi bmi = openBmi("", "65");
        click(bmi, R.id.c2_calculate);
        assertEquals(bmi.getString(R.string.error_height), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(bmi).getNextStartedActivity());

        type(bmi, R.id.c2_height_input, "170");
        // A non-numeric weight fails the same way an empty one would, with the weight message.
        type(bmi, R.id.c2_weight_input, "x");
        click(bmi, R.id.c2_calculate);
        assertEquals(bmi.getString(R.string.error_weight), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(bmi).getNextStartedActivity());
    }

    @Test
    public void bmiInputsComeBackWhenTheScreenReopens() {
        // The screen is built from the started intent by hand instead of with tap, so its
        // controller can pause it; pausing is the point after which the inputs are kept for the
        // next opening.
        click(main, R.id.show_bmi_calc);
        ActivityController<CalcBmi> controller =
                Robolectric.buildActivity(CalcBmi.class, shadowOf(main).getNextStartedActivity()).setup();
        type(controller.get(), R.id.c2_height_input, "170");
        type(controller.get(), R.id.c2_weight_input, "65");
        pick(controller.get(), R.id.c2_select_weight_unit, 0);
        controller.pause();

        // A new CalcBmi instance from a second tap shows the paused screen's texts and spinner
        // position.
        CalcBmi again = tap(main, R.id.show_bmi_calc);
        assertEquals("170", text(again, R.id.c2_height_input));
        assertEquals("65", text(again, R.id.c2_weight_input));
        assertEquals(0, ((Spinner) again.findViewById(R.id.c2_select_weight_unit)).getSelectedItemPosition());

        click(again, R.id.c2_clear);
        assertEquals("", text(again, R.id.c2_height_input));
        assertEquals("", text(again, R.id.c2_weight_input));
    }

    @Test
    public void setTargetFromTheBmiResultOpensTheFitnessPlan() {
        CalcResult result = tap(openBmi("170", "65"), R.id.c2_calculate);
        // Set target shows an alert dialog, and the fitness plan is started after its positive
        // button is pressed.
        click(result, R.id.set_target);

        AlertDialog dialog = press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(result.getString(R.string.ask_set_target), shadowOf(dialog).getTitle().toString());
        Intent intent = shadowOf(result).getNextStartedActivity();
        assertEquals(FitnessPlan.class.getName(), intent.getComponent().getClassName());
        // With no STATE stored in PREF_DATA, the fitness plan starts at STEP 0.
        assertEquals(0, intent.getIntExtra("STEP", -1));

        // commit writes synchronously, so the next tap already reads STATE 1; with it set, the
        // same button starts FitnessPlan with STEP 99.
        main.getSharedPreferences("PREF_DATA", 0).edit().putInt("STATE", 1).commit();
        click(result, R.id.set_target);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(99, shadowOf(result).getNextStartedActivity().getIntExtra("STEP", -1));
    }

    @Test
    public void dailyCalorieForAMan() {
        // Sex 0, age 30, 70 inches with unit 2, 150 lbs with unit 1, and the first activity level.
        CalcResult result = tap(openDailyCalorie(0, "30", "70", 2, "150", 1, 0), R.id.c1_calculate);

        assertEquals("Male", text(result, R.id.sex));
        assertEquals("30", text(result, R.id.age));
        assertEquals("70.0 in", text(result, R.id.height));
        assertEquals("150.0 lbs", text(result, R.id.weight));
        assertEquals(result.getResources().getStringArray(R.array.activity_level)[0], text(result, R.id.activity_level));
        // For this input the ranges lie 1000 to 500 kcal below and 250 to 500 kcal above the
        // normal 2199.
        assertEquals("2199", text(result, R.id.c1_result_normal));
        assertEquals("1199 - 1699", text(result, R.id.c1_result_negative));
        assertEquals("2449 - 2699", text(result, R.id.c1_result_positive));
    }

    @Test
    public void dailyCalorieForAWoman() {
        // 655 + 4.57 * 64.96 in + 4.36 * 132.28 lbs - 4.7 * 30 = 1387.6, times 1.4 = 1943
        CalcResult result = tap(openDailyCalorie(1, "30", "165", 0, "60", 0, 1), R.id.c1_calculate);

        assertEquals("Female", text(result, R.id.sex));
        // Here the ranges lie 800 to 400 below and 200 to 400 above 1943, so the offsets are not
        // the same as in the man's case.
        assertEquals("1943", text(result, R.id.c1_result_normal));
        assertEquals("1143 - 1543", text(result, R.id.c1_result_negative));
        assertEquals("2143 - 2343", text(result, R.id.c1_result_positive));
    }

    @Test
    public void dailyCalorieErrorsStartNothing() {
        // Both 0.5 and 101 are outside the accepted age range and give the same out-of-range
        // message.
        CalcDailyCalorie calc = openDailyCalorie(0, "0.5", "170", 0, "70", 0, 0);
        click(calc, R.id.c1_calculate);
        assertEquals(calc.getString(R.string.error_age_oor), ShadowToast.getTextOfLatestToast());
        type(calc, R.id.c1_age_input, "101");
        click(calc, R.id.c1_calculate);
        assertEquals(calc.getString(R.string.error_age_oor), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(calc).getNextStartedActivity());

        // Each row blanks one field and names the string resource of the expected message;
        // getIdentifier turns that name into an id and returns 0 for an unknown name, so a renamed
        // resource makes getString fail.
        String[][] cases = {{"", "170", "70", "error_age"}, {"30", "", "70", "error_height"}, {"30", "170", "", "error_weight"}};
        for (String[] c : cases) {
            // All three fields are retyped each round, so only the blank one is wrong.
            type(calc, R.id.c1_age_input, c[0]);
            type(calc, R.id.c1_height_input, c[1]);
            type(calc, R.id.c1_weight_input, c[2]);
            click(calc, R.id.c1_calculate);
            int id = calc.getResources().getIdentifier(c[3], "string", calc.getPackageName());
            assertEquals(calc.getString(id), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(calc).getNextStartedActivity());
        }
    }

    @Test
    public void sportCalorieFromTheSportTable() {
        // The sport result is written on CalcSport itself, not on a new activity, so every check
        // reads this screen.
        CalcSport sport = tap(main, R.id.show_sport);
        Spinner sports = sport.findViewById(R.id.select_sport);
        assertEquals(11, sports.getCount());
        assertEquals("Rope skipping", sports.getItemAtPosition(0));
        assertEquals("Running", sports.getItemAtPosition(1));

        // MET 9.8 for 30 minutes at 70 kg: 9.8 * 30 * 70 / 60 = 343
        pick(sport, R.id.select_sport, 1);
        type(sport, R.id.weight_input, "70");
        pick(sport, R.id.select_weight_unit, 0);
        type(sport, R.id.time_input, "30");
        click(sport, R.id.calculate);
        assertEquals("343 kcal", text(sport, R.id.result));

        // 154 lbs is 69.85 kg
        type(sport, R.id.weight_input, "154");
        // With the unit spinner on pounds, 154 is converted before the formula: 9.8 * 30 * 69.85 /
        // 60 = 342.3, shown as 342.
        pick(sport, R.id.select_weight_unit, 1);
        click(sport, R.id.calculate);
        assertEquals("342 kcal", text(sport, R.id.result));

        click(sport, R.id.clear);
        assertEquals("", text(sport, R.id.result));
        assertEquals("", text(sport, R.id.time_input));
    }

    @Test
    public void sportCalorieErrors() {
        CalcSport sport = tap(main, R.id.show_sport);
        type(sport, R.id.weight_input, "70");
        // A blank time is reported even when the weight is valid.
        type(sport, R.id.time_input, "");
        click(sport, R.id.calculate);
        assertEquals(sport.getString(R.string.error_time), ShadowToast.getTextOfLatestToast());

        // With the weight blank, the weight message appears, and the result field, empty since the
        // screen opened, stays empty.
        type(sport, R.id.weight_input, "");
        type(sport, R.id.time_input, "30");
        click(sport, R.id.calculate);
        assertEquals(sport.getString(R.string.error_weight), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(sport, R.id.result));
    }
}
