/*
 * Shows the calorie calculator's result screens from one activity, chosen in onCreate by the STEP
 * and TYPE extras of the launching intent: a BMI result, a daily calorie result, and steps 2 and 3
 * of a fitness plan. Inputs arrive as extras, are turned into labels and units through the unit
 * index arrays, and most of the maths is done by Util before the values are written into the
 * inflated layout. Step 2 checks a target weight against the chosen period and then starts a new
 * instance of this activity at step 3. Step 3 works out daily intake and weekly exercise calories,
 * can save the plan to the database and SharedPreferences, and lists sport suggestions in a
 * dialog. Values that dialogs and listeners read later are kept in fields, so each screen's setup
 * method must run before its buttons are used.
 */
package com.miterix.caloriecalculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.text.DecimalFormat;

public class CalcResult extends Activity {
    /**
     * Created and opened only in the step 3 branch of onCreate, so it stays null on every other
     * screen; the save button and the sport suggestion dialog that use it exist only in step 3.
     */
    private MyDbAdapter mDbHelper;
    /**
     * Days of exercise per week, 3 or 5, set by the step 3 sport buttons just before the sport
     * dialog is shown; it splits the weekly exercise calories into a per-session amount and picks
     * the dialog title.
     */
    private int sportDayPerWeek;
    /**
     * Indexed by the HEIGHT_UNIT position: 0 cm, 1 m, 2 in, the same order as heightUnitRatio in
     * calcBmi.
     */
    private String[] heightUnitArr = {"cm", "m", "in"};
    /**
     * Indexed by the WEIGHT_UNIT position: 0 kg, 1 lbs; wherever weightUnitPos is 1, the code
     * converts with 2.2046 or picks a pounds message.
     */
    private String[] weightUnitArr = {"kg", "lbs"};
    /**
     * State shared between setup methods and later callbacks: step 3 writes currentWeight and
     * requiredSportCaloriePerWeek, which onCreateDialog reads. showStepTwo writes
     * currentHeightDouble and currentWeightDouble, which the target BMI preview and the next-step
     * check read.
     */
    private Double currentWeight, currentHeightDouble, currentWeightDouble, requiredSportCaloriePerWeek;
    private int weightUnitPos, heightUnitPos;
    /**
     * Step 2 views kept in fields so that the text watcher and the next-step listener can reach
     * them after showStepTwo returns.
     */
    private EditText targetWeightET;
    private TextView targetBmiTV;
    private Spinner periodS;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        String type = extras.getString("TYPE");
        // A missing STEP reads as 0, which selects one of the single-result screens by TYPE.
        int step = extras.getInt("STEP", 0);
        if (step == 0) {
            if (type.equals("CALC_BMI")) {//show data and calculate bmi
                setContentView(R.layout.calc_bmi_result);
                initTitleBarButtons();
                Double weight = extras.getDouble("WEIGHT");
                Double height = extras.getDouble("HEIGHT");
                // These unit positions are locals that are passed on; calcBmi copies the weight
                // unit into the field itself.
                int weightUnitPos = extras.getInt("WEIGHT_UNIT");
                int heightUnitPos = extras.getInt("HEIGHT_UNIT");
                calcBmi(height, weight, heightUnitPos, weightUnitPos);
            } else if (type.equals("CALC_DAILY_CALORIE")) {//calculate daily calorie
                setContentView(R.layout.calc_daily_calorie_result);
                initTitleBarButtons();
                String sex = extras.getString("SEX");
                Double age = extras.getDouble("AGE");
                Double weight = extras.getDouble("WEIGHT");
                Double height = extras.getDouble("HEIGHT");
                int weightUnitPos = extras.getInt("WEIGHT_UNIT");
                int heightUnitPos = extras.getInt("HEIGHT_UNIT");
                int activityLevelPos = extras.getInt("ACTIVITY_LEVEL");
                calcDailyCalorie(sex, age, height, weight, heightUnitPos, weightUnitPos, activityLevelPos);
            }
        } else if (step == 2) {//step2 of fitness plan
            setContentView(R.layout.step2);
            initTitleBarButtons();
            String sex = extras.getString("SEX");
            Double age = extras.getDouble("AGE");
            Double weight = extras.getDouble("WEIGHT");
            Double height = extras.getDouble("HEIGHT");
            int weightUnitPos = extras.getInt("WEIGHT_UNIT");
            int heightUnitPos = extras.getInt("HEIGHT_UNIT");
            int activityLevelPos = extras.getInt("ACTIVITY_LEVEL");
            showStepTwo(sex, age, height, weight, heightUnitPos, weightUnitPos, activityLevelPos);
        } else {//step3 of fitness plan
            // The database is opened before showStepThree because its save and sport buttons use
            // mDbHelper; onDestroy closes it.
            mDbHelper = new MyDbAdapter(this);
            mDbHelper.open();

            setContentView(R.layout.step3);
            initTitleBarButtons();
            String sex = extras.getString("SEX");
            Double age = extras.getDouble("AGE");
            Double currentWeight = extras.getDouble("CURRENT_WEIGHT");
            Double targetWeight = extras.getDouble("TARGET_WEIGHT");
            Double height = extras.getDouble("HEIGHT");
            // Stored in the field rather than a local because onCreateDialog reads weightUnitPos
            // when it converts the weight for the sport lookup.
            weightUnitPos = extras.getInt("WEIGHT_UNIT");
            int heightUnitPos = extras.getInt("HEIGHT_UNIT");
            int activityLevelPos = extras.getInt("ACTIVITY_LEVEL");
            int periodPos = extras.getInt("PERIOD");
            // periodPos is a spinner position from step 2, used as an index into both
            // Util.periodArr and the period label array.
            showStepThree(sex, age, height, currentWeight, heightUnitPos, weightUnitPos, activityLevelPos, targetWeight, periodPos);
        }

