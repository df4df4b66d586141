/*
 * Builds the fitness plan screen from the stored profile and weight log, or shows a start screen
 * when no plan exists yet. onCreate picks the layout from the STEP extra. On the plan path it
 * opens MyDbAdapter, reads the REPORT_* values from the PREF_DATA preferences and passes them to
 * showPlan. showPlan works out BMI, a deadline, a weekly loss goal, a daily intake and weekly
 * exercise calories, then wires the buttons. onCreate and refresh store weightUnitPos, showPlan
 * stores currentWeight and requiredSportCaloriePerWeek, and the sport buttons set sportDayPerWeek;
 * onCreateDialog reads all four when it builds its dialogs. Saving a weight calls refresh, which
 * reruns showPlan; deleting the plan resets STATE to 0 and opens Main.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Summary page.
 */
public class FitnessPlan extends Activity {

	/**
	 * Opened only on the plan path of onCreate, so it stays null when the start layout is shown.
	 */
	private MyDbAdapter mDbHelper;	
	/**
	 * Latest logged weight in the user's unit, set by showPlan and read again by the sport
	 * suggestion dialog.
	 */
	private Double currentWeight;
	/**
	 * Weekly exercise target in kcal, never below 300 after showPlan; the sport dialog divides it
	 * by sportDayPerWeek to get a per-session target.
	 */
	private Double requiredSportCaloriePerWeek;
	/**
	 * Either 3 or 5, set by the sport buttons just before showDialog so onCreateDialog can choose
	 * the title and the query.
	 */
	private int sportDayPerWeek;
	/**
	 * Index into the unit tables: 0 is kg and 1 is lbs, matching the conversion array in showPlan
	 * and the division by 2.2046 in the sport dialog.
	 */
	private int weightUnitPos;	
		
	/**Called when the activity is first created.*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Main sends STEP 0 when no plan is stored and 99 when one is.
		Bundle bundle = this.getIntent().getExtras();
		int step = bundle.getInt("STEP");
		if (step == 0) {
			//If it's step 0, that means user enter the fitness plan for the first time, so no info found
			setContentView(R.layout.step0);
			this.initTitleBarButtons();
			
			((Button)findViewById(R.id.start)).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getApplication(), CalcDailyCalorie.class);
					intent.putExtra("STEP", 1);
					// Only the result code matters on return: onActivityResult closes this page
					// when the child reports RESULT_CLOSE_ALL.
					startActivityForResult(intent, 0);
				}	
			});
		} else if (step != 1 && step != 2) {
			setContentView(R.layout.plan);
			this.initTitleBarButtons();
			
			mDbHelper = new MyDbAdapter(this);
		    // Must be open before showPlan, because both the current weight and the plan start
		    // date are read from the database.
		    mDbHelper.open();
		    
		    //Read value from sharePreferences
		    SharedPreferences prefs = getSharedPreferences("PREF_DATA", MODE_PRIVATE);
		    String sex = prefs.getString("REPORT_SEX", "");			    
		    // Numbers are stored as strings and parsed here, so a stored value that is not a
		    // number throws NumberFormatException; a missing key parses as 0.0.
		    Double age = Double.valueOf(prefs.getString("REPORT_AGE", "0.0"));
		    Double targetWeight = Double.valueOf(prefs.getString("REPORT_TARGET_WEIGHT", "0.0"));
		    Double height = Double.valueOf(prefs.getString("REPORT_HEIGHT", "0.0"));
		    Double weight = Double.valueOf(prefs.getString("REPORT_WEIGHT", "0.0"));			    
			int timeLimit = prefs.getInt("REPORT_TIME_LIMIT", 0);
			int activityLevel = prefs.getInt("REPORT_ACTIVITY_LEVEL", 0);
			int heightUnitPos = prefs.getInt("REPORT_HEIGHT_UNIT", 0);
			this.weightUnitPos = prefs.getInt("REPORT_WEIGHT_UNIT", 0);
			
			this.showPlan(sex, age, height, weight, heightUnitPos, weightUnitPos, activityLevel, targetWeight, timeLimit);
		}
		
		// The completion listener is empty, so loadAd runs at once and does not wait for
		// initialization to finish.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			  @Override
			  public void onInitializationComplete(InitializationStatus initializationStatus) {}
			});
		
		loadAd();
	}
	
	/**Refresh the window when something changed*/
	private void refresh() {
		//Read value from sharePreferences
	    SharedPreferences prefs = getSharedPreferences("PREF_DATA", MODE_PRIVATE);
	    // Repeats onCreate's preference reads. refresh is reached only from the update-weight
	    // dialog on the plan page, so mDbHelper is already open.
	    String sex = prefs.getString("REPORT_SEX", "");			    
	    Double age = Double.valueOf(prefs.getString("REPORT_AGE", "0.0"));
	    Double targetWeight = Double.valueOf(prefs.getString("REPORT_TARGET_WEIGHT", "0.0"));
	    Double height = Double.valueOf(prefs.getString("REPORT_HEIGHT", "0.0"));
	    Double weight = Double.valueOf(prefs.getString("REPORT_WEIGHT", "0.0"));			    
		int timeLimit = prefs.getInt("REPORT_TIME_LIMIT", 0);
		int activityLevel = prefs.getInt("REPORT_ACTIVITY_LEVEL", 0);
		int heightUnitPos = prefs.getInt("REPORT_HEIGHT_UNIT", 0);
		this.weightUnitPos = prefs.getInt("REPORT_WEIGHT_UNIT", 0);
		
		this.showPlan(sex, age, height, weight, heightUnitPos, weightUnitPos, activityLevel, targetWeight, timeLimit);
	}
	
