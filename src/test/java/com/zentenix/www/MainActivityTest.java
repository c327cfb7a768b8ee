package com.zentenix.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

    GoogleMap map(MainActivity a) {
        GoogleMap[] out = new GoogleMap[1];
        ((MapView) a.findViewById(R.id.mapView)).getMapAsync(m -> out[0] = m);
        idle();
        return out[0];
    }

    @Test
    public void startListsRecentMeetingsNearestFirstAsMarkersAndRows() {
        grantLocation(LAT, LNG);
        meeting("far", "Uzak Buluşma", 41.10, 29.05, inHours(3), "none", "5", new ArrayList<>());
        meeting("near", "Yakın Buluşma", 41.0380, 28.9860, inHours(5), "none", "5", new ArrayList<>());
        meeting("old", "Eski Buluşma", 41.0371, 28.9851, inHours(-3), "none", "5", new ArrayList<>());

        MainActivity a = launch(MainActivity.class);

        ListView list = a.findViewById(R.id.mMainListView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Yakın Buluşma", ((com.zentenix.www.models.MeetingLite) list.getAdapter().getItem(0)).getTopic());
        assertEquals(3, map(a).getMarkers().size()); // two meetings and the user's own pin
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("news"));
        assertEquals("Yakın Buluşma", ((TextView) a.findViewById(R.id.textViewClosestMeetingTopic)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.closestView).getVisibility());
    }
}