        // Initialize the Google Mobile Ads SDK
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Load an ad into the AdMob banner view.
        loadAd();
    }

    /**
     * Wires the title bar buttons. Home opens Main for a result, so a RESULT_CLOSE_ALL coming back
     * from it reaches onActivityResult; back finishes only this screen.
     */
    private void initTitleBarButtons() {
        Button homeBtn = (Button) findViewById(R.id.home);
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplication(), Main.class);
                startActivityForResult(intent, 0);
            }
        });

        Button backBtn = (Button) findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // If the current layout has no info button, findViewById returns null and
        // setOnClickListener throws; the catch swallows that so the screen still opens.
        try {
            Button infoBtn = (Button) findViewById(R.id.info);
            infoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialog(Util.DIALOG_ABOUT);
                }
            });
        } catch (Exception e) {// NOSONAR
            //ignore any exception here
        }
    }

    /**
     * calc bmi
     */
    private void calcBmi(Double height, Double weight, int heightUnitPos, int weightUnitPos) {
        // Kept in the field so that later dialog code sees the unit of this screen.
        this.weightUnitPos = weightUnitPos;
        DecimalFormat df = new DecimalFormat("#.#");
        // Multipliers to metres, in heightUnitArr order: cm ×0.01, m ×1, in ×0.0254; for example,
        // 170 cm becomes 1.7 m.
        Double[] heightUnitRatio = new Double[]{0.01, 1D, 0.0254};
        Double heightInM = height * heightUnitRatio[heightUnitPos];
        Double bmi = Util.getBmi(height, weight, heightUnitPos, weightUnitPos);

        // displays bmi and health situation
        TextView bmiTV = (TextView) findViewById(R.id.bmi);
        String levelDescription = this.getBaseContext().getResources().getString(R.string.c2_result_normal_weight);
        // Both tests are strict, so a BMI of exactly 18.5 or 22.9 counts as normal; the two cannot
        // both hold, so their order does not matter.
        if (bmi < 18.5)
            levelDescription = this.getBaseContext().getResources().getString(R.string.c2_result_underweight);
        if (bmi > 22.9) levelDescription = this.getBaseContext().getResources().getString(R.string.c2_result_overweight);
        bmiTV.setText(df.format(bmi) + " (" + levelDescription + ")");

        // Normal weight range in kg from the same cut-offs, BMI × height². For 1.7 m: 1.7² = 2.89,
        // giving 53.465 to 66.181 kg, shown as 53 - 66 after longValue truncates.
        Double normalWeightMinL = heightInM * 18.5 * heightInM;
        Double normalWeightMaxL = heightInM * 22.9 * heightInM;

        // displays height, weight, bmi and normal weight for suitable height per weight unit
        TextView heightTV = (TextView) findViewById(R.id.height);
        String heightStr = Double.toString(height) + " " + heightUnitArr[heightUnitPos];
        heightTV.setText(heightStr);
        TextView weightTV = (TextView) findViewById(R.id.weight);
        String weightStr = Double.toString(weight) + " " + weightUnitArr[weightUnitPos];
        weightTV.setText(weightStr);
        TextView normalWeightTV = (TextView) findViewById(R.id.c2_result_normal_weight1);
        String normalWeightStr = normalWeightMinL.longValue() + " - " + normalWeightMaxL.longValue() + " kg";
        normalWeightTV.setText(normalWeightStr);
        normalWeightTV = (TextView) findViewById(R.id.c2_result_normal_weight2);
        // The same range in pounds at 2.2046 lb per kg, truncated again: 53.465 → 117 and 66.181 →
        // 145 for 1.7 m.
        normalWeightStr = (long) (normalWeightMinL * 2.2046) + " - " + (long) (normalWeightMaxL * 2.2046) + " lbs";
        normalWeightTV.setText(normalWeightStr);

        // Offers to start a fitness plan through the set-target dialog.
        Button setTarget = (Button) findViewById(R.id.set_target);
        setTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(Util.DIALOG_SET_TARGET);
            }
        });
    }

    /**
     * calc daily calorie required
     */
    private void calcDailyCalorie(String sex, Double age, Double height, Double weight, int heightUnitPos, int weightUnitPos, int activityLevelPos) {
        // Labels are looked up by position: activityLevelPos indexes activity_level, and the male
        // label is expected at index 0 of the sex array.
        String[] activityLevelArr = getResources().getStringArray(R.array.activity_level);
        String[] sexArr = getResources().getStringArray(R.array.sex);

        // Maintenance kcal per day; all four range ends below are fixed offsets from it.
        long normalCalorie = Util.getDailyCalorie(sex, age, height, weight, heightUnitPos, weightUnitPos, activityLevelPos);

        TextView sexTV = (TextView) findViewById(R.id.sex);
        long loseCalorieMin;
        long loseCalorieMax;
        long gainCalorieMin;
        long gainCalorieMax;
        // Only the exact string "male" gets the male offsets, and any other value gets the female
        // ones. A male at 2000 kcal shows lose 1000 - 1500 and gain 2250 - 2500; a female at 2000
        // shows 1200 - 1600 and 2200 - 2400.
        if (sex.equals("male")) {
            loseCalorieMin = normalCalorie - 1000;
            loseCalorieMax = normalCalorie - 500;
            gainCalorieMin = normalCalorie + 250;
            gainCalorieMax = normalCalorie + 500;
            sexTV.setText(sexArr[0]);
        } else {
            loseCalorieMin = normalCalorie - 800;
            loseCalorieMax = normalCalorie - 400;
            gainCalorieMin = normalCalorie + 200;
            gainCalorieMax = normalCalorie + 400;
            sexTV.setText(sexArr[1]);
        }

        TextView heightTV = (TextView) findViewById(R.id.height);
        String heightStr = Double.toString(height) + " " + heightUnitArr[heightUnitPos];
        heightTV.setText(heightStr);
        TextView weightTV = (TextView) findViewById(R.id.weight);
        String weightStr = Double.toString(weight) + " " + weightUnitArr[weightUnitPos];
        weightTV.setText(weightStr);
        //age
        TextView ageTV = (TextView) findViewById(R.id.age);
        // Age arrives as a double and is shown as a whole number: 29.5 rounds to 30.
        String ageStr = Long.toString(Math.round(age));
        ageTV.setText(ageStr);
        //activity level
        TextView activityLevelTV = (TextView) findViewById(R.id.activity_level);
        activityLevelTV.setText(activityLevelArr[activityLevelPos]);
        //normal calorie
        TextView normalCalorieTV = (TextView) findViewById(R.id.c1_result_normal);
        String normalCalorieStr = Long.toString(normalCalorie);
        normalCalorieTV.setText(normalCalorieStr);
        //less calorie
        TextView lessCalorieTV = (TextView) findViewById(R.id.c1_result_negative);
        String lessCalorieStr = Long.toString(loseCalorieMin) + " - " + Long.toString(loseCalorieMax);
        lessCalorieTV.setText(lessCalorieStr);
        //plus calorie
        TextView plusCalorieTV = (TextView) findViewById(R.id.c1_result_positive);
        String plusCalorieStr = Long.toString(gainCalorieMin) + " - " + Long.toString(gainCalorieMax);
        plusCalorieTV.setText(plusCalorieStr);
    }

    /**
     * show step2 data, including users' current weight and bmi, target weight and bmi
     */
    private void showStepTwo(final String sex, final Double age, final Double height, final Double weight, final int heightUnitPos, final int weightUnitPos, final int activityLevelPos) {
        // Kept in fields because changeTargetBmi and the next-step listener run later, from the
        // text watcher and the button.
        currentHeightDouble = height;
        currentWeightDouble = weight;
        this.heightUnitPos = heightUnitPos;
        this.weightUnitPos = weightUnitPos;

        DecimalFormat df = new DecimalFormat("#.#");
        Double bmi = Util.getBmi(height, weight, heightUnitPos, weightUnitPos);
        String levelDescription = this.getBaseContext().getResources().getString(R.string.c2_result_normal_weight);
        if (bmi < 18.5)
            levelDescription = this.getBaseContext().getResources().getString(R.string.c2_result_underweight);
        if (bmi > 22.9) levelDescription = this.getBaseContext().getResources().getString(R.string.c2_result_overweight);

        TextView currentWeightTV = (TextView) findViewById(R.id.current_weight);
        currentWeightTV.setText(Double.toString(weight));

        TextView currentBmiTV = (TextView) findViewById(R.id.current_bmi);
        currentBmiTV.setText(df.format(bmi) + " (" + levelDescription + ")");

        targetWeightET = (EditText) findViewById(R.id.target_weight);
        TextView targetWeightUnitTV = (TextView) findViewById(R.id.target_weight_unit);
        // The target is typed in the same unit as the current weight, so no conversion is needed
        // before comparing them.
        targetWeightUnitTV.setText("(" + weightUnitArr[weightUnitPos] + ")");

        targetBmiTV = (TextView) findViewById(R.id.target_bmi);
        // "-" means no target has been typed yet; the watcher puts it back when the field is
        // emptied.
        targetBmiTV.setText("-");

        // Spinner positions follow R.array.period and are used as indexes into Util.periodArr.
        ArrayAdapter<CharSequence> periodAA = ArrayAdapter.createFromResource(this, R.array.period, android.R.layout.simple_spinner_item);
        periodAA.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        periodS = (Spinner) findViewById(R.id.time_limit);
        periodS.setAdapter(periodAA);

        Button previousStepBtn = (Button) findViewById(R.id.previous_step);
        previousStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Button nextStepBtn = (Button) findViewById(R.id.next_step);
        nextStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Double targetWeight;
                try {
                    // Empty or non-numeric text throws here and ends in the error toast, without
                    // moving to step 3.
                    targetWeight = Double.parseDouble(targetWeightET.getText().toString());
                } catch (Exception e) {// NOSONAR
                    //if the target weight entered is incorrect
                    Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.error_weight), Toast.LENGTH_LONG).show();
                    return;
                }
                // A target above the current weight is rejected; an equal target passes and gives
                // zero loss.
                if (targetWeight > currentWeightDouble) {
                    Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.error_target_gt_current), Toast.LENGTH_LONG).show();
                    return;
                }

                // Util.periodArr holds days in the same order as the R.array.period labels the
                // spinner shows, so the spinner position indexes it directly.
                int selectedPeriodValue = Util.periodArr[periodS.getSelectedItemPosition()];
                // Multipliers to kg by weightUnitPos: kg ×1, lbs ×0.4536.
                Double[] weightUnitRatio = new Double[]{1D, 0.4535970244035199};
                boolean found = false;
                // The allowed loss is 1 kg per week, so the limit in kg equals the period's days
                // over 7: a 30-day period allows about 4.29 kg.
                Double maxDecInPeriod = selectedPeriodValue * 1D / 7;
                Double diffInKg = (currentWeightDouble - targetWeight) * weightUnitRatio[weightUnitPos];
                // If the loss is too fast, the spinner moves to the first entry in Util.periodArr
                // that has more days than 7 per kg to lose. Losing 10 kg needs more than 70 days,
                // and the time-limit dialog then explains the change. If no period is long enough,
                // a kg or lbs toast is shown and the selection stays as it was.
                if (diffInKg > maxDecInPeriod) {
                    Double minDaysNeeded = diffInKg * 7;
                    for (int i = 0; i < Util.periodArr.length; i++) {
                        if (Util.periodArr[i] > minDaysNeeded) {
                            periodS.setSelection(i);
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        showDialog(Util.DIALOG_ERROR_TIME_LIMIT);
                    } else {
                        if (weightUnitPos == 1)
                            Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.error_target_gt_max_lbs_year), Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.error_target_gt_max_kg_year), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Within the limit, a new CalcResult starts at step 3 with the inputs and the
                    // spinner position. CURRENT_WEIGHT and TARGET_WEIGHT stay in the user's unit,
                    // not kg.
                    Intent intent = new Intent(getApplication(), CalcResult.class);
                    intent.putExtra("STEP", 3);
                    intent.putExtra("SEX", sex);
                    intent.putExtra("AGE", age);
                    intent.putExtra("CURRENT_WEIGHT", weight);
                    intent.putExtra("TARGET_WEIGHT", targetWeight);
                    intent.putExtra("HEIGHT", height);
                    intent.putExtra("WEIGHT_UNIT", weightUnitPos);
                    intent.putExtra("HEIGHT_UNIT", heightUnitPos);
                    intent.putExtra("ACTIVITY_LEVEL", activityLevelPos);
                    intent.putExtra("PERIOD", periodS.getSelectedItemPosition());

                    startActivityForResult(intent, 0);
                }
            }
        });

        // Updates the target BMI preview on each edit of the target weight.
        targetWeightET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text resets the preview to "-"; other text that fails to parse, such as
                // ".", keeps the previous value because changeTargetBmi returns early.
                if (s.length() == 0)
                    targetBmiTV.setText("-");
                else
                    changeTargetBmi();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * show step3 data, including goal of fitness and suggested calories data
     */
    private void showStepThree(final String sex, final Double age, final Double height, final Double weight, final int heightUnitPos, final int weightUnitPos, final int activityLevelPos, final Double targetWeight, final int periodPos) {
        DecimalFormat df = new DecimalFormat("#.#");
        Double bmi = Util.getBmi(height, weight, heightUnitPos, weightUnitPos);
        Double targetBmi = Util.getBmi(height, targetWeight, heightUnitPos, weightUnitPos);
        // Util.getBmiLevel gives the level label here, while steps 1 and 2 use the 18.5 and 22.9
        // tests inline.
        String currentLevel = Util.getBmiLevel(getBaseContext(), bmi);
        String targetLevel = Util.getBmiLevel(getBaseContext(), targetBmi);

        //current weight
        TextView currentWeightTV = (TextView) findViewById(R.id.current_weight);
        currentWeightTV.setText(Double.toString(weight) + " " + weightUnitArr[weightUnitPos] + " (BMI=" + df.format(bmi) + ", " + currentLevel + ")");

        //target weight
        TextView targetWeightTV = (TextView) findViewById(R.id.target_weight);
        targetWeightTV.setText(Double.toString(targetWeight) + " " + weightUnitArr[weightUnitPos] + " (BMI=" + df.format(targetBmi) + ", " + targetLevel + ")");
        String[] periodLabelArr = getBaseContext().getResources().getStringArray(R.array.period);
        TextView periodTV = (TextView) findViewById(R.id.time_limit);
        periodTV.setText(periodLabelArr[periodPos]);

        // Weekly loss in the user's unit is the total loss over the period's weeks: losing 6 kg
        // over a 42-day period gives 6 / 6 = 1 kg a week.
        Double weeklyWeightLossGoal = (weight - targetWeight) / (Util.periodArr[periodPos] * 1D / 7);
        TextView goalTV = (TextView) findViewById(R.id.goal);
        goalTV.setText(getBaseContext().getResources().getString(R.string.goal_prefix) + " " + df.format(weeklyWeightLossGoal) + " " + weightUnitArr[weightUnitPos]);

        //get suggestion of calories needed everyday
        Double[] weightUnitRatio = new Double[]{2.2046, 1D};
        // Turns the weekly loss into pounds (kg ×2.2046, lbs ×1) and counts 3500 kcal per pound: 1
        // kg a week is 2.2046 × 3500 ≈ 7716 kcal a week.
        Double totalCaloriePerWeek = weeklyWeightLossGoal * weightUnitRatio[weightUnitPos] * 3500;
        // Maintenance kcal per day; the diet cut below is taken from this.
        long dailyCalorie = Util.getDailyCalorie(sex, age, height, weight, heightUnitPos, weightUnitPos, activityLevelPos);
        long decCaloriePerDay, intakeCaloriePerDay;
        // decCaloriePerDay is the daily cut from maintenance; intakeCaloriePerDay is the daily
        // intake shown in daily_calorie. The intake never goes below 1000: a male at 1500 cuts
        // 500, and at 1000 or less there is no cut.
        if (sex.equals("male")) {
            if (dailyCalorie >= 1750) {
                decCaloriePerDay = 750;
                intakeCaloriePerDay = dailyCalorie - 750;
            } else if (dailyCalorie > 1000) {
                decCaloriePerDay = dailyCalorie - 1000;
                intakeCaloriePerDay = 1000;
            } else {
                decCaloriePerDay = 0;
                intakeCaloriePerDay = 1000;
            }
        } else {
            // Every value other than "male" uses a cap of 600 and the same 1000 floor: 2000 kcal
            // cuts 600 for an intake of 1400, and 1300 cuts 300 for an intake of 1000.
            if (dailyCalorie >= 1600) {
                decCaloriePerDay = 600;
                intakeCaloriePerDay = dailyCalorie - 600;
            } else if (dailyCalorie > 1000) {
                decCaloriePerDay = dailyCalorie - 1000;
                intakeCaloriePerDay = 1000;
            } else {
                decCaloriePerDay = 0;
                intakeCaloriePerDay = 1000;
            }
        }
        // Exercise must cover the part of the weekly deficit the diet does not. A male at 2500
        // kcal losing 1 kg a week needs 7716 − 750 × 7 ≈ 2466 kcal of exercise a week. The field
        // is read later by the sport dialog.
        requiredSportCaloriePerWeek = totalCaloriePerWeek - decCaloriePerDay * 7;
        Double recommendCaloriePerWeek = 300D;
        // Exercise never drops below 300 kcal a week, and any shortfall is given back as food.
        // Losing 0.2 kg a week (≈1543 kcal) with a 750 daily cut leaves −3707, so (300 + 3707) / 7
        // ≈ 572 kcal is added to the 1750 intake, giving 2322, and exercise is set to 300.
        if (requiredSportCaloriePerWeek < recommendCaloriePerWeek) {
            Double extraCaloriePerWeek = recommendCaloriePerWeek - requiredSportCaloriePerWeek;
            intakeCaloriePerDay += (long) (extraCaloriePerWeek / 7);
            requiredSportCaloriePerWeek = recommendCaloriePerWeek;
        }

        TextView dailyCalorieTV = (TextView) findViewById(R.id.daily_calorie);
        dailyCalorieTV.setText(intakeCaloriePerDay + " " + getBaseContext().getResources().getString(R.string.unit_kcal));

        TextView sportCalorieTV = (TextView) findViewById(R.id.sport_calorie);
        // longValue truncates the weekly figure, so 2466.1 shows as 2466.
        sportCalorieTV.setText(requiredSportCaloriePerWeek.longValue() + " " + getBaseContext().getResources().getString(R.string.unit_kcal));

        //back to step2 to modify input data
        Button previousStepBtn = (Button) findViewById(R.id.previous_step);
        previousStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button savePlanBtn = (Button) findViewById(R.id.save_plan);
        savePlanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //first we delete old fitness plans, then create a new one
                mDbHelper.deleteFitnessPlans();
                // After the delete, the only stored plan holds the starting weight and its unit
                // label.
                mDbHelper.createFitnessPlan(weight, weightUnitArr[weightUnitPos]);

                // The plan inputs are stored under PREF_DATA, and each edit is committed on its
                // own with commit, which writes synchronously.
                SharedPreferences reportData = getSharedPreferences("PREF_DATA", MODE_PRIVATE);
                reportData.edit().putString("REPORT_SEX", sex).commit();
                reportData.edit().putString("REPORT_AGE", age.toString()).commit();
                reportData.edit().putString("REPORT_HEIGHT", height.toString()).commit();
                reportData.edit().putString("REPORT_WEIGHT", weight.toString()).commit();
                reportData.edit().putInt("REPORT_HEIGHT_UNIT", heightUnitPos).commit();
                reportData.edit().putInt("REPORT_WEIGHT_UNIT", weightUnitPos).commit();
                reportData.edit().putInt("REPORT_ACTIVITY_LEVEL", activityLevelPos).commit();
                reportData.edit().putInt("REPORT_TIME_LIMIT", periodPos).commit();
                reportData.edit().putString("REPORT_TARGET_WEIGHT", targetWeight.toString()).commit();

                // STATE 1 marks that a plan is saved; the set-target dialog reads it to open
                // FitnessPlan at step 99 instead of step 0.
                reportData.edit().putInt("STATE", 1).commit();

                Intent intent = new Intent(getApplication(), Main.class);
                // Main is opened for a result, so RESULT_CLOSE_ALL from it is handled in
                // onActivityResult.
                startActivityForResult(intent, 0);
            }
        });

        //show sport suggestions
        Button showSport3 = (Button) findViewById(R.id.show_sport3);
        showSport3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //three sport days per week
                sportDayPerWeek = 3;
                // Fields are set before showDialog because onCreateDialog reads currentWeight
                // and sportDayPerWeek.
                currentWeight = weight;
                showDialog(Util.DIALOG_SPORT_SUGGESTION);
            }
        });

        Button showSport5 = (Button) findViewById(R.id.show_sport5);
        showSport5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //five sport days per week
                currentWeight = weight;
                sportDayPerWeek = 5;
                showDialog(Util.DIALOG_SPORT_SUGGESTION);
            }
        });
    }

    /**
     * Uses the height and unit fields set by showStepTwo together with the typed target, and shows
     * the BMI to one decimal. If the text does not parse, it returns and leaves the shown value
     * unchanged.
     */
    private void changeTargetBmi() {
        Double targetWeight;
        try {
            targetWeight = Double.parseDouble(targetWeightET.getText().toString());
        } catch (Exception e) {// NOSONAR
            return;
        }
        DecimalFormat df = new DecimalFormat("#.#");
        Double targetBmi = Util.getBmi(currentHeightDouble, targetWeight, heightUnitPos, weightUnitPos);
        targetBmiTV.setText(df.format(targetBmi));
    }

    /**
     * remove dialog so that it is created again each time it is shown
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        removeDialog(id);
    }

    /**
     * Handled ids are 1 (set a target), 5 (sport suggestions), 2 (target too fast) and 10
     * (about); any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        View layout;
        LayoutInflater factory = LayoutInflater.from(this);
        switch (id) {
            // Opens the fitness plan as Main's summary button does: step 0 without a plan, else
            // the plan page.
            case Util.DIALOG_SET_TARGET:
                return new AlertDialog.Builder(CalcResult.this)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(R.string.ask_set_target)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // A missing STATE key reads as 0, so nothing saved means
                                        // step 0.
                                        int state = getSharedPreferences("PREF_DATA", MODE_PRIVATE).getInt("STATE", 0);
                                        Intent intent = new Intent(getApplication(), FitnessPlan.class);
                                        intent.putExtra("STEP", state == 0 ? 0 : 99);
                                        startActivityForResult(intent, 0);
                                    }
                                })
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                })
                        .create();
            case Util.DIALOG_SPORT_SUGGESTION:
                int sportNameId;
                // Any value other than 3 gets the five-day title.
                if (sportDayPerWeek == 3) sportNameId = R.string.sport_suggestion3;
                else sportNameId = R.string.sport_suggestion5;

                DecimalFormat df = new DecimalFormat("#");

                layout = factory.inflate(R.layout.dialog_sport_suggestion, null);
                // The lookup works in kg, so a weight in pounds is divided by 2.2046: 176 lbs
                // becomes about 79.8 kg.
                Double weight = currentWeight;
                if (weightUnitPos == 1) weight = currentWeight / 2.2046;
                // The second argument is the calories one session must burn, weekly exercise over
                // sessions: 2466 / 3 ≈ 822.
                Cursor cursor = mDbHelper.fetchSportSuggestion(weight, requiredSportCaloriePerWeek / sportDayPerWeek, false);
                // If nothing is found, the 3-day case shows a no-suggestion dialog. The 5-day case
                // retries with the last argument set to true, and if that is also empty it shows a
                // toast and returns null, so no dialog is shown.
                if (cursor.getCount() <= 0) {
                    cursor.close();
                    if (sportDayPerWeek == 3) {
                        layout = factory.inflate(R.layout.dialog_error, null);
                        TextView tv = (TextView) layout.findViewById(R.id.content);
                        tv.setText(R.string.no_suggestion);
                        return new AlertDialog.Builder(CalcResult.this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setView(layout)
                                .setTitle(sportNameId)
                                .setPositiveButton(R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                            }
                                        })
                                .create();
                    } else {
                        //if nothing is found, search again with the last argument set to true
                        Cursor retryCursor = mDbHelper.fetchSportSuggestion(weight, requiredSportCaloriePerWeek / sportDayPerWeek, true);
                        // The first cursor is already closed by now, so only the retry cursor is
                        // read and later closed.
                        if (retryCursor.getCount() > 0) cursor = retryCursor;
                        else {
                            retryCursor.close();
                            Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_suggestion), Toast.LENGTH_LONG).show();
                            return null;
                        }
                    }
                }

                // The cursor has at least one row here, so moveToFirst succeeds and the do-while
                // reads each row once.
                cursor.moveToFirst();

                // Columns are looked up by name: "chi" is the label shown and "met" the activity's
                // MET value.
                int chi = cursor.getColumnIndex("chi");
                int met = cursor.getColumnIndex("met");

                // Minutes follow from kcal = MET × kg × hours, so minutes = kcal × 60 / (kg ×
                // MET). For 822 kcal at 80 kg that is 616.5 MET-minutes, and an activity with MET
                // 8 needs about 77 minutes.
                Double minutePerCalorie = 60 / weight;
                Double minuteNeeded = requiredSportCaloriePerWeek / sportDayPerWeek * minutePerCalorie;
                LinearLayout sportRowsL = (LinearLayout) layout.findViewById(R.id.tbody);
                do {
                    Double metValue = cursor.getDouble(met);

                    String sportName = cursor.getString(chi);
                    Double activityTime = minuteNeeded / metValue;

                    View v = factory.inflate(R.layout.sport_suggestion_row, null);
                    TextView nameTV = (TextView) v.findViewById(R.id.name);
                    TextView timeTV = (TextView) v.findViewById(R.id.time);
                    TextView metTV = (TextView) v.findViewById(R.id.met);
                    nameTV.setText(sportName);
                    // The "#" pattern shows whole minutes, so 77.06 becomes 77.
                    timeTV.setText(df.format(activityTime));
                    metTV.setText(metValue.toString());

                    sportRowsL.addView(v, new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.FILL_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT));
                } while (cursor.moveToNext());
                cursor.close();

                return new AlertDialog.Builder(CalcResult.this)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setView(layout)
                        .setTitle(sportNameId)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                })
                        .create();
            case Util.DIALOG_ERROR_TIME_LIMIT:
                // Borrows the about layout for its content view and replaces the text with a kg or
                // lbs limit message chosen by weightUnitPos.
                layout = factory.inflate(R.layout.dialog_about, null);
                TextView contentTV = (TextView) layout.findViewById(R.id.content);

                if (weightUnitPos == 1) contentTV.setText(R.string.error_target_gt_max_lbs);
                else contentTV.setText(R.string.error_target_gt_max_kg);
                return new AlertDialog.Builder(CalcResult.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setView(layout)
                        .setTitle(R.string.error_target_title)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                })
                        .create();

            case Util.DIALOG_ABOUT:
                layout = factory.inflate(R.layout.dialog_about, null);

                return new AlertDialog.Builder(CalcResult.this)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setView(layout)
                        .setTitle(R.string.about)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                })
                        .create();


            default:
                return null;
        }
    }


    //	Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unlisted items do nothing, but true is still returned.
        switch (item.getItemId()) {
            case R.id.menu_home:
                // Opened for a result so that RESULT_CLOSE_ALL from Main comes back here.
                final Intent intent = new Intent(getApplication(), Main.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.menu_about:
                showDialog(Util.DIALOG_ABOUT);
                break;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Util.logResult(this.getClass().getName(), resultCode);
        // A child that ends with RESULT_CLOSE_ALL makes this activity end with the same code, so
        // the result passes back through each activity started this way and the chain finishes.
        if (resultCode == Util.RESULT_CLOSE_ALL) {
            setResult(Util.RESULT_CLOSE_ALL);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the step 3 screen opens the database.
        if (mDbHelper != null) mDbHelper.close();
    }


    // load AdMob ad
    private void loadAd() {
        AdView adView = (AdView) this.findViewById(R.id.adView);
        // Layouts without a banner view skip loading the ad.
        if (adView != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            // Start loading the ad in the background.
            adView.loadAd(adRequest);
        }
    }

}
