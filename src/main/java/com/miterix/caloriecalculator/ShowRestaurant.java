/*
 * One activity serves three drill-down levels, chosen by the "TYPE" extra. "SHOP" lists every shop
 * in the restaurant XML resource, "CATEGORY" lists the categories nested inside one shop of that
 * resource, and "FOODS" lists one category's foods from the database. Each level builds a list of
 * buttons whose clicks start a new instance of this activity with the next TYPE and its keys: ENG
 * and CHI for categories, CID and NAME for foods. The food level leads to ShowNutritionInfo. Every
 * screen is started for a result, so a close-all code from a deeper screen is relayed back up and
 * each level finishes in turn. Ads are initialised and requested only after the chosen list has
 * set the content view.
 */
package com.miterix.caloriecalculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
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

public class ShowRestaurant extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		// A missing "TYPE" extra gives null, and the equals call below then throws. A value other
		// than the three names matches no branch, so no content view is set and loadAd finds no
		// adView.
		String type = bundle.getString("TYPE");

		if (type.equals("SHOP")) {
			showShop();
		}
		else if (type.equals("CATEGORY")) {
			String engName = bundle.getString("ENG");
			String chiName = bundle.getString("CHI");
			// Argument order matters: the Chinese name becomes the title, while the English name
			// picks the shop inside the XML.
			showCategory(chiName, engName);
		}
		else if (type.equals("FOODS")) {
			String name = bundle.getString("NAME");
			// getInt returns 0 when "CID" is absent.
			int cid = bundle.getInt("CID");
			showFoods(cid, name);
		}

		// Called after the content view is set; the completion callback ignores the status.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		loadAd();
	}

	/**
	 * Must be called after each setContentView, because it looks the buttons up in the current
	 * layout. Home and back are required, and the info button may be missing.
	 */
	private void initTitleBarButtons() {
		Button b = null;

		b = (Button) findViewById(R.id.home);

		b.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplication(), Main.class);
				startActivityForResult(i, 0);
			}
		});

		b = (Button) findViewById(R.id.back);

		b.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		try {
			b = (Button) findViewById(R.id.info);

			b.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(Util.DIALOG_ABOUT);
				}
			});
		}
		catch (Exception e) {
		}
	}

	/**
	 * Top level: one button for each "shop" element. The Chinese name is the button label and the
	 * English name sits beside it. A click opens the CATEGORY level for that shop.
	 */
	private void showShop() {
		setContentView(R.layout.list_of_buttons);

		initTitleBarButtons();

		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(R.string.show_restaurant);

		LinearLayout tableBody = (LinearLayout) findViewById(R.id.tbody);
		LayoutInflater inflater = LayoutInflater.from(getBaseContext());
		XmlPullParser parser = getResources().getXml(R.xml.restaurant);

		try {
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tag = parser.getName();

				if (eventType == XmlPullParser.START_TAG) {
					if (tag != null && tag.equals("shop")) {
						// These are final locals, so each row's listener keeps its own shop's
						// names rather than the last ones parsed.
						final String chiName = parser.getAttributeValue(null, "chi");
						final String engName = parser.getAttributeValue(null, "eng");
						View row = inflater.inflate(R.layout.search_result_row, null);
						Button b = (Button) row.findViewById(R.id.name);
						TextView tv_eng = (TextView) row.findViewById(R.id.eng_name);
						b.setText(chiName);
						tv_eng.setText(engName);

						b.setOnClickListener(new Button.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent i = new Intent(getApplication(), ShowRestaurant.class);
								i.putExtra("TYPE", "CATEGORY");
								i.putExtra("ENG", engName);
								i.putExtra("CHI", chiName);
								startActivityForResult(i, 0);
							}
						});

						tableBody.addView(row, new RelativeLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
					}
				}

				eventType = parser.next();
			}
		}
		catch (Exception e) {
			// A parse or read error stops the listing; rows already added remain.
			Log.e("ShowShop", e.getMessage());
		}
	}

	/**
	 * Lists the foods of category cid from the database, sorted by "_id"; name is used only as the
	 * title. A click opens ShowNutritionInfo with the food's id and Chinese name.
	 */
	private void showFoods(int cid, String name) {
		setContentView(R.layout.list_of_buttons);

		initTitleBarButtons();

		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(name);

		LinearLayout tableBody = (LinearLayout) findViewById(R.id.tbody);
		LayoutInflater inflater = LayoutInflater.from(getBaseContext());
		View row = null;

		MyDbAdapter mDbAdapter = new MyDbAdapter(this);
		mDbAdapter.open();
		// The sort column is set on the adapter before fetchFoods runs the query.
		mDbAdapter.setOrder("_id", "");
		Cursor cursor = mDbAdapter.fetchFoods(cid);

		cursor.moveToFirst();

		// Column indexes are looked up once, outside the loop, and reused for every row.
		int f_id_col = cursor.getColumnIndex("_id");
		int f_chi_col = cursor.getColumnIndex("chi");

		// A do-while runs its body before checking moveToNext, so the category must have at least
		// one food row.
		do {
			row = inflater.inflate(R.layout.search_result_row, null);
			Button b = (Button) row.findViewById(R.id.name);
			TextView tid = (TextView) row.findViewById(R.id.fid);
			final int foodId = cursor.getInt(f_id_col);
			final String foodName = cursor.getString(f_chi_col);
			b.setText(foodName);
			// The id is also written into the row's fid view as text.
			tid.setText(Integer.toString(foodId));

			b.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Go to the nutrition info activity
					Intent i = new Intent(getApplication(), ShowNutritionInfo.class);
					i.putExtra("FID", foodId);
					i.putExtra("NAME", foodName);
					startActivityForResult(i, 0);
				}
			});

			tableBody.addView(row, new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		} while (cursor.moveToNext());
		cursor.close();
		mDbAdapter.close();
	}

	/**
	 * name is only the title; engName selects which shop's categories are listed.
	 */
	private void showCategory(String name, String engName) {
		// The layout and title bar are shared with the other two levels.
		setContentView(R.layout.list_of_buttons);

		initTitleBarButtons();

		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(name);

		LinearLayout tableBody = (LinearLayout) findViewById(R.id.tbody);
		LayoutInflater inflater = LayoutInflater.from(getBaseContext());
		XmlPullParser parser = getResources().getXml(R.xml.restaurant);

		try {
			// Makes one pass over the whole document, because categories are nested under shops
			// and have no shop key of their own.
			int eventType = parser.getEventType();
			// True while inside the matching shop element
			Boolean start = false;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tag = parser.getName();

				if (eventType == XmlPullParser.START_TAG) {
					if (tag != null && tag.equals("shop")) {
						String eng = parser.getAttributeValue(null, "eng");
						// Only a shop whose "eng" attribute equals engName turns on listing. If
						// several shops share that name, the categories of each one are listed.
						if (eng != null && eng.equals(engName)) {
							start = true;
						}
					}

					// Only start tags seen while the flag is set produce rows, so categories of
					// other shops are skipped.
					if (tag != null && tag.equals("category") && start) {
						View row = inflater.inflate(R.layout.search_result_row, null);
						Button b = (Button) row.findViewById(R.id.name);
						TextView tv_cid = (TextView) row.findViewById(R.id.cid);

						final String cid = parser.getAttributeValue(null, "cid");
						final String categoryName = parser.getAttributeValue(null, "chi");

						b.setText(categoryName);
						tv_cid.setText(cid);

						b.setOnClickListener(new Button.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent i = new Intent(getApplication(), ShowRestaurant.class);
								i.putExtra("TYPE", "FOODS");
								// The cid text is parsed only when clicked, so a non-integer or
								// missing "cid" attribute throws NumberFormatException then, not
								// while the list is built.
								i.putExtra("CID", Integer.valueOf(cid));
								i.putExtra("NAME", categoryName);
								startActivityForResult(i, 0);
							}
						});

						tableBody.addView(row, new RelativeLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
					}
				}
				else if (eventType == XmlPullParser.END_TAG) {
					// Any shop end tag clears the flag. Because shops are not nested, this is the
					// end of the matching shop or of one that never set the flag.
					if (tag != null && tag.equals("shop")) {
						start = false;
					}
				}

				eventType = parser.next();
			}
		}
		catch (Exception e) {
			// A parse or read error stops the listing, and rows added so far remain.
			Log.e("ShowCategory", e.getMessage());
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
		Intent i = null;

		switch (item.getItemId()) {
		case R.id.menu_home:
			i = new Intent(getApplication(), Main.class);
			startActivityForResult(i, 0);
			break;

		case R.id.menu_about:
			showDialog(Util.DIALOG_ABOUT);
			break;
		}

		// Returns true for every item, handled or not.
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only DIALOG_ABOUT yields a dialog; any other id returns null.
		Dialog dialog = null;
		AlertDialog.Builder builder = null;

		LayoutInflater factory  = LayoutInflater.from(this);
		View v = null;

		switch (id) {
		case Util.DIALOG_ABOUT:
			v = factory.inflate(R.layout.dialog_about, null);

			builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_info)
			.setView(v)
			.setTitle(R.string.about)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			break;
		}   

		if (builder != null) {
			dialog = builder.create();
		}

		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every level logs each returned result before the close-all check.
		Util.logResult(getClass().getName(), resultCode);

		// Pass result code 9 on to the caller and close
		if (resultCode == Util.RESULT_CLOSE_ALL) {
			// Passing the same code up makes each level finish in turn back to the root of the
			// chain.
			setResult(Util.RESULT_CLOSE_ALL);
			finish();
		}
	}

	private void loadAd() {
		AdView adView = (AdView) this.findViewById(R.id.adView);
		// Null when the current layout lacks an adView, including when no content view was set; no
		// request is made then.
		if (adView != null) {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
	}
}
