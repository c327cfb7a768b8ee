/*
 * Robolectric tests for creating a meeting request: opening NewMeeting from the main screen at the
 * user's position, picking a place, filling topic, description, gender balance and group size,
 * then checking the document written to "onayBekleyenler". Further tests walk the checks that
 * refuse a request, each with its own toast, the one-request-per-day limit, the sign-up prompt for
 * a visitor, and suggesting an unlisted place through AddNewPlace. all reads every document of a
 * collection, and fill sets the form's two texts and the gender spinner before a submit click.
 */
package com.zentenix.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.zentenix.www.models.Place;
import com.zentenix.www.models.Singleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NewMeetingTest extends AppTestSupport {

    /**
     * The query's success listener fills the list asynchronously; without the idle the caller
     * would get an empty list, and the collection name must match exactly, trailing space
     * included.
     */
    List<Map<String, Object>> all(String collection) {
        List<Map<String, Object>> docs = new ArrayList<>();
        db.collection(collection).get().addOnSuccessListener(q -> { for (QueryDocumentSnapshot d : q) docs.add(d.getData()); });
        idle();
        return docs;
    }

    /** NewMeeting as MainActivity's "new meeting" button opens it, at the user's position. */
    Intent fromMain() {
        // Location is granted first so the main screen can pass the position on; the intent it
        // started is returned rather than launched, so tests can inspect its string extras.
        grantLocation(LAT, LNG);
        MainActivity main = launch(MainActivity.class);
        click(main.findViewById(R.id.buttonNewMeeting));
        return started(NewMeeting.class);
    }

    /**
     * The spinner is set without animation and the looper idled so any selection handling has run
     * before the next click.
     */
    static void fill(NewMeeting n, String topic, String description, int genderChoice) {
        AccountScreensTest.type(n, R.id.topicNewMeeting, topic);
        AccountScreensTest.type(n, R.id.descriptionNewMeeting, description);
        ((Spinner) n.findViewById(R.id.spinner_select_gender)).setSelection(genderChoice, false);
        idle();
    }

    @Test
    public void requestWithAPickedPlaceIsWrittenForApproval() {
        storedUser(MAIL, "Female", true);
        Intent intent = fromMain();
        assertEquals(String.valueOf(LAT), intent.getStringExtra("lat"));
        ActivityController<NewMeeting> controller = start(NewMeeting.class, intent);
        NewMeeting n = controller.get();

        click(n.findViewById(R.id.textViewPickLocation));
        // PickPlace is launched with the very intent NewMeeting started.
        PickPlace pick = launch(PickPlace.class, started(PickPlace.class));
        ListView places = pick.findViewById(R.id.placesListView);
        assertEquals("Taksim Meydanı", places.getAdapter().getItem(0));
        assertEquals("Kadıköy İskelesi", places.getAdapter().getItem(1));
        assertEquals("Kızılay Meydanı", places.getAdapter().getItem(3));
        click(places);
        places.performItemClick(null, 0, 0);
        // Choosing a row finishes PickPlace.
        assertTrue(pick.isFinishing());
        // Pausing and resuming NewMeeting lets it pick up the chosen place when it returns to the
        // front, shown with a "Konum: " prefix.
        controller.pause().resume();
        assertEquals("Konum: Taksim Meydanı", text(n, R.id.textViewPickLocation));

        // Spinner choice 4 is stored as genderBalance "none".
        fill(n, "Kitap Sohbeti", "Son okuduklarımız", 4);
        for (int i = 0; i < 7; i++) click(n, "+");
        assertEquals("8", text(n, R.id.numberOfMaxPeople));
        for (int i = 0; i < 7; i++) click(n, "-");
        // Seven decrements from 8 would reach 1, but the field shows 3, so the count cannot go
        // below 3; one more "+" gives the 4 stored as numberMax.
        assertEquals("3", text(n, R.id.numberOfMaxPeople));
        click(n, "+");
        click(n, "Buluşma Talebi Gönder");

        List<Map<String, Object>> requests = all("onayBekleyenler");
        assertEquals(1, requests.size());
        Map<String, Object> r = requests.get(0);
        assertEquals("Kitap Sohbeti", r.get("topic"));
        // The description is stored under the key "descrpt".
        assertEquals("Son okuduklarımız", r.get("descrpt"));
        assertEquals("Taksim Meydanı", r.get("placeName"));
        assertEquals(41.037, (Double) r.get("placeLat"), 1e-9);
        assertEquals("4", r.get("numberMax"));
        assertEquals("none", r.get("genderBalance"));
        assertEquals(MAIL, r.get("whoseIdea"));
        // The request date may be at most one day (86400000 ms) in the past.
        assertTrue(((Timestamp) r.get("date")).toDate().getTime() >= System.currentTimeMillis() - 86400000L);
        // The creation day is stored as a dd.MM.yyyy string, which the second request on the same
        // day is checked against.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date()), get("users/" + MAIL).get("lastMeetingCreatedTime"));
        assertTrue(dialogText(), dialogText().contains("Buluşma onaylandıktan sonra yayınlanacaktır."));

        click(n, "Buluşma Talebi Gönder");
        assertTrue(dialogText(), dialogText().contains("Bir günde birden fazla buluşma oluşturamazsın"));
        // The refused second request writes nothing.
        assertEquals(1, all("onayBekleyenler").size());
    }

    @Test
    public void requestChecksRefuseWithTheirReason() {
        storedUser(MAIL, "Female", true);
        // An old creation day keeps the daily limit from blocking the checks below.
        put("users/" + MAIL, "gender", "Female", "lastMeetingCreatedTime", "01.01.2020");
        // The screen is opened directly with lat and long as string extras and no place chosen.
        NewMeeting n = launch(NewMeeting.class, new Intent(app, NewMeeting.class).putExtra("lat", "41.0").putExtra("long", "29.0"));
        click(n, "Buluşma Talebi Gönder");
        // The checks run in this order: place, topic, description, gender balance (spinner choice
        // 0 counts as none chosen), then whether the user's gender fits the chosen balance.
        assertEquals("Lütfen buluşma konumunu seçin", toast());

        // The place is put straight into the Singleton, where the form reads the chosen place.
        Singleton.getInstance().selectedPlace = new Place("Taksim Meydanı", 41.037, 28.985);
        fill(n, "", "Açıklama", 0);
        click(n, "Buluşma Talebi Gönder");
        assertEquals("Konu boş kalamaz.", toast());
        fill(n, "Konu", "", 0);
        click(n, "Buluşma Talebi Gönder");
        assertEquals("Açıklama boş kalamaz.", toast());
        fill(n, "Konu", "Açıklama", 0);
        click(n, "Buluşma Talebi Gönder");
        assertEquals("Lütfen cinsiyet dengesini seçin", toast());
        fill(n, "Konu", "Açıklama", 2);
        click(n, "Buluşma Talebi Gönder");
        assertEquals("Sadece erkek kullanıcılar erkeklere özel buluşma açabilir", toast());
        put("users/" + MAIL, "lastMeetingCreatedTime", "01.01.2020"); // no gender stored
        fill(n, "Konu", "Açıklama", 1);
        click(n, "Buluşma Talebi Gönder");
        assertEquals("Sadece kadın kullanıcılar kadınlara özel buluşma açabilir", toast());
        // None of the refused attempts wrote a request.
        assertEquals(0, all("onayBekleyenler").size());
        put("users/" + MAIL, "gender", "Female", "lastMeetingCreatedTime", "01.01.2020");

        fill(n, "Konu", "Açıklama", 1);
        click(n, "Buluşma Talebi Gönder");
        // With the gender restored, a women-only request from a female user passes.
        assertEquals(1, all("onayBekleyenler").size());
    }

    @Test
    public void withoutSignUpARequestLeadsToSignUp() {
        // No user is stored here, so the request is answered with a dialog whose continue button
        // opens SignUp.
        Singleton.getInstance().selectedPlace = new Place("Taksim Meydanı", 41.037, 28.985);
        NewMeeting n = launch(NewMeeting.class, new Intent(app, NewMeeting.class).putExtra("lat", "41.0").putExtra("long", "29.0"));
        fill(n, "Konu", "Açıklama", 3);
        click(n, "Buluşma Talebi Gönder");
        click(n, "Devam Et");
        assertTrue(started(SignUp.class) != null);
    }

    @Test
    public void anUnlistedPlaceIsSentAsALink() {
        PickPlace pick = launch(PickPlace.class);
        click(pick, "Listede yok mu? Yeni mekan öner");
        AddNewPlace add = launch(AddNewPlace.class, started(AddNewPlace.class));
        AccountScreensTest.type(add, R.id.editTextPlaceLink, "https://maps.example/kafe");
        click(add, "Gönder");
        // Without a stored user the suggestion is refused and nothing is written.
        assertEquals("Lütfen önce uygulamaya kaydolun.", toast());
        assertEquals(0, all("placeRequests ").size());

        storedUser(MAIL, "Female", true);
        // The same screen is used again after the user is stored; the link and the user's mail are
        // written.
        click(add, "Gönder");
        List<Map<String, Object>> requests = all("placeRequests ");
        assertEquals(1, requests.size());
        assertEquals("https://maps.example/kafe", requests.get(0).get("placeLink"));
        assertEquals(MAIL, requests.get(0).get("mail"));
        assertTrue(dialogText(), dialogText().contains("Konum incelenmek üzere ekibimize gönderildi."));
    }
}
