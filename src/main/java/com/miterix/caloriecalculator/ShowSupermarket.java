/*
 * Lets the user browse a supermarket food catalogue in three levels inside the same activity
 * class, with the "TYPE" extra choosing the level. "CAT1" lists top categories read from the
 * supermarket XML resource, "CAT2" lists the sub-categories nested under one of them, and "FOODS"
 * lists foods fetched from the database for a sub-category id. Each row's button starts a new
 * instance of this activity for the next level, or the nutrition screen for a food, always for a
 * result. A RESULT_CLOSE_ALL result is passed upward so every stacked screen finishes in turn.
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

import org.xmlpull.v1.XmlPullParser;

public class ShowSupermarket extends Activity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    String name;
    String engName;
    int cid;

    Intent intent = getIntent();
    Bundle data = intent.getExtras();
    String type = data.getString("TYPE");

    if (type.equals("CAT1")) {
      showCategory1();
    } else if (type.equals("CAT2")) {
      engName = data.getString("ENG");
      name = data.getString("CHI");
      showCategory2(name, engName);
    } else if (type.equals("FOODS")) {
      name = data.getString("NAME");
      cid = data.getInt("CID");
      showFoods(cid, name);
    }

    // Google AdMob
    MobileAds.initialize(ShowSupermarket.this, new OnInitializationCompleteListener() {
      @Override
      public void onInitializationComplete(InitializationStatus initializationStatus) {
      }
    });
    // Runs after the level method because findViewById only finds the ad view once setContentView
    // has installed a layout; loadAd's null check covers a layout without one.
    loadAd();
  }


  /**
   * Must be called after setContentView, since the buttons are looked up in the current layout.
   */
  private void initTitleBarButtons() {
    Button homeBtn = (Button) findViewById(R.id.home);
    homeBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        // Started for a result, so a result code set further down reaches onActivityResult here
        // and can close this screen as well.
        Intent intent = new Intent(getApplication(), Main.class);
        // grab a result
        startActivityForResult(intent, 0);
      }
    });

    Button backBtn = (Button) findViewById(R.id.back);
    backBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        finish();
      }
    });

    // If the layout has no info button, findViewById returns null and the resulting exception is
    // caught, so home and back still work.
    try {
      Button infoBtn = (Button) findViewById(R.id.info);
      infoBtn.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          showDialog(Util.DIALOG_ABOUT);
        }
      });
    } catch (Exception e) {
    }
  }


  private void showCategory1() {
    setContentView(R.layout.list_of_buttons);
    initTitleBarButtons();

    final TextView titleView = (TextView) findViewById(R.id.title);
    titleView.setText(R.string.show_supermarket);

    final LinearLayout tbody = (LinearLayout) findViewById(R.id.tbody);
    final LayoutInflater factory = LayoutInflater.from(getBaseContext());
    // Walks the whole XML resource event by event; only start tags named "cat1" become rows, and
    // getName returns null for text events, hence the null check.
    final XmlPullParser xpp = getResources().getXml(R.xml.supermarket);

    try {
      int event = xpp.getEventType();

      while (event != XmlPullParser.END_DOCUMENT) {

        String tagName = xpp.getName();

        if (event == XmlPullParser.START_TAG && tagName != null && tagName.equals("cat1")) {
          final String chiName = xpp.getAttributeValue(null, "chi");
          final String engName = xpp.getAttributeValue(null, "eng");

          final View item = factory.inflate(R.layout.search_result_row, null);
          final Button btn = (Button) item.findViewById(R.id.name);
          final TextView engView = (TextView) item.findViewById(R.id.eng_name);

          btn.setText(chiName);
          engView.setText(engName);

          // Passes both names on: the next level matches its category by the "eng" value and shows
          // the "chi" value as its title.
          btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
              Intent intent = new Intent(getApplication(), ShowSupermarket.class);
              intent.putExtra("TYPE", "CAT2");
              intent.putExtra("ENG", engName);
              intent.putExtra("CHI", chiName);
              startActivityForResult(intent, 0);
            }
          });

          tbody.addView(item, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }

        event = xpp.next();
      }
    } catch (Exception e) {
    }
  }


  private void showFoods(int cid, String title) {
    setContentView(R.layout.list_of_buttons);
    initTitleBarButtons();

    final TextView titleView = (TextView) findViewById(R.id.title);
    titleView.setText(title);

    final LinearLayout tbody = (LinearLayout) findViewById(R.id.tbody);
    final LayoutInflater factory = LayoutInflater.from(getBaseContext());


    MyDbAdapter dbAdapter = new MyDbAdapter(this);

    final Cursor cursor;
    dbAdapter.open();
    // Orders the foods by _id so rows appear in id order.
    dbAdapter.setOrder("_id", "");
    // supermarket category ids are stored offset by 10000
    cursor = dbAdapter.fetchFoods(10000 + cid);

    cursor.moveToFirst();

    int idColumnNumber = cursor.getColumnIndex("_id");
    int nameColumnNumber = cursor.getColumnIndex("chi");

    // The first row is read before moveToNext is called, so rows are added in cursor order
    // starting at the first result.
    do {
      final View item = factory.inflate(R.layout.search_result_row, null);
      final Button btn = (Button) item.findViewById(R.id.name);
      final TextView fidView = (TextView) item.findViewById(R.id.fid);

      // Copied into final locals so each button's listener keeps its own row's id and name after
      // the cursor moves on.
      final int foodId = cursor.getInt(idColumnNumber);
      final String foodName = cursor.getString(nameColumnNumber);

      btn.setText(foodName);
      fidView.setText(Integer.toString(foodId));

      btn.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          Intent intent = new Intent(getApplication(), ShowNutritionInfo.class);
          intent.putExtra("FID", foodId);
          intent.putExtra("NAME", foodName);
          startActivityForResult(intent, 0);
        }
      });

      tbody.addView(item, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
    }
    while (cursor.moveToNext());
    cursor.close();
    dbAdapter.close();
  }


  private void showCategory2(String name, String eng) {
    setContentView(R.layout.list_of_buttons);
    initTitleBarButtons();

    final TextView titleView = (TextView) findViewById(R.id.title);
    titleView.setText(name);

    final LinearLayout tbody = (LinearLayout) findViewById(R.id.tbody);
    final LayoutInflater factory = LayoutInflater.from(getBaseContext());
    final XmlPullParser xpp = getResources().getXml(R.xml.supermarket);

    // True only between the start and end tags of the cat1 whose "eng" attribute equals the
    // requested one, so only its cat2 children become rows.
    Boolean foundCat = false;

    try {
      int event = xpp.getEventType();

      while (event != XmlPullParser.END_DOCUMENT) {

        String tagName = xpp.getName();

        switch (event) {
          case XmlPullParser.START_TAG:

            if (tagName != null && tagName.equals("cat1")) {
              String catEng = xpp.getAttributeValue(null, "eng");

              // A cat1 with a different or missing "eng" attribute leaves the flag unchanged.
              if (catEng != null && catEng.equals(eng)) {
                foundCat = true;
              }
            }

            if (tagName != null && tagName.equals("cat2") && foundCat) {

              final View item = factory.inflate(R.layout.search_result_row, null);
              final Button btn = (Button) item.findViewById(R.id.name);
              final TextView cidView = (TextView) item.findViewById(R.id.cid);
              // The cid stays a string for the hidden cid view and is converted to a number only
              // when clicked.
              final String cid = xpp.getAttributeValue(null, "cid");
              final String categoryName = xpp.getAttributeValue(null, "chi");
              btn.setText(categoryName);
              cidView.setText(cid);

              btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                  Intent intent = new Intent(getApplication(), ShowSupermarket.class);
                  intent.putExtra("TYPE", "FOODS");
                  // Converted here because onCreate reads CID back with getInt before showFoods
                  // adds the offset.
                  intent.putExtra("CID", Integer.valueOf(cid));
                  intent.putExtra("NAME", categoryName);
                  startActivityForResult(intent, 0);
                }
              });

              tbody.addView(item, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            }
            break;

          case XmlPullParser.END_TAG:
            if (tagName != null && tagName.equals("cat1")) {
              // Any closing cat1 tag clears the flag, so cat2 tags under later categories are not
              // listed.
              foundCat = false;
            }
            break;
        }

        event = xpp.next();
      }
    } catch (Exception e) {
    }

  }


  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.menu, menu);
    // Returning true makes the inflated menu visible.
    return true;
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {

      case R.id.menu_about:
        showDialog(Util.DIALOG_ABOUT);
        break;

      case R.id.menu_home:
        Intent intent = new Intent(getApplication(), Main.class);
        startActivityForResult(intent, 0);
        break;

    }
    // Returns true for every item, handled or not.
    return true;
  }


  @Override
  protected Dialog onCreateDialog(int id) {

    Dialog dialog;
    View view;

    switch (id) {

      // Built once through the managed-dialog mechanism that showDialog uses, then reused on later
      // calls.
      case Util.DIALOG_ABOUT:
        view = LayoutInflater.from(this).inflate(R.layout.dialog_about, null);
        dialog = new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_info)
            .setView(view)
            .setTitle(R.string.about)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
              // Clicking OK does nothing extra; the dialog simply closes.
              public void onClick(DialogInterface dialog, int whichButton) {

              }
            })
            .create();
        return dialog;
      default:
        break;
    }
    return null;
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    Util.logResult(this.getClass().getName(), resultCode);

    // Setting the same code before finishing makes the screen below receive it too, so the whole
    // chain of nested screens unwinds.
    if (resultCode == Util.RESULT_CLOSE_ALL) {
      setResult(Util.RESULT_CLOSE_ALL);
      finish();
    }
  }

  private void loadAd() {
    AdView adView = (AdView) findViewById(R.id.adView);
    if (adView != null) {
      AdRequest adRequest = new AdRequest.Builder().build();
      adView.loadAd(adRequest);
    }
  }
}
