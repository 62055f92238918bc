/*
 * Computes an age in whole years from a birth year, month and day.
 */
package com.ralrofen.sociality.lib.utils;

import java.util.Calendar;

public class Utils {

    /**
     * Whole years from the birth date (month 1-12) up to today.
     */
    public static int calculateAge(int year, int month, int day) {
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - year;
        int thisMonth = today.get(Calendar.MONTH) + 1;
        int thisDay = today.get(Calendar.DAY_OF_MONTH);
        // The birthday has not come yet this year: born month 6 day 15, checked on month 6 day 14
        // of a year 34 later, 34 drops to 33.
        if (thisMonth < month || (thisMonth == month && thisDay < day)) {
            age--;
        }
        return age;
    }
}
