/*
 * Lists the foods in the database that match a keyword from the launching intent, one button per
 * row, and opens the nutrition screen for the food that is tapped. onCreate reads the KEYWORD
 * extra. showFoods then sets the layout, queries MyDbAdapter and fills the list, and loadAd
 * requests a banner in the layout that showFoods installed. Child screens are started for a
 * result, so onActivityResult can pass Util.RESULT_CLOSE_ALL back up and finish this screen as
 * well. The about dialog comes from onCreateDialog whenever the info button or the options menu
 * asks for Util.DIALOG_ABOUT.
 */
package com.miterix.caloriecalculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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

public class SearchFoodResult extends Activity {
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Expects the launching intent to carry extras with a KEYWORD string, which goes straight
        // to the database query.
        Bundle bundle = getIntent().getExtras();
        String keyword = bundle.getString("KEYWORD");
        showFoods(keyword);
        // Must run after showFoods, which sets the content view; until then the ad view cannot be
        // found and loadAd does nothing.
        this.loadAd();
	}
		
	/**
	 * Wires the home, back and optional info buttons of the title bar. It must run after
	 * setContentView, because it looks the buttons up in the current layout.
	 */
	private void initTitleBarButtons() {
		Button home = (Button) findViewById(R.id.home);
		home.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(getApplication(), Main.class);
				// The request code is always 0; only the result code matters, and onActivityResult
				// handles it.
				SearchFoodResult.this.startActivityForResult(it, 0);
			}
		});
		
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				SearchFoodResult.this.finish();
			}
		});
		
		// The info button is optional. A layout without it gives null, and the catch covers a
		// lookup that throws, so in either case no listener is attached.
		Button info = null;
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
	
	private void showFoods(String keyword) {
		setContentView(R.layout.list_of_buttons);

		// Starts Google Mobile Ads initialization. The listener ignores completion, and loadAd
		// issues its request without waiting for it.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		this.initTitleBarButtons();
		
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(R.string.search_result);
		LinearLayout tbody = (LinearLayout) findViewById(R.id.tbody);
        LayoutInflater inflater = LayoutInflater.from(this.getBaseContext());
        
		MyDbAdapter dba = new MyDbAdapter(this);
		dba.open();
		Cursor cursor = dba.fetchFoods(keyword);
		// An empty cursor shows the no-result message in place of rows, so the do-while below only
		// runs when a first row exists.
		if(cursor.getCount() > 0) {
			cursor.moveToFirst();
			// Column indexes are looked up once and then reused for every row of the cursor.
			final int _id = cursor.getColumnIndex("_id");
			final int _chi = cursor.getColumnIndex("chi");
			do {
		    	View linearLayout = inflater.inflate(R.layout.search_result_row, null);
		    	final Button button = (Button) linearLayout.findViewById(R.id.name);
		    	final TextView tvFId = (TextView) linearLayout.findViewById(R.id.fid);
		    	// Each row keeps its own final copies of the id and name, so its click listener
		    	// sends that row's food and not the last one read.
		    	final int foodId = cursor.getInt(_id);
		    	final String foodName = cursor.getString(_chi);
		    	button.setText(foodName);
		    	tvFId.setText(Integer.toString(foodId));
		    	button.setOnClickListener(new Button.OnClickListener() {
		    		public void onClick(View v) {
		    			Intent intent = new Intent(getApplication(), ShowNutritionInfo.class);
		    			intent.putExtra("FID", foodId);
		    			intent.putExtra("NAME", foodName);
		    			startActivityForResult(intent, 0);
		    		}
				});
		    	tbody.addView(linearLayout, new android.widget.RelativeLayout.LayoutParams(
		    			RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			} while(cursor.moveToNext());
	    } else {
			TextView msg = (TextView)findViewById(R.id.msg);
			msg.setText(R.string.error_no_result_found);
			msg.setVisibility(View.VISIBLE);
		}
		// The cursor is closed before the adapter. This is done only after every row is built,
		// since the listeners hold copied values and not cursor references.
		cursor.close();
		dba.close();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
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
				// The OK handler is empty; the press only dismisses the dialog.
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
		// When a child screen finishes with Util.RESULT_CLOSE_ALL, this screen returns the same
		// code and finishes. The close therefore moves up through every screen that was started
		// for a result.
		if(resultCode == Util.RESULT_CLOSE_ALL) { this.setResult(Util.RESULT_CLOSE_ALL); this.finish(); }
	}
	
	private void loadAd() {
		// Load ad
	    AdView mAdView = (AdView) findViewById(R.id.adView);
	    // The null check covers layouts with no adView.
	    if(mAdView != null) {
	    	AdRequest adRequest = new AdRequest.Builder().build();
	    	mAdView.loadAd(adRequest);
	    }
	}	
}
