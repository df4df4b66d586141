/*
 * Shows a table of nutrient reference values read from a bundled XML resource, with one row for
 * each "row" element built from its name and value attributes. The title bar has home, back and an
 * optional info button. onCreate builds the whole screen through show() and then requests a banner
 * ad. The options menu and the info button both open the about dialog made in onCreateDialog. When
 * a started screen returns the close-all result code, this activity passes that code to its own
 * caller and finishes, so a chain of screens unwinds together.
 */
package com.miterix.caloriecalculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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

public class ShowNrv extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// show() sets the content view that holds the ad view, so it must run before loadAd();
		// otherwise loadAd would find no adView and skip the request.
		show();

		loadAd();
	}

	/**
	 * Looks the buttons up in the current content view, so it must be called after setContentView.
	 * Home and back must exist in the layout, because a missing one throws a NullPointerException
	 * that nothing catches. The info button is optional, since the try block absorbs the failure
	 * when the layout lacks it.
	 */
	private void initTitleBarButtons() {
		Button b = null;

		b = (Button) findViewById(R.id.home);

		b.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplication(), Main.class);
				// Started for a result with request code 0, so whatever the home screen returns
				// reaches onActivityResult and a close-all code can be relayed.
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

	private void show() {
		// Converts 30 density-independent pixels to physical pixels; on a density-2.0 screen
		// rowHeight is (int)(30 * 2.0) = 60.
		final float scale = getResources().getDisplayMetrics().density;
		final int rowHeight = (int) (30 * scale);

		setContentView(R.layout.nrv);

		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		initTitleBarButtons();

		LinearLayout tableBody = (LinearLayout) findViewById(R.id.tbody);
		LayoutInflater inflater = LayoutInflater.from(getBaseContext());
		XmlPullParser parser = getResources().getXml(R.xml.nrv);

		try {
			int eventType = parser.getEventType();

			// Steps through the parser one event at a time; only start tags named "row" add a
			// view, and text, end tags and other elements are passed over.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tag = parser.getName();

				if (eventType == XmlPullParser.START_TAG) {
					if (tag != null && tag.equals("row")) {
						final String nutrientName = parser.getAttributeValue(null, "name");
						final String nutrientValue = parser.getAttributeValue(null, "value");
						View row = inflater.inflate(R.layout.nrv_row, null);
						TextView nName = (TextView) row.findViewById(R.id.left);
						TextView nValue = (TextView) row.findViewById(R.id.right);
						nName.setText(nutrientName);
						nValue.setText(nutrientValue);

						// Each row keeps its content width and the fixed rowHeight in pixels.
						tableBody.addView(row, new RelativeLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								rowHeight));
					}
				}

				eventType = parser.next();
			}
		}
		catch (Exception e) {
			// A parse or read error ends the loop, and rows added before the error stay on screen.
			Log.e("ShowNrv", e.getMessage());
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

		// Returns true for every item, including ids that neither case handles.
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only DIALOG_ABOUT builds a dialog; any other id leaves builder null and returns null.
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
				// The OK handler is empty; pressing the button just dismisses the dialog.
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
		// Every result is logged before the close-all check.
		Util.logResult(getClass().getName(), resultCode);

		// Pass result code 9 on to the caller and close
		if (resultCode == Util.RESULT_CLOSE_ALL) {
			setResult(Util.RESULT_CLOSE_ALL);
			finish();
		}
	}

	private void loadAd() {
		AdView adView = (AdView) this.findViewById(R.id.adView);
		// adView is null when the current layout has no adView, and then no request is made.
		if (adView != null) {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
	}
}
