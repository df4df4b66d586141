/*
 * Collects a height and a weight, each with a unit, checks that both parse as numbers, and hands
 * them to CalcResult tagged as a BMI calculation. onCreate builds the screen through showCalcBmi,
 * which wires the buttons and spinners and then calls restorePrefs, so the fields and unit choices
 * come back as they were left. onPause saves them again through storePrefs in the PREF_DATA file.
 * Results from any activity started here arrive in onActivityResult, which passes the close-all
 * code further back by finishing this screen with the same code.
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

public class CalcBmi extends Activity {
    private Spinner weightS;
    private Spinner heightS;
    private EditText weightET;
    private EditText heightET;

    /**
     * Height is parsed before weight, so when both are bad only the height error shows. An empty
     * or non-numeric field makes parseDouble throw, and the handler returns after the toast
     * without starting CalcResult. Only parseability is checked, so values such as 0 or -5 pass
     * through. Units are sent as spinner positions, not labels, so CalcResult must read them
     * against the order of the unit_height and unit_weight arrays.
     */
    private OnClickListener myCalcBmiButtonOnClickListener = new OnClickListener() {
        @Override
		public void onClick(View v) {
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

            Intent i = new Intent(getApplication(), CalcResult.class);
            i.putExtra("TYPE", "CALC_BMI");
            i.putExtra("WEIGHT", weight);
            i.putExtra("HEIGHT", height);
            i.putExtra("WEIGHT_UNIT", weightS.getSelectedItemPosition());
            i.putExtra("HEIGHT_UNIT", heightS.getSelectedItemPosition());
            // Every launch here uses request code 0; onActivityResult looks only at the result
            // code.
            startActivityForResult(i, 0);
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // showCalcBmi must run before loadAd, because loadAd looks up the ad view in the layout
        // that showCalcBmi sets.
        showCalcBmi();
        loadAd();
    }

    private void showCalcBmi() {
        setContentView(R.layout.calc_bmi);

        // Initialization starts each time the screen is built, and the completion callback is
        // empty, so the request in loadAd is made without waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        Button button = (Button) findViewById(R.id.home);
        button.setOnClickListener(new OnClickListener() {
            @Override
			public void onClick(View v) {
                // Main is launched for a result, so a close-all code it returns reaches
                // onActivityResult here.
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

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.unit_height, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        heightS = (Spinner) findViewById(R.id.c2_select_height_unit);
        heightS.setAdapter(adapter);

        adapter = ArrayAdapter.createFromResource(this, R.array.unit_weight, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        weightS = (Spinner) findViewById(R.id.c2_select_weight_unit);
        weightS.setAdapter(adapter);

        heightET = (EditText) findViewById(R.id.c2_height_input);
        weightET = (EditText) findViewById(R.id.c2_weight_input);

        button = (Button) findViewById(R.id.c2_calculate);
        button.setOnClickListener(myCalcBmiButtonOnClickListener);

        button = (Button) findViewById(R.id.c2_clear);
        button.setOnClickListener(new OnClickListener() {
            @Override
			public void onClick(View v) {
                weightET.setText(null);
                heightET.setText(null);
            }
        });
        // Runs last because it needs the spinners to have their adapters and the text fields to be
        // looked up; a saved position can only be selected once the adapter holds the items.
        restorePrefs();
    }

    @Override
    protected void onPause() {
        super.onPause();
        storePrefs();
    }

    /**
     * Each value is written and committed through its own editor, so every pause makes four
     * separate writes. The keys are the same ones CalcDailyCalorie uses, so the units and the
     * weight and height text carry over between the two screens.
     */
    private void storePrefs() {
        SharedPreferences pref = getSharedPreferences("PREF_DATA", MODE_PRIVATE);
        pref.edit().putInt("SELECTED_WEIGHT_UNIT", weightS.getSelectedItemPosition()).commit();
        pref.edit().putInt("SELECTED_HEIGHT_UNIT", heightS.getSelectedItemPosition()).commit();
        pref.edit().putString("INPUT_WEIGHT", weightET.getText().toString()).commit();
        pref.edit().putString("INPUT_HEIGHT", heightET.getText().toString()).commit();
    }

    private void restorePrefs() {
        SharedPreferences pref = getSharedPreferences("PREF_DATA", MODE_PRIVATE);
        // With nothing saved, the weight spinner starts at position 1, the height spinner at
        // position 0, and both text fields start empty.
        weightS.setSelection(pref.getInt("SELECTED_WEIGHT_UNIT", 1));
        heightS.setSelection(pref.getInt("SELECTED_HEIGHT_UNIT", 0));
        weightET.setText(pref.getString("INPUT_WEIGHT", ""));
        heightET.setText(pref.getString("INPUT_HEIGHT", ""));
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
