package com.miterix.caloriecalculator;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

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
        MyDbAdapter db = new MyDbAdapter(main).open();

        assertEquals(11, db.fetchSports().getCount());
        assertEquals("Cheeseburger;Fish burger;", names(db.fetchFoods(1)));
        assertEquals("Salted potato crisps;Barbecue potato crisps;", names(db.fetchFoods(10003)));
        assertEquals("Fried rice;Steamed white rice;", names(db.fetchFoods(20001)));
    }
}
