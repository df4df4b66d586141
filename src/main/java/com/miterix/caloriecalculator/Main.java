/*
 * Runs the home screen. It has buttons that open the calculators, lessons, food search, nutrient
 * and sport pages, plus a line showing how far the user is from the target weight. The STATE value
 * in PREF_DATA decides whether that line is shown and whether the fitness plan opens at STEP 0 or
 * STEP 99. The close button, the back key and a RESULT_CLOSE_ALL result from any child all set
 * RESULT_CLOSE_ALL and finish, so the result passes up through activities that were started for a
 * result.
 */
package com.miterix.caloriecalculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * Main page.
 */
public class Main extends Activity implements OnClickListener {

	/**
	 * Indexed by REPORT_WEIGHT_UNIT, the same positions FitnessPlan uses: 0 is kg and 1 is lbs.
	 */
	private String[] weightUnitArr = {"kg", "lbs"};
		
	/**Called when the activity is first created.*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.showHome();
	}	
	
	private void showHome() {
		setContentView(R.layout.main);
		
		//Add event listeners
		((Button)findViewById(R.id.home)).setOnClickListener(this);
		((Button)findViewById(R.id.close)).setOnClickListener(this);
		((Button)findViewById(R.id.info)).setOnClickListener(this);
		((Button)findViewById(R.id.show_daily_in_calc)).setOnClickListener(this);		
		((Button)findViewById(R.id.show_bmi_calc)).setOnClickListener(this);
		((Button)findViewById(R.id.show_summary)).setOnClickListener(this);
		((Button)findViewById(R.id.show_lessons)).setOnClickListener(this);		
		((Button)findViewById(R.id.search_food)).setOnClickListener(this);		
		((Button)findViewById(R.id.show_nrv)).setOnClickListener(this);
		((Button)findViewById(R.id.show_sport)).setOnClickListener(this);
		
		// Opened here because Util.getCurrentWeight reads the latest weight from the database.
		MyDbAdapter mDbHelper = new MyDbAdapter(this);
		mDbHelper.open();		
		TextView targetDiff = (TextView)findViewById(R.id.target_diff);
		SharedPreferences prefs = getSharedPreferences("PREF_DATA", MODE_PRIVATE);
		// STATE 0 means no plan is stored; FitnessPlan's delete dialog writes 0 back.
		int state = prefs.getInt("STATE", 0);		
		if (state == 0) {
			targetDiff.setVisibility(View.INVISIBLE);
		} else {
			int weightUnitPos = prefs.getInt("REPORT_WEIGHT_UNIT", 0);
			Double targetWeight = Double.valueOf(prefs.getString("REPORT_TARGET_WEIGHT", "0.0"));
			Double currentWeight = Util.getCurrentWeight(mDbHelper);
			// At or below target, the success text replaces the remaining difference.
			if (currentWeight <= targetWeight) {
				targetDiff.setText(R.string.fp_success);
			} else {
				DecimalFormat df = new DecimalFormat("#.#");
				// For example, a current weight of 80 and a target of 75.4 show the prefix
				// followed by 4.6 kg.
				targetDiff.setText("(" + this.getBaseContext().getResources().getString(R.string.fp_diff_prefix) + " " + df.format(currentWeight - targetWeight) + " " + weightUnitArr[weightUnitPos] + ")");				
			}
			targetDiff.setVisibility(View.VISIBLE);
		}
	}
	
	/**Event listener of the buttons above*/
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()) {
		case R.id.close:
			// Uses the same result that every onActivityResult here checks, so the activities that
			// opened this one close too.
			setResult(Util.RESULT_CLOSE_ALL);
			finish();
			break;
		case R.id.info:
			showDialog(Util.DIALOG_ABOUT);
			break;
		case R.id.show_summary://Fitness plan button
			SharedPreferences prefs = getSharedPreferences("PREF_DATA", MODE_PRIVATE);
			int state = prefs.getInt("STATE", 0);		
			// FitnessPlan treats STEP 0 as its start screen and any value other than 0, 1 or 2,
			// such as 99, as the plan view.
			if (state == 0) {
				//If state = 0, it mean there is no data store before
				intent = new Intent(Main.this.getApplication(), FitnessPlan.class);
				intent.putExtra("STEP", 0);
				startActivityForResult(intent, 0);
			} else {
				intent = new Intent(Main.this.getApplication(), FitnessPlan.class);
				intent.putExtra("STEP", 99);
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.show_daily_in_calc:
			intent = new Intent(Main.this.getApplication(), CalcDailyCalorie.class);
			intent.putExtra("TYPE", "DEFAULT");
			startActivityForResult(intent, 0);
			break;
		case R.id.show_bmi_calc:
			intent = new Intent(Main.this.getApplication(), CalcBmi.class);
			startActivityForResult(intent, 0);			
			break;
		case R.id.show_lessons:
			intent = new Intent(Main.this.getApplication(), ShowLesson.class);
			intent.putExtra("TYPE", "SHOW_TABLE");
			startActivityForResult(intent, 0);
			break;
		case R.id.search_food:
			intent = new Intent(Main.this.getApplication(), SearchFood.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.show_nrv:
			intent = new Intent(Main.this.getApplication(), ShowNrv.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.show_sport:
			intent = new Intent(Main.this.getApplication(), CalcSport.class);
			startActivityForResult(intent, 0);
			break;
		}
	}
	/**Create options menu if user pressed the 'Menu' button in their phone*/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu, menu);
	    return true;
	}
	/** Handles item selections */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_about:
            	showDialog(Util.DIALOG_ABOUT);
            break;
        }
        return true;
    }  
    
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case Util.DIALOG_ABOUT:{
    		View view = LayoutInflater.from(Main.this).inflate(R.layout.dialog_about, null);
    		return new AlertDialog.Builder(Main.this)
	            .setIcon(android.R.drawable.ic_dialog_info)
	            .setView(view)
	            .setTitle(R.string.about)
	            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {				    			
	                }
	            })
	            .create();
		}
		}
        return null;
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);     
		
		Util.logResult(getClass().getName(), resultCode);
		
		if (resultCode == Util.RESULT_CLOSE_ALL) {
			setResult(Util.RESULT_CLOSE_ALL);
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the close button and ends the whole chain instead of only returning to
		// the previous page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {	    
			setResult(Util.RESULT_CLOSE_ALL);
			finish();
	        return true;
	    }
		return super.onKeyDown(keyCode, event);
	}
}
