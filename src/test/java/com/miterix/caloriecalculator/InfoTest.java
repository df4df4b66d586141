/*
 * Checks the two information screens on Main: the nutrient reference value table and the lesson
 * list, whose rows open single lessons on the same ShowLesson class.
 */
package com.miterix.caloriecalculator;

import static com.miterix.caloriecalculator.Screens.cell;
import static com.miterix.caloriecalculator.Screens.open;
import static com.miterix.caloriecalculator.Screens.tap;
import static com.miterix.caloriecalculator.Screens.text;
import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    private Main main;

    @Before
    public void startApp() throws Exception {
        main = Screens.startMain();
    }

    @Test
    public void nrvListsEveryRow() {
        ShowNrv nrv = tap(main, R.id.show_nrv);
        LinearLayout tbody = nrv.findViewById(R.id.tbody);
        // The NRV table has no header row: ten rows, with energy at index 0 and calcium at index
        // 9.
        assertEquals(10, tbody.getChildCount());
        assertEquals("Energy", cell(tbody, 0, R.id.left));
        assertEquals("2000 kcal", cell(tbody, 0, R.id.right));
        assertEquals("Calcium", cell(tbody, 9, R.id.left));
        assertEquals("800 mg", cell(tbody, 9, R.id.right));
    }

    @Test
    public void lessonsListTwelveTitlesAndOpenTheNth() {
        ShowLesson table = tap(main, R.id.show_lessons);
        assertEquals(main.getString(R.string.keepfit_lesson), text(table, R.id.title));
        LinearLayout tbody = table.findViewById(R.id.tbody);
        assertEquals(12, tbody.getChildCount());
        assertEquals(main.getString(R.string.lesson1_title), cell(tbody, 0, R.id.name));
        assertEquals(main.getString(R.string.lesson12_title), cell(tbody, 11, R.id.name));

        // Row index 2 opens the third lesson, whose title and content come from the lesson3
        // strings.
        ShowLesson lesson = open(table, 2);
        assertEquals(main.getString(R.string.lesson3_title), text(lesson, R.id.title));
        assertEquals(main.getString(R.string.lesson3_content), text(lesson, R.id.content));
    }
}
