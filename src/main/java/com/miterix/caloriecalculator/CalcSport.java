/*
 * Works out the calories burned by a chosen sport. Sport names and their MET values are loaded
 * from the database into a spinner and a parallel array. On each calculate click, the weight and
 * minutes are read, pounds are converted to kilograms when the second unit is selected, and MET ×
 * minutes × kg / 60 is shown rounded. The spinner selections and input text are saved to
 * SharedPreferences on pause and restored at the end of onCreate. If an activity started from here
 * returns the close-all result, this activity passes that result up and finishes too.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.text.DecimalFormat;

public class CalcSport extends Activity {

	private Spinner sportS, weightS;
	private EditText timeET, weightET;
	/**
	 * Holds the MET value for each sport, with index i matching spinner position i because both
	 * are filled in the same cursor loop.
	 */
	private Double[] metArr;
	private TextView resultTV;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calc_sport);

		// Init ads SDK
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(
					InitializationStatus initializationStatus) {
			}
		});

		initTitleBarButtons();

		// configure data base
		MyDbAdapter db = new MyDbAdapter(this);
		db.open();

		// configure sport spinner
		ArrayAdapter<String> sAA = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		sAA.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sportS = (Spinner) findViewById(R.id.select_sport);
		sportS.setAdapter(sAA);
		Cursor cursor = db.fetchSports();
		int nameColumn = cursor.getColumnIndex("chi");
		int metColumn = cursor.getColumnIndex("met");
		int sportPos = 0;
		metArr = new Double[cursor.getCount()];
		// The do-while reads the first row before any test, so it expects the sports query to
		// return at least one row.
		cursor.moveToFirst();
		do {
			metArr[sportPos] = cursor.getDouble(metColumn);
			sAA.add(cursor.getString(nameColumn));
			sportPos++;
		} while (cursor.moveToNext());
		cursor.close();
		db.close();

		// configure weight unit spinner
		ArrayAdapter<CharSequence> wAA = ArrayAdapter.createFromResource(this,
				R.array.unit_weight, android.R.layout.simple_spinner_item);
		wAA.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		weightS = (Spinner) findViewById(R.id.select_weight_unit);
		weightS.setAdapter(wAA);
		// configure edit fields
		weightET = (EditText) findViewById(R.id.weight_input);
		timeET = (EditText) findViewById(R.id.time_input);
		// configure calculate button
		Button calculate = (Button) findViewById(R.id.calculate);
		calculate.setOnClickListener(myCalcCalorieButtonOnClickListener);
		// configure reset button
		Button clear = (Button) findViewById(R.id.clear);
		clear.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				weightET.setText(null);
				timeET.setText(null);
				// resultTV is only assigned further down in onCreate, but that finishes before any
				// click can run this listener.
				resultTV.setText(null);
			}
		});
		// configure result TextView
		resultTV = (TextView) findViewById(R.id.result);

		// restore pre values
		restorePrefs();

		// Load banner ad
		loadAd();
	}

	private void initTitleBarButtons() {
		// configure home button
		Button home = (Button) findViewById(R.id.home);
		home.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent(getApplication(), Main.class);
				startActivityForResult(myIntent, 0);
			}
		});

		// configure back button
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

		// configure info button
		try {
			Button info = (Button) findViewById(R.id.info);
			info.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View view) {
					showDialog(Util.DIALOG_ABOUT);
				}
			});
		} catch (Exception e) {
		}
	}

    @Override
	protected void onPause() {
		super.onPause();
		storePrefs();
	}

	private void storePrefs() {
		SharedPreferences settings = getSharedPreferences("PREF_DATA", MODE_PRIVATE);
		// Each value is written and committed in its own edit.
		settings.edit().putInt("SELECTED_WEIGHT_UNIT", weightS.getSelectedItemPosition()).commit();
		settings.edit().putInt("SELECTED_SPORT", sportS.getSelectedItemPosition()).commit();
		settings.edit().putString("INPUT_WEIGHT", weightET.getText().toString()).commit();
		settings.edit().putString("INPUT_TIME", timeET.getText().toString()).commit();
	}
	
	private void restorePrefs() {
        SharedPreferences settings = getSharedPreferences("PREF_DATA", MODE_PRIVATE);

        // Without saved data, the weight unit defaults to position 1, which the calculation treats
        // as pounds.
        weightS.setSelection(settings.getInt("SELECTED_WEIGHT_UNIT", 1));
        sportS.setSelection(settings.getInt("SELECTED_SPORT", 0));
        weightET.setText(settings.getString("INPUT_WEIGHT", ""));
        timeET.setText(settings.getString("INPUT_TIME", ""));
	}

	private View.OnClickListener myCalcCalorieButtonOnClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			Double minutes;
			Double inputWeight;
			try {
				// Empty or non-numeric text throws here, so a toast is shown and the method
				// returns without touching the previous result.
				minutes = Double.parseDouble(timeET.getText().toString());
			} catch (Exception e) {
				Toast.makeText(
						getBaseContext(),
						getBaseContext().getResources().getString(
								R.string.error_time), Toast.LENGTH_LONG)
						.show();
				return;
			}
			try {
				inputWeight = Double.parseDouble(weightET.getText().toString());
			} catch (Exception e) {
				Toast.makeText(
						getBaseContext(),
						getBaseContext().getResources().getString(
								R.string.error_weight), Toast.LENGTH_LONG)
						.show();
				return;
			}
			DecimalFormat df = new DecimalFormat("#");

			// Retrieve the selected spinner positions
			int weightUnitPos = weightS.getSelectedItemPosition();
			int sportPos = sportS.getSelectedItemPosition();

			// Transform weight from lbs -> kg
			if (weightUnitPos == 1) {
				inputWeight = inputWeight / 2.2046;
			}

			// Example: MET 8 for 30 minutes at 70 kg gives 8 × 30 × 70 / 60 = 280, shown as "280
			// kcal", since the "#" pattern drops the decimals.
			Double result = metArr[sportPos] * minutes * (inputWeight / 60);
			resultTV.setText(df.format(result) + " kcal");
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_home:
			Intent myIntent = new Intent(getApplication(), Main.class);
			// Started for a result so that onActivityResult can react when the home screen reports
			// close-all.
			startActivityForResult(myIntent, 0);
			break;
		case R.id.menu_about:
			showDialog(Util.DIALOG_ABOUT);
			break;
		}
		return true;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    View layout;
	    switch (id) {
		case Util.DIALOG_ABOUT:
			LayoutInflater inflater = LayoutInflater.from(this);
			layout = inflater.inflate(R.layout.dialog_about, null);
	        // Build the dialog
		    dialog = new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_info)
            .setView(layout)
            .setTitle(R.string.about)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                // The listener is empty, so the OK button only dismisses the dialog.
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            })
            .create();
			break;
		default:
		    dialog = null;
	    }
	    return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    Util.logResult(getClass().getName(), resultCode);

	    // Passing RESULT_CLOSE_ALL back to whatever started this activity lets one close-all
	    // request unwind the whole chain of screens.
	    if (resultCode == Util.RESULT_CLOSE_ALL) {
	    	setResult(Util.RESULT_CLOSE_ALL);
	    	finish();
	    }
	}
	
	private void loadAd() {
		AdView mAdView = (AdView) findViewById(R.id.adView);
		// The banner only loads when the layout contains an ad view, so layouts without one are
		// skipped.
		if (mAdView != null) {
			mAdView.loadAd(new AdRequest.Builder().build());
		}
	}
}
