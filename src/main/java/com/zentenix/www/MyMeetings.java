/*
 * Shows the meetings the stored user is enrolled in and opens either the meeting screen or its
 * chat, depending on the "from" extra read in onCreate. Each onResume reads the saved mail and
 * password, queries that user's "meetings" subcollection, keeps meetings that started at most
 * three hours ago and hands them to MyMeetingsAdapter. The click listener reads the same list
 * given to the adapter, so tapped positions line up with rows. A progress dialog covers the query
 * from its start until it completes or fails.
 */
package com.zentenix.www;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;


public class MyMeetings extends AppCompatActivity {


    private static final String TAG = "MyMeetings---------------------------------";

    private ArrayList<Meeting> meetings;

    //firestore stuff
    private FirebaseFirestore db ;
    private FirebaseAuth mAuth;

    //views & layout
    private ListView myMeetingsListview;
    TextView myMeetingstv;

    //prevents double clicking in ListView
    private long lastClickTime = 0;


    //Progressdialog
    ProgressDialog progressDialog;

    //Difference handling for mymeetings and chat
    String from = "meetings";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Progress dialog initialised
        progressDialog = new ProgressDialog(MyMeetings.this);

        setContentView(R.layout.activity_my_meetings);



        mAuth = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();

        myMeetingsListview = findViewById(R.id.myMeetingsListView);
        myMeetingsListview.setDividerHeight(0); //no dividers between rows

        myMeetingstv = findViewById(R.id.textViewMyMeetings);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Any value other than "messages" behaves as "meetings" in goToMeeting; only
            // "messages" also retitles the screen.
            from = bundle.getString("from", "meetings");

            if(from.equals("messages")) {
                Log.d(TAG, "onCreate: coming from messages");
                from = "messages";
                myMeetingstv.setText("Mesajlar");
            }

        }
    }

    @Override
    protected void onResume() {
        // The list is reloaded on every resume, so changes made while another screen was in front
        // show on return.
        super.onResume();

        //call meetings here
        checkIfUserIsEnrolled();
    }


    private void showProgressDialog() {
        progressDialog.show();
        // Replaces the content after show, because ProgressDialog installs its own layout when
        // first shown and would override an earlier call; the transparent background leaves only
        // the custom layout visible.
        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void hideProgressDialog() {
        progressDialog.dismiss();
    }

    private void checkIfUserIsEnrolled() {

        //A check to see if user is logged in before we continue
        SharedPreferences sharedPreferences = getSharedPreferences("com.exampledev.prefs", Context.MODE_PRIVATE);
        // "E" is the default for a missing entry, so either value being absent counts as not
        // logged in and shows the alert instead of querying.
        String userMail = sharedPreferences.getString("userMail", "E");
        String userPassword = sharedPreferences.getString("userPassword", "E");



        if (!userMail.equals("E") && !userPassword.equals("E")) {
            //use the mail to check meetings and populate datamodel through Firestore query
            Log.d(TAG, "checkIfUserIsEnrolled : data: " + userMail);
            getMeetingsFromDatabase(userMail);

        } else {
            Log.d(TAG, "checkIfUserIsEnrolled: shared data is null");
            showAlert("Kaydınız bulunmamaktadır.", "Henüz hiç bir buluşmaya kaydolmadınız.");
        }

    }


    private void getMeetingsFromDatabase(String currentUserMail) {

        // Taken before the query starts, so meetings are filtered against the request time rather
        // than the response time.
        Timestamp today = Timestamp.now();

        //get meetings from firestore
        showProgressDialog();

        db
        .collection("users").document(currentUserMail)
        .collection("meetings")
        .get()
        .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                // onComplete runs on success and on failure alike, so the dialog is hidden before
                // the result is checked; an unsuccessful task leaves the current list unchanged.
                hideProgressDialog();
                if (task.isSuccessful()) {

                    List<DocumentSnapshot> dcSnapShot = task.getResult().getDocuments();
                    ArrayList<EnrolledMeeting> userMeetings  = new ArrayList<>();

                    for (int i = 0; i < dcSnapShot.size(); i++) {

                        // Each document must have a "date" Timestamp; a missing one throws
                        // NullPointerException here.
                        Date date = ((Timestamp) dcSnapShot.get(i).get("date")).toDate();
                        long startTime = date.getTime();
                        long todayDateLong = today.toDate().getTime();

                        long threeHours = 3 * 60 * 60 * 1000;

                        // A meeting stays listed until three hours (10,800,000 ms) after its
                        // start: one starting at 14:00 still shows at 16:59 and is dropped at
                        // 17:01. Future meetings always pass.
                        if ((startTime + threeHours) >= todayDateLong) {

                            EnrolledMeeting enrolledMeeting =  new EnrolledMeeting(
                                    dcSnapShot.get(i).getId(),
                                    (String) dcSnapShot.get(i).get("topic"),
                                    (Timestamp) dcSnapShot.get(i).get("date")
                            );

                            enrolledMeeting.setCategory((String) dcSnapShot.get(i).get("category"));
                            // The document's "place" value becomes the location text shown in the
                            // row.
                            enrolledMeeting.setLocation((String) dcSnapShot.get(i).get("place"));
                            userMeetings.add(enrolledMeeting);
                        }

                    }

                    showMeetingsInAdapter(userMeetings);

                }
            }
        })
        .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Only logs; the list keeps its earlier contents.
                hideProgressDialog();
                Log.w(TAG, "onFailure: there as a problem querying the data" + e.getLocalizedMessage());
            }
        });


    }


    private void showMeetingsInAdapter(ArrayList<EnrolledMeeting> meetings) {

        // A new adapter replaces the old one on each load, and the listener captures this call's
        // list, so the position passed to onItemClick indexes the same meetings shown.
        MyMeetingsAdapter adapter = new MyMeetingsAdapter(this, R.layout.my_meetings_list_row, meetings);
        myMeetingsListview.setAdapter(adapter);
        myMeetingsListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Taps within 1000 ms of the last accepted one are ignored; with taps at 5000 and
                // 5600 ms only the first opens a screen.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                Log.d(TAG, "onItemClick: position : " + position);

                Log.d(TAG, "onItemClick: meeting id:   " + meetings.get(position).getMeetingID());

                goToMeeting(meetings.get(position));
            }
        });
    }


    private void goToMeeting(EnrolledMeeting meeting) {

        //buluşmaya git

        if (from.equals("messages")) {
            // Both branches pass only the meeting id under "meetingID"; the application context
            // starts the chat here, while the activity itself starts the meeting screen in the
            // other branch.
            Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
            intent.putExtra("meetingID", meeting.getMeetingID());

            startActivity(intent);

        } else  {
            Intent intent = new Intent(this, MeeetingSelected.class);
            intent.putExtra("meetingID", meeting.getMeetingID());
            startActivity(intent);
        }


    }
    private void showAlert(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    // The button only closes the dialog.
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

}
