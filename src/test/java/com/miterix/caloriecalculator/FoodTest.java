/*
 * Covers the food lookup reached from Main's search_food button: keyword search, the restaurant,
 * supermarket and food-safety lists, and the nutrition screen where each list ends. Every test
 * starts on a fresh SearchFood screen from openSearch. It moves down by tapping a row's name with
 * Screens.open, so each level is a new activity built from the intent that row started. List
 * contents are compared as name texts joined with semicolons, in shown order.
 */
package com.miterix.caloriecalculator;

import static com.miterix.caloriecalculator.Screens.cell;
import static com.miterix.caloriecalculator.Screens.click;
import static com.miterix.caloriecalculator.Screens.open;
import static com.miterix.caloriecalculator.Screens.tap;
import static com.miterix.caloriecalculator.Screens.text;
import static com.miterix.caloriecalculator.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FoodTest {

    /**
     * A fresh search screen for each test; the Main behind it is not kept.
     */
    private SearchFood search;

    @Before
    public void openSearch() throws Exception {
        search = tap(Screens.startMain(), R.id.search_food);
    }

    /** The rows of a list screen, each as its button text. */
    private static String rows(Activity list) {
        LinearLayout tbody = list.findViewById(R.id.tbody);
        StringBuilder rows = new StringBuilder();
        // Every child of tbody is read, so these list screens have no header row, unlike the
        // plan's sport table; each name ends in a semicolon, so an empty list gives an empty
        // string.
        for (int i = 0; i < tbody.getChildCount(); i++) {
            rows.append(cell(tbody, i, R.id.name)).append(';');
        }
        return rows.toString();
    }

    /**
     * Types the keyword exactly as given, spaces included, and opens the result screen.
     */
    private SearchFoodResult search(String keyword) {
        type(search, R.id.search_keyword, keyword);
        return tap(search, R.id.search_btn);
    }

    @Test
    public void searchFindsFoodsByEitherNameAndOpensOne() {
        // The spaces around the keyword do not stop the match, and it matches the English name
        // while the rows show the Chinese one.
        SearchFoodResult result = search(" rice ");
        assertEquals(search.getString(R.string.search_result), text(result, R.id.title));
        assertEquals("炒飯;白飯;", rows(result));
        ShowNutritionInfo info = open(result, 1);
        assertEquals("白飯", text(info, R.id.food_name));
        assertEquals("260 kcal", text(info, R.id.energy_value));

        // A Chinese keyword matches by the Chinese name.
        assertEquals("白粥;皮蛋瘦肉粥;", rows(search("粥")));
    }

    @Test
    public void searchErrors() {
        // Spaces alone count as an empty keyword, so no result screen opens.
        type(search, R.id.search_keyword, "   ");
        click(search, R.id.search_btn);
        assertEquals(search.getString(R.string.error_empty_keyword), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        SearchFoodResult result = search("pizza");
        // A search without matches still opens the result screen, with no rows and the message
        // shown.
        assertEquals("", rows(result));
        assertEquals(View.VISIBLE, result.findViewById(R.id.msg).getVisibility());
        assertEquals(search.getString(R.string.error_no_result_found), text(result, R.id.msg));
    }

    @Test
    public void restaurantShopCategoryFoods() {
        // Restaurant lists go shop, category, food and then nutrition; every level is a
        // ShowRestaurant titled with the tapped name.
        ShowRestaurant shops = tap(search, R.id.show_restaurant);
        assertEquals(search.getString(R.string.show_restaurant), text(shops, R.id.title));
        assertEquals("漢堡店;粥麵店;", rows(shops));
        ShowRestaurant categories = open(shops, 1);
        assertEquals("粥麵店", text(categories, R.id.title));
        assertEquals("粥;麵;", rows(categories));
        // The shop screen still opens another shop after one was already opened from it.
        assertEquals("漢堡包;小食;", rows(open(shops, 0)));

        ShowRestaurant foods = open(categories, 1);
        assertEquals("麵", text(foods, R.id.title));
        assertEquals("牛肉麵;", rows(foods));
        assertEquals("510 kcal", text(open(foods, 0), R.id.energy_value));
    }

    @Test
    public void supermarketCategoriesAndFoods() {
        // The supermarket has two category levels before its foods, all on ShowSupermarket
        // screens.
        ShowSupermarket cat1 = tap(search, R.id.show_supermarket);
        assertEquals("飲品;零食;", rows(cat1));
        assertEquals("汽水;果汁;", rows(open(cat1, 0)));
        ShowSupermarket cat2 = open(cat1, 1);
        assertEquals("薯片;", rows(cat2));
        ShowSupermarket foods = open(cat2, 0);
        assertEquals("原味薯片;燒烤味薯片;", rows(foods));
        ShowNutritionInfo info = open(foods, 1);
        assertEquals("燒烤味薯片", text(info, R.id.food_name));
        assertEquals("183 kcal", text(info, R.id.energy_value));
    }

    @Test
    public void foodSafetyListOpensFoodsAtOnceOrThroughCat2() {
        // In the food-safety list, a first-level row opens either foods at once, as row 0 does, or
        // a second category level, as row 1 does.
        ShowCfs cat1 = tap(search, R.id.show_cfs);
        assertEquals("米飯;肉類;", rows(cat1));
        assertEquals("炒飯;白飯;", rows(open(cat1, 0)));

        ShowCfs cat2 = open(cat1, 1);
        assertEquals("肉類", text(cat2, R.id.title));
        assertEquals("豬肉;雞肉;", rows(cat2));
        ShowCfs foods = open(cat2, 1);
        assertEquals("白切雞;", rows(foods));
        assertEquals("白切雞", text(open(foods, 0), R.id.food_name));
    }

    @Test
    public void nutritionInformationWithUnits() {
        ShowNutritionInfo info = open(search("preserved egg"), 0);
        assertEquals("皮蛋瘦肉粥", text(info, R.id.food_name));
        assertEquals("1", text(info, R.id.spp_value));
        assertEquals("1 bowl", text(info, R.id.ss_value));
        assertEquals("260 kcal", text(info, R.id.energy_value));
        assertEquals("15 g", text(info, R.id.protein_value));
        assertEquals("7 g", text(info, R.id.total_fat_value));
        assertEquals("2 g", text(info, R.id.saturated_fat_value));
        // An empty trans fat value still gets its unit, leaving just " g".
        assertEquals(" g", text(info, R.id.trans_fat_value));
        assertEquals("33 g", text(info, R.id.total_carbohydrates_value));
        assertEquals("0.5 g", text(info, R.id.dietary_fibre_value));
        assertEquals("0 g", text(info, R.id.sugars_value));
        assertEquals("1400 mg", text(info, R.id.sodium_value));
    }
}
