/*
 * Drives MainActivity under Robolectric against seeded meetings, users and constants from
 * AppTestSupport, then asserts on its map markers, list rows, closest-meeting card, dialogs,
 * started intents and stored documents. The helpers map, row and rows read the map view and list
 * adapter, and startNearAndFar seeds a granted location plus two upcoming meetings before
 * launching. The tests cover permission and GPS prompts, location and token saving, live ban and
 * version locks, deep links, notification extras, the first-run tutorial and stored sign-in.
 */
package com.zentenix.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zentenix.www.Helpers.Statics;
import com.zentenix.www.models.MeetingLite;
import com.zentenix.www.models.Singleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

    /**
     * getMapAsync hands the map over in a callback, so a one-slot array carries it out of the
     * lambda and idle() lets the callback run before it is read.
     */
    static GoogleMap map(MainActivity a) {
        GoogleMap[] out = new GoogleMap[1];
        ((MapView) a.findViewById(R.id.mapView)).getMapAsync(m -> out[0] = m);
        idle();
        return out[0];
    }

    /**
     * The list adapter's items are MeetingLite objects, in the order the activity shows them.
     */
    static MeetingLite row(MainActivity a, int position) {
        return (MeetingLite) ((ListView) a.findViewById(R.id.mMainListView)).getAdapter().getItem(position);
    }

    static int rows(MainActivity a) {
        return ((ListView) a.findViewById(R.id.mMainListView)).getAdapter().getCount();
    }

    /** Near is 1534 m from the user, far some km. */
    MainActivity startNearAndFar() {
        // Location is granted before launch so the activity can sort by distance and fill the
        // closest card on start.
        grantLocation(LAT, LNG);
        meeting("far", "Uzak Buluşma", 41.10, 29.05, inHours(3), "none", "5", new ArrayList<>());
        meeting("near", "Yakın Buluşma", LAT + 0.0138, LNG, inHours(5), "none", "5", new ArrayList<>());
        return launch(MainActivity.class);
    }

    @Test
    public void startListsRecentMeetingsNearestFirstAsMarkersAndRows() {
        // The meeting 2.5 hours past is left out, while the one 1.5 hours past is still listed,
        // which marks the cut-off for meetings already under way.
        meeting("old", "Eski Buluşma", 41.0371, 28.9851, inHours(-2.5), "none", "5", new ArrayList<>());
        meeting("started", "Başlamış Buluşma", 41.30, 29.30, inHours(-1.5), "none", "5", new ArrayList<>());
        MainActivity a = startNearAndFar();

        assertEquals(3, rows(a));
        // The started meeting at 41.30, 29.30 lies farthest from the user, so it comes last even
        // though it began earlier.
        assertEquals(Arrays.asList("Yakın Buluşma", "Uzak Buluşma", "Başlamış Buluşma"),
                Arrays.asList(row(a, 0).getTopic(), row(a, 1).getTopic(), row(a, 2).getTopic()));
        assertEquals(4, map(a).getMarkers().size()); // three meetings and the user's own pin
        // Launch also subscribes the device to the "news" messaging topic.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("news"));
    }

    @Test
    public void dayFilterKeepsTodayOrTomorrow() {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // The today meeting sits one second ahead so it still counts as upcoming and stays on
        // today's date.
        meeting("today", "Bugün", 41.0, 29.0, new Date(System.currentTimeMillis() + 1000), "none", "5", new ArrayList<>());
        meeting("tomorrow", "Yarın", 41.0, 29.0, tomorrow.getTime(), "none", "5", new ArrayList<>());
        MainActivity a = launch(MainActivity.class);
        Spinner spinner = a.findViewById(R.id.spinner_filter);
        assertEquals(2, rows(a));

        // Position 1 of the spinner keeps only today's meetings and position 2 only tomorrow's;
        // idle() lets the selection listener rebuild the list.
        spinner.setSelection(1, false);
        idle();
        assertEquals(1, rows(a));
        assertEquals("Bugün", row(a, 0).getTopic());

        spinner.setSelection(2, false);
        idle();
        assertEquals(1, rows(a));
        assertEquals("Yarın", row(a, 0).getTopic());
    }

    @Test
    public void toggleShowsListAndBackReturnsToMap() {
        MainActivity a = launch(MainActivity.class);
        click(a.findViewById(R.id.imageViewMaporList));
        assertEquals(View.VISIBLE, a.findViewById(R.id.mMainListView).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.mapView).getVisibility());

        // With the list shown, back switches to the map instead of closing the activity.
        a.onBackPressed();
        assertEquals(View.INVISIBLE, a.findViewById(R.id.mMainListView).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.mapView).getVisibility());
        assertFalse(a.isFinishing());
    }

    @Test
    public void closestCardShowsNearestWithKilometresAndSteps() {
        MainActivity a = startNearAndFar();
        LatLng me = new LatLng(LAT, LNG);
        // The expected text uses the same distance helper and a two-decimal kilometre format, so
        // about 1534 m reads as 1.53 km.
        String km = String.format("%.2f", Statics.getDistanceMeters(new LatLng(LAT + 0.0138, LNG), me) / 1000.0);

        assertEquals(View.VISIBLE, a.findViewById(R.id.closestView).getVisibility());
        assertEquals("Yakın Buluşma", text(a, R.id.textViewClosestMeetingTopic));
        assertEquals(km + " km", text(a, R.id.textViewClosestMeetingDistance));
        // The check that the text starts with 1 and does not end in 00 shows that the fraction of
        // a kilometre is kept.
        assertTrue(km, km.startsWith("1") && !km.endsWith("00"));
        assertTrue(text(a, R.id.textViewClosestMeetingDate).startsWith("Bugün saat: ")
                || text(a, R.id.textViewClosestMeetingDate).startsWith("Yarın saat: "));

        click(a.findViewById(R.id.buttonNextClosest));
        assertEquals("Uzak Buluşma", text(a, R.id.textViewClosestMeetingTopic));
        // Next does not wrap past the last meeting; previous moves back one place.
        click(a.findViewById(R.id.buttonNextClosest)); // stays on the last one
        assertEquals("Uzak Buluşma", text(a, R.id.textViewClosestMeetingTopic));
        click(a.findViewById(R.id.buttonPreviousClosest));
        assertEquals("Yakın Buluşma", text(a, R.id.textViewClosestMeetingTopic));

        // Tapping the card opens the meeting screen for the meeting currently shown, passing its
        // id as meetingID.
        click(a.findViewById(R.id.closestView));
        Intent opened = nextStarted();
        assertEquals(MeeetingSelected.class.getName(), opened.getComponent().getClassName());
        assertEquals("near", opened.getStringExtra("meetingID"));
    }

    @Test
    public void markerAndRowTapsShowTheMeetingDialogWhoseButtonOpensIt() {
        MainActivity a = startNearAndFar();
        GoogleMap map = map(a);
        Marker far = null;
        // Markers carry Integer tags; the one tagged 1 is taken as the far meeting, the second
        // entry in nearest-first order.
        for (Marker m : map.getMarkers()) if (Integer.valueOf(1).equals(m.getTag())) far = m;

        tick();
        map.tapMarker(far);
        idle();
        // The dialog text begins with the topic on its own line and includes the time after " saat
        // ".
        assertTrue(dialogText(), dialogText().startsWith("Uzak Buluşma\n"));
        assertTrue(dialogText(), dialogText().contains(" saat "));
        click(a, "Buluşmaya Git");
        assertEquals("far", nextStarted().getStringExtra("meetingID"));

        ListView list = a.findViewById(R.id.mMainListView);
        tick();
        // A row tap opens the same dialog as a marker tap, here for row 0, the nearest meeting.
        list.performItemClick(null, 0, 0);
        idle();
        assertTrue(dialogText(), dialogText().startsWith("Yakın Buluşma\n"));
    }

    @Test
    public void locationIsAskedForAndUsedOnceGranted() {
        meeting("near", "Yakın Buluşma", LAT + 0.01, LNG, inHours(5), "none", "5", new ArrayList<>());
        org.robolectric.android.controller.ActivityController<MainActivity> c = start(MainActivity.class, new Intent(app, MainActivity.class));
        MainActivity a = c.get();
        // Without permission the activity requests location with request code 1 and keeps the
        // closest card hidden until it has a position.
        assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.closestView).getVisibility());

        grantLocation(LAT, LNG);
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // Once the grant arrives, the camera centres on the user and the closest card fills.
        assertEquals(new LatLng(LAT, LNG), map(a).getCameraPosition().target);
        assertEquals("Yakın Buluşma", text(a, R.id.textViewClosestMeetingTopic));

        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        // Exactly one location update listener is registered while running, and destroying the
        // activity removes it.
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
        c.pause().stop().destroy();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void gpsOffIsPromptedAndMyLocationButtonUsesTheNetworkFix() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Only GPS is turned off here; the permission is granted, so the activity reaches the GPS
        // check.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity a = launch(MainActivity.class);
        assertTrue(dialogText(), dialogText().contains("GPS seems to be disabled"));
        click(a, "Yes");
        // Yes leads to the system location source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.92);
        fix.setLongitude(32.85);
        // With GPS off, the my-location button falls back to the network provider's last known fix
        // and moves the camera there.
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        click(a.findViewById(R.id.buttonMyLocation));
        assertEquals(new LatLng(39.92, 32.85), map(a).getCameraPosition().target);
    }

    @Test
    public void locationAndTokenAreSavedForTheDeviceAndTheUser() {
        storedUser(MAIL, "Female", true);
        grantLocation(LAT, LNG);
        launch(MainActivity.class);
        String token = Singleton.getInstance().token;
        // The position and messaging token are written both to a downloaders document keyed by the
        // token and to the user's document keyed by mail, while the user's name is left as stored.
        Map<String, Object> device = get("downloaders/" + token);
        assertEquals(LAT, (Double) device.get("latitude"), 1e-9);
        assertEquals(token, device.get("FCMToken"));
        Map<String, Object> user = get("users/" + MAIL);
        assertEquals(LNG, (Double) user.get("longitude"), 1e-9);
        assertEquals(token, user.get("FCMToken"));
        assertEquals("Ayşe Yılmaz", user.get("name"));
    }

    @Test
    public void banLocksAndUnlocksTheScreenLive() {
        storedUser(MAIL, "Female", true);
        MainActivity a = launch(MainActivity.class);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.textViewEngel).getVisibility());

        // The ban flag is read live: switching isBanned to YES shows the block text and hides the
        // map and the new-meeting button, and NO brings them back.
        db.collection("users").document(MAIL).update("isBanned", "YES");
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.textViewEngel).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.mapView).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.buttonNewMeeting).getVisibility());

        db.collection("users").document(MAIL).update("isBanned", "NO");
        idle();
        assertEquals(View.INVISIBLE, a.findViewById(R.id.textViewEngel).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.mapView).getVisibility());
    }

    @Test
    public void constantsFillSingletonAndANewerVersionLocksTheScreen() {
        storedUser(MAIL, "Female", true);
        // blockedUsers and blockedBy are seeded so the test can check that Singleton joins them
        // into one list, own blocks first.
        put("users/" + MAIL, "blockedUsers", new ArrayList<>(Arrays.asList("a@x.com")), "blockedBy", new ArrayList<>(Arrays.asList("b@x.com")), "isBanned", "NO");
        db.collection("Constants").document("Constants").update("androidFirstQuestion", "Gelecek misin?");
        // A currentVersion of 9 is treated as newer than the app, which locks the screen with the
        // update message.
        db.collection("Constants").document("Constants").update("currentVersion", 9);
        MainActivity a = launch(MainActivity.class);

        assertEquals("Gelecek misin?", Singleton.getInstance().firstQ);
        assertEquals("https://www.app.example/meeting/", Singleton.getInstance().davetURL);
        assertEquals(Arrays.asList("a@x.com", "b@x.com"), Singleton.getInstance().blockedUsers);
        assertEquals(View.VISIBLE, a.findViewById(R.id.textViewEngel).getVisibility());
        assertEquals("Artık bu versiyona destek veremiyoruz lütfen uygulamayı güncelleyin.", text(a, R.id.textViewEngel));

        // A later change to the user document, with isBanned still NO, does not lift the version
        // lock.
        db.collection("users").document(MAIL).update("about", "Kitaplar"); // the unbanned user's document changes
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.textViewEngel).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.mapView).getVisibility());
    }

    @Test
    public void inviteLinkAndNotificationExtrasOpenTheMeeting() {
        // A link whose path is /meeting/<id> opens the meeting screen with that id; a path under
        // /event/ opens nothing.
        launch(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/meeting/m42")));
        assertEquals("m42", started(MeeetingSelected.class).getStringExtra("meetingID"));

        launch(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/event/m42")));
        assertNull(started(MeeetingSelected.class));

        // Notification extras kind and meetingID are passed on as notificationKind and
        // notificationMeetingID.
        Intent notification = new Intent(app, MainActivity.class).putExtra("kind", "chat").putExtra("meetingID", "m7");
        MainActivity a = launch(MainActivity.class, notification);
        Intent opened = started(MeeetingSelected.class);
        assertEquals("chat", opened.getStringExtra("notificationKind"));
        assertEquals("m7", opened.getStringExtra("notificationMeetingID"));

        grantLocation(LAT, LNG); // the meetings load again
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // Reloading the meetings after the permission grant does not start the meeting screen a
        // second time.
        assertNull(started(MeeetingSelected.class));
    }

    @Test
    public void firstRunPromptsTheTutorialUntilItIsFinished() {
        // Removing isFirstTime makes the launch count as a first run, which shows the tutorial
        // prompt.
        prefs().edit().remove("isFirstTime").commit();
        MainActivity a = launch(MainActivity.class);
        assertTrue(dialogText(), dialogText().contains("Eğitim"));
        click(a, "Başla");
        assertEquals(Education.class.getName(), nextStarted().getComponent().getClassName());

        Education e = launch(Education.class);
        // Five Devam taps reach the last page, where the button reads Bitir and the fifth lesson
        // image is shown.
        for (int i = 0; i < 5; i++) click(e.findViewById(R.id.buttonDevam));
        assertEquals("Bitir", text(e, R.id.buttonDevam));
        assertEquals(R.drawable.ders5, shadowOf(((android.widget.ImageView) e.findViewById(R.id.imageViewEducation)).getDrawable()).getCreatedFromResId());
        // The final tap stores isFirstTime as false and returns to MainActivity with
        // FLAG_ACTIVITY_CLEAR_TOP.
        click(e.findViewById(R.id.buttonDevam));
        assertFalse(prefs().getBoolean("isFirstTime", true));
        Intent back = nextStarted();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Dialogs from earlier in the test are cleared so dialogText only sees what the new launch
        // shows.
        org.robolectric.shadows.ShadowDialog.reset();
        launch(MainActivity.class);
        assertFalse(dialogText(), dialogText().contains("Eğitim"));
    }

    @Test
    public void storedUserIsSignedInAndAskedToEditAnUnchangedProfile() {
        storedUser(MAIL, "Female", false);
        // profileChanged false makes the signed-in user see the prompt to edit the profile.
        prefs().edit().putBoolean("profileChanged", false).commit();
        MainActivity a = launch(MainActivity.class);
        assertEquals(MAIL, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertTrue(dialogText(), dialogText().contains("Son Adım!"));
        click(a, "Düzenle");
        assertEquals(ProfileActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void failedStoredSignInClearsTheStoredUser() {
        storedUser(MAIL, "Female", false);
        prefs().edit().putString("userPassword", "yanlis").commit();
        launch(MainActivity.class);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // After a failed sign-in the stored mail is removed, so the default "E" comes back, and a
        // toast tells the user to reinstall.
        assertEquals("E", prefs().getString("userMail", "E"));
        assertTrue(toast().startsWith("Lütfen uygulamayı silip"));
    }
}
