/*
 * Shows the nutrition facts of one food, whose database id and display name arrive in the
 * launching intent's extras as "FID" and "NAME". onCreate opens the database adapter and fetches
 * that food's row. It fills each label from a named column, then closes the cursor and adapter
 * before returning. Nutrient amounts pass through getValue, which blanks any text that does not
 * parse as a double, before a unit string is appended. The "spp" and "ss" columns are shown
 * exactly as stored. The title bar buttons, options menu, about dialog and close-all result relay
 * follow the same pattern as ShowNrv.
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
import android.widget.TextView;

public class ShowNutritionInfo extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getExtras returns null when the intent carries no extras, so the caller must supply them
		// or getString throws. A missing "FID" makes getInt return 0.
		Bundle bundle = getIntent().getExtras();
		final String name = bundle.getString("NAME");
		final int id = bundle.getInt("FID");

		setContentView(R.layout.nutrition_info);

		initTitleBarButtons();

		TextView foodName = (TextView) findViewById(R.id.food_name);
		foodName.setText(name);

		MyDbAdapter mDbAdapter = new MyDbAdapter(this);
		mDbAdapter.open();
		Cursor cursor = mDbAdapter.fetchFood(id);
		// Only the first row is read, so fetchFood must return at least one row for this id.
		cursor.moveToFirst();

		String unitKcal = getString(R.string.unit_kcal);
		String unitG = getString(R.string.unit_g);
		String unitMg = getString(R.string.unit_mg);
		TextView tspp = (TextView) findViewById(R.id.spp_value);
		TextView tss = (TextView) findViewById(R.id.ss_value);
		TextView tenergy = (TextView) findViewById(R.id.energy_value);
		TextView tprotein = (TextView) findViewById(R.id.protein_value);
		TextView ttotal_fat = (TextView) findViewById(R.id.total_fat_value);
		TextView tsaturated_fat = (TextView) findViewById(R.id.saturated_fat_value);
		TextView ttrans_fat = (TextView) findViewById(R.id.trans_fat_value);
		TextView tcarbohydrates = (TextView) findViewById(R.id.total_carbohydrates_value);
		TextView tdietary_fibre = (TextView) findViewById(R.id.dietary_fibre_value);
		TextView tsugars = (TextView) findViewById(R.id.sugars_value);
		TextView tsodium = (TextView) findViewById(R.id.sodium_value);

		// Column names must match those in the cursor returned by fetchFood; "spp" and "ss" skip
		// the numeric check and get no unit.
		tspp.setText(cursor.getString(cursor.getColumnIndex("spp")));
		tss.setText(cursor.getString(cursor.getColumnIndex("ss")));
		// A stored "12.5" shows as 12.5, a space, and the unit string. A non-numeric or null value
		// shows only the space and the unit.
		tenergy.setText(getValue(cursor.getString(cursor.getColumnIndex("energy"))) + " " + unitKcal);
		tprotein.setText(getValue(cursor.getString(cursor.getColumnIndex("protein"))) + " " + unitG);
		ttotal_fat.setText(getValue(cursor.getString(cursor.getColumnIndex("total_fat"))) + " " + unitG);
		tsaturated_fat.setText(getValue(cursor.getString(cursor.getColumnIndex("saturated_fat"))) + " " + unitG);
		ttrans_fat.setText(getValue(cursor.getString(cursor.getColumnIndex("trans_fat"))) + " " + unitG);
		tcarbohydrates.setText(getValue(cursor.getString(cursor.getColumnIndex("carbohydrates"))) + " " + unitG);
		tdietary_fibre.setText(getValue(cursor.getString(cursor.getColumnIndex("dietary_fibre"))) + " " + unitG);
		tsugars.setText(getValue(cursor.getString(cursor.getColumnIndex("sugars"))) + " " + unitG);
		tsodium.setText(getValue(cursor.getString(cursor.getColumnIndex("sodium"))) + " " + unitMg);
		// The cursor and adapter can be closed here because every value has already been copied
		// into its view.
		cursor.close();
		mDbAdapter.close();
	}

	/**
	 * Returns the input unchanged when isNumeric accepts it, otherwise an empty string, so the
	 * text is never null.
	 */
	private String getValue(String value) {
		if (isNumeric(value) == true) {
			return value;
		}
		else {
			return "";
		}
	}

	/**
	 * Double.parseDouble also accepts forms such as "1e3", "NaN", "Infinity" and text with
	 * surrounding whitespace. A null input throws NullPointerException, which the catch turns into
	 * false.
	 */
	private boolean isNumeric(String str) {
		try {
			Double.parseDouble(str);
		} catch(Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Must run after setContentView. Home and back are required in the layout, and the info button
	 * may be absent.
	 */
	private void initTitleBarButtons() {
		Button b = null;

		b = (Button) findViewById(R.id.home);

		b.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplication(), Main.class);
				// Started for a result so the home screen's result code comes back through
				// onActivityResult.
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
		// Only DIALOG_ABOUT builds a dialog; other ids return null.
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
		// Logs every returned result code before checking for close-all.
		Util.logResult(getClass().getName(), resultCode);

		// Pass result code 9 on to the caller and close
		if (resultCode == Util.RESULT_CLOSE_ALL) {
			setResult(Util.RESULT_CLOSE_ALL);
			finish();
		}
	}
}
