/*
 * Shows and sends the chat of one meeting, whose messages live in the array field "messages" of
 * the Firestore document meetings/{meetingID}. onCreate sets up the input and a chatkit adapter
 * keyed by the saved user mail. Then, only when a meetingID extra is present, it registers a
 * snapshot listener that rebuilds the whole displayed list on every change to that document.
 * Sending merges one new map into the array and, after a successful write, posts a push
 * notification through Firebase Cloud Messaging to the topic named after the meeting. The listener
 * registration is kept so onDestroy can stop the updates.
 */
package com.zentenix.www;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.SetOptions;
import com.zentenix.www.models.MMessage;
import com.zentenix.www.models.MUser;
import com.zentenix.www.models.MessageWrapper;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends AppCompatActivity {
    private static final String TAG = "ChatActivity";

    private FirebaseFirestore db;
    private MessagesListAdapter<MessageWrapper> adapter;
    /**
     * Reused across snapshots: it is cleared and refilled on each document change, then handed to
     * the adapter.
     */
    private List<MessageWrapper> messages;
    private String meetingID;
    private RequestQueue mRequestQue;
    /**
     * Firebase Cloud Messaging HTTP send endpoint used by sendNotification.
     */
    private String URL = "https://fcm.googleapis.com/fcm/send";
    private ListenerRegistration messagesListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        db = FirebaseFirestore.getInstance();
        messages = new ArrayList<>();
        mRequestQue = Volley.newRequestQueue(this);

        // The adapter is built here, so it must exist before the listener is registered and its
        // first snapshot reaches addMessages.
        initViews();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            meetingID = extras.getString("meetingID");
            addFireBaseListener();
        }
    }

    private void addFireBaseListener() {
        messagesListener = db.collection("meetings").document(meetingID).addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException error) {
                if (error != null) {
                    Log.w(TAG, "Listen failed.", error);
                    return;
                }

                if (value != null && value.exists()) {
                    // A missing field yields null. In that case the list is not cleared, and the
                    // previous messages are passed to the adapter again.
                    ArrayList<Map<String, Object>> messageList = (ArrayList<Map<String, Object>>) value.get("messages");
                    if (messageList != null) {
                        messages.clear();

                        for (int i = 0; i < messageList.size(); i++) {

                            Map<String, Object> message = messageList.get(i);
                            Timestamp time = (Timestamp) message.get("time");
                            String messageID = (String) message.get("messageID");
                            String messageContent = (String) message.get("messageContent");
                            String senderMail = (String) message.get("senderMail");
                            String senderLastName = (String) message.get("senderLastName");

                            // An entry lacking any of the five fields is skipped instead of
                            // failing the whole snapshot.
                            if (time != null && messageID != null && messageContent != null && senderMail != null && senderLastName != null) {
                                Date date = time.toDate();
                                // The sender's last name is appended to the text. For example,
                                // content "Hi" from last name "Doe" becomes "Hi   <Doe>", with
                                // three spaces.
                                String finalMessage = messageContent + "   <" + senderLastName + ">";
                                // The sender mail becomes the user ID, which the adapter compares
                                // with the ID it was built with to tell the user's own messages
                                // from others'.
                                MessageWrapper mMessageWrapper = new MessageWrapper(new MMessage(messageID, finalMessage, date, new MUser(senderMail, senderLastName)));
                                messages.add(mMessageWrapper);
                            }
                        }
                    }

                    addMessages(messages);
                }
            }
        });
    }

    private void initViews() {
        MessageInput input = (MessageInput) findViewById(R.id.input);
        MessagesList messagesList = (MessagesList) findViewById(R.id.messagesList);


        input.setInputListener(new MessageInput.InputListener() {
            @Override
            public boolean onSubmit(CharSequence input) {
                sendMessage(input.toString());
                // Returning true tells MessageInput the submission was accepted, so it clears the
                // field. The list itself updates only when the snapshot listener sees the write.
                return true;
            }
        });

        String myID = getUsersMailFromShared();
        Log.e(TAG, "MY ID : " + myID);
        // If no mail is saved, the sender ID is the fallback "E", which matches only messages also
        // sent with that fallback.
        adapter = new MessagesListAdapter<>(myID, null);
        messagesList.setAdapter(adapter);
    }

    private String getUsersMailFromShared() {
        SharedPreferences sharedPreferences = getSharedPreferences("com.exampledev.prefs", MODE_PRIVATE);
        return sharedPreferences.getString("userMail", "E");
    }

    private String getUsersLastNameFromShared() {
        SharedPreferences sharedPreferences = getSharedPreferences("com.exampledev.prefs", MODE_PRIVATE);
        return sharedPreferences.getString("userLastName", "E");
    }

    private void sendMessage(String message) {
        // InputView'dan gönderilecek mesajı al, messages referansına yükle

        // Yalnızca yeni mesajı ekliyoruz; kayıtlı mesajlara dokunulmuyor
        Map<String, Object> newMessageObject = new HashMap<>();
        String senderLastName = getUsersLastNameFromShared();
        String senderMail = getUsersMailFromShared();
        newMessageObject.put("messageContent", message);
        // Every message carries the same ID "1". arrayUnion only adds a map that differs from all
        // existing elements, and the timestamp below keeps each map distinct.
        newMessageObject.put("messageID", "1");
        newMessageObject.put("senderLastName", senderLastName);
        newMessageObject.put("senderMail", senderMail);
        newMessageObject.put("time", Timestamp.now());

        Map<String, Object> finalObjectToAdd = new HashMap<>();
        finalObjectToAdd.put("messages", FieldValue.arrayUnion(newMessageObject));

        // A merge set creates the meeting document if it is missing and changes only the messages
        // field. arrayUnion appends on the server without reading the current array first.
        db.collection("meetings").document(meetingID).set(finalObjectToAdd, SetOptions.merge()).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // On failure both listeners run: this one returns early, and the failure listener
                // shows the toast.
                if (!task.isSuccessful()) return;
                sendNotification(senderLastName, message, meetingID);

                Log.e(TAG, "onComplete: ADDED TO DATABASE");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(ChatActivity.this, "Something went wrong: " + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void sendNotification(String senderLastName, String message, String meetingID) {
        JSONObject json = new JSONObject();
        try {
            // Every device subscribed to the topic named after the meeting receives the push.
            json.put("to", "/topics/" + meetingID);

            JSONObject notification = new JSONObject();
            notification.put("click_action", ".MainActivity");
            notification.put("title", senderLastName + ": ");
            notification.put("body", message);
            notification.put("sound", "default");
            notification.put("badge", 1);

            json.put("notification", notification);

            JSONObject jsonObject = new JSONObject();
            // The data payload lets the receiving side recognise a chat push and find its meeting.
            jsonObject.put("kind", "chat");
            jsonObject.put("meetingID", meetingID);

            json.put("data", jsonObject);

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URL, json, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d(TAG, "onResponse: -------------- Notification sent");
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "-------------onErrorResponse: error sending notification " + error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> header = new HashMap<>();
                    header.put("content-type", "application/json");
                    header.put("authorization", "key=YOUR_FCM_SERVER_KEY");
                    return header;
                }
            };

            // The queue sends asynchronously. A failed push is only logged, and the stored message
            // is unaffected.
            mRequestQue.add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the registration stops snapshot callbacks from touching the adapter after the
        // activity is gone.
        if (messagesListener != null) messagesListener.remove();
        super.onDestroy();
    }

    private void addMessages(List<MessageWrapper> messages) {
        // Clearing first makes each snapshot replace the shown list instead of appending
        // duplicates.
        adapter.clear();
        adapter.addToEnd(messages, true);
    }
}
