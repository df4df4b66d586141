/*
 * Lets the user find foods either by keyword search or by browsing the restaurant, supermarket or
 * cfs lists, each of which opens its own activity. Every child screen is started for a result with
 * request code 0. When a child returns RESULT_CLOSE_ALL, this activity passes the same code to its
 * own caller and finishes, which closes the chain of screens. It also wires the title bar buttons,
 * an options menu with home and about, an about dialog created through showDialog, and a banner
 * ad.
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
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class SearchFood extends Activity {
  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.search_food);
    // AdMob
    MobileAds.initialize(this, new OnInitializationCompleteListener() {
      @Override
      public void onInitializationComplete(InitializationStatus initializationStatus) {
      }
    });
    initTitleBarButtons();
    final EditText searchEt = (EditText) findViewById(R.id.search_keyword);
    Button cfsBtn = (Button) findViewById(R.id.show_cfs);
    Button restaurantBtn = (Button) findViewById(R.id.show_restaurant);
    Button searchBtn = (Button) findViewById(R.id.search_btn);
    Button supermarketBtn = (Button) findViewById(R.id.show_supermarket);

    searchBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Whitespace is trimmed first, so input made only of spaces counts as empty and shows the
        // error toast instead of starting a search.
        String keyword = searchEt.getText().toString().trim();
        if (keyword.length() > 0)
        {
          Intent searchFoodDetail = new Intent(getApplication(),
                                               SearchFoodResult.class);
          searchFoodDetail.putExtra("KEYWORD", keyword);
          startActivityForResult(searchFoodDetail, 0);
        }
        else
        {
          Toast.makeText(getBaseContext(),
                         R.string.error_empty_keyword,
                         Toast.LENGTH_LONG)
               .show();
        }
      }
    });

    restaurantBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Intent showRestaurant = new Intent(getApplication(),
                                           ShowRestaurant.class);
        // The TYPE extra differs by screen: SHOP here, and CAT1 for the supermarket and cfs lists.
        showRestaurant.putExtra("TYPE", "SHOP");
        startActivityForResult(showRestaurant, 0);
      }
    });

    supermarketBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Intent showSupermarket = new Intent(getApplication(),
                                            ShowSupermarket.class);
        showSupermarket.putExtra("TYPE", "CAT1");
        startActivityForResult(showSupermarket, 0);
      }
    });

    cfsBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Intent showCfs = new Intent(getApplication(), ShowCfs.class);
        showCfs.putExtra("TYPE", "CAT1");
        startActivityForResult(showCfs, 0);
      }
    });
    loadAd();
  }

  /**
   * The home button starts Main on top of this activity instead of returning through the back
   * stack, while the back button just finishes this activity.
   */
  private void initTitleBarButtons() {
    Button homeBtn = (Button) findViewById(R.id.home);
    homeBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Intent intent = new Intent(getApplication(), Main.class);
        startActivityForResult(intent, 0);
      }
    });
    Button backBtn = (Button) findViewById(R.id.back);
    backBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        finish();
      }
    });
    // If the layout has no info view, findViewById returns null, and the exception from
    // setOnClickListener is caught so the other buttons still work.
    try {
      Button infoBtn = (Button) findViewById(R.id.info);
      infoBtn.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          // showDialog builds the dialog through onCreateDialog on the first call and reuses it on
          // later calls.
          showDialog(Util.DIALOG_ABOUT); // about dialog
        } // onClick
      });
    } catch (Exception e) {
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
    // Returns true for every item, including items not matched here, so every menu selection
    // counts as handled.
    switch (item.getItemId()) {
      case R.id.menu_about:
        showDialog(Util.DIALOG_ABOUT); // about dialog
        break;
      case R.id.menu_home:
        Intent intent = new Intent(getApplication(), Main.class);
        startActivityForResult(intent, 0);
        break;
    }
    return true;
  }
  @Override
  protected Dialog onCreateDialog(int id) {
    switch (id) {
      case Util.DIALOG_ABOUT: // about dialog
        LayoutInflater factory = LayoutInflater.from(this);
        // Inflated without a parent, since the AlertDialog supplies the container.
        final View aboutView = factory.inflate(R.layout.dialog_about, null);
        return new AlertDialog.Builder(this)
                       .setIcon(android.R.drawable.ic_dialog_info)
                       .setView(aboutView)
                       .setTitle(R.string.about)
                       .setPositiveButton(R.string.ok,
                                          new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
          }
        }).create();
    }
    return null;
  } // onCreateDialog

  @Override
  protected void onActivityResult(int requestCode,
                                  int resultCode,
                                  Intent intent) {
    // Every child's result is logged, but only RESULT_CLOSE_ALL is acted on. It is passed to this
    // activity's own caller before finishing, so the close moves back one screen at a time.
    super.onActivityResult(requestCode, resultCode, intent);
    Util.logResult(getClass().getName(), resultCode);
    // 9: go back to the calculator
    if (resultCode == Util.RESULT_CLOSE_ALL) {
      setResult(Util.RESULT_CLOSE_ALL);
      finish();
    }
  }
  /**
   * The ad view is optional: if the layout has no adView, no ad is requested.
   */
  private void loadAd() {
    AdView mAdView = (AdView) findViewById(R.id.adView);
    if (mAdView != null) {
      AdRequest adRequest = new AdRequest.Builder().build();
      mAdView.loadAd(adRequest);
    }
  }
}
