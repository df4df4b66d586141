/*
 * Robolectric test of the first launch of Main: the database-initialising progress dialog must
 * have been shown and then closed by the time startMain returns, and the database must then hold
 * 11 sports and the expected foods under cid values 1, 10003 and 20001.
 */
package com.miterix.caloriecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Appends the "eng" column of each row that moveToNext still reaches, each followed by ';'.
     * Two rows give "A;B;", and an empty cursor gives "".
     */
    private static String names(Cursor cursor) {
        StringBuilder names = new StringBuilder();
        while (cursor.moveToNext()) {
            names.append(cursor.getString(cursor.getColumnIndex("eng"))).append(';');
        }
        return names.toString();
    }

    @Test
    public void firstStartFillsSportAndFoodsUnderTheirCidOffsets() throws Exception {
        Main main = Screens.startMain();
        // Index 0 assumes the init dialog is the first dialog the app showed. The isShowing check
        // below then proves that it has already been dismissed.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(main.getString(R.string.init_database), shadowOf(progress).getMessage().toString());
        assertFalse(progress.isShowing());
        MyDbAdapter db = new MyDbAdapter(main).open();

        assertEquals(11, db.fetchSports().getCount());
        assertEquals("Cheeseburger;Fish burger;", names(db.fetchFoods(1)));
        assertEquals("Salted potato crisps;Barbecue potato crisps;", names(db.fetchFoods(10003)));
        assertEquals("Fried rice;Steamed white rice;", names(db.fetchFoods(20001)));
    }
}
