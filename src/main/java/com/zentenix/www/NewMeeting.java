/*
 * Lets a signed-in user fill in and submit a meeting request to Firestore. onCreate wires the
 * views: a date limited to today through five days ahead, a 24-hour time, a participant count from
 * 3 to 8, and a gender-balance choice. createNewMeeting checks the form, then starts a chain of
 * async callbacks that runs in this order: stored credentials, Firebase sign-in, a once-per-day
 * check, a gender rule, the Firestore write, then a topic notification, a topic subscription and a
 * stamp of today's date. The chosen place comes from a shared Singleton, and lastClickTime is a
 * 1000 ms debounce shared by every button and dialog action here.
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
import android.widget.ArrayAdapter;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zentenix.www.models.Place;
import com.zentenix.www.models.Singleton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewMeeting extends AppCompatActivity {
    private static final String TAG = "NewMeeting";

    //firebase
    private FirebaseFirestore db;
    private FirebaseAuth mAuth;

    // other
    private long lastClickTime = 0;
    /**
     * Volley queue used only by sendNotToMeetingRequest to post the FCM HTTP request.
     */
    private RequestQueue mRequestQue;
    private String URL = "https://fcm.googleapis.com/fcm/send";
    /**
     * Value stored as genderBalance in the meeting document; "not_selected" blocks
     * createNewMeeting, and "men"/"women" are checked against the user's own gender.
     */
    String selectedGender = "not_selected";
    SharedPreferences sharedPreferences;
    /**
     * One dialog instance reused by showProgressDialog and hideProgressDialog around each
     * Firestore write.
     */
    ProgressDialog progressDialog;

    /**
     * Copy of the singleton's place taken once validation passes, so the later async steps read
     * this field rather than the singleton.
     */
    private Place selectedPlace ;

    //views
    CalendarView mCalendarView;
    TextView tvPickLocation;
    TimePicker mTimePicker;
    TextView maxNumberPeople;
    EditText topic;
    EditText description;
    /**
     * Epoch millis of the chosen day; only its date part counts, because createMeeting overwrites
     * hour, minute and seconds from the time picker.
     */
    long eventOccursOn;
    Spinner spinner;

    //for spinner
    String[] items = new String[]{"Seçilmedi", "Sadece Kadın", "Sadece Erkek", "Dengeli Dağılım", "Herkese Açık"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(this);
        setContentView(R.layout.activity_new_meeting);
        mRequestQue = Volley.newRequestQueue(NewMeeting.this);

        db = FirebaseFirestore.getInstance();
        mAuth = FirebaseAuth.getInstance();

        sharedPreferences = getSharedPreferences("com.exampledev.prefs", Context.MODE_PRIVATE);
        mCalendarView = findViewById(R.id.calendarViewNewMeeting);
        mTimePicker = findViewById(R.id.timePickerNewMeeting);
        maxNumberPeople = findViewById(R.id.numberOfMaxPeople);
        spinner = findViewById(R.id.spinner_select_gender);
        topic = findViewById(R.id.topicNewMeeting);
        description = findViewById(R.id.descriptionNewMeeting);
        tvPickLocation = findViewById(R.id.textViewPickLocation);


        Date todaysDate = Calendar.getInstance().getTime();

        mTimePicker.setIs24HourView(true);
        // allow picking a date up to five days ahead
        mCalendarView.setMaxDate(todaysDate.getTime() + 432000000);
        // The minimum is the current moment, so no past day can be selected.
        mCalendarView.setMinDate(todaysDate.getTime());
        // Until the user taps a day, this holds the calendar's initial date, so submitting without
        // touching the calendar books today.
        eventOccursOn = mCalendarView.getDate();
        mCalendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView calendarView, int year, int month, int dayOfMonth) {
                // CalendarView months are zero-based like Calendar.set, so they pass through
                // unchanged; the time of day left from getInstance is replaced later in
                // createMeeting.
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, dayOfMonth);
                eventOccursOn = calendar.getTimeInMillis();
            }
        });


        //spinner keys
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.mcuxtomspinneritem, items);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Log.d(TAG, "onItemSelected: " + position);

                // Positions follow the items array: 0 keeps "not_selected", and 1 to 4 map to
                // women, men, balanced and none. For example, choosing the fourth entry gives
                // position 3 and "balanced".
                if (position == 0) {
                    selectedGender = "not_selected";
                } else if (position == 1) {
                    selectedGender = "women";
                } else if (position == 2) {
                    selectedGender = "men";
                } else if (position == 3) {
                    selectedGender = "balanced";
                } else if (position == 4) {
                    selectedGender = "none";
                } else {
                    selectedGender = "Error";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Treated like the placeholder entry, so createNewMeeting refuses to proceed.
                selectedGender = "not_selected";
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume so that a place chosen while another activity was on top shows
        // up on return.
        if (Singleton.getInstance().selectedPlace!= null)
            tvPickLocation.setText("Konum: " + Singleton.getInstance().selectedPlace.getName());

        Log.d(TAG, "onResume: called");
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed: back pressed");
        // Starts MainActivity rather than calling super; with CLEAR_TOP, an existing MainActivity
        // instance in the task is brought forward and the activities above it, this one included,
        // are finished.
        Intent intent = new Intent(NewMeeting.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void pickPlaceClicked(View view) {
        // Ignores taps within 1000 ms of the last accepted tap on any debounced control, which
        // stops a double tap from opening two screens.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        Intent pickPlaceIntent = new Intent(NewMeeting.this, PickPlace.class);
        // Passes this activity's intent extras along; createMeeting later requires
        // getIntent().getExtras() to be non-null.
        pickPlaceIntent.putExtras(getIntent());
        startActivity(pickPlaceIntent);

    }

    public void createNewMeeting(View view) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        // Checks run in a fixed order (place, topic, description, gender choice) and stop at the
        // first failure with a toast. Only an exactly empty string is rejected, so whitespace-only
        // text passes.
        if (Singleton.getInstance().selectedPlace == null) {
            //  toast user to pick a place
            Log.d(TAG, "createNewMeeting: Place is not picked");
            Toast.makeText(NewMeeting.this, "Lütfen buluşma konumunu seçin",Toast.LENGTH_LONG).show();
            return;
        }
        Log.d(TAG, "createNewMeeting: selected Place = " + Singleton.getInstance().selectedPlace);

        if (topic.getText().toString().equals("")) {
            // toast user add a topic
            Toast.makeText(NewMeeting.this, "Konu boş kalamaz.",Toast.LENGTH_LONG).show();
            return;
        }
        if (description.getText().toString().equals("")) {
            Toast.makeText(NewMeeting.this, "Açıklama boş kalamaz.",Toast.LENGTH_LONG).show();
            return;
        }
        if (selectedGender.equals("not_selected")) {
            //toast user to select a gender balance
            Toast.makeText(NewMeeting.this, "Lütfen cinsiyet dengesini seçin", Toast.LENGTH_LONG).show();
            return;
        }

        //everything is ok start to create meeting

        selectedPlace = Singleton.getInstance().selectedPlace;

        //login firebase
        checkIfUserIsEnrolled();

    }

    /**
     * Decides between registration and sign-in based only on whether both credentials are stored
     * locally.
     */
    private void checkIfUserIsEnrolled() {
        // get saved user data to login to firebase

        SharedPreferences sharedPreferences = getSharedPreferences("com.exampledev.prefs", Context.MODE_PRIVATE);

        String userMail = sharedPreferences.getString("userMail","E");
        String userPassword = sharedPreferences.getString("userPassword","E");

        // "E" is the fallback default, so a missing key, or a stored value that is literally "E",
        // counts as not registered.
        if (userMail.equals("E") || userPassword.equals("E")) {
            Log.d(TAG, "checkIfUserIsEnrolled: shared data is null");
            // show an alert to user to register
            showAlertToRegisterUser();
        } else {
            Log.d(TAG, "checkIfUserIsEnrolled : data: " + userMail);
            //try to login firebase
            loginFirebase(userMail,userPassword);
        }
    }

    private void showAlertToRegisterUser() {
        new AlertDialog.Builder(this)
                .setTitle("Kayıt Yaptırın")
                .setMessage("Buluşma oluşturabilmek için önce uygulamaya kayıt yaptırmalısınız" +
                        " kayıt sayfasına yönlendiriliyorsunuz.")
                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton("Devam Et", new DialogInterface.OnClickListener() {
                    // The button dismisses the dialog either way; the debounce only suppresses
                    // opening SignUp.
                    public void onClick(DialogInterface dialog, int which) {

                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();
                        Intent intent = new Intent(NewMeeting.this,SignUp.class);
                        startActivity(intent);
                    }
                })

                // A null listener allows the button to dismiss the dialog and take no further action.
                .setNegativeButton("İptal", null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();


    }

    private void loginFirebase(String userMail, String userPassword) {

        Log.d(TAG, "loginFirebase: user mail: " + userMail);

        // Any existing Firebase session is reused without signing in again, and the users document
        // lookup that follows always uses the stored mail.
        if(mAuth.getCurrentUser() == null) {
            mAuth.signInWithEmailAndPassword(userMail,userPassword).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        Log.d(TAG, "onComplete: user is signed in");
                        checkIfUserAllowedToCreateMeeting(userMail);

                    } else {
                        Log.d(TAG, "onComplete: there is a problem signing in database");
                        // On a failed sign-in the chain stops here, and the toast shows the
                        // exception's localized message.
                        Toast.makeText(getApplicationContext(), task.getException().getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            Log.d(TAG, "loginFirebase: user already signed in to firebase");
            checkIfUserAllowedToCreateMeeting(userMail);
        }


    }

    /**
     * Reads the users document keyed by mail and continues only if no meeting was stamped today.
     * If the read task is unsuccessful, the complete listener does nothing and the failure
     * listener shows the toast.
     */
    private void checkIfUserAllowedToCreateMeeting(String userMail) {
        // check from firebase if user can in the same day can create new meeting
        db.collection("users").document(userMail)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            // A missing document or field yields null, which compareDate treats as
                            // allowed. The gender may also be null.
                            String lastMeetingCreatedTime = (String) task.getResult().get("lastMeetingCreatedTime");
                            String gender = (String)  task.getResult().get("gender");
                                //everything is ok compare creation date
                                if(compareDate(lastMeetingCreatedTime)) {
                                    //everything is ok continue to create new meeting
                                    checkUserGenderAndWantedGenderBalance(userMail,gender);
                                } else {
                                    // user is not allowed to create meeting
                                    showAlert("Buluşma Oluşturamazsınız.","Bir günde birden fazla buluşma oluşturamazsın :/ Oluşturulmuş buluşmalara katılmayı deneyebilirsin.");
                                }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(getApplicationContext(),"there was a problem reaching database",Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Null-safe equals means a null or unrecognised gender blocks "men" and "women" meetings but
     * allows "balanced" and "none".
     */
    private void checkUserGenderAndWantedGenderBalance(String userMail,String gender) {
        if (selectedGender.equals("men") && !"Male".equals(gender)) {
            Toast.makeText(getApplicationContext(),"Sadece erkek kullanıcılar erkeklere özel buluşma açabilir",Toast.LENGTH_LONG).show();
            return;
        }
        if (selectedGender.equals("women") && !"Female".equals(gender)) {
            Toast.makeText(getApplicationContext(),"Sadece kadın kullanıcılar kadınlara özel buluşma açabilir",Toast.LENGTH_LONG).show();
            return;
        }
        createMeeting(userMail);
    }

    private void createMeeting(String userMail) {
            // Without intent extras nothing is written and only the error toast appears.
            if (getIntent().getExtras() != null) {

                String theTopic = topic.getText().toString();
                String theDescription = description.getText().toString();
                // Kept as the text view's string, so numberMax is stored as text such as "5",
                // alongside the fixed numberMin "3" that matches numberDown's lower bound.
                String theMaxNumberOfPeople = maxNumberPeople.getText().toString();
                String userNameLastname = sharedPreferences.getString("userLastName","unknown");
                int hour = mTimePicker.getHour();
                int minute = mTimePicker.getMinute();

                // save date
                Date meetingDate = new Date(eventOccursOn);
                Log.d(TAG, "createMeeting: date:"+  meetingDate);
                // Combines the chosen day with the picker's time in the device time zone. For
                // example, a chosen day with 14:30 on the picker gives that day at 14:30:00.
                meetingDate.setHours(hour);
                meetingDate.setMinutes(minute);
                meetingDate.setSeconds(0);
                Log.d(TAG, "createMeeting: date:"+  meetingDate);

                Map<String, Object> map = new HashMap<>();
                map.put("iosORandorid", "android");
                map.put("category", "Sohbet");
                map.put("topic", theTopic);
                map.put("descrpt", theDescription);
                map.put("city", "81");
                map.put("county", "");
                map.put("date", meetingDate);
                map.put("numberMin", "3");
                map.put("numberMax", theMaxNumberOfPeople);
                map.put("ageMax", "");
                map.put("ageMin", "");
                map.put("whoseIdea", userMail);
                map.put("organizerNameSurname", userNameLastname);
                map.put("placeName", selectedPlace.getName());
                map.put("placeLat", selectedPlace.getLat());
                map.put("placeLong", selectedPlace.getLongitude());
                map.put("requestTime", Timestamp.now());
                map.put("genderBalance", selectedGender);

                String token = Singleton.getInstance().token;

                // The token is added only when the singleton holds one, so the document may lack
                // FCMToken.
                if (token!= null) {
                    map.put("FCMToken", token);
                }

                showProgressDialog();

                DocumentReference documentReference = db.collection("onayBekleyenler").document();
                documentReference.set(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        hideProgressDialog();
                        // Only a successful write triggers the notification, the subscription and
                        // the daily stamp. On failure the failure listener also runs and shows its
                        // toast after the dialog is hidden.
                        if (!task.isSuccessful()) return;
                        Log.d(TAG, "onComplete: succesfully added");

                        // send notification to the meeting request topic
                        sendNotToMeetingRequest(userNameLastname,theTopic);
                        Log.d(TAG, "onComplete: documnetReference = " + documentReference.getId());
                        FirebaseMessaging.getInstance().subscribeToTopic(documentReference.getId());
                        // This date stamp is what later makes compareDate refuse a second meeting
                        // on the same day; it runs only after the meeting write succeeds.
                        changeLastMeetingCreatedTime(userMail);


                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        hideProgressDialog();
                        Toast.makeText(getApplicationContext(),"Bir sorun oluştu. Veritabanıyla ilgili. Sorun sende değil bizde :(", Toast.LENGTH_LONG).show();

                    }
                });



            } else {
                Toast.makeText(getApplicationContext(), "Bir sorun oluştu ama sorun sende değil bizde :(", Toast.LENGTH_LONG).show();
            }

    }

    private void showProgressDialog() {
        progressDialog.show();
        // setContentView is called after show() because the custom layout replaces the dialog's
        // content, and the transparent window background leaves only that layout visible.
        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    }

    private void hideProgressDialog() {
        progressDialog.dismiss();
    }

    private void changeLastMeetingCreatedTime(String userMail) {
        // Writes the same "dd.MM.yyyy" format that compareDate builds, so the two strings can be
        // compared with equals.
        String date = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime());

        Map<String, Object> map = new HashMap<>();
        map.put("lastMeetingCreatedTime", date);
        showProgressDialog();
        // A merge write updates only lastMeetingCreatedTime and keeps the user's other fields,
        // such as gender.
        db.collection("users").document(userMail).set(map, SetOptions.merge()).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                hideProgressDialog();
                if (!task.isSuccessful()) return;
                showSuccessfullyAddedAlert("Başarılı", "Buluşma onaylandıktan sonra yayınlanacaktır.");

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                hideProgressDialog();
                Toast.makeText(getApplicationContext(), "Bir sorun oluştu ama sorun sende değil bizde :(", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Best-effort notice to everyone subscribed to the meetingRequest topic. Success and error are
     * only logged and never affect the creation flow.
     */
    private void sendNotToMeetingRequest(String senderName, String topic) {
        JSONObject requestJson = new JSONObject();
        try {

            // The legacy FCM send format addresses a topic as "/topics/" followed by its name.
            requestJson.put("to", "/topics/meetingRequest");

            JSONObject notificationJson = new JSONObject();
            notificationJson.put("title", "Yeni Buluşma Talebi");
            notificationJson.put("body", "Gönderen: " + senderName + " topic: " + topic);
            notificationJson.put("sound", "default");
            notificationJson.put("badge", 1);

            requestJson.put("notification", notificationJson);

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URL, requestJson, new Response.Listener<JSONObject>() {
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

            mRequestQue.add(request);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void showSuccessfullyAddedAlert(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // If the tap falls within 1000 ms of the last one, the early return leaves
                        // the dismiss listener in place, so the dialog's own dismissal still opens
                        // MainActivity once.
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();
                        // the dismiss listener below would start MainActivity a second time
                        ((AlertDialog) dialog).setOnDismissListener(null);
                        Intent intent = new Intent(NewMeeting.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                    }
                })

                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Intent intent = new Intent(NewMeeting.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                })
                .setIcon(R.drawable.pin)
                .show();
    }

    public void numberUp(View view) {
        // The view's text must parse as an integer. The count rises by one up to 8 and then stays
        // at 8; for example, 5 becomes 6 and 8 stays 8.
        int currentNumber = Integer.parseInt(maxNumberPeople.getText().toString());
        String newNumber;

        if (currentNumber < 8) {
            currentNumber +=1;
            newNumber = String.valueOf(currentNumber);
        } else {

            newNumber = String.valueOf(currentNumber);
        }
        maxNumberPeople.setText(newNumber);
    }

    public void numberDown(View view) {
        int currentNumber = Integer.parseInt(maxNumberPeople.getText().toString());
        String newNumber;

        // Mirrors numberUp with a floor of 3; for example, 4 becomes 3 and 3 stays 3.
        if (currentNumber > 3) {
            currentNumber -=1;
            newNumber = String.valueOf(currentNumber);
        } else {

            newNumber = String.valueOf(currentNumber);
        }
        maxNumberPeople.setText(newNumber);
    }


    private void showAlert(String title,String message) {
    new AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            // Specifying a listener allows you to take an action before dismissing the dialog.
            // The dialog is automatically dismissed when a dialog button is clicked.
            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                // The empty listener adds no action, so Ok only dismisses the dialog.
                public void onClick(DialogInterface dialog, int which) {

                }
            })

            .setIcon(android.R.drawable.ic_dialog_alert)
            .show();
}

    // True unless the stored creation day ("dd.MM.yyyy", see changeLastMeetingCreatedTime) is today.
    private boolean compareDate(String lastCreationTime) {
        // A null argument never equals today's string, so a user with no stamp is allowed; the
        // check works by calendar day, not a 24-hour window.
        String today = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime());
        return !today.equals(lastCreationTime);
    }

}
