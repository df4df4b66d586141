/*
 * Collects sex, age, height, weight with their units, and an activity level, checks them, and
 * starts CalcResult with all of them as extras. The STEP extra read in onCreate selects the mode.
 * With 0 the screen uses the daily-calorie layout with a clear button and tags the request with
 * TYPE CALC_DAILY_CALORIE. With a nonzero step it uses the step1 layout with a back button, and
 * step 1 sends STEP 2 instead of a TYPE. Inputs are restored from the PREF_DATA file through
 * restorePrefs and saved there on pause through storePrefs. A close-all result from any started
 * activity is passed further back by finishing with the same code.
 */
package com.miterix.caloriecalculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class CalcDailyCalorie extends Activity {
    /**
     * Holds the sex spinner position. The spinner listener updates it, and each calculate click
     * reads it again from the spinner, so the click uses the current selection.
     */
    private int sexPos;
    private Spinner weightS;
    private Spinner heightS;
    private Spinner sexS;
    private Spinner activityLevelS;
    private EditText weightET;
    private EditText heightET;
    private EditText ageET;
    /**
     * Copied from the STEP extra in onCreate, and 0 when that key is absent. It picks the layout,
     * which second button is wired, and which extra tags the result request.
     */
    private int step;

    /**
     * Fields are parsed in the order age, height, weight; the first one that fails shows its own
     * toast and ends the click. Only after all three parse is age range-checked, and height and
     * weight go on with any numeric value.
     */
    private OnClickListener myCalcDailyCalorieButtonOnClickListener = new OnClickListener() {
        @Override
		public void onClick(View v) {
            Double age;
            try {
                age = Double.parseDouble(ageET.getText().toString());
            } catch (Exception e) {
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.error_age), Toast.LENGTH_LONG).show();
                return;
            }

            Double height;
            try {
                height = Double.parseDouble(heightET.getText().toString());
            } catch (Exception e) {
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.error_height), Toast.LENGTH_LONG).show();
                return;
            }

            Double weight;
            try {
                weight = Double.parseDouble(weightET.getText().toString());
            } catch (Exception e) {
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.error_weight), Toast.LENGTH_LONG).show();
                return;
            }

            sexPos = sexS.getSelectedItemPosition();
            // Position 0 maps to "male" and every other position to "female", so the sex array
            // must list the male entry first.
            String sex = "male";
            if (sexPos != 0) {
                sex = "female";
            }
            // Ages from 1 to 100 inclusive pass. For example, 0.5 or 101 shows the out-of-range
            // toast and nothing starts, while a fractional age inside the range such as 30.5 is
            // sent unchanged.
            if ((age < 1) || (age > 100)) {
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.error_age_oor), Toast.LENGTH_LONG).show();
            } else {
                Intent i;
                // Only step 1 sends STEP 2; step 0 and any other value send TYPE
                // CALC_DAILY_CALORIE. A step of 2 would therefore show the step1 layout yet start
                // a plain daily-calorie result.
                if (step == 1) {
                    i = new Intent(getApplication(), CalcResult.class);
                    i.putExtra("STEP", 2);
                } else {
                    i = new Intent(getApplication(), CalcResult.class);
                    i.putExtra("TYPE", "CALC_DAILY_CALORIE");
                }
                i.putExtra("SEX", sex);
                i.putExtra("AGE", age);
                i.putExtra("WEIGHT", weight);
                i.putExtra("HEIGHT", height);
                // Units and activity level are sent as spinner positions, so CalcResult must read
                // them against the order of the unit_height, unit_weight and activity_level
                // arrays.
                i.putExtra("WEIGHT_UNIT", weightS.getSelectedItemPosition());
                i.putExtra("HEIGHT_UNIT", heightS.getSelectedItemPosition());
                i.putExtra("ACTIVITY_LEVEL", activityLevelS.getSelectedItemPosition());
                startActivityForResult(i, 0);
            }
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Bundle b = getIntent().getExtras();
        // getExtras is used without a check, so this screen expects to be launched with an extras
        // bundle; within it, a missing STEP key gives 0.
        step = b.getInt("STEP", 0);
        showCalcDailyCalorie();
        loadAd();
    }

    private void showCalcDailyCalorie() {
        // Both layouts must contain every view id looked up below. The exceptions are c1_clear,
        // needed only when step is 0, and c1_back, needed only otherwise.
        if (step == 0) {
            setContentView(R.layout.calc_daily_calorie);
        } else {
            setContentView(R.layout.step1);
        }

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        Button button = (Button) findViewById(R.id.home);
        button.setOnClickListener(new OnClickListener() {
            @Override
			public void onClick(View v) {
                Intent i = new Intent(getApplication(), Main.class);
                startActivityForResult(i, 0);
            }
        });

        button = (Button) findViewById(R.id.back);
        button.setOnClickListener(new OnClickListener() {
            @Override
			public void onClick(View v) {
                finish();
            }
        });

        button = (Button) findViewById(R.id.info);
        button.setOnClickListener(new OnClickListener() {
            @Override
			public void onClick(View v) {
                showDialog(Util.DIALOG_ABOUT);
            }
        });

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.sex, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sexS = (Spinner) findViewById(R.id.c1_select_sex);
        // Keeps sexPos in step with the spinner as the user changes the selection.
        sexS.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)         {
                sexPos = position;
            }
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

        });
        sexS.setAdapter(adapter);

        adapter = ArrayAdapter.createFromResource(this, R.array.unit_height, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        heightS = (Spinner) findViewById(R.id.c1_select_height_unit);
        heightS.setAdapter(adapter);

        adapter = ArrayAdapter.createFromResource(this, R.array.unit_weight, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        weightS = (Spinner) findViewById(R.id.c1_select_weight_unit);
        weightS.setAdapter(adapter);

        adapter = ArrayAdapter.createFromResource(this, R.array.activity_level, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        activityLevelS = (Spinner) findViewById(R.id.c1_select_activity_level);
        activityLevelS.setAdapter(adapter);

        button = (Button) findViewById(R.id.c1_calculate);
        button.setOnClickListener(myCalcDailyCalorieButtonOnClickListener);
        // The clear listener refers to ageET and the other fields, which are assigned below; this
        // works because the listener only runs later, on a click.
        if (step == 0) {
            button = (Button) findViewById(R.id.c1_clear);
            button.setOnClickListener(new OnClickListener() {
                @Override
				public void onClick(View v) {
                    ageET.setText(null);
                    heightET.setText(null);
                    weightET.setText(null);
                }
            });
        } else {
            button = (Button) findViewById(R.id.c1_back);
            button.setOnClickListener(new OnClickListener() {
                @Override
				public void onClick(View v) {
                    finish();
                }
            });
        }

        ageET = (EditText) findViewById(R.id.c1_age_input);
        heightET = (EditText) findViewById(R.id.c1_height_input);
        weightET = (EditText) findViewById(R.id.c1_weight_input);
        // Must come after the text fields are looked up, because it writes into them. With no
        // saved values the weight unit starts at position 1, the height unit and activity level at
        // 0, and sex at 1, which the click handler maps to female.
        restorePrefs();
    }

    @Override
    protected void onPause() {
        super.onPause();
        storePrefs();
    }

    /**
     * Seven separate edits are committed one after another on every pause. The weight, height and
     * unit keys match those CalcBmi uses, so those values carry over between the two screens.
     */
    private void storePrefs() {
        SharedPreferences pref = getSharedPreferences("PREF_DATA", MODE_PRIVATE);
        pref.edit().putInt("SELECTED_WEIGHT_UNIT", weightS.getSelectedItemPosition()).commit();
        pref.edit().putInt("SELECTED_HEIGHT_UNIT", heightS.getSelectedItemPosition()).commit();
        pref.edit().putInt("SELECTED_SEX", sexS.getSelectedItemPosition()).commit();
        pref.edit().putInt("SELECTED_ACTIVITY_LEVEL", activityLevelS.getSelectedItemPosition()).commit();
        pref.edit().putString("INPUT_WEIGHT", weightET.getText().toString()).commit();
        pref.edit().putString("INPUT_HEIGHT", heightET.getText().toString()).commit();
        pref.edit().putString("INPUT_AGE", ageET.getText().toString()).commit();
    }

    private void restorePrefs() {
        SharedPreferences pref = getSharedPreferences("PREF_DATA", MODE_PRIVATE);
        weightS.setSelection(pref.getInt("SELECTED_WEIGHT_UNIT", 1));
        heightS.setSelection(pref.getInt("SELECTED_HEIGHT_UNIT", 0));
        weightET.setText(pref.getString("INPUT_WEIGHT", ""));
        heightET.setText(pref.getString("INPUT_HEIGHT", ""));
        ageET.setText(pref.getString("INPUT_AGE", ""));
        activityLevelS.setSelection(pref.getInt("SELECTED_ACTIVITY_LEVEL", 0));
        sexS.setSelection(pref.getInt("SELECTED_SEX", 1));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, including any not matched below, is reported as handled.
        switch (item.getItemId()) {
            case R.id.menu_home:
                Intent i = new Intent(getApplication(), Main.class);
                startActivityForResult(i, 0);
                break;
            case R.id.menu_about:
                showDialog(Util.DIALOG_ABOUT);
                break;
        }
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only DIALOG_ABOUT builds a dialog; any other id yields null. The framework calls this
        // the first time showDialog is used for an id and reuses that dialog afterwards.
        Dialog d = null;
        switch (id) {
            case Util.DIALOG_ABOUT:
                LayoutInflater factory = LayoutInflater.from(this);
                View view = factory.inflate(R.layout.dialog_about, null);
                d = new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setView(view)
                        .setTitle(R.string.about)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
									public void onClick(DialogInterface dialog, int whichButton) {
                                        /* User clicked OK so do nothing */
                                    }
                                }
                        )
                        .create();
                break;
        }
        return d;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Util.logResult receives the class name and result code before the close-all check, so
        // every returned result is passed to it.
        Util.logResult(getClass().getName(), resultCode);
        // Result code 9 unwinds the activity stack back to the home screen
        if (resultCode == Util.RESULT_CLOSE_ALL) {
            setResult(Util.RESULT_CLOSE_ALL);
            finish();
        }
    }

    /**
     * The layout may have no ad view, and in that case nothing is requested.
     */
    private void loadAd() {
        AdView adView = (AdView) findViewById(R.id.adView);
        if (adView != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

}
