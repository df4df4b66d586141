/*
 * Stores food nutrition data, a sport list with MET values and a fitness_plan weight log in one
 * SQLite database. open() builds the helper and gets a writable database, and every fetch, create
 * and delete method then works on it through mDb, so open() must come before them and close() ends
 * their use. The first time the database is created, the helper makes the three tables and loads
 * the sport rows from an XML resource on the calling thread. It then hands the food import to a
 * ProgressThread, which reports to a progress dialog through a Handler. Query methods either
 * return a raw Cursor for the caller to close, or read one value and close the cursor themselves.
 */
package com.miterix.caloriecalculator;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

public class MyDbAdapter {
  private static final String TAG = "MyDbAdapter";

  private DatabaseHelper mDbHelper;
  private SQLiteDatabase mDb;

  private static final String DATABASE_NAME = "nutrition_info_db";
  /**
   * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database, which
   * rebuilds the foods and sport tables.
   */
  private static final int DATABASE_VERSION = 3;

  private final Context mCtx;
  /**
   * orderBy and orderDirection are only stored and returned here, through setOrder and the two
   * getters. The constructor starts them at chi and an empty direction, which SQL treats as
   * ascending.
   */
  private String orderBy;
  private String orderDirection;

  /**
   * Creates and upgrades the schema. It keeps the Context so xmlToDb can read XML resources and
   * show the progress dialog.
   */
  private static class DatabaseHelper extends SQLiteOpenHelper {
    private final Context context;

    DatabaseHelper(Context context) {
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
      this.context = context;
    }

