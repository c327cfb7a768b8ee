/*
 * Displays one meeting read from the Firestore "meetings" collection and lets the user enroll in
 * it, leave it, share it, open its chat or participant list, find it on a map, or add it to a
 * calendar. onCreate loads the meeting and also signs into Firebase Auth from stored credentials;
 * the two finish independently. The loaded Meeting lives in meetingFromMain and is replaced by a
 * fresh read before each enroll or delete. Enrolling runs a chain of asynchronous checks (full
 * flag, personal meeting limit, gender rule, time clash) and then writes in order: the participant
 * array, the user's own meetings subcollection, the counter, the full flag, then a topic
 * notification. Leaving reverses the first four writes and unsubscribes from the meeting's topic.
 * Most tap handlers share one 500 ms repeat-tap guard through lastClickTime.
 */
package com.zentenix.www;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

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
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.Transaction;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zentenix.www.models.CurrentUser;
import com.zentenix.www.models.Singleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for a single meeting; most work runs in chained Firestore callbacks, each of which
 * starts the next step only from inside its own listener.
 */
public class MeeetingSelected extends AppCompatActivity {

    /**
     * Log tag used by every log line in this activity, including those outside registration.
     */
    private static final String TAG = "registerToMeeting";
    TextView tvKayit,tvTopic, tvDescrpt, tvPlaceName, tvGenderBalance, tvDate, tvDayOfWeek, tvNumberPeopleRegistered, tvOrganizer;
    ConstraintLayout meetingImage;
    Button enrollButton;

    /**
     * Most recent Meeting built from a snapshot; null until the first read completes, which is why
     * many handlers return early when it is null.
     */
    Meeting meetingFromMain;
    /**
     * Document id taken from the launch extras. If neither extra is present it stays null, and
     * updateMeetingAndProceed and deleteFromFirebase then do nothing.
     */
    String meetingIDFromMain;
    private FirebaseFirestore db;
    private FirebaseAuth mAuth;
    ProgressDialog progressDialog;
    CurrentUser currentUser;
    SharedPreferences sharedPreferences;
    Context context;

    /**
     * Set only when launched with extras; a notificationKind of "chat" makes fillLabels open the
     * chat screen once the meeting has loaded.
     */
    String notificationMeetingID;
    String kindNotification;

    /**
     * Shared by most tap handlers and dialog buttons, so a tap on any of them within 500 ms of
     * another guarded tap is ignored.
     */
    private long lastClickTime = 0;
    /**
     * Endpoint, authorization header value and content type used only by sendNotification to post
     * a topic message over HTTP.
     */
    private String FCM_API = "https://fcm.googleapis.com/fcm/send";
    private String serverKey = "key=" + "YOUR_FCM_SERVER_KEY";
    private String contentType = "application/json";

    /**
     * Written only by loginFirebase, whose sign-in may finish later, so taps made before then are
     * treated as signed out.
     */
    boolean didSignUp = false;

