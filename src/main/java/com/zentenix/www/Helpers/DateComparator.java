/*
 * Checks whether two Dates fall on the same calendar day, or whether the second falls on the day
 * after the first, by comparing YEAR and DAY_OF_YEAR from Calendar.getInstance() in the default
 * time zone, so the time of day is ignored.
 */
package com.zentenix.www.Helpers;

import java.util.Calendar;
import java.util.Date;

import static java.util.Calendar.DAY_OF_YEAR;
import static java.util.Calendar.YEAR;

public class DateComparator {
    public static boolean areDatesOnSameDay(Date date, Date otherDate) {

        Calendar date1 = Calendar.getInstance();
        date1.setTime(date);

        Calendar date2 = Calendar.getInstance();
        date2.setTime(otherDate);

        return date1.get(YEAR) == date2.get(YEAR) && date1.get(DAY_OF_YEAR) == date2.get(DAY_OF_YEAR);
    }

    /**
     * For example, a first date of 31 December becomes 1 January of the next year after the add,
     * so it matches an otherDate on that 1 January.
     */
    public static boolean isSecondDateNextDay(Date date, Date otherDate) {
        Calendar date1 = Calendar.getInstance();
        date1.setTime(date);
        // move to the following day so that year boundaries are handled
        date1.add(DAY_OF_YEAR, 1);

        Calendar date2 = Calendar.getInstance();
        date2.setTime(otherDate);

        return date1.get(YEAR) == date2.get(YEAR) && date1.get(DAY_OF_YEAR) == date2.get(DAY_OF_YEAR);
    }
}
