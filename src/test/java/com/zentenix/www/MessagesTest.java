/*
 * Robolectric tests for the chat screen, the list of the user's meetings and the push-message
 * service, each seeding Firestore with the shared helpers, driving the real activities and then
 * checking both the stored documents and what the views show. message builds one entry of a
 * meeting's "messages" array in the shape the chat reads, and send posts text through the chat's
 * own input. The chat tests require that new messages are appended to the stored array in order
 * without losing entries written elsewhere, and that a destroyed chat stops reacting to changes.
 * The push test counts the notifications posted through the shadow NotificationManager.
 */
package com.zentenix.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.google.firebase.Timestamp;
import com.google.firebase.messaging.RemoteMessage;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.messages.MessageInput;
import com.zentenix.www.models.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The chat, the user's meetings and the push messages. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends AppTestSupport {

    /**
     * Builds one stored chat entry under the keys the chat screen reads; every entry gets the same
     * messageID "1", and the Date is wrapped in a Firestore Timestamp as the stored field type.
     */
    static Map<String, Object> message(String content, String mail, String name, Date time) {
        Map<String, Object> m = new HashMap<>();
        m.put("messageContent", content);
        m.put("messageID", "1");
        m.put("senderLastName", name);
        m.put("senderMail", mail);
        m.put("time", new Timestamp(time));
        return m;
    }

    /**
     * Types into the MessageInput's edit text and presses its own button, so the activity's submit
     * path does the write just as a user's tap would.
     */
    static void send(ChatActivity chat, String text) {
        MessageInput input = chat.findViewById(R.id.input);
        input.getInputEditText().setText(text);
        click(input.getButton());
    }

    @Test
    public void chatShowsLiveMessagesAndSendingAppendsInOrder() {
        storedUser(MAIL, "Female", true);
        meeting("m1", "Kahve", LAT, LNG, inHours(24), "none", "5", new ArrayList<>());
        // The seeded message is one hour old and stored before the screen opens, so the first list
        // row can only come from the stored array.
        db.collection("meetings").document("m1").update("messages",
                new ArrayList<>(Arrays.asList(message("Merhaba", "veli@example.com", "Veli", inHours(-1)))));
        ChatActivity chat = launch(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("meetingID", "m1"));
        ListView list = chat.findViewById(R.id.messagesList);
        // The shown text is the content, three spaces, then the sender's last-name field in angle
        // brackets.
        assertEquals("Merhaba   <Veli>", ((IMessage) list.getAdapter().getItem(0)).getText());

        send(chat, "Selam");
        send(chat, "Nasılsınız?");
        // The whole array is read back: the two sends must follow the seeded entry in send order
        // rather than replace it.
        List<Map<String, Object>> stored = (List<Map<String, Object>>) get("meetings/m1").get("messages");
        assertEquals(Arrays.asList("Merhaba", "Selam", "Nasılsınız?"),
                Arrays.asList(stored.get(0).get("messageContent"), stored.get(1).get("messageContent"), stored.get(2).get("messageContent")));
        assertEquals(MAIL, stored.get(2).get("senderMail"));
        // A sent entry carries the signed-in user's mail and full name from the stored user
        // document.
        assertEquals("Ayşe Yılmaz", stored.get(2).get("senderLastName"));
        // The topic is unchanged, so sending writes the messages field without overwriting the
        // rest of the meeting.
        assertEquals("Kahve", get("meetings/m1").get("topic"));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Nasılsınız?   <Ayşe Yılmaz>", ((IMessage) list.getAdapter().getItem(2)).getText());
        // The input is emptied after each send.
        assertEquals("", ((MessageInput) chat.findViewById(R.id.input)).getInputEditText().getText().toString());
    }

    @Test
    public void aMessageSentMeanwhileIsKeptAndALeftChatStopsListening() {
        storedUser(MAIL, "Female", true);
        meeting("m1", "Kahve", LAT, LNG, inHours(24), "none", "5", new ArrayList<>());
        // start hands back the controller so the test can drive the chat's lifecycle itself later
        // on.
        org.robolectric.android.controller.ActivityController<ChatActivity> c = start(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("meetingID", "m1"));
        MessageInput input = c.get().findViewById(R.id.input);
        // Lets the screen attach its listener before the outside write below.
        tick();
        // Veli's message is stored before this screen has heard of it
        db.collection("meetings").document("m1").update("messages",
                new ArrayList<>(Arrays.asList(message("Merhaba", "veli@example.com", "Veli", inHours(-0.01)))));
        input.getInputEditText().setText("Selam");
        input.getButton().performClick();
        // The send happens before the main looper is idled, so the screen may not yet hold the
        // other user's message; the assertion requires that sending keeps that entry instead of
        // writing back only the screen's own copy.
        idle();
        List<Map<String, Object>> stored = (List<Map<String, Object>>) get("meetings/m1").get("messages");
        assertEquals(Arrays.asList("Merhaba", "Selam"), Arrays.asList(stored.get(0).get("messageContent"), stored.get(1).get("messageContent")));

        ListView list = c.get().findViewById(R.id.messagesList);
        // Once the chat is destroyed, emptying the array must not reach the list, so its count
        // stays at 2.
        c.pause().stop().destroy();
        db.collection("meetings").document("m1").update("messages", new ArrayList<>());
        idle();
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void myMeetingsListsCurrentOnesAndOpensMeetingOrChat() {
        storedUser(MAIL, "Female", true);
        put("users/" + MAIL + "/meetings/soon", "topic", "Yakında", "date", inHours(2), "category", "coffee", "place", "Kafe");
        put("users/" + MAIL + "/meetings/started", "topic", "Başladı", "date", inHours(-2.5), "category", "art", "place", "Müze");
        // Meetings start 2 hours ahead, 2.5 hours ago and 3.5 hours ago; only the first two are
        // listed, so a started meeting stays listed for somewhere between 2.5 and 3.5 hours after
        // its date.
        put("users/" + MAIL + "/meetings/over", "topic", "Bitti", "date", inHours(-3.5), "category", "art", "place", "Müze");
        MyMeetings my = launch(MyMeetings.class);
        ListView list = my.findViewById(R.id.myMeetingsListView);
        assertEquals(2, list.getAdapter().getCount());
        // The list order is not fixed, so the test checks membership and then finds the row of the
        // upcoming meeting by its index.
        List<String> topics = Arrays.asList(((EnrolledMeeting) list.getAdapter().getItem(0)).getTopic(), ((EnrolledMeeting) list.getAdapter().getItem(1)).getTopic());
        assertTrue(topics.toString(), topics.contains("Yakında") && topics.contains("Başladı"));
        int soon = topics.indexOf("Yakında");
        click(list);
        list.performItemClick(null, soon, 0);
        // Without a "from" extra, a row opens the meeting's details with its document ID.
        assertEquals("soon", started(MeeetingSelected.class).getStringExtra("meetingID"));

        // With "from" set to "messages" the same screen serves as the message inbox: the title
        // changes and a row opens the chat instead.
        MyMeetings messages = launch(MyMeetings.class, new Intent(app, MyMeetings.class).putExtra("from", "messages"));
        assertEquals("Mesajlar", text(messages, R.id.textViewMyMeetings));
        ListView list2 = messages.findViewById(R.id.myMeetingsListView);
        click(list2);
        list2.performItemClick(null, soon, 0);
        assertEquals("soon", started(ChatActivity.class).getStringExtra("meetingID"));
    }

    @Test
    public void pushMessagesAreShownExceptChatAndOwnEnrolment() {
        storedUser(MAIL, "Female", true);
        // setupService creates the service and runs its creation lifecycle.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Map<String, String> data = new HashMap<>();
        data.put("meetingID", "m1");

        data.put("kind", "chat");
        // A chat push posts no notification.
        service.onMessageReceived(new RemoteMessage("Veli: ", "Selam", data));
        data.put("kind", "newUser");
        data.put("enrollerMail", MAIL);
        // A newUser push naming the signed-in user as the enroller posts none either; both cases
        // are checked by the single count of zero.
        service.onMessageReceived(new RemoteMessage("Yeni Birileri Var! ", "Ayşe", data));
        assertEquals(0, Shadows.shadowOf(nm).getAllNotifications().size());

        // The same map is reused, so kind stays "newUser" and only the enroller changes to someone
        // else.
        data.put("enrollerMail", "veli@example.com");
        service.onMessageReceived(new RemoteMessage("Yeni Birileri Var! ", "Veli KAHVE buluşmasına kaydoldu.", data));
        assertEquals(1, Shadows.shadowOf(nm).getAllNotifications().size());
        // The notification's title is the first text passed to RemoteMessage.
        assertEquals("Yeni Birileri Var! ", Shadows.shadowOf(nm.getActiveNotifications()[0].getNotification()).getContentTitle());
    }
}
