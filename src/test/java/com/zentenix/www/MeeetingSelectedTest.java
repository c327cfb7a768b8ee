/*
 * Drives MeeetingSelected, the single-meeting screen, against seeded meetings and users, checking
 * the fields it shows, the enrol and unenrol flows and what they write, the reasons an enrolment
 * is refused, and the intents its buttons start. Enrolment is a chain of steps: the Kaydol button,
 * a warning dialog answered with Eminim, a messaging dialog answered with Kaydol, then a calendar
 * offer. The open and enrol helpers wrap the launch and that chain, and enrolToast picks up
 * refusals that come as a toast rather than a dialog.
 */
package com.zentenix.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.CalendarContract;

import com.google.firebase.Timestamp;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MeeetingSelectedTest extends AppTestSupport {

    MeeetingSelected open(String id) {
        // The screen loads the meeting named by the meetingID extra.
        return launch(MeeetingSelected.class, new Intent(app, MeeetingSelected.class).putExtra("meetingID", id));
    }

    /** Taps Kaydol and confirms both questions; returns the alert shown then, if any. */
    String enrol(MeeetingSelected a) {
        click(a.findViewById(R.id.buttonEnroll));
        click(a, "Eminim");
        click(a, "Kaydol");
        return dialogText();
    }

    @Test
    public void enrolWritesTheMeetingAndTheUserThenOffersTheCalendar() {
        storedUser(MAIL, "Female", true);
        meeting("m1", "Kahve Buluşması", LAT, LNG, inHours(24), "balanced", "3",
                list(enrolled("ali@x.com", "Ali", "Male")));
        MeeetingSelected a = open("m1");
        assertEquals("Kahve Buluşması", text(a, R.id.reg_topic));
        assertEquals("Kadıköy İskelesi", text(a, R.id.reg_place_name));
        // A balanced gender setting is shown as "Dengeli Dağılım", and the count shows the one
        // enrolled user.
        assertEquals("Dengeli Dağılım", text(a, R.id.tvGenderBalance));
        assertEquals("1", text(a, R.id.reg_number_registered));
        assertEquals("Kaydol", text(a, R.id.buttonEnroll));

        click(a.findViewById(R.id.buttonEnroll));
        assertTrue(dialogText(), dialogText().contains("Buluşmalara kaydolup da gitmeyen"));
        click(a, "Eminim");
        assertTrue(dialogText(), dialogText().contains("Mesajlaşma"));
        click(a, "Kaydol");

        Map<String, Object> meeting = get("meetings/m1");
        List<Map<String, Object>> users = (List<Map<String, Object>>) meeting.get("enrolledUsers");
        // Enrolment appends the user after the ones already there, keeps numberRegistered as a
        // string ("2") and leaves isFull "0" while below the limit of 3.
        assertEquals(Arrays.asList("ali@x.com", MAIL), Arrays.asList(users.get(0).get("mail"), users.get(1).get("mail")));
        assertEquals("Ayşe Yılmaz", users.get(1).get("nameSurname"));
        assertEquals("2", meeting.get("numberRegistered"));
        assertEquals("0", meeting.get("isFull"));
        // A copy with topic and a Timestamp date also goes under the user's own meetings, and the
        // device subscribes to the meeting's id as a topic.
        Map<String, Object> mine = get("users/" + MAIL + "/meetings/m1");
        assertEquals("Kahve Buluşması", mine.get("topic"));
        assertTrue(mine.get("date") instanceof Timestamp);
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("m1"));
        assertEquals("Kaydımı Sil", text(a, R.id.buttonEnroll));

        assertTrue(dialogText(), dialogText().contains("Takvime Ekle"));
        click(a, "Ekle");
        Intent calendar = nextStarted();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Kahve Buluşması", calendar.getStringExtra(CalendarContract.Events.TITLE));
    }

    @Test
    public void enrolmentsAtTheSameTimeAreBothKept() {
        storedUser(MAIL, "Female", true);
        meeting("m1", "Kahve", LAT, LNG, inHours(24), "none", "3", list(enrolled("ali@x.com", "Ali", "Male")));
        MeeetingSelected a = open("m1");
        click(a.findViewById(R.id.buttonEnroll));
        click(a, "Eminim");
        tick();
        // The click reads the meeting; a second enrolment is written before idle() lets this one
        // commit.
        find(dialog().getWindow().getDecorView(), "Kaydol").performClick(); // reads the meeting
        // Veli's enrolment lands before this one is written
        db.collection("meetings").document("m1").update("enrolledUsers",
                list(enrolled("ali@x.com", "Ali", "Male"), enrolled("veli@x.com", "Veli", "Male")));
        db.collection("meetings").document("m1").update("numberRegistered", "2");
        idle();

        Map<String, Object> meeting = get("meetings/m1");
        // Both enrolments survive, so the write builds on the document as it stands when
        // committed: three users reach the limit of 3 and isFull becomes "1".
        assertEquals(3, ((List<?>) meeting.get("enrolledUsers")).size());
        assertEquals("3", meeting.get("numberRegistered"));
        assertEquals("1", meeting.get("isFull"));
    }

    @Test
    public void tapsBeforeTheMeetingHasLoadedWait() {
        storedUser(MAIL, "Female", true);
        meeting("m1", "Kahve", LAT, LNG, inHours(24), "none", "5", new ArrayList<>());
        // Only create() runs, so the meeting has not loaded when the taps below are made.
        org.robolectric.android.controller.ActivityController<MeeetingSelected> c = org.robolectric.Robolectric.buildActivity(
                MeeetingSelected.class, new Intent(app, MeeetingSelected.class).putExtra("meetingID", "m1")).create();
        MeeetingSelected a = c.get();
        for (Runnable tap : new Runnable[]{() -> a.registerMeeting(null), () -> a.inviteClicked(null), () -> a.messagesClicked(null)}) {
            // The system clock moves one second before each tap so the taps are spaced apart in
            // time.
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
            tap.run();
        }
        // After start the meeting loads and shows normally, and none of the early taps started
        // another screen.
        c.start().resume().visible();
        idle();
        assertEquals("Kahve", text(c.get(), R.id.reg_topic));
        assertNull(nextStarted());
    }

    @Test
    public void enrolChecksRefuseWithTheirReason() {
        storedUser(MAIL, "Male", true);
        meeting("full", "Dolu", LAT, LNG, inHours(24), "none", "1", list(enrolled("ali@x.com", "Ali", "Male")));
        // A meeting whose limit of 1 is already taken is refused with a toast.
        assertEquals("Buluşma dolu. Kaydolamazsınız :/", enrolToast("full"));

        meeting("women", "Kadınlar", LAT, LNG, inHours(24), "women", "5", new ArrayList<>());
        assertTrue(enrol(open("women")).contains("yalnızca kadınlara özeldir"));

        meeting("balanced", "Dengeli", LAT, LNG, inHours(24), "balanced", "5", list(enrolled("ali@x.com", "Ali", "Male")));
        // A balanced meeting with one man already enrolled refuses a second man with the gender
        // ratio message.
        assertTrue(enrol(open("balanced")).contains("Cinsiyet Oranı"));

        meeting("past", "Geçmiş", LAT, LNG, inHours(-4), "none", "5", new ArrayList<>());
        assertTrue(enrol(open("past")).contains("Bu buluşmanın zamanı geçmiş."));

        // The user's other meeting is 23.5 hours ahead, half an hour before the new one, which
        // counts as a clash; the message names it in upper case.
        put("users/" + MAIL + "/meetings/other", "topic", "Satranç", "date", inHours(23.5), "category", "game", "place", "Kafe");
        meeting("clash", "Çakışan", LAT, LNG, inHours(24), "none", "5", new ArrayList<>());
        assertTrue(enrol(open("clash")).contains("_ SATRANÇ _ buluşması ile çakışıyor."));

        db.collection("users").document(MAIL).update("meetingLimit", "1");
        // With meetingLimit "1" the limit message appears even though the clash still holds, and
        // no refused attempt adds anyone.
        assertTrue(enrol(open("clash")).contains("Aynı anda 1 den fazla buluşmaya kaydolamazsınız."));
        assertTrue(((List<?>) get("meetings/clash").get("enrolledUsers")).isEmpty());
    }

    String enrolToast(String id) {
        enrol(open(id));
        return toast();
    }

    @Test
    public void menOnlyRefusesAWoman() {
        storedUser(MAIL, "Female", true);
        meeting("men", "Erkekler", LAT, LNG, inHours(24), "men", "5", new ArrayList<>());
        assertTrue(enrol(open("men")).contains("yalnızca erkeklere özeldir"));
    }

    @Test
    public void withoutSignUpEnrolLeadsToSignUp() {
        // No user is stored, so enrolling first asks the user to sign up and Kaydol opens SignUp.
        meeting("m1", "Kahve", LAT, LNG, inHours(24), "none", "5", new ArrayList<>());
        MeeetingSelected a = open("m1");
        click(a.findViewById(R.id.buttonEnroll));
        assertTrue(dialogText(), dialogText().contains("önce Uygulamaya kaydolmanız"));
        click(a, "Kaydol");
        assertTrue(dialogText(), started(SignUp.class) != null);
    }

    @Test
    public void removingTheEnrolmentUnfillsAFullMeeting() {
        storedUser(MAIL, "Female", true);
        // The limit of 2 is reached by the two enrolled users, so the count reads "Dolu".
        meeting("m1", "Kahve", LAT, LNG, inHours(24), "none", "2",
                list(enrolled("ali@x.com", "Ali", "Male"), enrolled(MAIL, "Ayşe Yılmaz", "Female")));
        put("users/" + MAIL + "/meetings/m1", "topic", "Kahve", "date", inHours(24), "category", "coffee", "place", "Kafe");
        FirebaseMessaging.getInstance().subscribeToTopic("m1");
        MeeetingSelected a = open("m1");
        assertEquals("Dolu", text(a, R.id.reg_number_registered));
        assertEquals("Kaydımı Sil", text(a, R.id.buttonEnroll));

        click(a.findViewById(R.id.buttonEnroll));
        assertTrue(dialogText(), dialogText().contains("kaydınızı silmek istediğinize"));
        click(a, "Eminim");

        // Removal drops the user from enrolledUsers, sets isFull back to "0", lowers
        // numberRegistered, deletes the user's copy, unsubscribes the topic and flips the button
        // back to Kaydol.
        Map<String, Object> meeting = get("meetings/m1");
        assertEquals(1, ((List<?>) meeting.get("enrolledUsers")).size());
        assertEquals("0", meeting.get("isFull"));
        assertEquals("1", meeting.get("numberRegistered"));
        assertNull(get("users/" + MAIL + "/meetings/m1"));
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("m1"));
        assertEquals("Silme işlemi başarılı", toast());
        assertEquals("Kaydol", text(a, R.id.buttonEnroll));
    }

    @Test
    public void inviteMapParticipantsAndMessagesOpenTheirScreens() {
        storedUser(MAIL, "Female", true);
        meeting("m1", "Kahve", 41.5, 29.5, inHours(24), "none", "5", list(enrolled(MAIL, "Ayşe Yılmaz", "Female")));
        MeeetingSelected a = open("m1");

        click(a, "Davet Et");
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text puts the topic in upper case and appends the invite URL with the meeting
        // id.
        assertEquals("KAHVE buluşmasına davetlisin https://www.app.example/meeting/m1", share.getStringExtra(Intent.EXTRA_TEXT));

        click(a, "Haritada Göster");
        assertEquals("http://maps.google.com/maps?daddr=41.5,29.5(Buluşma Konumu)", nextStarted().getData().toString());

        click(a, "Katılımcılar");
        // Each participant is passed as name, "####" and mail in one string.
        assertEquals(Arrays.asList("Ayşe Yılmaz####" + MAIL), nextStarted().getStringArrayListExtra("katilimcilar"));

        click(a, "Mesajlar");
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("m1", chat.getStringExtra("meetingID"));
    }

    @Test
    public void chatNotificationGoesOnToTheChat() {
        storedUser(MAIL, "Female", true);
        meeting("m1", "Kahve", LAT, LNG, inHours(24), "none", "5", list(enrolled(MAIL, "Ayşe Yılmaz", "Female")));
        tick();
        // A chat notification opens the meeting screen, which passes straight on to the chat for
        // that meeting.
        launch(MeeetingSelected.class, new Intent(app, MeeetingSelected.class)
                .putExtra("notificationKind", "chat").putExtra("notificationMeetingID", "m1"));
        assertEquals("m1", started(ChatActivity.class).getStringExtra("meetingID"));
    }
}