	/**All calculation are done here. All result is presented in very user-friendly way*/
	private void showPlan(String sex, Double age, Double height, Double weight, int heightUnitPos, int weightUnitPos, int activityLevel, Double targetWeight, int timeLimit) {										    			    			    		
		// Keeps at most one decimal and drops a trailing zero, so 22.86 prints as 22.9 and 1.0 as
		// 1.
		DecimalFormat df = new DecimalFormat("#.#");
		
		//Calculate some info, such as current weight, BMI, target BMI
	    this.currentWeight = Util.getCurrentWeight(mDbHelper);
	    // Height comes from the preferences but weight comes from the database log, so the shown
	    // BMI follows each weight the user records.
	    Double bmi = Util.getBmi(height, currentWeight, heightUnitPos, weightUnitPos);
	    Double targetBmi = Util.getBmi(height, targetWeight, heightUnitPos, weightUnitPos);
	    String bmiLevel = Util.getBmiLevel(getBaseContext(), bmi);
	    String targetBmiLevel = Util.getBmiLevel(getBaseContext(), targetBmi);
	    
	    //Present results
	    ((TextView)findViewById(R.id.current_weight)).setText(currentWeight.toString() + " " + Util.weightUnitArr[weightUnitPos] + " (BMI=" + df.format(bmi) + ", " + bmiLevel + ")");
	    ((TextView)findViewById(R.id.target_weight)).setText(targetWeight.toString() + " " + Util.weightUnitArr[weightUnitPos] + " (BMI=" + df.format(targetBmi) + ", " + targetBmiLevel + ")");
	    
	    TextView deadlineTextView = ((TextView)findViewById(R.id.deadline));
	    // Comes back as yyyy-MM-dd, which the goal calculation below slices by character position.
	    String deadline = this.getDeadline(timeLimit);
	    deadlineTextView.setText(deadline);
	    
	    //Weekly weight loss goal, in the user's weight unit, spread over the days left until the deadline
	    Double goalPerWeek = 0.0;
	    TextView goalTextView = ((TextView)findViewById(R.id.goal));
	    
	    if (currentWeight > targetWeight) {
		    Calendar deadlineDate = Calendar.getInstance();
		    // Characters 0-3 are the year, 5-6 the month and 8-9 the day; the month is reduced by
		    // one because Calendar months start at zero.
		    deadlineDate.set(Integer.valueOf(deadline.substring(0, 4)), Integer.valueOf(deadline.substring(5, 7)) - 1, Integer.valueOf(deadline.substring(8, 10)));	 
		    Calendar now = Calendar.getInstance();
		    // Integer division truncates, so a part day is dropped. For example, 70 days gives
		    // diffInWeek 10, and losing 5 kg then gives 0.5 kg per week. A passed deadline counts as
		    // today, so the goal is the cap below.
		    int diffInDay = Math.max(0, (int)((deadlineDate.getTimeInMillis() - now.getTimeInMillis()) / (1000 * 60 * 60 * 24)));
		    double diffInWeek = diffInDay / 7.0;
		    goalPerWeek = (currentWeight - targetWeight) / diffInWeek;		    
		    
		    // Caps the pace at 1 kg or 2.2 lbs a week. This also catches the infinite goal that
		    // comes from dividing by zero weeks when the deadline is today or past.
		    if (weightUnitPos == 0 && goalPerWeek > 1) {
		    	goalPerWeek = 1.0;
		    }
		    if (weightUnitPos == 1 && goalPerWeek > 2.2) {
		    	goalPerWeek = 2.2;
		    }
		    
		    goalTextView.setText(getBaseContext().getResources().getString(R.string.goal_prefix) + " " + df.format(goalPerWeek) + " " + Util.weightUnitArr[weightUnitPos]);
	    } else {
	    	goalTextView.setText(R.string.fp_success_short);
	    }
	    
	    //3500 calories per lbs of weight per week
	    Double[] conversion = {2.2046, 1.0000};//kg -> lbs
	    // For example, 0.5 kg a week gives 0.5 × 2.2046 × 3500 = 3858.05 kcal a week. At or below
	    // target, goalPerWeek stays 0, so this is 0.
	    Double caloriePerWeek = goalPerWeek * conversion[weightUnitPos] * 3500;
	    
	    //Temporary set 1000 calories as minimum daily intake
	    long minimumDailyCalorie = 1000;	    
			
		// Estimated daily need at the current logged weight; the branches below take a diet
		// deficit out of it, but never go below the 1000 kcal floor.
		long dailyCalorie = Util.getDailyCalorie(sex, age, height, currentWeight, heightUnitPos, weightUnitPos, activityLevel);
		
		if (currentWeight > targetWeight) {//Above target weight
			long autoCalorie = 0;
		    // Any value other than "male", including the empty default, takes the 600 kcal branch.
		    // For example, a female need of 1400 falls between 1000 and 1600, so autoCalorie is
		    // 400 and the intake stays at 1000.
		    if (sex.equals("male")) {
		    	//750 calories for male
		    	//If the dailyCalorie between 1750 and 1000, auto calculate its daily calorie
		    	if (dailyCalorie >= (minimumDailyCalorie + 750)) {
		    		minimumDailyCalorie = dailyCalorie - 750;
		    		autoCalorie = 750;
		    	} else if (dailyCalorie > minimumDailyCalorie) {
		    		autoCalorie = dailyCalorie - minimumDailyCalorie;
		    	}
		    } else {
		    	//600 calories for female
		    	//If the dailyCalorie between 1600 and 1000, auto calculate its daily calorie
		    	if (dailyCalorie >= (minimumDailyCalorie + 600)) {
		    		minimumDailyCalorie = dailyCalorie - 600;
		    		autoCalorie = 600;
		    	} else if (dailyCalorie > minimumDailyCalorie) {
		    		autoCalorie = dailyCalorie - minimumDailyCalorie;
		    	}
		    }
		    
		    // Whatever the diet deficit does not cover is left to exercise. With 3858.05 kcal a
		    // week and a 750 daily deficit, this gives 3858.05 − 5250 = −1391.95.
		    this.requiredSportCaloriePerWeek = caloriePerWeek - (autoCalorie * 7.0);//Auto reduce the generated minimum daily intake		    
		    
		    //If the rquired sport from a week is lower then 300 Kcal, then reduce the calorie taken, and make required sport at 300 Kcal 
		    if (requiredSportCaloriePerWeek < 300) {
		    	// The compound assignment converts back to long, so the fraction is dropped.
		    	// Continuing the example, 1750 + 1691.95 / 7 = 1991.7 becomes 1991, and exercise
		    	// is raised to 300.
		    	minimumDailyCalorie += (300 - requiredSportCaloriePerWeek) / 7;
		    	requiredSportCaloriePerWeek = 300.0;
		    }			
		} else {
			// At or below target there is no deficit: the intake is 300 kcal above need, and 300
			// kcal of weekly exercise balances it.
			minimumDailyCalorie = dailyCalorie + 300;
			requiredSportCaloriePerWeek = 300.0;
		}

		((TextView)findViewById(R.id.daily_calorie)).setText(minimumDailyCalorie + " " + getBaseContext().getResources().getString(R.string.unit_kcal));
		((TextView)findViewById(R.id.sport_calorie)).setText(requiredSportCaloriePerWeek.longValue() + " " + getBaseContext().getResources().getString(R.string.unit_kcal));
		
	    	    
	    //Add event listeners
		((Button)findViewById(R.id.update_weight)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only one weight record is allowed per day, so a second update on the same day
				// gets a toast and no dialog.
				if (mDbHelper.isTodayRecordExist()) {
					//If there is a record insert today, then don't allow user to insert again
					Toast.makeText(FitnessPlan.this.getBaseContext(), getBaseContext().getResources().getString(R.string.error_weight_already_update), Toast.LENGTH_LONG).show();		
				} else {
					//Otherwise let them update today's weight
					showDialog(Util.DIALOG_UPDATE_WEIGHT);
				}
			}			
		});				
		
		((Button)findViewById(R.id.delete_plan)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDialog(Util.DIALOG_ASK_DELETE_PLAN);
			}			
		});
		
		((Button)findViewById(R.id.show_sport3)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Must be set before showDialog, because onCreateDialog reads this field to pick
				// the title and compute the per-session calories.
				FitnessPlan.this.sportDayPerWeek = 3;
				showDialog(Util.DIALOG_SPORT_SUGGESTION);
			}			
		});
		((Button)findViewById(R.id.show_sport5)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				FitnessPlan.this.sportDayPerWeek = 5;
				showDialog(Util.DIALOG_SPORT_SUGGESTION);
			}			
		});				
	}
	
	/**Get the target deadline*/
	private String getDeadline(int timeLimit) {
		// The start date is expected as yyyy-MM-dd; the fixed substring positions below depend on
		// that format.
		String startDate = mDbHelper.fetchStartDate();
		int year = Integer.valueOf(startDate.substring(0, 4));
    	int month = Integer.valueOf(startDate.substring(5, 7)) - 1;
    	int day = Integer.valueOf(startDate.substring(8, 10));
    	Calendar cal = Calendar.getInstance();
    	cal.set(year, month, day);
    	
    	// periodArr is indexed by the stored time limit and added as a number of days, so an index
    	// outside the array throws.
    	cal.add(Calendar.DATE, Util.periodArr[timeLimit]);
    	return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
	}
	
	private void initTitleBarButtons() {
		((Button)findViewById(R.id.home)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(FitnessPlan.this.getApplication(), Main.class);
				startActivityForResult(intent, 0);
			}	
		});
		((Button)findViewById(R.id.back)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				FitnessPlan.this.finish();
			}	
		});
		// If the current layout has no info button, findViewById returns null; the exception that
		// follows is caught, so setup goes on without that button.
		try {
			((Button)findViewById(R.id.info)).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showDialog(Util.DIALOG_ABOUT);
				}	
			});
		} catch (Exception e) {}
	}	
	/**Create options menu if user pressed the 'Menu' button in their phone*/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu, menu);
	    return true;
	}
	
	@Override  
    protected void onPrepareDialog(int id, Dialog dialog) {  
        // Taking the dialog out of the activity's managed cache makes every later showDialog run
        // onCreateDialog again, so the dialogs show the current unit, weight and sport days
        // instead of the values from their first build.
        removeDialog(id);
    } 
	
	/** Handles item selections */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Always returns true, so the menu selection is treated as handled even for items not
        // listed here.
        switch (item.getItemId()) {
    		case R.id.menu_home:
    			Intent intent = new Intent(FitnessPlan.this.getApplication(), Main.class);
    			startActivityForResult(intent, 0);
    		break;
            case R.id.menu_about:
            	showDialog(Util.DIALOG_ABOUT);
            break;
        }
        return true;
    }  	
	
    /**Different dialogs used in this page*/
	@Override
	protected Dialog onCreateDialog(int id) {		
		switch (id) {
			case Util.DIALOG_UPDATE_WEIGHT:{
				View view = LayoutInflater.from(FitnessPlan.this).inflate(R.layout.dialog_update_weight, null);
				((TextView)view.findViewById(R.id.unit)).setText(Util.weightUnitArr[this.weightUnitPos]);
				final EditText weightEdit = ((EditText)view.findViewById(R.id.weight));
				return new AlertDialog.Builder(FitnessPlan.this)
		            .setIcon(android.R.drawable.ic_dialog_info)
		            .setView(view)
		            .setTitle(R.string.update_weight)
		            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                	Double weight;
		                	try {
		                		// If the text is not a number, a toast appears and nothing is
		                		// saved; the AlertDialog button closes the dialog either way.
		                		weight = Double.parseDouble(weightEdit.getText().toString());
		                	} catch (Exception e) {
		                		Toast.makeText(FitnessPlan.this.getBaseContext(), getBaseContext().getResources().getString(R.string.error_weight), Toast.LENGTH_LONG).show();
		                		return;
		                	}
		                	// The new record becomes the current weight that refresh then reads
		                	// back through Util.getCurrentWeight.
		                	mDbHelper.createFitnessPlan(weight, Util.weightUnitArr[FitnessPlan.this.weightUnitPos]);		
		                	refresh();
		                }
		            })
		            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                    /* User clicked Cancel */
		                }
		            })
		            .create();
			}
			case Util.DIALOG_ASK_DELETE_PLAN:
				return new AlertDialog.Builder(FitnessPlan.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.ask_delete_plan)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {				    			
						mDbHelper.deleteFitnessPlans();
						// STATE 0 is what Main checks to hide the target line and to open this
						// page at STEP 0 next time.
						getSharedPreferences("PREF_DATA", MODE_PRIVATE).edit().putInt("STATE", 0).commit();
						
						Toast.makeText(FitnessPlan.this.getBaseContext(), getBaseContext().getResources().getString(R.string.fitness_plan_deleted), Toast.LENGTH_LONG).show();
						Intent intent = new Intent(FitnessPlan.this.getApplication(), Main.class);
						startActivityForResult(intent, 0);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						/* User clicked Cancel */
					}
				})
				.create();
			case Util.DIALOG_SPORT_SUGGESTION:{				
				// Rounds to whole minutes for the time column.
				DecimalFormat df = new DecimalFormat("#");
				int titleId;
				if (this.sportDayPerWeek == 3) {
					titleId = R.string.sport_suggestion3;
				} else {
					titleId = R.string.sport_suggestion5;
				}
				Cursor cursor;
				LayoutInflater inflater = LayoutInflater.from(FitnessPlan.this);
				View view = inflater.inflate(R.layout.dialog_sport_suggestion, null);
				View row;
				// The suggestion query and the minutes formula both work in kilograms, so a weight
				// in lbs is divided by 2.2046 first.
				Double weightInKg = this.currentWeight;
				if (this.weightUnitPos == 1) {
					weightInKg = weightInKg / 2.2046;
				}
				// The second argument is the calorie target for one session, for example 300 / 3 =
				// 100 kcal.
				cursor = mDbHelper.fetchSportSuggestion(weightInKg, this.requiredSportCaloriePerWeek / this.sportDayPerWeek, false);
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();	
					int chineseColumnIndex = cursor.getColumnIndex("chi");						
					int metColumnIndex = cursor.getColumnIndex("met");
					TextView chineseTextView;
					TextView metTextView;
					TextView timeTextView;
					String chineseName;
					Double met;
					Double time;						
					// Time in minutes comes from inverting kcal = MET × kg × hours. For example,
					// 100 kcal at 70 kg gives 100 × 60 / 70 = 85.7, and an activity with MET 8
					// then shows 85.7 / 8 = 10.7, printed as 11.
					Double minutePerCalorie = 60 / weightInKg;	
					time = this.requiredSportCaloriePerWeek / this.sportDayPerWeek * minutePerCalorie;						
					LinearLayout tableLayout = (LinearLayout)view.findViewById(R.id.tbody);
					
					do {
						met = cursor.getDouble(metColumnIndex);
						chineseName = cursor.getString(chineseColumnIndex);
						
						row = inflater.inflate(R.layout.sport_suggestion_row, null);					

						chineseTextView = (TextView)row.findViewById(R.id.name);
						timeTextView = (TextView)row.findViewById(R.id.time);
						metTextView = (TextView)row.findViewById(R.id.met);

						chineseTextView.setText(chineseName);
						timeTextView.setText(df.format(time / met));
						metTextView.setText(met.toString());

						tableLayout.addView(row, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));					        
					} while(cursor.moveToNext());
					cursor.close();
				} else {
					cursor.close();
					// An empty result for the 3-day plan ends in an error dialog. For the 5-day
					// plan, the query is repeated below with its last argument set to true.
					if (this.sportDayPerWeek == 3) {
						//If user chooses 3 sport days/week plan, and didnt get any suggestion sport, then that mean something wrong
						view = inflater.inflate(R.layout.dialog_error, null);
						((TextView)view.findViewById(R.id.content)).setText(R.string.no_suggestion);
						return new AlertDialog.Builder(FitnessPlan.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setView(view)
						.setTitle(titleId)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {}
						})
						.create();
					}
					cursor = mDbHelper.fetchSportSuggestion(weightInKg, this.requiredSportCaloriePerWeek / this.sportDayPerWeek, true);
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();	
						int chineseColumnIndex = cursor.getColumnIndex("chi");						
						int metColumnIndex = cursor.getColumnIndex("met");
						TextView chineseTextView;
						TextView metTextView;
						TextView timeTextView;
						String chineseName;
						Double met;
						Double time;						
						Double minutePerCalorie = 60 / weightInKg;	
						time = this.requiredSportCaloriePerWeek / this.sportDayPerWeek * minutePerCalorie;						
						// view is reassigned only inside the 3-day branch, which returns, so these
						// rows still go into the suggestion layout inflated above.
						LinearLayout tableLayout = (LinearLayout)view.findViewById(R.id.tbody);
						
						do {
							met = cursor.getDouble(metColumnIndex);
							chineseName = cursor.getString(chineseColumnIndex);
							
							row = inflater.inflate(R.layout.sport_suggestion_row, null);					
	
							chineseTextView = (TextView)row.findViewById(R.id.name);
							timeTextView = (TextView)row.findViewById(R.id.time);
							metTextView = (TextView)row.findViewById(R.id.met);
	
							chineseTextView.setText(chineseName);
							timeTextView.setText(df.format(time / met));
							metTextView.setText(met.toString());
	
							tableLayout.addView(row, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));					        
						} while(cursor.moveToNext());
						cursor.close();
					} else {
						cursor.close();
						Toast.makeText(FitnessPlan.this.getBaseContext(), getBaseContext().getResources().getString(R.string.no_suggestion), Toast.LENGTH_LONG).show();
						// With no rows from either query, the toast carries the message and no
						// dialog is built.
						return null;
					}						
				}
	            
	            return new AlertDialog.Builder(FitnessPlan.this)
	            .setIcon(android.R.drawable.ic_dialog_info)
	            .setView(view)
	            .setTitle(titleId)
	            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {}
	            })
	            .create();
			}
			case Util.DIALOG_ABOUT:{
	    		View view = LayoutInflater.from(FitnessPlan.this).inflate(R.layout.dialog_about, null);
	    		return new AlertDialog.Builder(FitnessPlan.this)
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
		
		// Passes RESULT_CLOSE_ALL up to the activity that started this one, so pressing close
		// anywhere in the chain ends every activity above it.
		if (resultCode == Util.RESULT_CLOSE_ALL) {
			setResult(Util.RESULT_CLOSE_ALL);
			finish();
		}
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the plan page opens the database.
		if (mDbHelper != null) mDbHelper.close();
	}
	
	private void loadAd() {
		// findViewById returns null when the current layout has no adView or no layout was set,
		// and then no ad request is made.
		AdView adView = (AdView) this.findViewById(R.id.adView);
        if(adView != null){
          AdRequest request = new AdRequest.Builder().build();
          adView.loadAd(request);
        }
	}
}
