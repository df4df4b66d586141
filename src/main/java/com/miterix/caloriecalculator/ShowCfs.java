/*
 * Browses a two-level food category tree read from the cfs XML resource, and at the leaf level
 * shows a category's foods from the database. One activity class serves every level: the TYPE
 * extra picks showCategory1 (CAT1), showCategory2 (CAT2) or showFoods (FOODS). Each row's button
 * launches a new ShowCfs with the extras that the next level reads. A top-level entry with a cid
 * attribute skips the second level and goes straight to FOODS, and tapping a food opens
 * ShowNutritionInfo. Every child is started for a result, so Util.RESULT_CLOSE_ALL can unwind the
 * whole chain through onActivityResult.
 */
package com.miterix.caloriecalculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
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

import org.xmlpull.v1.XmlPullParser;

public class ShowCfs extends Activity {
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Expects a TYPE extra. A value other than CAT1, CAT2 or FOODS sets no content view, so
        // loadAd then finds no ad view.
        String type = bundle.getString("TYPE");
        if(type.equals("CAT1")) {
        	this.showCategory1(); // Show top-level categories
        } else if(type.equals("CAT2")) {
        	String eng = bundle.getString("ENG");
        	String chi = bundle.getString("CHI");
        	this.showCategory2(chi, eng); // Show subcategories of a top-level category
        } else if(type.equals("FOODS")) {
        	String name = bundle.getString("NAME");
        	int cid = bundle.getInt("CID");
        	this.showFoods(cid, name); // Show foods of a category
        }
        // Ads initialization runs after the chosen screen is built, and its completion is ignored.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        this.loadAd();
	}
		
	/**
	 * Binds the title-bar buttons of the layout just set; each show method calls it right after
	 * setContentView.
	 */
	private void initTitleBarButtons() {
		Button home = (Button) findViewById(R.id.home);
		home.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(getApplication(), Main.class);
				ShowCfs.this.startActivityForResult(it, 0);
			}
		});
		
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				ShowCfs.this.finish();
			}
		});
		
		Button info = null;
		// A missing info view gives null and a throwing lookup is caught, so layouts without it
		// simply leave it unbound.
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
	
	/**
	 * Walks the cfs XML with a pull parser and adds one row for each cat1 start tag, passing over
	 * all other events.
	 */
	private void showCategory1() {
		setContentView(R.layout.list_of_buttons);
		this.initTitleBarButtons();
		
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(R.string.show_cfs);
		LinearLayout tbody = (LinearLayout) findViewById(R.id.tbody);
        LayoutInflater inflater = LayoutInflater.from(this.getBaseContext());
        
        XmlResourceParser parser = getResources().getXml(R.xml.cfs);
        try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
			  // getName returns null for events such as text, which is why every tag comparison
			  // first checks for null.
			  String tagName = parser.getName();
			  if(eventType == XmlPullParser.START_TAG) {
				  if(tagName != null && tagName.equals("cat1")) {
					  final String chi = parser.getAttributeValue(null, "chi");
					  final String eng = parser.getAttributeValue(null, "eng");
					  // cid is read only when the element has exactly three attributes; otherwise
					  // it is 0. For example, a cat1 with chi, eng and cid="12" gives 12, while
					  // one with only chi and eng gives 0. A cid that is not a number throws, and
					  // the catch below then ends parsing, keeping the rows added so far.
					  final int cid = parser.getAttributeCount() == 3 ?
					    Integer.parseInt(parser.getAttributeValue(null, "cid")) : 0;
					  
						View linearLayout = inflater.inflate(R.layout.search_result_row, null);
				    	Button button = (Button) linearLayout.findViewById(R.id.name);
				    	TextView tvEng = (TextView) linearLayout.findViewById(R.id.eng_name);
				    	button.setText(chi);
				    	tvEng.setText(eng);
				    	// A positive cid makes the entry lead straight to its foods. A cid of 0
				    	// leads to the CAT2 screen, which finds the subcategories by this entry's
				    	// eng value.
				    	if(cid > 0) {
					    	button.setOnClickListener(new Button.OnClickListener() {
					    		public void onClick(View v) {
					    			Intent it = new Intent(getApplication(), ShowCfs.class);
					    			it.putExtra("TYPE", "FOODS");
					    			it.putExtra("NAME", chi);
					    			it.putExtra("CID", cid);
					    			startActivityForResult(it, 0);
					    		}
							});
				    	} else {
					    	button.setOnClickListener(new Button.OnClickListener() {
					    		public void onClick(View v) {
					    			Intent it = new Intent(getApplication(), ShowCfs.class);
					    			it.putExtra("TYPE", "CAT2");
					    			// showCategory2 lists the cat2 children of every cat1 whose
					    			// eng equals this value; chi only titles that screen.
					    			it.putExtra("ENG", eng);
					    			it.putExtra("CHI", chi);
					    			startActivityForResult(it, 0);
					    		}
							});
				    	}
				    	tbody.addView(linearLayout, new android.widget.RelativeLayout.LayoutParams(
				    			RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
				  }
			  }
			  // next() runs at the end of every pass, including passes over ignored events, so the
			  // loop keeps advancing toward END_DOCUMENT.
			  eventType = parser.next();
			}
		} catch (Exception e) {}
		// Runs whether parsing reached the end or stopped in the catch.
		parser.close();
	}
	
	/**
	 * Lists the foods of one category from the database; name is used only as the screen title.
	 */
	private void showFoods(int cid, String name) {
		setContentView(R.layout.list_of_buttons);
		this.initTitleBarButtons();
		
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(name);
		LinearLayout tbody = (LinearLayout) findViewById(R.id.tbody);
        LayoutInflater inflater = LayoutInflater.from(this.getBaseContext());
        
		MyDbAdapter dba = new MyDbAdapter(this);
		dba.open();
		dba.setOrder("_id", "");
		// For example, cid 12 from the XML queries 20012. This uses the int overload of
		// fetchFoods, while the keyword search uses the String one.
		Cursor cursor = dba.fetchFoods(cid + 20000); // category ids are offset by 20000 in the database
		cursor.moveToFirst();
		final int _id = cursor.getColumnIndex("_id");
		final int _chi = cursor.getColumnIndex("chi");
		do {
	    	View linearLayout = inflater.inflate(R.layout.search_result_row, null);
	    	final Button button = (Button) linearLayout.findViewById(R.id.name);
	    	final TextView tvFId = (TextView) linearLayout.findViewById(R.id.fid);
	    	// Final copies per row keep each listener bound to its own food id and name.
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
		// The rows hold copied values, so the cursor and the adapter can be closed once the list
		// is built.
		cursor.close();
		dba.close();
	   
	}
	
	/**
	 * Scans the whole cfs XML and lists the cat2 elements nested inside the cat1 whose eng
	 * attribute equals eng; chi is used only as the title.
	 */
	private void showCategory2(String chi, String eng) {
		setContentView(R.layout.list_of_buttons);
		this.initTitleBarButtons();
		
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(chi);
		LinearLayout tbody = (LinearLayout) findViewById(R.id.tbody);
        LayoutInflater inflater = LayoutInflater.from(this.getBaseContext());
        
        XmlResourceParser parser = getResources().getXml(R.xml.cfs);
        try {
        	// showThis is set at the start tag of a matching cat1 and cleared at every cat1 end
        	// tag, so only the cat2 tags between them produce rows. For example, with cat1 A
        	// followed by cat1 B and eng equal to B's, the children of A are skipped and those of
        	// B are listed.
        	Boolean showThis = false;
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
			  String tagName = parser.getName();
			  switch(eventType) {
			  	case XmlPullParser.START_TAG:
			  		if(tagName != null && tagName.equals("cat1")) {
			  			String t = parser.getAttributeValue(null, "eng");
			  			 if(t != null && t.equals(eng)) {
			  				 showThis = true;
			  			 }
			  		}
			  		if(tagName != null && tagName.equals("cat2") && showThis) {
						View linearLayout = inflater.inflate(R.layout.search_result_row, null);
				    	final Button button = (Button) linearLayout.findViewById(R.id.name);
				    	final TextView tvCId = (TextView) linearLayout.findViewById(R.id.cid);
				    	// cid stays a string here and is turned into an int only when the row is
				    	// tapped, because the FOODS screen reads CID with getInt.
				    	final String cid = parser.getAttributeValue(null, "cid");
				    	final String name = parser.getAttributeValue(null, "chi");
				    	button.setText(name);
				    	tvCId.setText(cid);
				    	button.setOnClickListener(new Button.OnClickListener() {
				    		public void onClick(View v) {
				    			Intent intent = new Intent(getApplication(), ShowCfs.class);
				    			intent.putExtra("TYPE", "FOODS");
				    			intent.putExtra("CID", Integer.valueOf(cid));
				    			intent.putExtra("NAME", name);
				    			startActivityForResult(intent, 0);
				    		}
						});
				    	tbody.addView(linearLayout, new android.widget.RelativeLayout.LayoutParams(
				    			RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			  		};
			  		break;
			  	case XmlPullParser.END_TAG:
			  		if(tagName != null && tagName.equals("cat1")) {
			  			showThis = false;
			  		}
			  		break;
			  }
			  eventType = parser.next();
			}
		} catch (Exception e) {}
		parser.close();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, including ids that are not handled.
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
		// A child that returns Util.RESULT_CLOSE_ALL makes this screen pass the same code on and
		// finish, so the close unwinds the whole category chain.
		if(resultCode == Util.RESULT_CLOSE_ALL) { this.setResult(Util.RESULT_CLOSE_ALL); this.finish(); }
	}
	
	private void loadAd() {
		// Load ad
	    AdView mAdView = (AdView) findViewById(R.id.adView);
	    // The null check covers layouts with no adView, and runs that set no layout at all.
	    if(mAdView != null) {
	    	AdRequest adRequest = new AdRequest.Builder().build();
	    	mAdView.loadAd(adRequest);
	    }
	}	
}
