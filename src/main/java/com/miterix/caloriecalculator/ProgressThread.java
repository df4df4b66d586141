/*
 * Imports food items from three XML resources into the foods table on a background thread and
 * reports progress through a Handler. MyDbAdapter's helper starts it after loading the sport rows,
 * and it works on that helper's SQLiteDatabase. It writes every file inside one transaction with
 * one reused InsertHelper. At the end it commits, switches database locking back on and posts 100
 * so the waiting dialog closes. Each file's category ids get their own offset, so ids from
 * different files do not collide.
 */
package com.miterix.caloriecalculator;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import org.xmlpull.v1.XmlPullParser;

public class ProgressThread extends Thread {

  /**
   * The Handler belongs to the thread that built the dialog; each message carries a percentage in
   * arg1.
   */
  Handler mHandler;
  SQLiteDatabase mDb;
  Context mContext;
  
  // Class constructor
  ProgressThread(Handler h, SQLiteDatabase mDb, Context mContext) {
    mHandler = h;
    this.mDb = mDb;
    this.mContext = mContext;
  }

  public void run() {
    XmlResourceParser xrp;
    
    // One transaction covers all three files, so the inserts are committed together at the end
    // rather than one by one.
    mDb.beginTransaction();
    // Column indices are looked up once here and reused for every row.
    DatabaseUtils.InsertHelper inserter = new DatabaseUtils.InsertHelper(mDb, "foods");
    final int cidColumn = inserter.getColumnIndex("cid");
    final int sidColumn = inserter.getColumnIndex("sid");
    final int chiColumn = inserter.getColumnIndex("chi");
    final int engColumn = inserter.getColumnIndex("eng");
    final int barcodeColumn = inserter.getColumnIndex("barcode");
    final int totalWeightColumn = inserter.getColumnIndex("total_weight");
    final int sppColumn = inserter.getColumnIndex("spp");
    final int ssColumn = inserter.getColumnIndex("ss");
    final int energyColumn = inserter.getColumnIndex("energy");
    final int proteinColumn = inserter.getColumnIndex("protein");
    final int totalFatColumn = inserter.getColumnIndex("total_fat");
    final int saturatedFatColumn = inserter.getColumnIndex("saturated_fat");
    final int transFatColumn = inserter.getColumnIndex("trans_fat");
    final int carbohydratesColumn = inserter.getColumnIndex("carbohydrates");
    final int sugarsColumn = inserter.getColumnIndex("sugars");
    final int dietaryFibreColumn = inserter.getColumnIndex("dietary_fibre");
    final int cholesterolColumn = inserter.getColumnIndex("cholesterol");
    final int sodiumColumn = inserter.getColumnIndex("sodium");
    final int potassiumColumn = inserter.getColumnIndex("potassium");
    final int vitaminAColumn = inserter.getColumnIndex("vitamin_a");
    final int vitaminCColumn = inserter.getColumnIndex("vitamin_c");
    final int calciumColumn = inserter.getColumnIndex("calcium");
    final int ironColumn = inserter.getColumnIndex("iron");
    
    final int[] xmlFileIds = {R.xml.restaurant_item, R.xml.supermarket_item, R.xml.cfs_item};
    // t counts the items from earlier files and c the items in the current one. The update clause
    // adds c to t before clearing c and idOffset for the next file, so t + c is the running total
    // across files.
    for (int x = 0, idOffset = 0, t = 0, c = 0;
        x < xmlFileIds.length;
        x++, t += c, idOffset = 0, c = 0) {
      // Restaurant items keep offset 0, supermarket items get 10000 and cfs items 20000. For
      // example, cid 3 in the supermarket file is stored as 10003.
      switch (xmlFileIds[x]) {
        case R.xml.supermarket_item:
          idOffset = 10000;
          break;
        case R.xml.cfs_item:
          idOffset = 20000;
          break;
      }

      xrp = mContext.getResources().getXml(xmlFileIds[x]);
      try {
        int eventType = xrp.getEventType();
        String tag = "";
        /* An exception ends the import of the current file. */
        while (eventType != XmlPullParser.END_DOCUMENT) {
          tag = xrp.getName();
          switch (eventType) {
            case XmlPullParser.START_TAG:
              // Each item element becomes one foods row. prepareForInsert clears the previous
              // row's bindings before the new values are bound.
              if (tag != null && tag.equals("item")) {
                inserter.prepareForInsert();
                // sid and cid must parse as integers. If one does not, the exception ends this
                // file's import, while the rows already inserted stay in the transaction.
                inserter.bind(sidColumn, Integer.valueOf(xrp.getAttributeValue(null, "sid")));
                // the offset keeps category ids unique across the files
                inserter.bind(cidColumn, Integer.valueOf(xrp.getAttributeValue(null, "cid")) + idOffset);
                inserter.bind(chiColumn, xrp.getAttributeValue(null, "chi"));
                inserter.bind(engColumn, xrp.getAttributeValue(null, "eng"));
                inserter.bind(barcodeColumn, xrp.getAttributeValue(null, "barcode"));
                inserter.bind(totalWeightColumn, xrp.getAttributeValue(null, "total_weight"));
                inserter.bind(sppColumn, xrp.getAttributeValue(null, "spp"));
                inserter.bind(ssColumn, xrp.getAttributeValue(null, "ss"));
                inserter.bind(energyColumn, xrp.getAttributeValue(null, "energy"));
                inserter.bind(proteinColumn, xrp.getAttributeValue(null, "protein"));
                inserter.bind(totalFatColumn, xrp.getAttributeValue(null, "total_fat"));
                inserter.bind(saturatedFatColumn, xrp.getAttributeValue(null, "saturated_fat"));
                inserter.bind(transFatColumn, xrp.getAttributeValue(null, "trans_fat"));
                inserter.bind(carbohydratesColumn, xrp.getAttributeValue(null, "carbohydrates"));
                inserter.bind(sugarsColumn, xrp.getAttributeValue(null, "sugars"));
                // The XML attribute is spelled dietary_fiber and the column dietary_fibre; both
                // spellings must stay as they are for the value to arrive.
                inserter.bind(dietaryFibreColumn, xrp.getAttributeValue(null, "dietary_fiber"));
                inserter.bind(cholesterolColumn, xrp.getAttributeValue(null, "cholesterol"));
                inserter.bind(sodiumColumn, xrp.getAttributeValue(null, "sodium"));
                inserter.bind(potassiumColumn, xrp.getAttributeValue(null, "potassium"));
                inserter.bind(vitaminAColumn, xrp.getAttributeValue(null, "vitamin_a"));
                inserter.bind(vitaminCColumn, xrp.getAttributeValue(null, "vitamin_c"));
                inserter.bind(calciumColumn, xrp.getAttributeValue(null, "calcium"));
                inserter.bind(ironColumn, xrp.getAttributeValue(null, "iron"));
                inserter.execute();
                c++;
                // A message goes out each time the running total reaches a multiple of 1000. The
                // percentage uses integer division, so 1000 items give 100000 / 7521 = 13 and 7000
                // items give 93.
                if ((t + c) % 1000 == 0) {
                  Message msg = mHandler.obtainMessage();
                  msg.arg1 = ((t + c) * 100) / 7521;
                  mHandler.sendMessage(msg);
                }
              }
              break;
            case XmlPullParser.END_TAG:
              break;
          }
          eventType = xrp.next();
        }
      } catch (Exception e) {
      }
      // This line runs after a caught exception as well, so each parser is closed before the next
      // file is opened.
      xrp.close();
    }
    inserter.close();
    // Marking success before endTransaction commits every inserted row, including the rows of a
    // file that an exception cut short.
    mDb.setTransactionSuccessful();
    mDb.endTransaction();
    // Undoes the setLockingEnabled(false) from xmlToDb now that the bulk import is finished.
    mDb.setLockingEnabled(true);
    // This final 100 is what dismisses the dialog, whatever the running total reached.
    Message msg = mHandler.obtainMessage();
    msg.arg1 = 100;
    mHandler.sendMessage(msg);
  }
}