    /**
     * Wires the views, builds CurrentUser over the same preferences file that
     * proceedOnDeleteOrEnroll and sendNotification read, then starts the meeting load and the
     * sign-in.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_selected);
        mAuth = FirebaseAuth.getInstance();
        tvTopic = (TextView) findViewById(R.id.reg_topic);
        tvDescrpt = (TextView) findViewById(R.id.reg_descrpt);
        meetingImage = (ConstraintLayout) findViewById(R.id.constraintLayoutMeetingImage);
        tvPlaceName = (TextView) findViewById(R.id.reg_place_name);
        tvGenderBalance = (TextView) findViewById(R.id.tvGenderBalance);
        tvKayit = (TextView) findViewById(R.id.textViewkayit);
        tvDate = (TextView) findViewById(R.id.reg_date);
        tvDayOfWeek = (TextView) findViewById(R.id.reg_hour);
        tvNumberPeopleRegistered = (TextView) findViewById(R.id.reg_number_registered);
        tvOrganizer = (TextView) findViewById(R.id.tvOrganizer);

        enrollButton = (Button) findViewById(R.id.buttonEnroll);

        db = FirebaseFirestore.getInstance();
        progressDialog = new ProgressDialog(this);
        // CurrentUser reads the stored mail, password, name and profile flag from this preferences
        // file.
        sharedPreferences = this.getSharedPreferences("com.exampledev.prefs", Context.MODE_PRIVATE);
        currentUser = new CurrentUser(sharedPreferences);

        context = getApplicationContext();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String meetingID = extras.getString("meetingID");
            kindNotification = extras.getString("notificationKind");
            notificationMeetingID = extras.getString("notificationMeetingID");
            // A direct meetingID extra takes precedence; notificationMeetingID is used only when
            // meetingID is absent.
            if (meetingID != null) {
                getMeetingFromDatabase(meetingID);
                meetingIDFromMain = meetingID;
            }else{
                if (notificationMeetingID != null) {
                    getMeetingFromDatabase(notificationMeetingID);
                    meetingIDFromMain = notificationMeetingID;
                }
            }
        }

        // Runs without waiting for the meeting read, so didSignUp and meetingFromMain can become
        // ready in either order.
        loginFirebase();
    }

    /**
     * Reads one meeting document, replaces meetingFromMain and redraws the screen; used on start
     * and after each enroll or delete to show the stored state.
     */
    private void getMeetingFromDatabase(String id){
        showProgressDialog();
        db.collection("meetings").document(id).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        hideProgressDialog();
                        if (task.isSuccessful()) {
                            // Only a successful task reaches here; on failure the previous
                            // meetingFromMain and labels stay as they were.
                            meetingFromMain = new Meeting(task);
                            fillLabels();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                hideProgressDialog();
                Log.d(TAG, "onFailure: There was an error sorry for that :/");
            }
        });
    }

    /**
     * Fills the labels from meetingFromMain, then sets the enroll button text and, if needed,
     * jumps to the chat.
     */
    private void fillLabels(){

        if (meetingFromMain == null){
            return;
        }

        Date date =  meetingFromMain.getDate();
        // These formats use the device's default locale and time zone, so month and weekday names
        // follow the phone's language.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
        String formattedDate = dateFormat.format(date);
        String formattedTime = timeFormat.format(date);
        String formattedDayOfWeek = dayFormat.format(date);
        tvTopic.setText(meetingFromMain.getTopic());
        tvDescrpt.setText(meetingFromMain.getDescrpt());
        tvPlaceName.setText(meetingFromMain.getPlaceName());
        tvDate.setText(formattedDate+" saat "+formattedTime);
        tvDayOfWeek.setText(formattedDayOfWeek);
        // isFull is stored as the string "1" or "0"; when full, the count label is replaced by a
        // fixed word and only the maximum is shown.
        if (meetingFromMain.getIsFull().equals("1")){
            tvNumberPeopleRegistered.setText("Dolu");
            tvKayit.setText("(Max "+meetingFromMain.getNumberHigh()+" kişi)");
        }else{
            tvNumberPeopleRegistered.setText(String.valueOf(meetingFromMain.getNumberRegistered()));
            tvKayit.setText("kayıt (Max "+meetingFromMain.getNumberHigh()+" kişi)");
        }
        tvOrganizer.setText(meetingFromMain.getOrganizer());
        meetingImage.setBackgroundResource(meetingFromMain.getResId());
        // Maps the stored genderBalance values "balanced", "women" and "men" to labels; any other
        // value, including an unknown one, shows the open-to-all label.
        if (meetingFromMain.getGenderBalance().equals("balanced")){
            tvGenderBalance.setText("Dengeli Dağılım");
        }else if (meetingFromMain.getGenderBalance().equals("women")){
            tvGenderBalance.setText("Sadece Kadınlar");
        }else if (meetingFromMain.getGenderBalance().equals("men")){
            tvGenderBalance.setText("Sadece Erkekler");
        }else{
            tvGenderBalance.setText("Herkese Açık");
        }

        // Runs on every reload, so the button flips between enroll and delete after each
        // successful change.
        setEnrollOrDeleteButton();

        // Calls messagesClicked with a null view; that works because the handler never touches its
        // view argument.
        if (kindNotification!=null) {
            if (!kindNotification.isEmpty() && kindNotification.equals("chat")) {
                messagesClicked(null);
            }
        }
    }

    /**
     * Chooses the button text by whether the stored mail appears among the meeting's enrolled
     * users; registerMeeting makes the same decision again from fresh data.
     */
    private void setEnrollOrDeleteButton(){
        if (meetingFromMain.isThisUserRegistered(currentUser.getUserMail())){
            Log.d(TAG, "setEnrollOrDeleteButton: "+currentUser.getUserMail());
            enrollButton.setText("Kaydımı Sil");
        }else{
            enrollButton.setText("Kaydol");
        }
    }

    /**
     * Click handler for the enroll or delete button. Example: a previous guarded tap at 9,700 ms
     * of uptime and this one at 10,000 ms differ by 300 ms, below 500, so it is dropped.
     */
    public void registerMeeting(View view) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 500){
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        Log.d(TAG, "registerMeeting: register Clicked");

        // Before sign-in completes, or when credentials are missing, the user is offered the
        // sign-up screen instead.
        if (!didSignUp){
            showAlertToRegister();
        }else{
            proceedOnDeleteOrEnroll();
        }
    }

    /**
     * Decides between leaving and enrolling: a registered user gets the delete confirmation (index
     * 0), anyone else goes through the profile check.
     */
    private void proceedOnDeleteOrEnroll(){
        if (meetingFromMain == null){
            return;
        }
        if (didSignUp){
            // Reads the mail straight from preferences with "E" as the default, while most other
            // paths use currentUser.getUserMail().
            String userMail = sharedPreferences.getString("userMail", "E");
            if (meetingFromMain.isThisUserRegistered(userMail)){
                showMyCustomAlertDialog("Emin Misin?", Singleton.getInstance().deleteAlert,0);
            }else{
                checkProfileChanged();
            }
        }else{
            showAlertToRegister();
        }
    }

    /**
     * Signs into Firebase Auth with the stored mail and password and records the outcome in
     * didSignUp.
     */
    private void loginFirebase(){
        String userMail = currentUser.getUserMail();
        String userPassword = currentUser.getUserPassword();
        // "E" in either stored value means no credentials are saved, so sign-in is not attempted.
        if (userMail.equals("E") || userPassword.equals("E")){
            didSignUp = false;
            return;
        }

        Log.d(TAG, "loginFirebase: user mail: "+userMail);
        // Counts any existing Firebase session as signed in without comparing its account to the
        // stored mail.
        if (mAuth.getCurrentUser() == null) {
            mAuth.signInWithEmailAndPassword(userMail, userPassword)
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                Log.d(TAG, "onComplete: user is signed in");
                                didSignUp = true;
                            } else {
                                Log.d(TAG, "onComplete: there is a problem signing in");
                                didSignUp = false;
                            }
                        }
                    });
        }else{
            didSignUp = true;
            Log.d(TAG, "loginFirebase: user already signed in");
        }

    }

    /**
     * Only a user whose profile-changed flag is set may go on to the enroll confirmations;
     * otherwise a dialog offers to open ProfileActivity, and "later" just closes it.
     */
    private void checkProfileChanged(){

        if (currentUser.getProfileChanged()){
            showMyCustomAlertDialog("Emin misin?", Singleton.getInstance().firstQ,1);
        }else{

            new AlertDialog.Builder(this)
                    .setTitle("Profil Fotoğrafını Güncelleyin")
                    .setMessage("Buluşmaya katılabilmek için profil fotoğrafınızı ve bilgilerinizi güncelleyin. Sizinle buluşacak kullanıcılar hakkınızda fikir sahibi olsun.")
                    .setPositiveButton("Düzenle", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d(TAG, "onClick: delete was succesful");
                            Intent intent = new Intent(MeeetingSelected.this, ProfileActivity.class);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("Daha Sonra", null)
                    .setIcon(R.drawable.pin)
                    .show();
        }
    }

    /**
     * One bottom-sheet style dialog drives three steps by index: 0 confirms leaving, 1 is the
     * first enroll question and opens step 2, and 2 or any other value starts enrolling.
     */
    public void showMyCustomAlertDialog(String topic, String descrpt, int index){
        Dialog myAlert = new Dialog(this);
        myAlert.setContentView(R.layout.custom_dialog_meeting_selected);

        // getWindow is called on a dialog that has not been shown yet; gravity and background are
        // set before show so they apply from the first frame.
        myAlert.getWindow().setGravity(Gravity.BOTTOM);

        myAlert.getWindow().setBackgroundDrawableResource(R.drawable.closest_background);

        Button okayButton =  myAlert.findViewById(R.id.buttonPositive);
        TextView alertTopic = myAlert.findViewById(R.id.alertTopic);
        TextView alertDescrpt = myAlert.findViewById(R.id.alertDescrpt);
        alertTopic.setText(topic);
        alertDescrpt.setText(descrpt);
        okayButton.setText("Eminim");
        if (index == 2){
            okayButton.setText("Kaydol");
        }
        okayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap within 500 ms of the last guarded tap returns before dismiss, so the
                // dialog stays open and must be tapped again.
                if (SystemClock.elapsedRealtime() - lastClickTime < 500){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Step 1 opens the step-2 dialog before dismissing itself, so the user moves
                // straight from one question to the next.
                if (index == 0){
                    Log.d(TAG, "onClick: delete user");
                    deleteFromFirebase(currentUser.getUserMail());
                }else if (index == 1){
                    Log.d(TAG, "onClick: enroll 1");
                    showMyCustomAlertDialog("Mesajlaşma", Singleton.getInstance().secondQ,2);
                }else{
                    Log.d(TAG, "onClick: enroll 2");
                    updateMeetingAndProceed();
                }
                // Dismissed after the chosen action has only been started; its result arrives
                // later through Firestore callbacks.
                myAlert.dismiss();
            }
        });

        myAlert.show();
    }

    /**
     * First enroll step: rereads the meeting so the full check and the gender and participant data
     * come from the stored document rather than the screen.
     */
    private void updateMeetingAndProceed(){
        if (meetingIDFromMain == null){
            return;
        }

        showProgressDialog();
        db.collection("meetings").document(meetingIDFromMain).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        hideProgressDialog();
                        if (task.isSuccessful()) {
                            meetingFromMain = new Meeting(task);
                            // A meeting already marked full stops here with a toast, and the
                            // labels are redrawn to show it as full.
                            if (meetingFromMain.getIsFull().equals("1")){
                                Toast.makeText(MeeetingSelected.this, "Buluşma dolu. Kaydolamazsınız :/", Toast.LENGTH_LONG).show();
                                fillLabels();
                            }else{
                                checkUsersMeetingLimit(currentUser.getUserMail(), meetingFromMain.getEnrolledUsers());
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                hideProgressDialog();
                Log.d(TAG, "onFailure: There was an error sorry for that :/");
            }
        });
    }

    /**
     * Started by confirming step 0. The reread meeting is passed on so the array entry to remove
     * comes from current data.
     */
    private void deleteFromFirebase(String userMail){
        // reload the meeting, then remove the user from it
        if (meetingIDFromMain == null){
            return;
        }
        showProgressDialog();
        db.collection("meetings").document(meetingIDFromMain).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        hideProgressDialog();
                        if (task.isSuccessful()) {
                            // The fresh meeting replaces meetingFromMain, which the later delete
                            // steps read for the id, the enrolled list and the full flag.
                            meetingFromMain = new Meeting(task);
                            if (meetingFromMain != null){
                                deleteFromUsersMeetings(meetingFromMain, userMail);
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        hideProgressDialog();
                        Log.d(TAG, "onFailure: There was an error sorry for that :/");
                    }
                });
    }

    /**
     * Removes users/{mail}/meetings/{meetingId}, the copy written by manageDatabaseStage_2 and
     * counted by getNumberOfMeetingsUserEnrolled.
     */
    private void deleteFromUsersMeetings(Meeting meeting, String userMail){
        // delete the document from users -> meetings
        showProgressDialog();
        db.collection("users").document(userMail)
                .collection("meetings").document(meeting.getMeetingId()).delete()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // If this delete fails the chain stops, leaving the meeting's participant
                        // array, counter and full flag unchanged.
                        if (!task.isSuccessful()){
                            hideProgressDialog();
                            return;
                        }
                        Log.d(TAG, "onComplete: meeting document is deleted from users meetings.");
                        deleteFromMeetingsUsersList(userMail);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "onFailure: there was an error deleting document from users meetings");
                    }
                });
    }

    /**
     * Removes the first enrolled entry whose mail matches, both from the local list and from the
     * stored array.
     */
    private void deleteFromMeetingsUsersList(String mail){

        // delete the user from the array that is in the seleted meeting object
        HashMap<String, String> removedUser = null;
        // Stops at the first match, so only one local entry is removed even if the mail appears
        // twice.
        for (int i=0; i<meetingFromMain.getEnrolledUsers().size(); i++){
            HashMap<String, String> map = (HashMap) meetingFromMain.getEnrolledUsers().get(i);
            String userMail = map.get("mail");
            if (userMail.equals(mail)){
                removedUser = (HashMap) meetingFromMain.getEnrolledUsers().remove(i);
                break;
            }
        }
        Log.d(TAG, "deleteFromMeetingsUsersList: Document Id is: "+meetingFromMain.getMeetingId());
        // manage the database in the meetings collection
        showProgressDialog();
        // arrayRemove deletes stored elements equal to the given map, so the stored entry must
        // match the loaded one field for field to be removed.
        db.collection("meetings").document(meetingFromMain.getMeetingId())
                .update("enrolledUsers", FieldValue.arrayRemove(removedUser))
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            Log.d(TAG, "onComplete: deleting user from enrolled users array was successful");
                            // This listener runs whether or not the update succeeded, so the full
                            // flag and counter steps always follow.
                            ifItWasFullMakeItNotFull();
                        }
                    })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.e(TAG, "onFailure: there was a problem deleting user from the array in the selected meeting ");
                            }
                        });
    }

    /**
     * Clears the full flag when it was set, then lowers the counter; the counter change starts
     * without waiting for the flag write.
     */
    private void ifItWasFullMakeItNotFull(){

        if (meetingFromMain.getIsFull().equals("1")){
            // it was full, so change it to not full
            showProgressDialog();
            // The flag only goes from "1" to "0" here; manageDatabaseStage_4 is the place that
            // sets it back to "1".
            db.collection("meetings").document(meetingFromMain.getMeetingId()).update("isFull","0").addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    Log.d(TAG, "onComplete: isFull changed.");
                }
            });
        }
        // decrease number registered by one
        decreaseNumberRegisteredByOne();
    }

    /**
     * Lowers the stored count by one in a transaction, then finishes and unsubscribes on
     * completion, including when the transaction failed.
     */
    private void decreaseNumberRegisteredByOne(){
        changeNumberRegistered(-1)
                .addOnCompleteListener(new OnCompleteListener<Integer>() {
                    @Override
                    public void onComplete(@NonNull Task<Integer> task) {
                        Log.d(TAG, "onComplete: decreasing was successful");
                        // deleteProcessFinished reloads the meeting, and the reload flips the
                        // button back to enroll.
                        deleteProcessFinished();
                        unSubscribeFromTopic();
                    }
                });
    }
    /**
     * The meeting id doubles as the messaging topic name, matching the subscribe call in
     * handleNotifications.
     */
    private void unSubscribeFromTopic(){
        String topic = meetingFromMain.getMeetingId();
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }
    /**
     * Hides the progress dialog shown by the delete steps, confirms with a toast and reloads the
     * meeting.
     */
    private void deleteProcessFinished(){
        hideProgressDialog();
        Toast.makeText(getApplicationContext(), "Silme işlemi başarılı", Toast.LENGTH_LONG).show();
        getMeetingFromDatabase(meetingFromMain.getMeetingId());
    }

    /**
     * Shares a plain-text invitation through the system share sheet; the text is the upper-cased
     * topic plus a link built from the meeting id.
     */
    public void inviteClicked(View view) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 500){
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        Log.d(TAG, "registerMeeting: invite Clicked");
        if (meetingFromMain == null){
            return;
        }
        String link = "https://www.app.example/meeting/"+meetingFromMain.getMeetingId();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        // When the topic already contains the word for "meeting" the sentence uses a suffix form;
        // otherwise that word is added, so it does not appear twice.
        if (meetingFromMain.getTopic().toLowerCase().contains("buluşması")) {
            sendIntent.putExtra(Intent.EXTRA_TEXT, meetingFromMain.getTopic().toUpperCase()+"'na davetlisin!");
        }else{
            sendIntent.putExtra(Intent.EXTRA_TEXT, meetingFromMain.getTopic().toUpperCase()+" buluşmasına davetlisin");
        }
        // Reads back the text set just above and appends the link, so EXTRA_TEXT ends up holding a
        // single combined string.
        sendIntent.putExtra(Intent.EXTRA_TEXT, sendIntent.getStringExtra(Intent.EXTRA_TEXT) + " " + link);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }


    // *****************************************************************************
    // enrolling to the meeting part
    // *****************************************************************************

    private void checkUsersMeetingLimit(String userMail, List enrolledUsers){
        // read the user's meeting limit and gender
        db.collection("users").document(userMail).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                // Reads the user's meetingLimit and gender as strings. A failed read or a missing
                // meetingLimit ends enrolling silently, with no message to the user.
                if (!task.isSuccessful() || task.getResult().get("meetingLimit") == null){
                    return;
                }
                String meetingLimit = (String)task.getResult().get("meetingLimit");
                String gender = (String)task.getResult().get("gender");
                Log.d(TAG, "meeting limit: "+meetingLimit);
                checkGenderBalance(userMail, gender, enrolledUsers, meetingLimit);
            }
        });
    }

    /**
     * Applies the meeting's gender rule: women-only and men-only need an exact "Female" or "Male",
     * balanced meetings are counted, and any other value admits everyone.
     */
    private void checkGenderBalance(String userMail, String userGender , List enrolledParticipants, String userMeetingLimit){
        // three situations emerge
        // 1 -> only men and only women

        if (meetingFromMain ==  null){
            return;
        }

        // A null user gender fails both single-gender checks because the literal is compared
        // against it, so such a user sees the refusal alert.
        if (meetingFromMain.getGenderBalance().equals("women")){

            if ("Female".equals(userGender)){

                getNumberOfMeetingsUserEnrolled(userMail, enrolledParticipants, userMeetingLimit, userGender);

            }else{
                showAlert("Hata", "Bu buluşma yalnızca kadınlara özeldir. Farklı seçenekler için diğer buluşmalarımıza bakabilirsin :) ");
            }

        }else if (meetingFromMain.getGenderBalance().equals("men")){

            if ("Male".equals(userGender)){

                getNumberOfMeetingsUserEnrolled(userMail, enrolledParticipants, userMeetingLimit, userGender);

            }else{
                showAlert("Hata","Bu buluşma yalnızca erkeklere özeldir. Farklı seçenekler için diğer buluşmalarımıza bakabilirsin :) ");
            }

            // 2 -> balanced meeting

        }else if (meetingFromMain.getGenderBalance().equals("balanced")){
            // Only balanced meetings need the current participants' genders, which may need
            // further reads.
            checkForBalancedMeeting(userMail, userGender, enrolledParticipants, userMeetingLimit);
        }else{
            // situation 3 -> open to public
            getNumberOfMeetingsUserEnrolled(userMail, enrolledParticipants, userMeetingLimit, userGender);
        }
    }

    /**
     * Counts enrolled participants by gender, reading a user document when an entry has no stored
     * gender, and calls checkGenderCounts once the count equals the list size.
     */
    private void checkForBalancedMeeting(String userMail, String userGender , List enrolledParticipants, String userMeetingLimit){

        // One-element arrays act as mutable counters, because the anonymous listeners can capture
        // only effectively final locals.
        final int[] males = {0};
        final int[] females = {0};
        final int[] none = {0};
        final int[] counter = {0};

        // With no participants there is nothing to balance, so enrolling continues straight to the
        // meeting-limit check.
        if (enrolledParticipants == null){
            getNumberOfMeetingsUserEnrolled(userMail, enrolledParticipants, userMeetingLimit, userGender);
            return;
        }

        if (enrolledParticipants.size() == 0){
            getNumberOfMeetingsUserEnrolled(userMail, enrolledParticipants, userMeetingLimit, userGender);
            return;
        }else{
            for (int i=0; i<enrolledParticipants.size(); i++){
                HashMap<String, String> enrolled = (HashMap) enrolledParticipants.get(i);
                String mail = enrolled.get("mail");
                // Entries without a mail are skipped before the counter is touched.
                if (mail == null) continue;
                String gender = enrolled.get("gender");
                // Firestore task listeners run on the main thread by default, so these counters
                // are not updated concurrently with the loop.
                if (gender == null){
                    // gender not stored with the participant, read it from the user document
                    db.collection("users").document(mail).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            if (task.isSuccessful()) {
                                String gender = (String)task.getResult().get("gender");
                                if ("Male".equals(gender)){
                                    males[0]++;
                                }else if ("Female".equals(gender)){
                                    females[0]++;
                                }else{
                                    none[0]++;
                                }
                                // check if ready
                                counter[0]++;
                                Log.d(TAG, "onComplete: ********** from users"+mail+" counter -> "+counter[0]);
                                // The total can be reached either here, in the last user read to
                                // return, or in the loop below, whichever counts the final entry.
                                if (counter[0] == enrolledParticipants.size()){
                                    checkGenderCounts(males[0], females[0], none[0], userMail, enrolledParticipants, userMeetingLimit, userGender);
                                }
                            }
                        }
                    });
                }else{
                    if (gender.equals("Male")){
                        males[0]++;
                    }else if (gender.equals("Female")){
                        females[0]++;
                    }else{
                        none[0]++;
                    }
                    // check if ready
                    counter[0]++;
                    Log.d(TAG, "onComplete: ********** written"+mail+" counter -> "+counter[0]);
                    // When every entry stores its gender, the loop itself reaches the total and
                    // checks the counts synchronously.
                    if (counter[0] == enrolledParticipants.size()){
                        checkGenderCounts(males[0], females[0], none[0], userMail, enrolledParticipants, userMeetingLimit, userGender);
                    }
                }
            }
        }
    }

    /**
     * Decides whether a non-female user may join a balanced meeting given the current counts; a
     * female user is always let through.
     */
    private void checkGenderCounts(int males, int females, int none, String userMail, List enrolledParticipants, String userMeetingLimit, String userGender){
        int total = (males + females + none);
        Log.d(TAG, "checkGenderCounts: genders: \nMale: "+males+"\nFemale: "+females+"\nNone: "+none+"\nTotal: "+total);

        if ("Female".equals(userGender)){
            getNumberOfMeetingsUserEnrolled(userMail, enrolledParticipants, userMeetingLimit, userGender);
            Log.d(TAG, "checkGenderCounts: ------1");
        }else{
            // With one participant a non-female user may join only if that participant is female:
            // one female, total one, is allowed; one male, total one, is refused.
            if (total == 1){
                if (females == 1){
                    getNumberOfMeetingsUserEnrolled(userMail, enrolledParticipants, userMeetingLimit, userGender);
                    Log.d(TAG, "checkGenderCounts: ------2");

                }else{
                    Log.d(TAG, "checkGenderCounts: ------3");
                    showAlert("Cinsiyet Oranı","Bu buluşmada farklı grupların bir araya gelmesi için katılımcılarımızın cinsiyet eşitliğini gözetiyoruz. Farklı seçenekler için diğer buluşmalarımıza bakabilirsin :)");
                }

            }else if (total == 2){

                if (females >= 1){
                    getNumberOfMeetingsUserEnrolled(userMail, enrolledParticipants, userMeetingLimit, userGender);
                    Log.d(TAG, "checkGenderCounts: ------4");
                }else{
                    Log.d(TAG, "checkGenderCounts: ------5");
                    showAlert("Cinsiyet Oranı","Bu buluşmada farklı grupların bir araya gelmesi için katılımcılarımızın cinsiyet eşitliğini gözetiyoruz. Farklı seçenekler için diğer buluşmalarımıza bakabilirsin :)");
                }

            }else if (total == 3 || total == 4){

                // With three or four participants at least two must be female: two of three or two
                // of four passes, one of four is refused.
                if (females >= 2){
                    getNumberOfMeetingsUserEnrolled(userMail, enrolledParticipants, userMeetingLimit, userGender);
                    Log.d(TAG, "checkGenderCounts: ------6");
                }else{
                    Log.d(TAG, "checkGenderCounts: ------7");
                    showAlert("Cinsiyet Oranı","Bu buluşmada farklı grupların bir araya gelmesi için katılımcılarımızın cinsiyet eşitliğini gözetiyoruz. Farklı seçenekler için diğer buluşmalarımıza bakabilirsin :)");
                }

            }else{

                // With five or more, the female share must exceed 45%. Example: 3 of 6 is 0.5,
                // allowed; 2 of 5 is 0.4, refused; 5 of 11 is about 0.4545, allowed.
                double percentage = (double)females/total;
                if (percentage > 0.45){
                    getNumberOfMeetingsUserEnrolled(userMail, enrolledParticipants, userMeetingLimit, userGender);
                    Log.d(TAG, "checkGenderCounts: ------8 Percentage = "+percentage);
                }else{
                    Log.d(TAG, "checkGenderCounts: ------9 Percentage = "+percentage);
                    showAlert("Cinsiyet Oranı","Bu buluşmada farklı grupların bir araya gelmesi için katılımcılarımızın cinsiyet eşitliğini gözetiyoruz. Farklı seçenekler için diğer buluşmalarımıza bakabilirsin :)");
                }
            }

        }
    }

    private void getNumberOfMeetingsUserEnrolled(String userMail, List enrolledParticipants, String userMeetingLimit, String userGender){
        // count the user's meetings that haven't been over for more than 3 hours
        Timestamp compareTimestamp = Timestamp.now();
        // Lists all of the user's meeting copies and keeps those that started less than three
        // hours ago or are still ahead; these count against the limit and are checked for clashes.
        db.collection("users").document(userMail).collection("meetings").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()){
                    List<DocumentSnapshot> docList = task.getResult().getDocuments();
                    int counter = 0;
                    ArrayList<EnrolledMeeting> list = new ArrayList<EnrolledMeeting>();
                    for (int i=0; i < docList.size(); i++){
                        EnrolledMeeting m = new EnrolledMeeting(docList.get(i).getId(), (String) docList.get(i).get("topic"), (Timestamp) docList.get(i).get("date"));
                        Timestamp updatedDate = (Timestamp) docList.get(i).get("date");
                        // Example: a meeting at 14:00 plus three hours is 17:00; at 16:30 it is
                        // still counted, at 17:30 it is not.
                        if (updatedDate.toDate().getTime() + (3 * 60 * 60 * 1000) >= compareTimestamp.toDate().getTime()){
                            list.add(m);
                            counter++;
                        }
                    }
                    Log.d(TAG, "number of meetings user curently has : "+counter);
                    Log.d(TAG, "max number of meetings user can have : "+userMeetingLimit);
                    // meetingLimit is compared as an integer; see userCanGetAnotherMeeting for the
                    // rule.
                    if (userCanGetAnotherMeeting(userMeetingLimit, counter)){
                        Log.d(TAG, "onComplete: bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb");
                        checkIfThereIsAnotherMeetingAtTheSameTime(list, enrolledParticipants, userMail, userGender);

                    }else{
                        showAlert("HATA","Aynı anda "+userMeetingLimit+ " den fazla buluşmaya kaydolamazsınız.");
                    }
                }
            }
        });
    }

    /**
     * True only when the limit is strictly greater than the active count: limit "3" with 2 active
     * allows one more, 3 active does not. Integer.parseInt throws if the limit is not a decimal
     * integer string.
     */
    private boolean userCanGetAnotherMeeting(String userMeetingLimit, int enrolledMeetingsNumber){
        boolean result = false;
        if (Integer.parseInt(userMeetingLimit) > enrolledMeetingsNumber){
            result = true;
        }
        return result;
    }

    /**
     * Refuses a meeting that started more than three hours ago and any meeting whose start is
     * within an hour of one the user already holds; otherwise it starts the writes.
     */
    private void checkIfThereIsAnotherMeetingAtTheSameTime(ArrayList<EnrolledMeeting> enrolledMeetings, List enrolledParticipants, String userMail, String userGender){
        long longFormat = meetingFromMain.getDate().getTime();
        Date now = new Date();
        // Example: a meeting at 18:00 can still be joined until 21:00; after that the past-meeting
        // alert appears.
        if (now.getTime() > longFormat + (3 * 60 * 60 * 1000)){
            showAlert("Hata", "Bu buluşmanın zamanı geçmiş.");
            return;
        }
        // With no active meetings there is nothing to clash with, so the writes start at once.
        if (enrolledMeetings.size() < 1){
            Log.d(TAG, "************************************************1");
            manageDatabaseStage_1(enrolledParticipants, userMail, userGender);
        }else{

            for (int i = 0; i<enrolledMeetings.size(); i++){
               // The first clashing meeting found stops the loop and is named in the alert; later
               // ones are not checked.
               if (!takeTimeDifference(enrolledMeetings.get(i).getDate())){
                   showAlert("Hata", "Buluşmanız _ "+enrolledMeetings.get(i).getTopic().toUpperCase() +" _ buluşması ile çakışıyor.");
                   return;
               }
            }
            manageDatabaseStage_1(enrolledParticipants, userMail, userGender);
        }
    }

    /**
     * Returns true when the given start and the selected meeting's start differ by more than one
     * hour in either direction.
     */
    private boolean takeTimeDifference(Date time){
        long differenceSigned;
        long differenceAbsolute;
        differenceSigned = time.getTime() - meetingFromMain.getDate().getTime();
        differenceAbsolute = Math.abs(differenceSigned);
        Log.d(TAG, "takeTimeDifference: taking time difference:------"+differenceAbsolute);
        // Example: 19:00 against 19:45 differs by 45 minutes, a clash; against 20:30, 90 minutes,
        // no clash; exactly one hour counts as a clash.
        if (differenceAbsolute>1 * 60 * 60 * 1000){
            // the meetings are more than one hour apart
            Log.d(TAG, "takeTimeDifference: more than 3 hours");
            return true;
        }else{
            // the meetings overlap
            Log.d(TAG, "takeTimeDifference: less than three hours");
            return false;
        }

    }

    /**
     * First write: adds a mail, name and gender entry to the meeting's enrolledUsers array, which
     * is what checkForBalancedMeeting and deleteFromMeetingsUsersList later read.
     */
    private void manageDatabaseStage_1(List<HashMap<String, String>> enrolledParticipants, String userMail, String userGender){
        // add the user to the meeting's enrolled participants
        HashMap<String, String> enrolledPerson = new HashMap<>();
        enrolledPerson.put("mail", userMail);
        enrolledPerson.put("nameSurname", currentUser.getUserNameSurname());
        enrolledPerson.put("gender", userGender);

        // This appends to the same list object held by meetingFromMain, so the local meeting shows
        // the user before the stored one does.
        enrolledParticipants.add(enrolledPerson);
        Log.d(TAG, "manageDatabaseStage_1: "+enrolledParticipants.toString());
        Map<String, Object> map = new HashMap<>();
        // arrayUnion adds the map only if no equal element is already stored, and merge leaves the
        // meeting's other fields untouched.
        map.put("enrolledUsers", FieldValue.arrayUnion(enrolledPerson));
        showProgressDialog();
        db.collection("meetings").document(meetingFromMain.getMeetingId()).set(map, SetOptions.merge()).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                Log.d(TAG, "onComplete: yaaaaaaaaaaaaaaaaaaaaaay1");

                // The second step runs from onComplete, so it starts whether or not this write
                // succeeded.
                manageDatabaseStage_2(userMail);
            }
        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "onFailure: problem adding user to meeting participants");
                    }
                });
    }

    /**
     * Second write: stores the topic, date, category and place under the user's own meetings,
     * keyed by the meeting id so leaving can delete it by that id.
     */
    private void manageDatabaseStage_2(String userMail){

        Map<String, Object> map2 = new HashMap<>();
        map2.put("topic", meetingFromMain.getTopic());
        map2.put("date", meetingFromMain.getDate());
        map2.put("category", meetingFromMain.getCategory());
        map2.put("place", meetingFromMain.getPlaceName());
        // The Date is stored as a Firestore timestamp and read back as a Timestamp in
        // getNumberOfMeetingsUserEnrolled.
        db.collection("users").document(userMail).collection("meetings").document(meetingFromMain.getMeetingId()).set(map2, SetOptions.merge())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Runs on completion regardless of outcome, like the other steps in this
                        // chain.
                        manageDatabaseStage_3();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "onFailure: there was an error adding the new meeting to users meetings");
                    }
                });
    }

    /**
     * Third write: raises the stored count by one in a transaction and keeps the count read before
     * the increase.
     */
    private void manageDatabaseStage_3(){
        changeNumberRegistered(1)
                .addOnCompleteListener(new OnCompleteListener<Integer>() {
                    @Override
                    public void onComplete(@NonNull Task<Integer> task) {
                        // On failure meetingFromMain keeps the count from the last reread, and
                        // stage 4 still runs with it.
                        if (task.isSuccessful()){
                            meetingFromMain.setNumberRegistered(task.getResult());
                        }
                        Log.d(TAG, "onComplete: updating number of registered people was successful.");
                        // Stage 4 treats the kept count as the value before this user was added.
                        manageDatabaseStage_4();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "onFailure: there was a failure in updating number of people registered.");
                    }
                });
    }

    // reads the stored count and writes it changed by change in one transaction, so that no other
    // user's enrolment is lost; the task gives the count it read
    private Task<Integer> changeNumberRegistered(int change){
        DocumentReference meetingRef = db.collection("meetings").document(meetingFromMain.getMeetingId());
        return db.runTransaction(new Transaction.Function<Integer>() {
            @Override
            public Integer apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {
                // The count is stored as a decimal string. Firestore may run this function again
                // when the document changes concurrently, so it does nothing beyond the
                // transaction reads and writes.
                int numberRegistered = Integer.parseInt((String) transaction.get(meetingRef).get("numberRegistered"));
                transaction.update(meetingRef, "numberRegistered", String.valueOf(numberRegistered + change));
                return numberRegistered;
            }
        });
    }

    /**
     * Marks the meeting full when the count read before this user, plus one, reaches the maximum.
     * Example: 4 read and numberHigh "5" gives 5, which is at least 5, so isFull becomes "1"; 3
     * read gives 4, which is not.
     */
    private void manageDatabaseStage_4(){
        // check if the meeting becomes full or not
        if ((meetingFromMain.getNumberRegistered() + 1) >= Integer.parseInt(meetingFromMain.getNumberHigh())){
            Log.d(TAG, "manageDatabaseStage_4: meeting becomes full after adding this person.");
            db.collection("meetings").document(meetingFromMain.getMeetingId()).update("isFull", "1")
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            Log.d(TAG, "onComplete: changing isFull variable was successful");
                            afterChangingDatabaseSuccessful();
                        }
                    }) .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.e(TAG, "onFailure: there was a problem changing variable is full");
                        }
                    });
        }else{
            // the meeting is not full yet
            Log.d(TAG, "manageDatabaseStage_4: the meeting didn't become full yet");
            afterChangingDatabaseSuccessful();
        }

    }

    /**
     * Final enroll step: hides the progress dialog, confirms, subscribes and notifies, reloads the
     * meeting so the button shows delete, then offers the calendar dialog.
     */
    private void afterChangingDatabaseSuccessful(){
        hideProgressDialog();
        Toast.makeText(getApplicationContext(), meetingFromMain.getTopic()+" kayıt başarılı!", Toast.LENGTH_LONG).show();
        // Subscribing happens before the send, so this device joins the meeting's topic as part of
        // enrolling.
        handleNotifications();
        // The reload runs alongside the calendar dialog; fillLabels redraws the labels when the
        // read returns.
        getMeetingFromDatabase(meetingFromMain.getMeetingId());
        addToCalendar();
    }

    /**
     * Offers a centred dialog whose button opens the calendar app prefilled with a one-hour event
     * starting at the meeting time.
     */
    private void addToCalendar(){
        if (meetingFromMain == null){
            return;
        }
        Dialog addCalendar = new Dialog(this);
        addCalendar.setContentView(R.layout.custom_dialog_meeting_selected);
        addCalendar.getWindow().setGravity(Gravity.CENTER);

        addCalendar.getWindow().setBackgroundDrawableResource(R.drawable.closest_background);

        Button okayButton =  addCalendar.findViewById(R.id.buttonPositive);
        TextView alertTopic = addCalendar.findViewById(R.id.alertTopic);
        TextView alertDescrpt = addCalendar.findViewById(R.id.alertDescrpt);
        alertTopic.setText("Takvime Ekle");
        alertDescrpt.setText("Buluşmayı takvime eklemek ister misin?");
        okayButton.setText("Ekle");
        okayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // API 14 and later use CalendarContract extras; older versions fall back to the
                // legacy item type and extra names.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // The end time is the start plus 3,600,000 ms, and the event is marked busy.
                    Intent intent = new Intent(Intent.ACTION_INSERT)
                            .setData(CalendarContract.Events.CONTENT_URI)
                            .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,meetingFromMain.getDate().getTime())
                            .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, meetingFromMain.getDate().getTime() + (1 *60 * 60 * 1000))
                            .putExtra(CalendarContract.Events.TITLE,meetingFromMain.getTopic())
                            .putExtra(CalendarContract.Events.DESCRIPTION, "Mityu Buluşması")
                            .putExtra(CalendarContract.Events.EVENT_LOCATION,meetingFromMain.getPlaceName())
                            .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
                    startActivity(intent);
                } else {
                    // Legacy path: sets the begin and end times, a not-all-day flag and the title,
                    // but no place or description.
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setType("vnd.android.cursor.item/event");
                    intent.putExtra("beginTime", meetingFromMain.getDate().getTime());
                    intent.putExtra("allDay", false);
                    intent.putExtra("endTime", meetingFromMain.getDate().getTime() + (1 *60 * 60 * 1000));
                    intent.putExtra("title", meetingFromMain.getTopic());
                    startActivity(intent);
                }
            }
        });

        addCalendar.show();
    }

    /**
     * Joins the meeting's topic so this device receives its messages, then announces the new
     * participant to the topic.
     */
    private void handleNotifications(){
        FirebaseMessaging.getInstance().subscribeToTopic(meetingFromMain.getMeetingId());

        // send Notifications
        sendNotification();
    }


    /**
     * Posts a topic message over HTTP with Volley: a visible notification naming the new
     * participant plus data fields kind, enrollerMail and meetingID.
     */
    private void sendNotification(){

        if (meetingFromMain == null){
            return;
        }

        RequestQueue mRequestQue;
        // A new queue is made for each send and stopped in both the success and the error
        // listener, so it handles exactly this one request.
        mRequestQue = Volley.newRequestQueue(this);

        JSONObject json = new JSONObject();
        try {
            // The topic path uses the meeting id, the same name used for subscribing.
            json.put("to","/topics/"+meetingFromMain.getMeetingId());
            JSONObject notificationObj = new JSONObject();
            notificationObj.put("click_action", ".MainActivity");
            notificationObj.put("title","Yeni Birileri Var! ");
            notificationObj.put("body",String.format("%s %s buluşmasına kaydoldu. Artık bir kişi daha fazlayız.", currentUser.getUserNameSurname(),meetingFromMain.getTopic().toUpperCase()));

            // sound and badge are added after notificationObj is placed in json; they are still
            // sent because json holds a reference to that same object.
            json.put("notification",notificationObj);
            notificationObj.put("sound", "default");
            notificationObj.put("badge", 1);

            // The data fields let the receiving app tell a new-participant message apart and
            // identify the meeting and the enroller.
            JSONObject extraData = new JSONObject();
            extraData.put("kind","newUser");
            extraData.put("enrollerMail", sharedPreferences.getString("userMail", "E"));
            extraData.put("meetingID",meetingFromMain.getMeetingId());

            json.put("data",extraData);

            // The JSON body is posted to FCM_API; only the outcome is logged, and the response
            // content is not used.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, FCM_API, json, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    mRequestQue.stop();
                    Log.d(TAG, "onResponse: -------------- Notification sent");
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mRequestQue.stop();
                    Log.d(TAG, "-------------onErrorResponse: error sending notification "+error);
                }
            }){
                // Supplies the content type and the authorization value that the messaging
                // endpoint requires.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String,String> header = new HashMap<>();
                    header.put("content-type",contentType);
                    header.put("authorization",serverKey);
                    return header;
                }
            };

            // Nothing here waits for the send, so enrolling has already completed from the user's
            // point of view.
            mRequestQue.add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the meeting's coordinates as a maps directions URL with any app that handles
     * ACTION_VIEW for it.
     */
    public void showOnMap(View view) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 500){
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        if (meetingFromMain == null){
            return;
        }
        Log.d(TAG, "showOnMap: lat:"+meetingFromMain.getLatitude());
        Log.d(TAG, "showOnMap: long:"+meetingFromMain.getLongitude());

        // The destination is given as latitude,longitude followed by a bracketed label shown on
        // the map.
        String addressOfStore = "http://maps.google.com/maps?daddr="+meetingFromMain.getLatitude()+","+meetingFromMain.getLongitude()+"(Buluşma Konumu)";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(addressOfStore));
        startActivity(intent);
    }

    // *****************************************************************************



    private void showAlertToRegister(){
        // Sign-up prompt shown when didSignUp is false; its button opens SignUp but does not
        // dismiss the dialog.
        Dialog myAlert = new Dialog(this);
        myAlert.setContentView(R.layout.custom_dialog_meeting_selected);

        myAlert.getWindow().setGravity(Gravity.BOTTOM);

        myAlert.getWindow().setBackgroundDrawableResource(R.drawable.closest_background);

        Button okayButton =  myAlert.findViewById(R.id.buttonPositive);
        TextView alertTopic = myAlert.findViewById(R.id.alertTopic);
        TextView alertDescrpt = myAlert.findViewById(R.id.alertDescrpt);
        alertTopic.setText("Kaydol");
        alertDescrpt.setText(Singleton.getInstance().signUpAlert);
        okayButton.setText("Kaydol");
        okayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the shared tap guard, so a tap right after the button that opened this
                // dialog is ignored.
                if (SystemClock.elapsedRealtime() - lastClickTime < 500){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                Intent intent = new Intent(MeeetingSelected.this, SignUp.class);
                startActivity(intent);
            }
        });

       myAlert.show();
    }

    /**
     * Plain alert whose OK button only closes it; used for every refusal in the enroll chain.
     */
    private void showAlert(String topic, String descrpt){
        new AlertDialog.Builder(this)
                .setTitle(topic)
                .setMessage(descrpt)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(R.drawable.pin)
                .show();
    }

    /**
     * Opens ChatActivity for the meeting only if the stored mail is among the enrolled users;
     * anyone else sees a not-registered alert.
     */
    public void messagesClicked(View view) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 500){
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        if (meetingFromMain == null){
            return;
        }
        // Uses the loaded meetingFromMain, so a change made elsewhere is seen only after the next
        // reload.
        if (meetingFromMain.isThisUserRegistered(currentUser.getUserMail())){
            Log.d(TAG, "setEnrollOrDeleteButton: "+currentUser.getUserMail());
            Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
            intent.putExtra("meetingID", meetingFromMain.getMeetingId());
            startActivity(intent);
        }else{
            showAlert("Kayıtlı Değilsin","Grup sohbetine buluşmaya kaydolduktan sonra katılabilirsin.");
        }
    }

    /**
     * Builds the participant list from the loaded meeting and opens Katilimcilar with it; nothing
     * happens when the meeting or its list is null.
     */
    public void katilimcilarClicked(View view) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 500){
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        Log.d(TAG, "katilimcilarClicked: came here1");
        if (meetingFromMain != null && meetingFromMain.getEnrolledUsers() != null){
            ArrayList<String> katilimcilar = new ArrayList<String>();
            for (int i=0; i<meetingFromMain.getEnrolledUsers().size(); i++){
                HashMap<String, String> enrolledUser = (HashMap)meetingFromMain.getEnrolledUsers().get(i);
                // Each entry joins the name and mail with a four-hash separator, and a missing
                // field becomes the text "null".
                String katilimci = enrolledUser.get("nameSurname") + "####" + enrolledUser.get("mail");
                katilimcilar.add(katilimci);
            }
            Intent intent = new Intent(MeeetingSelected.this, Katilimcilar.class);
            intent.putStringArrayListExtra("katilimcilar", katilimcilar);
            startActivity(intent);
        }else{
            Log.d(TAG, "katilimcilarClicked: came here 2");
        }
    }

    /**
     * One ProgressDialog instance is reused, so repeated show calls in one chain leave a single
     * dialog, and one hide call closes it.
     */
    private void showProgressDialog(){
        progressDialog.show();
        // The custom layout is set after show because ProgressDialog installs its own layout when
        // first shown; setting it afterwards replaces that layout.
        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Dismissing an already hidden dialog has no effect, so the failure paths can call this
     * freely.
     */
    private void hideProgressDialog(){
        progressDialog.dismiss();
    }
}
