/*
 * Shows the list of twelve lessons, or the text of a single lesson, from string resources, with
 * the same activity serving both. The TYPE extra picks showTable (SHOW_TABLE), which adds one
 * button per entry of lessonTitleResId, or showLesson (SHOW_LESSON), which reads the 1-based
 * LESSON extra and shows the matching title and content. Tapping a lesson starts a new ShowLesson
 * for a result, so a Util.RESULT_CLOSE_ALL returned by any child finishes this screen too.
 */
package com.miterix.caloriecalculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class ShowLesson extends Activity {
	/**
	 * Lesson titles in order, where index i holds lesson i + 1. lessonContentResId must keep the
	 * same order and length, because both arrays are indexed by the same number.
	 */
	private static int[] lessonTitleResId = { R.string.lesson1_title, R.string.lesson2_title,
		R.string.lesson3_title, R.string.lesson4_title, R.string.lesson5_title, R.string.lesson6_title,
		R.string.lesson7_title, R.string.lesson8_title, R.string.lesson9_title, R.string.lesson10_title,
		R.string.lesson11_title, R.string.lesson12_title};
	/**
	 * Lesson bodies, parallel to lessonTitleResId.
	 */
	private static int[] lessonContentResId = { R.string.lesson1_content, R.string.lesson2_content,
		R.string.lesson3_content, R.string.lesson4_content, R.string.lesson5_content, R.string.lesson6_content,
		R.string.lesson7_content, R.string.lesson8_content, R.string.lesson9_content, R.string.lesson10_content,
		R.string.lesson11_content, R.string.lesson12_content};
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Expects extras with TYPE. For FOODS or any other value no layout is set, so loadAd finds
        // no ad view.
        String type = bundle.getString("TYPE");
        if(type.equals("SHOW_TABLE")) {
        	this.showTable(); // Show the list of lessons
        } else if(type.equals("SHOW_LESSON")) {
        	// LESSON is 1-based, just as showTable sends it.
        	int num = bundle.getInt("LESSON");
        	this.showLesson(num); // Show a single lesson
        } else if(type.equals("FOODS")) {
        	
        }
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        this.loadAd();
	}
		
	private void showTable() {
		setContentView(R.layout.list_of_buttons);
		this.initTitleBarButtons();
		
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(R.string.keepfit_lesson);
		LinearLayout tbody = (LinearLayout) findViewById(R.id.tbody);
        LayoutInflater inflater = LayoutInflater.from(this.getBaseContext());
        
        // The loop length comes from the title array, so adding a lesson means adding an entry to
        // both arrays.
        for(int i = 0; i< ShowLesson.lessonTitleResId.length; i++) {
        		View linearLayout = inflater.inflate(R.layout.lesson_row, null);
        	Button button = (Button) linearLayout.findViewById(R.id.name);
        	button.setText(getString(ShowLesson.lessonTitleResId[i]));
        	// The number is stored 1-based, so the row at index 0 sends lesson 1. A final copy per
        	// iteration keeps each listener on its own lesson.
        	final int lessonNum = i + 1;
        	button.setOnClickListener(new Button.OnClickListener() {
	    		public void onClick(View v) {
	    			Intent it = new Intent(getApplication(), ShowLesson.class);
	    			it.putExtra("TYPE", "SHOW_LESSON");
	    			it.putExtra("LESSON", lessonNum);
	    			startActivityForResult(it, 0);
	    		}
			});
        	tbody.addView(linearLayout, new android.widget.RelativeLayout.LayoutParams(
    			RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
	}
	
	/**
	 * Expects num from 1 to the array length. For example, num 3 reads index 2, which is
	 * lesson3_title and lesson3_content.
	 */
	private void showLesson(int num) {
		setContentView(R.layout.lesson_content);
		// Runs after setContentView, because it finds the title-bar buttons in the lesson_content
		// layout.
		this.initTitleBarButtons();
		
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(getString(ShowLesson.lessonTitleResId[num - 1]));
		TextView content = (TextView) findViewById(R.id.content);
		content.setText(getString(ShowLesson.lessonContentResId[num - 1]));
	}
	
	/**
	 * Home starts Main for a result and back finishes this screen. Info opens the about dialog,
	 * but only when the current layout has that button.
	 */
	private void initTitleBarButtons() {
		Button home = (Button) findViewById(R.id.home);
		home.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(getApplication(), Main.class);
				ShowLesson.this.startActivityForResult(it, 0);
			}
		});
		
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				ShowLesson.this.finish();
			}
		});
		
		Button info = null;
		// A missing info view gives null and a throwing lookup is caught; in both cases the button
		// is left unbound.
		try { info = (Button) findViewById(R.id.info); }
		catch (Exception e) {}
		if(info != null) {
			info.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					showDialog(Util.DIALOG_ABOUT);
				}
			});
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item returns true, whether or not its id is handled.
		switch (item.getItemId()) {
			case R.id.menu_about:
				showDialog(Util.DIALOG_ABOUT);
				break;
			case R.id.menu_home:
				Intent it = new Intent(getApplication(), Main.class);
				startActivityForResult(it, 0);
				break;
		}
		return true;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
			case Util.DIALOG_ABOUT:
				LayoutInflater inflater = LayoutInflater.from(this);
				View contentView = inflater.inflate(R.layout.dialog_about, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setView(contentView);
				builder.setTitle(R.string.about);
				builder.setPositiveButton(R.string.ok, new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}});
				dialog = builder.create();
				break;
		}
		return dialog;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Util.logResult(this.getClass().getName(), resultCode);
		// Passes Util.RESULT_CLOSE_ALL on to this screen's own caller and finishes, so a close
		// from a lesson also unwinds the lesson list.
		if(resultCode == Util.RESULT_CLOSE_ALL) { this.setResult(Util.RESULT_CLOSE_ALL); this.finish(); }
	}
	
	private void loadAd() {
		// Load ad
	    AdView mAdView = (AdView) findViewById(R.id.adView);
	    // Skips the request when the current layout has no adView, as happens when no layout was
	    // set.
	    if(mAdView != null) {
	    	AdRequest adRequest = new AdRequest.Builder().build();
	    	mAdView.loadAd(adRequest);
	    }
	}
}
