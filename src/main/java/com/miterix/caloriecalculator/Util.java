/*
 * Holds app-wide constants (dialog ids, result codes, unit labels, plan periods) and static
 * calculations for body mass index and daily calorie needs. The unit index arguments of both
 * calculations follow the order of the unit label arrays. The logging methods have empty bodies.
 */
package com.miterix.caloriecalculator;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

public class Util {

  private static final boolean DEBUG = false;

  public static final int DIALOG_SET_TARGET = 1;
  public static final int DIALOG_ERROR_TIME_LIMIT = 2;
  public static final int DIALOG_UPDATE_WEIGHT = 3;
  public static final int DIALOG_ASK_DELETE_PLAN = 4;
  public static final int DIALOG_SPORT_SUGGESTION = 5;
  public static final int DIALOG_ABOUT = 10;

  public static final int SCREEN_SHORT = 1;
  public static final int SCREEN_NORMAL = 2;
  public static final int SCREEN_LONG = 3;

  /**
   * Index order matters: 0 cm, 1 m, 2 in match the height ratio tables in both calculations, and 0
   * kg, 1 lbs match the weight ones.
   */
  public static final String[] heightUnitArr = {"cm", "m", "in"}; // cm, m, inches
  public static final String[] weightUnitArr = {"kg", "lbs"}; // kg, lbs

  /**
   * Result code that makes each activity receiving it set it again and finish.
   */
  public static final int RESULT_CLOSE_ALL = 9;

  /**
   * Multipliers selected by getDailyCalorie's activityLevel index, 0 to 2.
   */
  private static final Double[] activityLevelArr = {1.3, 1.4, 1.5};

  public static final int[] periodArr = {14, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330, 365};


  /**
   * Converts height to metres and weight to kilograms, then divides weight by height squared; 170
   * cm and 65 kg give 65 / 2.89 ≈ 22.5.
   */
  public static Double getBmi(Double height, Double weight, int heightUnit, int weightUnit){

    Double[] heightUnitRatio = {0.01, 1.0, 0.0254};
    Double[] weightUnitRatio = {1.0, 0.45359702440351990123};

    height = height * heightUnitRatio[heightUnit];
    weight = weight * weightUnitRatio[weightUnit];

    return weight/(height*height);
  }

  public static String getBmiLevel(Context context, Double result) {

    Resources resources = context.getResources();
    String bodyStatus = resources.getString(R.string.c2_result_normal_weight);

    // Below 18.5 is underweight and above 22.9 is overweight, so 18.5 through 22.9 inclusive stays
    // normal.
    if(result < 18.5){
      bodyStatus = resources.getString(R.string.c2_result_underweight);

    }

    if(result > 22.9){
      bodyStatus = resources.getString(R.string.c2_result_overweight);
    }

    return bodyStatus;
  }

  public static Double getCurrentWeight(MyDbAdapter dbAdapter) {
    return dbAdapter.fetchCurrentWeight();
  }

  /**
   * Converts to inches and pounds, applies the gender formula, then the activity multiplier; a
   * male of 30, 180 cm, 80 kg at level 0 gives 1867.8 × 1.3 ≈ 2428.
   */
  public static long getDailyCalorie(String gender, Double age, Double height, Double weight, int heightUnit, int weightUnit, int activityLevel) {

    Double minCal;
    Double[] heightUnitRatio = {0.39370078740157480315, 39.37007874015748032, 1.0};
    Double[] weightUnitRatio = {2.2046, 1.0};

    height = height * heightUnitRatio[heightUnit];
    weight = weight * weightUnitRatio[weightUnit];

    Double activityLevelVar = activityLevelArr[activityLevel];

    // Any gender string other than "male" uses the female formula.
    if (gender.equals("male")) {
      minCal = 66 + 12.7 * height + 6.27 * weight - 6.8 * age;
    } else {
      // female
      minCal = 655 + 4.57 * height + 4.36 * weight - 4.7 * age;
    }

    minCal = minCal * activityLevelVar;

    return Math.round(minCal);
  }

  public static void printLog(String className, String message) {
  }

  public static void logResult(String className, int resultCode) {
  }

  public static int getApiLevel() {
    return Integer.parseInt(Build.VERSION.SDK);
  }
}
