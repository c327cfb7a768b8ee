/*
 * Checks the pure helpers under the map, list and closest-meeting card: metre distance between two
 * points, a nearest-first sort that returns a new list, and the Turkish day labels built from a
 * meeting's timestamp. Each test builds MeetingLite values through the at helper and calls
 * Statics, MeetingLite and DateComparator directly.
 */
package com.zentenix.www.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.Timestamp;
import com.zentenix.www.models.MeetingLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/** Distance, nearest-first order and the day rules that the map, list and card rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Longitude is fixed at 29.0, so distances between meetings built here depend only on
     * latitude. The id is passed again as the fourth argument.
     */
    static MeetingLite at(String id, double lat, Date date) {
        return new MeetingLite(id, lat, 29.0, id, new Timestamp(date));
    }

    @Test
    public void distanceIsTheArcInWholeMetresAndOrderIsNearestFirst() {
        // The two points are one degree of latitude apart on the same meridian, which the helper
        // rounds to 111319 whole metres.
        assertEquals(111319, Statics.getDistanceMeters(new LatLng(40, 29), new LatLng(41, 29)));
        assertEquals(0, Statics.getDistanceMeters(new LatLng(40, 29), new LatLng(40, 29)));

        Date now = new Date();
        ArrayList<MeetingLite> meetings = new ArrayList<>(Arrays.asList(at("c", 43, now), at("a", 41, now), at("b", 39, now), at("d", 42, now)));
        // From latitude 40.9 the gaps are a 0.1°, d 1.1°, b 1.9° and c 2.1°, which gives the
        // expected order a, d, b, c.
        ArrayList<MeetingLite> sorted = Statics.sortWithDistance(meetings, new LatLng(40.9, 29));
        assertEquals(Arrays.asList("a", "d", "b", "c"), Arrays.asList(sorted.get(0).getID(), sorted.get(1).getID(), sorted.get(2).getID(), sorted.get(3).getID()));
        assertEquals("c", meetings.get(0).getID()); // the caller's list keeps its order
        // An empty input gives null, not an empty list, so callers must handle null.
        assertNull(Statics.sortWithDistance(new ArrayList<>(), new LatLng(0, 0)));
    }

    @Test
    public void dayTextsSayTodayTomorrowOrTheDate() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 12);
        today.set(Calendar.MINUTE, 5);
        Calendar tomorrow = (Calendar) today.clone();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        Calendar later = (Calendar) today.clone();
        later.add(Calendar.DAY_OF_YEAR, 3);

        MeetingLite t = at("t", 41, today.getTime());
        assertTrue(t.isToday());
        assertFalse(t.isTomorrow());
        // The label is a day word, " saat: " and the hour and minute in 24-hour form, so 12:05
        // today reads "Bugün saat: 12:05".
        assertEquals("Bugün saat: 12:05", t.getDateForClosestView());
        assertEquals("Yarın saat: 12:05", at("y", 41, tomorrow.getTime()).getDateForClosestView());
        // Dates beyond tomorrow fall back to day and month name in the default locale.
        assertEquals(new SimpleDateFormat("dd MMMM").format(later.getTime()) + " saat: 12:05", at("l", 41, later.getTime()).getDateForClosestView());

        // Day checks go by calendar date, not by 24-hour gaps: 23:00 on 31 December and 00:30 the
        // next day count as next day across a year change, while the same day and month in
        // different years are not the same day.
        assertTrue(DateComparator.isSecondDateNextDay(new GregorianCalendar(2026, Calendar.DECEMBER, 31, 23, 0).getTime(),
                new GregorianCalendar(2027, Calendar.JANUARY, 1, 0, 30).getTime()));
        assertFalse(DateComparator.areDatesOnSameDay(new GregorianCalendar(2026, Calendar.JANUARY, 5).getTime(),
                new GregorianCalendar(2027, Calendar.JANUARY, 5).getTime()));
    }
}