    /**
     * SQLiteOpenHelper calls this only when the database file has no schema yet. Every nutrient
     * column is text, so values are stored as the XML spells them. Because each CREATE uses IF NOT
     * EXISTS, onUpgrade can run this again without failing on fitness_plan, which still exists at
     * that point.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
      Util.printLog(TAG, "DatabaseHelper: onCreate");
      // Create table foods
      db.execSQL("CREATE TABLE IF NOT EXISTS foods"
          + " (_id \t\tinteger primary key autoincrement,"
          + " cid\t\tinteger not null,"
          + " sid\t\tinteger not null,"
          + " chi \t\ttext not null,"
          + " eng \t\ttext not null,"
          + " barcode \ttext not null,"
          + " total_weight text not null,"
          + " spp \t\ttext not null,"
          + " ss \t\ttext not null,"
          + " energy \ttext not null,"
          + " protein \ttext not null,"
          + " total_fat\ttext not null,"
          + " saturated_fat text not null,"
          + " trans_fat\ttext not null,"
          + " carbohydrates text not null,"
          + " sugars\t\ttext not null,"
          + " dietary_fibre text not null,"
          + " cholesterol text not null,"
          + " sodium\t\ttext not null,"
          + " potassium\ttext not null,"
          + " vitamin_a \ttext not null,"
          + " vitamin_c\ttext not null,"
          + " calcium\ttext not null,"
          + " iron \t\ttext not null );");
      // Create table sport
      db.execSQL("CREATE TABLE IF NOT EXISTS sport"
          + " (_id \t\tinteger primary key autoincrement,"
          + " chi \t\ttext not null,"
          + " eng \t\ttext not null,"
          + " met\t\tfloat not null default 0,"
          + " position\tinteger not null );");
      // Create table weight fitness_plan
      db.execSQL("CREATE TABLE IF NOT EXISTS fitness_plan"
          + " (_id \t\tinteger primary key autoincrement,"
          + " weight \tfloat not null default 0,"
          + " unit \t\ttext not null,"
          + " createtime timestamp NOT NULL default CURRENT_TIMESTAMP );");
      // Populate tables sport and foods from the XML resources
      xmlToDb(db);
    }

    /**
     * The version numbers are ignored: any upgrade discards all foods and sport rows and reloads
     * them from resources. The user's fitness_plan history survives because that table is not
     * dropped.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // Drop those tables, then re-create them.
      db.execSQL("DROP TABLE IF EXISTS foods");
      db.execSQL("DROP TABLE IF EXISTS sport");
      onCreate(db);
    }

    /*
     * Fills table sport, then imports the foods in a ProgressThread
     * while a progress dialog is shown.
     */
    public void xmlToDb(SQLiteDatabase db) {
      Util.printLog(TAG, "Call xmlToDb");
      // c gives each sport row its position: 1 for the first row element, 2 for the next, and so
      // on in document order.
      int c = 1;

      XmlPullParser xrp = context.getResources().getXml(R.xml.sport);
      try {
        int eventType = xrp.getEventType();
        String tag = "";
        // The parser reports START_TAG for every element. Only row elements become inserts; every
        // other event just moves the parser on.
        while (eventType != XmlPullParser.END_DOCUMENT) {
          tag = xrp.getName();
          switch (eventType) {
          case XmlPullParser.START_TAG:
            Util.printLog(TAG, "start tag");
            if (tag != null && tag.equals("row")) {
              ContentValues cv = new ContentValues();
              // met must parse as a float. A missing or non-numeric value throws, and the catch
              // below logs it and stops loading further sport rows, keeping the rows already
              // inserted.
              cv.put("met", Float.valueOf(xrp.getAttributeValue(null, "met")));
              cv.put("chi", xrp.getAttributeValue(null, "name"));
              // Both name columns take the same name attribute, so chi and eng hold identical text
              // for sports.
              cv.put("eng", xrp.getAttributeValue(null, "name"));
              cv.put("position", c++);
              Util.printLog(TAG, "cv=" + cv.toString());
              db.insert("sport", null, cv);
            }
            break;
          case XmlPullParser.END_TAG:
            Util.printLog(TAG, "end tag");
            break;
          }
          eventType = xrp.next();
        }
      } catch (Exception e) {
        Log.e(TAG, "Exception: " + e.getMessage());
      }

      // Locking is switched off before the food import starts on another thread; ProgressThread
      // switches it back on after committing.
      db.setLockingEnabled(false);
      // set up the dialog box
      final ProgressDialog pd = new ProgressDialog(context);
      pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      pd.setMessage(context.getString(R.string.init_database));
      pd.setCancelable(false);
      pd.show();

      // set up the Handler
      Handler h = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message m) {
          pd.setProgress(m.arg1);
          if (m.arg1 >= 100) {
            pd.dismiss();
          }
          return false;
        }
      });
      // start the ProgressThread
      (new ProgressThread(h, db, context)).start();
    }

  }

  public MyDbAdapter(Context context) {
    this.mCtx = context;
    orderBy = "chi";
    orderDirection = ""; // ASC
  }

  /**
   * Creating the helper does not touch the file. getWritableDatabase is what triggers onCreate or
   * onUpgrade, so the first open also starts the food import and shows its dialog.
   */
  public MyDbAdapter open() throws SQLException {
    mDbHelper = new DatabaseHelper(mCtx);
    mDb = mDbHelper.getWritableDatabase();
    return this;
  }

  /**
   * Closes the helper, and with it the database opened in open().
   */
  public void close() {
    mDbHelper.close();
  }

  /**
   * createtime gets the current local time as Timestamp.toString text, year first down to
   * fractional seconds, so sorting it as text puts rows in time order. Returns the new row id, or
   * -1 if the insert fails.
   */
  public long createFitnessPlan(Double weight, String unit) {
    Date date = new Date();
    Timestamp ts = new Timestamp(date.getTime());
    ContentValues initialValues = new ContentValues();
    initialValues.put("weight", weight);
    initialValues.put("unit", unit);
    initialValues.put("createtime", ts.toString());
    return mDb.insert("fitness_plan", null, initialValues);
  }

  public Double fetchCurrentWeight() throws SQLException {
    // Newest row first; _id breaks the tie when two rows share a createtime. Column 1 is weight,
    // by the table's column order. The table must hold at least one row, because the result of
    // moveToFirst is not checked.
    Cursor mCursor = mDb.rawQuery("SELECT * FROM fitness_plan "
                                  + "ORDER BY createtime DESC, _id DESC ",
                                  null);
    mCursor.moveToFirst();
    Double weight = mCursor.getDouble(1);
    mCursor.close();
    return weight;
  }

  /**
   * Returns every row, oldest first; the caller owns the Cursor and must close it.
   */
  public Cursor fetchFitnessPlan(int limit) throws SQLException {
    return mDb.rawQuery("SELECT * FROM fitness_plan "
                                  + "ORDER BY createtime ASC ", null);
  }

  /**
   * Reads the day part of the earliest createtime as YYYY-MM-DD and closes the cursor before
   * returning it.
   */
  public String fetchStartDate() {
    Cursor mCursor = mDb.rawQuery("SELECT date(createtime) FROM fitness_plan "
                                  + "ORDER BY createtime ASC ", null);
    mCursor.moveToFirst();
    String startDate = mCursor.getString(0);
    mCursor.close();
    return startDate;
  }

  public boolean deleteFitnessPlans() {
    // An empty where clause deletes every row. The result is true when at least one row was
    // removed.
    return mDb.delete("fitness_plan", "", null) > 0;
  }

  /**
   * Takes the newest record's day, turns YYYY-MM-DD into the digits YYYYMMDD and compares them as
   * an integer with today's date in the same form. Because the digits run from year down to day,
   * integer order matches date order: a newest record dated today or later gives true, an older
   * one gives false. Like fetchCurrentWeight, it reads row 0 without checking, so the table must
   * not be empty.
   */
  public boolean isTodayRecordExist() {
    Cursor mCursor = mDb.rawQuery("SELECT date(createtime) FROM fitness_plan "
                                  + "ORDER BY createtime DESC ", null);
    mCursor.moveToFirst();
    String originalDate = mCursor.getString(0);
    mCursor.close();
    String date = originalDate.substring(0, 4)
                  + originalDate.substring(5, 7)
                  + originalDate.substring(8, 10);

    Calendar cToday = Calendar.getInstance();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    String today = sdf.format(cToday.getTime());
    return (Integer.valueOf(today) <= Integer.valueOf(date));
  }

  /**
   * Highest MET first; sports with equal MET are ordered by chi.
   */
  public Cursor fetchSports() {
    return mDb.rawQuery("SELECT * FROM sport ORDER BY met DESC, chi ASC ", null);
  }

  /**
   * Returns the sports whose MET lies in the range derived from the given
   * weight and calorie; with isLessThan only the upper bound is applied.
   */
  public Cursor fetchSportSuggestion(Double weight, Double calorie, boolean isLessThan) {
    // minMET works out to calorie / weight, and maxMET to 4 × calorie / weight. Example: calorie
    // 300 and weight 60 give minMET 5.0 and maxMET 20.0. The range query then returns sports with
    // met from 5 to 20, and the isLessThan query returns every sport with met up to 20.
    double minMET = calorie * 60.0 / (weight * 60.0);
    double maxMET = calorie * 60.0 / (weight * 15.0); // 4 times the lower bound
    Util.printLog("MDA", "calorie=[" + calorie + "], weight=[" + weight + "], minMET=[" + minMET + "], maxMET=[" + maxMET + "]");
    if (isLessThan) {
      return mDb.rawQuery("SELECT * FROM sport "
                          + "WHERE met<="
                          + maxMET
                          + " ORDER BY met DESC ", null);
    } else {
      return mDb.rawQuery("SELECT * FROM sport "
                          + "WHERE met>="
                          + minMET
                          + " AND met<="
                          + maxMET
                          + " ORDER BY met DESC ", null);
    }

  }

  /**
   * Return a Cursor over the foods of the given category id.
   */
  public Cursor fetchFoods(int subCategoryId) throws SQLException {
    // cid holds the category id after ProgressThread has added its per-file offset. A supermarket
    // category must therefore be asked for with 10000 added to its cid from the XML.
    return mDb.rawQuery("SELECT * FROM foods "
                                  + "WHERE cid="
                                  + subCategoryId
                                  + " ORDER BY chi ASC", null);
  }

  /**
   * The keyword is wrapped in % and passed as a bound argument, so it matches anywhere in chi or
   * eng. Any % or _ the user types still acts as a wildcard.
   */
  public Cursor fetchFoods(String keyword) throws SQLException {
    String pattern = "%" + keyword + "%";
    return mDb.rawQuery("SELECT * FROM foods WHERE chi like ?"
                                  + " OR eng like ?"
                                  + " ORDER BY chi ASC",
                        new String[] { pattern, pattern });
  }

  /**
   * The cursor has at most one row, since _id is the primary key.
   */
  public Cursor fetchFood(int foodId) throws SQLException {
    return mDb.rawQuery("SELECT * FROM foods WHERE _id=" + foodId, null);
  }

  public void setOrder(String _orderBy, String _orderDirection) {
    this.orderBy = _orderBy;
    this.orderDirection = _orderDirection;
  }

  public String getOrderBy() {
    return orderBy;
  }

  public String getOrderDirection() {
    return orderDirection;
  }
}
