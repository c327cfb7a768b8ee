/*
 * Runs the main screen: a Google Map and a switchable list of upcoming meetings read from the
 * Firestore "TR" collection, plus a panel that steps through those meetings one at a time.
 * onCreate wires the views, attaches the ban listener, loads remote constants, signs in with
 * stored credentials and starts the first meeting load. onMapReady separately obtains the map and
 * the device location. Both paths meet in applyfilter and putMarkers, which rebuild
 * filteredMeetings and the map markers from meetings, selectedFilter and usersLocation, so marker
 * tags and list positions index that one list. Stored login data lives in SharedPreferences, where
 * the string "E" stands for an absent value.
 */
package com.zentenix.www;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zentenix.www.Helpers.Statics;
import com.zentenix.www.models.MeetingLite;
import com.zentenix.www.models.Singleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements OnMapReadyCallback {
    private static final String MAP_VIEW_BUNDLE_KEY = "MapViewBundleKey";
    private static final String TAG = "--------------------MainActivity----------------  ";
    /**
     * Compared with the "currentVersion" number read in setConstants; a remote value above it, for
     * example 9 against 8, locks the screen as out of date.
     */
    private static final long CURRENT_VERSION = 8;

    FirebaseFirestore db;
    Context context;

    Button mapButton,listButton;
    private MapView mapView;
    Button buttonBulusmalarim,buttonLocation;
    ImageView imageProfile,imageMessages,imageNotification,buttonNewMeeting,imageViewBottom,imageMapOrList;
    TextView engel,tvClosestMeetingTopic,tvClosestMeetingDistance,tvClosestDate;
    LatLng latLng;
    LatLng currentLatLng;
    ProgressDialog progressDialog;
    ConstraintLayout closestView;
    Spinner spinner;

    private GoogleMap gmap;
    ArrayList<MeetingLite> meetings,filteredMeetings,filteredWithDistanceMeetings;
    ArrayList<BitmapDescriptor> markers;
    MeetingLite closestMeeting;
    ListView mListView;

    LocationManager locationManager;
    LocationListener locationListener;
    Geocoder geocoder;
    /**
     * One timestamp shared by every click handler, so a tap on any control also blocks taps on the
     * others for the window (1000 ms in most handlers, 500 ms in closestMeetingClicked). It uses
     * elapsedRealtime, which only moves forward and ignores wall-clock changes.
     */
    private long lastClickTime = 0;
    /**
     * Despite its name, this is true while the list is on screen; only worldOrListClicked flips
     * it, and isInList is kept equal to it for onBackPressed.
     */
    boolean isMapSelected = false;
    /**
     * Index into filteredMeetings of the meeting shown in the panel; applyfilter resets it to 0,
     * and the next and previous handlers keep it between 0 and size-1.
     */
    int closestMeetingIndex = 0;
    private static final double distanceConstant = 5000;
    Location usersLocation;
    BitmapDescriptor smallMarkerIcon,smallMarkerIconMLocation;
    /**
     * showClosest becomes true once setClosest has filled the panel, letting showMap bring the
     * panel back after list mode hid it; nothing in this class sets it back to false.
     */
    boolean showClosest = false,isInList = false;
    /**
     * Meeting id taken from an opened link in onCreate; getMeetingsFromFirebase opens it once
     * after the first successful load and then clears it.
     */
    String inviteID;
    /**
     * Set by setConstants when the remote version is newer; while true, a "NO" ban value no longer
     * unhides the screen.
     */
    boolean isVersionOutdated = false;
    ListenerRegistration banListener;
    /**
     * Filled from launch extras in onCreate and consumed by getMeetingsFromFirebase once meetings
     * have loaded.
     */
    String notificationKind = null,notificationMeetingID = null;
    String selectedFilter = "all"; // all or today or tomorrow
    /**
     * Spinner labels; positions 0, 1 and 2 map to "all", "today" and "tomorrow" in
     * handleSpinnerThings, so their order must not change.
     */
    String[] items = new String[]{"Tüm Buluşmalar", "Bugünkü Buluşmalar", "Yarınki Buluşmalar"};


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Created once and reused by showProgressDialog and hideProgressDialog around every
        // meeting load.
        progressDialog = new ProgressDialog(this);
        currentLatLng  = new LatLng(0,0);


        // Runs on every creation of the activity, not only on first install.
        FirebaseMessaging.getInstance().subscribeToTopic("news");

        db = FirebaseFirestore.getInstance();
        meetings = new ArrayList<>();
        filteredWithDistanceMeetings = new ArrayList<>();
        markers = new ArrayList<>();
        context = this;

        // Holds the MapView state that onSaveInstanceState stored under MAP_VIEW_BUNDLE_KEY; on a
        // fresh launch it stays null, which MapView.onCreate accepts.
        Bundle mapViewBundle = null;
        if (savedInstanceState != null)
        {
            mapViewBundle = savedInstanceState.getBundle(MAP_VIEW_BUNDLE_KEY);
        }

        mapView = findViewById(R.id.mapView);
        buttonBulusmalarim = findViewById(R.id.buttonBulusmalarim);
        buttonLocation = findViewById(R.id.buttonMyLocation);
        buttonNewMeeting = findViewById(R.id.buttonNewMeeting);
        imageProfile = findViewById(R.id.imageViewProfile);
        imageMessages = findViewById(R.id.imageViewMyMessages);
        imageNotification  = findViewById(R.id.imageViewNotifications);
        engel = findViewById(R.id.textViewEngel);
        imageViewBottom = findViewById(R.id.imageViewBottom);
        mListView = findViewById(R.id.mMainListView);
        tvClosestMeetingTopic = findViewById(R.id.textViewClosestMeetingTopic);
        tvClosestMeetingDistance = findViewById(R.id.textViewClosestMeetingDistance);
        tvClosestDate = findViewById(R.id.textViewClosestMeetingDate);
        closestView = findViewById(R.id.closestView);
        imageMapOrList = findViewById(R.id.imageViewMaporList);
        spinner = findViewById(R.id.spinner_filter);



        mListView.setDividerHeight(0);
        mListView.setVisibility(View.INVISIBLE);
        engel.setVisibility(View.INVISIBLE);

        // MapView must get onCreate before getMapAsync; the map itself arrives later in
        // onMapReady, so gmap is still null for the rest of onCreate.
        mapView.onCreate(mapViewBundle);
        mapView.getMapAsync(this);

        // These calls need db, assigned above, and each returns at once while its Firestore or
        // auth result arrives later on the main thread.
        putSnapshotForBan();
        setConstants();
        login();
        isItFirstTime();
        handleSpinnerThings();

        closestView.setVisibility(View.INVISIBLE);


        // The meeting pin is scaled to 200 by 200 pixels and the own-location pin to 60 by 60;
        // both descriptors are built once here and reused by every putMarkers call.
        Bitmap smallMarker =
                BitmapFactory.decodeResource(getResources(), R.drawable.pin);
        smallMarker = Bitmap.createScaledBitmap(smallMarker, 200, 200, false);
        smallMarkerIcon = BitmapDescriptorFactory.fromBitmap(smallMarker);

        Bitmap myLocationMarker =
                BitmapFactory.decodeResource(getResources(), R.drawable.mylocpin);
        myLocationMarker = Bitmap.createScaledBitmap(myLocationMarker, 60, 60, false);
        smallMarkerIconMLocation = BitmapDescriptorFactory.fromBitmap(myLocationMarker);




        // At this point the location is usually unknown, so the resulting applyfilter neither
        // sorts nor shows the panel; later loads after a location fix do both.
        getMeetingsFromFirebase();




        Log.d(TAG, "onCreate: mIDnot: "+Singleton.getInstance().meetingIDNotification);
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            // Both extras must be present and non-empty to be kept; a notification carrying only
            // one of them is ignored.
            String kind = extras.getString("kind");
            String meetingID = extras.getString("meetingID");
            if (kind != null && meetingID != null)
            {
                if (!kind.isEmpty() && !meetingID.isEmpty())
                {
                    Log.d(TAG, "onCreate: heeeeeeey KIND " + kind + " ID: " + meetingID);
                    notificationKind = kind;
                    notificationMeetingID = meetingID;
                }
            }
        }


        // invite links end with .../meeting/<meetingID>
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();

        if(data!=null)
        {
            List<String> params = data.getPathSegments();

            Log.d(TAG, "onCreate: size: "+params.size());

            // Only the last two path segments count, so any prefix is accepted: a path
            // "/share/meeting/x7" gives collectionName "meeting" and id "x7", while "/user/x7"
            // leaves inviteID null.
            if (params.size()>=2)
            {
                String collectionName = params.get(params.size()-2);
                String id = params.get(params.size()-1);

                if (collectionName.equals("meeting"))
                {
                    inviteID = id;
                }
            }


        }

    }

    /**
     * setContentView comes after show() so the custom layout replaces the one the dialog installs
     * when first shown, and the window background is made transparent around it.
     */
    private void showProgressDialog() {
        progressDialog.show();
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.setContentView(R.layout.progress_dialog);
    }
    private void hideProgressDialog() {
        progressDialog.dismiss();
    }



    /**
     * Also called with a null view by onBackPressed; the view argument is not used. The icon set
     * here shows the mode the next tap switches to.
     */
    public void worldOrListClicked(View v)
    {
        if (isMapSelected)
        {
            isMapSelected = false;
            imageMapOrList.setImageResource(R.drawable.listbottom);
            showMap();
            isInList = false;
        }
        else{
            isMapSelected = true;
            imageMapOrList.setImageResource(R.drawable.worldbottom);
            showList();
            isInList = true;
        }
    }

    public void handleSpinnerThings()
    {
        // The closed spinner uses the custom item layout while the open list uses the platform's
        // standard dropdown rows.
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.mcuxtomspinneritem, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                Log.d(TAG, "onItemSelected: "+position);
                TextView myText = (TextView) selectedItemView;
                // Clearing the text of the selected view leaves the closed spinner without a
                // label; the labels appear only in the dropdown.
                myText.setText(null);
                if (position == 0)
                {
                    selectedFilter = "all";
                    Log.d(TAG, "onItemSelected: all");
                }
                else if(position == 1)
                {
                    selectedFilter = "today";
                    Log.d(TAG, "onItemSelected: today");
                }
                else if(position == 2)
                {
                    selectedFilter = "tomorrow";
                    Log.d(TAG, "onItemSelected: tomorrow");
                }
                else
                {
                    selectedFilter = "all";
                    Log.d(TAG, "onItemSelected: all");
                }
                // Every selection, including the initial one a Spinner reports after layout,
                // rebuilds the filtered list, markers and adapter.
                applyfilter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // Resets the filter value without calling applyfilter, so the list and markers
                // stay as they are.
                selectedFilter = "all";
            }

        });
    }

    private void applyfilter()
    {
        // A new list is built each time rather than clearing the old one, so the list object
        // previously handed to the adapter is not modified in place.
        filteredMeetings = new ArrayList<>();
        if (selectedFilter.equals("today"))
        {

            for (int i=0;i<meetings.size();i++)
            {
                if (meetings.get(i).isToday()) filteredMeetings.add(meetings.get(i));
            }
        }
        else if (selectedFilter.equals("tomorrow"))
        {
            for (int i=0;i<meetings.size();i++)
            {
                if (meetings.get(i).isTomorrow()) filteredMeetings.add(meetings.get(i));
            }
        }
        else
        {
            for (int i=0;i<meetings.size();i++)
            {
                filteredMeetings.add(meetings.get(i));
            }
        }


        // Reordering and the panel depend on a known location; without one, filteredMeetings keeps
        // the load order and the panel's visibility is left unchanged.
        if (usersLocation!=null)
        {
            LatLng myLatLng =Statics.locationToLatLng(usersLocation);
            // The list is replaced by the one Statics.sortWithDistance returns; the checks below
            // cover a null or empty result.
            filteredMeetings = Statics.sortWithDistance(filteredMeetings,myLatLng);

            if (filteredMeetings!=null)
            {
                if (filteredMeetings.size()!=0)
                {
                    // The first entry of the reordered list fills the panel, and the index is
                    // reset so the next and previous buttons start from it.
                    setClosest(0);
                    closestMeetingIndex = 0;
                    closestView.setVisibility(View.VISIBLE);
                }
                else
                {
                    closestView.setVisibility(View.INVISIBLE);
                }
            }
            else
            {
                closestView.setVisibility(View.INVISIBLE);
            }
        }



        // Markers and the list are rebuilt from the same filteredMeetings, so marker tag i and
        // list position i refer to the same meeting.
        putMarkers();
        showMeetingsInAdapter(filteredMeetings);
    }

    /**
     * Fills the panel with entry index of filteredMeetings. Each guard returns without touching
     * the panel or closestMeeting, so the previous contents stay visible.
     */
    private void setClosest(int index)
    {
        if (filteredMeetings==null) return;
        if (filteredMeetings.size()==0) return;
        if (index >= filteredMeetings.size()) return;
        if (usersLocation == null) return;


        showClosest = true;
        closestView.setVisibility(View.VISIBLE);

        // The meter distance is divided by 1000 and printed with two decimals: 1234.5 m becomes
        // 1.2345 and then "1.23". String.format uses the default locale here, so the separator may
        // be a comma.
        double distanceInKm = Statics.getDistanceMeters(filteredMeetings.get(index).getLatLng(), Statics.locationToLatLng(usersLocation)) / 1000.0;
        String distance =  String.format("%.2f", distanceInKm);

        tvClosestMeetingTopic.setText(filteredMeetings.get(index).getTopic());
        tvClosestMeetingDistance.setText(distance+" km");
        // Kept for closestMeetingClicked and for the camera moves in the next and previous
        // handlers.
        closestMeeting = filteredMeetings.get(index);
        String meetingDateForClosestView = closestMeeting.getDateForClosestView();
        tvClosestDate.setText(meetingDateForClosestView);
    }

    public void closestMeetingClicked(View v)
    {
        Log.d(TAG, "closestMeetingClicked:");


        if (closestMeeting == null) return;

        // The camera animates before the debounce check, so a quick second tap still re-centres
        // the map at zoom 15 but does not open the meeting twice.
        CameraUpdate point = CameraUpdateFactory.newLatLngZoom(closestMeeting.getLatLng(), 15);
        gmap.animateCamera(point);




        // Shorter 500 ms window than the other handlers, checked against the same shared
        // lastClickTime.
        if (SystemClock.elapsedRealtime() - lastClickTime < 500){ return; }
        lastClickTime = SystemClock.elapsedRealtime();

        goToMeeting(closestMeeting.getID());
    }

    public void nextClosestClicked(View v)
    {
        if (filteredMeetings == null) return;
        if (filteredMeetings.size()==0) return;


        // Stops at the last entry: with three meetings the index goes 0, 1, 2, and at 2 the check
        // 2 >= 2 returns.
        if (closestMeetingIndex >= filteredMeetings.size()-1) return;
        closestMeetingIndex = closestMeetingIndex+1;
        Log.d(TAG, "nextClosestClicked: "+closestMeetingIndex);
        // If usersLocation is null, setClosest returns early and closestMeeting stays the previous
        // one, so the camera below moves to that meeting even though the index advanced.
        setClosest(closestMeetingIndex);

        if (closestMeeting == null) return;



        CameraUpdate point = CameraUpdateFactory.newLatLngZoom(closestMeeting.getLatLng(), 15);
        gmap.animateCamera(point);
    }

    public void previousClosestClicked(View v)
    {
        if (filteredMeetings == null) return;
        if (filteredMeetings.size()==0) return;
        // Stops at the first entry, mirroring the upper bound in nextClosestClicked.
        if (closestMeetingIndex <= 0) return;

        closestMeetingIndex = closestMeetingIndex-1;
        Log.d(TAG, "previousClosestClicked: "+closestMeetingIndex);
        setClosest(closestMeetingIndex);

        if (closestMeeting == null) return;


        CameraUpdate point = CameraUpdateFactory.newLatLngZoom(closestMeeting.getLatLng(), 15);
        gmap.animateCamera(point);
    }

    private void putSnapshotForBan()
    {
        SharedPreferences sp = this.getSharedPreferences("com.exampledev.prefs", MODE_PRIVATE);

        String userMail = sp.getString("userMail", "E");
        // Without a stored mail no listener is attached and banListener stays null, which
        // onDestroy checks for.
        if ( userMail.equals("E") ) return;

        DocumentReference docRef = db.collection("users").document(userMail);
        // The listener stays attached until the activity is destroyed, so a ban or unban in
        // Firestore changes the UI immediately.
        banListener = docRef.addSnapshotListener((snapshot, e) -> {
            if (e != null) {
                Log.d(TAG, "onEvent: error:" + e.getLocalizedMessage());
                return;
            }

            if (snapshot != null && snapshot.exists() ) {
                // A user document without the field triggers neither banUser nor unBanUser.
                if (snapshot.getData().get("isBanned") == null) return;
                Log.d(TAG, "putSnapshotForBan:Current data: " + snapshot.getData());

                // Only the exact strings "YES" and "NO" act. Any other value leaves the UI
                // unchanged, and "NO" does not lift the forced-update lock.
                if (snapshot.getData().get("isBanned").equals("YES"))
                {
                    Log.d(TAG, "putSnapshotForBan: user is banned");
                    banUser();
                }
                else if (snapshot.getData().get("isBanned").equals("NO") && !isVersionOutdated)
                {
                    Log.d(TAG, "putSnapshotForBan: user NOT banned");
                    unBanUser();
                }

            } else {
                Log.d(TAG, "putSnapshotForBan: current data : " + "null");
            }
        });
    }



    /**
     * Hides every control, including the list, spinner and panel, and shows the engel text view.
     * setConstants reuses it for the version lock and changes that text afterwards.
     */
    private void banUser(){
        mapView.setVisibility(View.INVISIBLE);
        imageNotification.setVisibility(View.INVISIBLE);
        imageMessages.setVisibility(View.INVISIBLE);
        imageProfile.setVisibility(View.INVISIBLE);
        buttonLocation.setVisibility(View.INVISIBLE);
        buttonBulusmalarim.setVisibility(View.INVISIBLE);
        buttonNewMeeting.setVisibility(View.INVISIBLE);
        imageViewBottom.setVisibility(View.INVISIBLE);
        mListView.setVisibility(View.INVISIBLE);
        imageMapOrList.setVisibility(View.INVISIBLE);
        engel.setVisibility(View.VISIBLE);
        closestView.setVisibility(View.INVISIBLE);
        spinner.setVisibility(View.INVISIBLE);


    }

    /**
     * Restores the map-mode controls and hides engel. It does not touch mListView or spinner, and
     * the panel comes back only when meetings is non-empty and a location is known.
     */
    private void unBanUser(){
        mapView.setVisibility(View.VISIBLE);
        imageNotification.setVisibility(View.VISIBLE);
        imageMessages.setVisibility(View.VISIBLE);
        imageProfile.setVisibility(View.VISIBLE);
        buttonLocation.setVisibility(View.VISIBLE);
        buttonBulusmalarim.setVisibility(View.VISIBLE);
        buttonNewMeeting.setVisibility(View.VISIBLE);
        imageViewBottom.setVisibility(View.VISIBLE);

        if (meetings!=null && usersLocation !=null)
        {
            if (!(meetings.size()==0))
            {
                closestView.setVisibility(View.VISIBLE);
            }
        }
        imageMapOrList.setVisibility(View.VISIBLE);
        engel.setVisibility(View.INVISIBLE);

    }

    /**
     * List mode hides the map, its buttons, the panel and the spinner; showMap reverses each of
     * these.
     */
    private void showList()
    {
        closestView.setVisibility(View.INVISIBLE);
        mapView.setVisibility(View.INVISIBLE);
        buttonLocation.setVisibility(View.INVISIBLE);
        imageViewBottom.setVisibility(View.INVISIBLE);
        mListView.setVisibility(View.VISIBLE);
        buttonBulusmalarim.setVisibility(View.INVISIBLE);
        spinner.setVisibility(View.INVISIBLE);
    }
    private void showMap()
    {
        // The panel returns only if setClosest has filled it at least once.
        if (showClosest) closestView.setVisibility(View.VISIBLE);
        buttonBulusmalarim.setVisibility(View.VISIBLE);
        mapView.setVisibility(View.VISIBLE);
        buttonLocation.setVisibility(View.VISIBLE);
        imageViewBottom.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.INVISIBLE);
        spinner.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed()
    {
        // In list mode Back returns to the map instead of leaving the activity.
        if (isInList)
        {
            worldOrListClicked(null);
        }
        else
        {
            super.onBackPressed();
        }
    }


    /**
     * Builds a new adapter on each call. The click handler reads the same list passed in, which
     * applyfilter passes as filteredMeetings, so a row position picks the matching meeting. A null
     * list leaves the previous adapter in place.
     */
    private void showMeetingsInAdapter(final ArrayList<MeetingLite> meetings)
    {
        if (meetings==null) return;
        Log.d(TAG, "showMeetingsInAdapter: 1");

        Log.d(TAG, "showMeetingsInAdapter: "+meetings.toString());
        MainMeetingsAdapter adapter = new MainMeetingsAdapter(this, R.layout.main_meetings_list_row,meetings);
        adapter.setmLatLng(usersLocation);
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // Rows use the shared 1000 ms debounce, so a tap right after any other control is
                // ignored.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){ return; }
                lastClickTime = SystemClock.elapsedRealtime();

                Log.d(TAG, "onItemClick: position : "+position);

                showMyCustomAlertDialog(meetings.get(position));


            }
        });
    }


    /**
     * Reads "isFirstTime" with a default of true but never writes it, so the tutorial prompt
     * appears on each start until the flag is stored as false. "Başla" opens Education and the
     * negative button only closes the dialog.
     */
    private void isItFirstTime() {
        SharedPreferences sp = this.getSharedPreferences("com.exampledev.prefs", MODE_PRIVATE);



        Boolean isFirstTime = sp.getBoolean("isFirstTime", true);
        if (isFirstTime){
            Log.d(TAG, "isItFirstTime: yes its first time");
            new AlertDialog.Builder(this)
                    .setTitle("Eğitim")
                    .setMessage("Uygulamayı nasıl kullanacağını anlatan kısa bir eğitimi tamamlaman gerekiyor.")

                    .setPositiveButton("Başla", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d(TAG, "onClick: delete was succesful");

                            Intent myIntent = new Intent(MainActivity.this, Education.class);
                            startActivity(myIntent);
                        }
                    })

                    .setNegativeButton("Daha Sonra", null)


                    // A null listener allows the button to dismiss the dialog and take no further action.
                    .setIcon(R.drawable.pin)
                    .show();
        }else{
            Log.d(TAG, "isItFirstTime: its not first time");
        }


    }

    private void login() {
        Log.d(TAG, "login: login called");

        FirebaseAuth auth = FirebaseAuth.getInstance();



        // FirebaseAuth keeps its signed-in user between starts, so stored credentials are used
        // only when no current user exists.
        if ( auth.getCurrentUser() == null ) {

            SharedPreferences sp = this.getSharedPreferences("com.exampledev.prefs", MODE_PRIVATE);



            String userMail = sp.getString("userMail", "E");
            String userPassword = sp.getString("userPassword", "E");
            // "E" is the default returned for a missing key, so it marks an absent mail or
            // password.
            if ( userMail.equals("E") ) {
                Log.d(TAG, "login: No user mail record in Shared preferences");
                return;
            }

            if (userPassword.equals("E")) {
                Log.d(TAG, "login: No user password record in Shared preferences");
                return;
            }

            Log.d(TAG, "login: userMAil = "+userMail);


            // Runs asynchronously; checkProfileChanged follows only on success.
            auth.signInWithEmailAndPassword(userMail,userPassword)
                    .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                        @Override
                        public void onSuccess(AuthResult authResult) {
                            Log.d(TAG, "onSuccess: signed in");
                            checkProfileChanged();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.d(TAG, "onFailure: Lütfen uygulamayı silip tekrar yükleyin kullanıcı kaydı ile ilgili bir hata oluştu"+e.getLocalizedMessage());
                            showToastMessage("Lütfen uygulamayı silip tekrar yükleyin kullanıcı kaydı ile ilgili bir hata oluştu");
                            // Clearing the preferences before retrying makes the nested login()
                            // find "E" and return, so a failure leads to one extra call, not a
                            // loop. The clear also drops every other stored flag.
                            deleteShared();
                            login();
                        }
                    });


        }
        else
        {
            Log.d(TAG, "login: USer already signed in");
            checkProfileChanged();
        }
    }

    /**
     * Shows the profile prompt while "profileChanged" is false, its default, and only for users
     * with a stored mail. "Düzenle" opens ProfileActivity under the shared debounce.
     */
    private void checkProfileChanged()
    {
        SharedPreferences sp = this.getSharedPreferences("com.exampledev.prefs", MODE_PRIVATE);
        String userMail = sp.getString("userMail", "E");
        Boolean profileChanged = sp.getBoolean("profileChanged", false);

        if (userMail.equals("E")) return;

        if (!profileChanged)
        {
            new AlertDialog.Builder(this)
                    .setTitle("Son Adım!")
                    .setMessage("Profil fotoğrafı ekleyin ve bilgilerinizi güncelleyin. Sizinle buluşacak kullanıcılar hakkınızda fikir sahibi olsun.")

                    .setPositiveButton("Düzenle", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){ return; }
                            lastClickTime = SystemClock.elapsedRealtime();
                            Log.d(TAG, "onClick: delete was succesful");

                            Intent myIntent = new Intent(MainActivity.this, ProfileActivity.class);
                            startActivity(myIntent);
                        }
                    })

                    .setNegativeButton("Daha Sonra", null)


                    // A null listener allows the button to dismiss the dialog and take no further action.
                    .setIcon(R.drawable.pin)
                    .show();
        }
    }

    /**
     * Opens ProfileActivity; a tap within 1000 ms of any other handled tap is dropped.
     */
    public void profileClicked(View v)
    {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000){ return; }
        lastClickTime = SystemClock.elapsedRealtime();
        Log.d(TAG, "profileClicked: ");

        Intent myIntent = new Intent(this, ProfileActivity.class);
        startActivity(myIntent);
    }

    public void messagesClicked(View v)
    {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000){ return; }
        lastClickTime = SystemClock.elapsedRealtime();
        Log.d(TAG, "messagesClicked: ");

        // Opens the same activity as myMeetingsClicked, but with "from" set to "messages" so that
        // screen can tell the two entries apart.
        Intent myIntent = new Intent(this, MyMeetings.class);
        myIntent.putExtra("from", "messages");
        startActivity(myIntent);
    }

    /**
     * Only applies the shared debounce and logs; it opens nothing.
     */
    public void notificationClicked(View v)
    {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000){ return; }
        lastClickTime = SystemClock.elapsedRealtime();
        Log.d(TAG, "notificationClicked: ");
    }

    /**
     * Makes two independent reads: the "Constants/Constants" document feeds the Singleton texts
     * and the version check, and the user document feeds the blocked-user list.
     */
    private void setConstants()
    {
        DocumentReference docRef = db.collection("Constants").document("Constants");
        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                // On failure the Singleton keeps whatever values it had and the version is not
                // checked.
                if ( !task.isSuccessful() ) return;

                String firstQuestion = (String) task.getResult().get("androidFirstQuestion");
                String secondQuestion = (String) task.getResult().get("androidSecondQuestion");
                String deleteAlert = (String) task.getResult().get("androidKaydimiSilAlert");
                String davetURL = (String) task.getResult().get("androidInviteLink");
                String davetText = (String) task.getResult().get("androidInviteText");
                String signUpAlert = (String) task.getResult().get("androidKayitYaptirAlert");
                // Firestore returns whole numbers as Long, which this cast unboxes.
                long current = (long) task.getResult().get("currentVersion");


                Singleton instance = Singleton.getInstance();
                instance.firstQ = firstQuestion;
                instance.secondQ = secondQuestion;
                instance.deleteAlert = deleteAlert;
                instance.davetURL = davetURL;
                instance.davetText = davetText;
                instance.signUpAlert = signUpAlert;

                // A remote version of 9 against CURRENT_VERSION 8 hides the screen and replaces
                // the engel text with the update message; an equal or lower value changes nothing.
                if (current > CURRENT_VERSION)
                {
                    isVersionOutdated = true;
                    banUser();
                    engel.setText("Artık bu versiyona destek veremiyoruz lütfen uygulamayı güncelleyin.");
                }
            }
        });



        SharedPreferences sp = this.getSharedPreferences("com.exampledev.prefs", MODE_PRIVATE);
        String userMail = sp.getString("userMail", "E");

        // The blocked-user read needs the stored mail as the document id; without it only the
        // constants are loaded.
        if ( userMail.equals("E") )
        {
            return;
        }

        FirebaseFirestore db = FirebaseFirestore.getInstance();



        db.collection("users").document(userMail).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot docSnapshot) {
                if (docSnapshot != null)
                {
                    ArrayList<String> blockedUsers,blockedBy;
                    blockedUsers = (ArrayList<String>) docSnapshot.get("blockedUsers");
                    blockedBy = (ArrayList<String>) docSnapshot.get("blockedBy");

                    // Both arrays are merged with addAll, so an id present in both appears twice.
                    // If both are absent or empty, Singleton.blockedUsers keeps its previous
                    // value.
                    ArrayList<String> both = new ArrayList<>();
                    if (blockedUsers != null && !blockedUsers.isEmpty())
                    {
                        both.addAll(blockedUsers);
                    }
                    if (blockedBy != null && !blockedBy.isEmpty())
                    {
                        both.addAll(blockedBy);
                    }
                    if (!both.isEmpty())
                    {
                        Singleton.getInstance().blockedUsers = both;
                    }

                }
            }
        });


    }

    /**
     * Clears every key in the preferences file, not only the credentials; commit writes the change
     * synchronously.
     */
    private void deleteShared(){
        SharedPreferences sp = this.getSharedPreferences("com.exampledev.prefs", MODE_PRIVATE);
        sp.edit().clear().commit();
    }

    private void saveUsersLastLocationToDatabase(Location usersLocation)
    {
        Log.d(TAG, "saveUsersLastLocationToDatabase: ");
        if (usersLocation == null) return;

        // The flag is set before the token request, so while it stays true later calls make no
        // writes, even if the token request fails; the empty failure listener leaves it set.
        if (!Singleton.getInstance().isLocationSet)
        {
            Singleton.getInstance().isLocationSet = true;
            Log.d(TAG, "saveUsersLastLocationToDatabase: save to database");
            // save to database

            double latitude = usersLocation.getLatitude();
            double longitude = usersLocation.getLongitude();

            Log.d(TAG, "saveUsersLastLocationToDatabase:"
                    +"\nLatitude : "+latitude
                    +" \nLongitude : "+longitude
            );

            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            // The token also becomes the document id in saveLocationForDevice and
                            // is cached in the Singleton.
                            String newToken = instanceIdResult.getToken();
                            Log.e("newToken",newToken);
                            Log.d(TAG, "onSuccess: Token: "+newToken);

                            Singleton.getInstance().token = newToken;

                            // The device write and the user write are independent; the user write
                            // is skipped when no mail is stored.
                            saveLocationForDevice(latitude,longitude,newToken);
                            saveLocationForUser(latitude,longitude,newToken);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                        }
                    });

        }
    }

    /**
     * Writes the position, platform, token and current time to "downloaders/<token>".
     * SetOptions.merge keeps fields already in the document, and a new token creates a new
     * document.
     */
    private void saveLocationForDevice(double latitude,double longitude, String token )
    {


        Date date = new Date();
        Timestamp timestamp = new Timestamp(date);

        Map<String, Object> docData = new HashMap<>();

        docData.put("iosORandorid", "android");
        docData.put("latitude",latitude);
        docData.put("longitude",longitude);
        docData.put("FCMToken",token);
        docData.put("timestamp",timestamp);

        db.collection("downloaders").document(token)
                .set(docData, SetOptions.merge())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(TAG, "onSuccess: yeeey");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d(TAG, "onFailure: "+e.getLocalizedMessage());
                    }
                });



    }

    /**
     * Writes the same position and token into "users/<mail>" with merge, storing the time as
     * "lastTokenUpdated"; failures are not reported.
     */
    private void saveLocationForUser(double latitude,double longitude,String token) {

        SharedPreferences sp = this.getSharedPreferences("com.exampledev.prefs", MODE_PRIVATE);
        String userMail = sp.getString("userMail", "E");

        if (userMail.equals("E"))
        {
            Log.d(TAG, "saveLocationForUser: no user record found");
            return ;
        }

        Date date = new Date();
        Timestamp timestamp = new Timestamp(date);

        Map<String, Object> docData = new HashMap<>();

        docData.put("iosORandorid", "android");
        docData.put("latitude",latitude);
        docData.put("longitude",longitude);
        docData.put("FCMToken",token);
        docData.put("lastTokenUpdated",timestamp);

        db.collection("users").document(userMail)
                .set(docData, SetOptions.merge()).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d(TAG, "onSuccess: ");
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {

        gmap = googleMap;
        // The map style comes from a raw JSON resource and is applied before anything is drawn.
        gmap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_json));

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only replaces usersLocation; it does not move the camera, reorder the list or redraw
        // markers, which use the new value the next time they run.
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location)
            {
                usersLocation = location;
            }


            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            public void onProviderEnabled(String provider) {

            }

            public void onProviderDisabled(String provider) {

            }
        };

        geocoder = new Geocoder(this, Locale.getDefault());

        // Request code 1 is answered in onRequestPermissionsResult, which repeats the location
        // lookup once permission is granted.
        if ( ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED )
        {
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},1);
        }
        else
        {
            // Asks GPS for updates at most every 3000 ms and only after a move of 10 m or more.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,3000,10,locationListener);

            // The last known GPS fix is preferred, with the network provider as fallback. latLng
            // is set only in these lookups and is what newTopic sends on.
            Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            if (lastKnownLocation != null)
            {
                latLng = new LatLng(lastKnownLocation.getLatitude(),lastKnownLocation.getLongitude());
                usersLocation = lastKnownLocation;
                saveUsersLastLocationToDatabase(lastKnownLocation);

                LatLng currentLatLng = new LatLng(usersLocation.getLatitude(),usersLocation.getLongitude());
                gmap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng,15));
            }
            else
            {

                Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                usersLocation = location;
                if (location != null)
                {

                    saveUsersLastLocationToDatabase(location);

                    latLng = new LatLng(usersLocation.getLatitude(),usersLocation.getLongitude());
                    Log.d(TAG, "onMapReady: found from network");


                    LatLng currentLatLng = new LatLng(usersLocation.getLatitude(),usersLocation.getLongitude());
                    gmap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng,15));
                }
            }
        }


        // Runs whether or not permission was granted, so the GPS prompt can appear alongside the
        // permission request.
        statusCheck();


        gmap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
        {

            @Override
            public boolean onMarkerClick(Marker marker) {
                // A debounced tap returns false too; returning false from this listener leaves the
                // map's default marker behaviour (centring and info window) in place.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){ return false; }
                lastClickTime = SystemClock.elapsedRealtime();


                // The own-location marker has no tag, so tapping it takes the else branch and only
                // logs.
                Object tag = marker.getTag();    // tag is the position in the array
                if (tag != null && meetings != null) {
                    // Tags are indexes into filteredMeetings as it was when the markers were
                    // drawn; this bound check keeps a stale tag from reading past the end.
                    if (filteredMeetings.size() > (int) tag) {

                        showMyCustomAlertDialog(filteredMeetings.get((int) tag));
                    }
                }
                else
                {
                    Log.d(TAG, "onMarkerClick: MARKER TAG COULD NOT BE FOUND...");
                }
                return false;
            }
        });

        // Meetings filtered before the map was ready get their markers now.
        putMarkers();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults)
    {
        // An empty result array, as when the request is cancelled, skips all handling except the
        // super call.
        if (grantResults.length > 0)
        {
            if (requestCode == 1)
            {
                if (ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                {
                    // Zero time and distance ask for every GPS update, unlike the 3000 ms, 10 m
                    // request in onMapReady.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,0,0,locationListener);

                    usersLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                    if (usersLocation != null)
                    {
                        latLng = new LatLng(usersLocation.getLatitude(),usersLocation.getLongitude());

                        LatLng currentLatLng = new LatLng(usersLocation.getLatitude(),usersLocation.getLongitude());
                        gmap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng,15));

                        // Reloading lets applyfilter run with a known location, so the list is
                        // reordered and the panel appears.
                        getMeetingsFromFirebase();
                    }
                    else
                    {
                        usersLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (usersLocation != null)
                        {
                            latLng = new LatLng(usersLocation.getLatitude(),usersLocation.getLongitude());

                            LatLng currentLatLng = new LatLng(usersLocation.getLatitude(),usersLocation.getLongitude());
                            gmap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng,15));

                            getMeetingsFromFirebase();
                        }
                    }
                    // Runs even when both lookups returned null; saveUsersLastLocationToDatabase
                    // returns at once in that case.
                    saveUsersLastLocationToDatabase(usersLocation);
                }
                else
                {
                    Toast.makeText(this,"Konuma izin vermeden buluşmaları göremeyebilirsiniz.",Toast.LENGTH_LONG).show();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Re-checks permission before using usersLocation, then re-centres the map and reloads
     * meetings so the panel and sort use the current location.
     */
    private void makeChangesForUsersLocationFound()
    {
        geocoder = new Geocoder(this, Locale.getDefault());

        if (ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},1);
        }
        else
        {
            if (usersLocation != null)
            {
                LatLng currentLatLng = new LatLng(usersLocation.getLatitude(),usersLocation.getLongitude());
                gmap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng,15));

                getMeetingsFromFirebase();


            }
        }

    }




    private void getMeetingsFromFirebase()
    {


        // The dialog shows for the whole query and is hidden in the completion callback whether or
        // not the query succeeded.
        showProgressDialog();
        db.collection("TR")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        hideProgressDialog();
                        if (task.isSuccessful()) {
                            // Cleared only on success, so a failed load keeps the previously shown
                            // meetings.
                            meetings.clear();

                            for (QueryDocumentSnapshot document : task.getResult()) {

                                // Each document stores its meetings as a list of maps under "M",
                                // and each map becomes one MeetingLite.
                                List<HashMap<String, Object>> meetingsSmallData = (List<HashMap<String, Object>>) document.get("M");

                                for ( int i = 0 ; i < meetingsSmallData.size() ; i++)
                                {

                                    HashMap<String,Object> currentMeetingHM = meetingsSmallData.get(i);
                                    MeetingLite meeting = new MeetingLite(currentMeetingHM);

                                    long then = meeting.getTimestamp().toDate().getTime();
                                    long now = Timestamp.now().toDate().getTime();
                                    // The window is 2*60*60*1000 = 7,200,000 ms: a meeting that
                                    // started at 14:00 is still kept at 15:30 because its start is
                                    // later than 13:30, and is dropped after 16:00.
                                    if (then > now - 2*60*60*1000) // buluşma 2 saat önce başladı ise gösterilmeli...
                                    {
                                        meetings.add(meeting);
                                    }
                                }
                            }

                            applyfilter();

                            // An invite link takes priority; a pending notification then waits for
                            // the next successful load.
                            if (inviteID != null)
                            {
                                goToMeeting(inviteID);
                                inviteID = null;
                            }
                            else if (notificationKind != null && notificationMeetingID != null)
                            {
                                // The notification opens the meeting screen with the kind and id
                                // extras instead of the plain "meetingID" extra that goToMeeting
                                // uses.
                                Intent intent = new Intent(MainActivity.this, MeeetingSelected.class);
                                try
                                {
                                    intent.putExtra("notificationKind",notificationKind);
                                    intent.putExtra("notificationMeetingID",notificationMeetingID);

                                    startActivity(intent);
                                    // Cleared like inviteID, so a later reload does not open it again.
                                    notificationKind = null;
                                    notificationMeetingID = null;
                                }
                                catch (Exception e)
                                {

                                }
                            }

                        } else {
                            Log.w(TAG, "Error getting documents.", task.getException());
                        }
                    }
                });
    }

    private void putMarkers()
    {
        // Until onMapReady there is no map; it draws the markers then.
        if (gmap == null) return;
        // gmap.clear removes every marker, including the own-location one, before redrawing, and a
        // null list leaves the map empty.
        gmap.clear();
        if (filteredMeetings==null) return;

        if (usersLocation!=null)
        {
            LatLng currentLatLng = new LatLng(usersLocation.getLatitude(),usersLocation.getLongitude());
            gmap.addMarker(new MarkerOptions().position(currentLatLng).icon(smallMarkerIconMLocation));
        }

        for (int i=0;i<filteredMeetings.size();i++)
        {
            Marker m = gmap.addMarker(new MarkerOptions().position(filteredMeetings.get(i).getLatLng()).icon(smallMarkerIcon));
            // The tag is the index i in filteredMeetings, which onMarkerClick uses to find the
            // tapped meeting.
            m.setTag(i);
        }
    }

    public void goToCurrentLocationButton(View v)
    {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000){ return; }
        lastClickTime = SystemClock.elapsedRealtime();

        // With a known location the map re-centres here and again inside
        // makeChangesForUsersLocationFound, which also reloads meetings.
        if (usersLocation != null)
        {
            LatLng currentLatLng = new LatLng(usersLocation.getLatitude(),usersLocation.getLongitude());
            gmap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng,15));

            makeChangesForUsersLocationFound();
        }
        else
        {
            if (ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            {
                // Without a fix only the network provider's last known location is tried here; GPS
                // updates arrive through the listener instead.
                usersLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (usersLocation != null)
                {
                    latLng = new LatLng(usersLocation.getLatitude(),usersLocation.getLongitude());
                    Log.d(TAG, "onMapReady: found from network");

                    LatLng currentLatLng = new LatLng(usersLocation.getLatitude(),usersLocation.getLongitude());
                    gmap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng,15));

                    makeChangesForUsersLocationFound();
                }
            }
            else
            {
                // Uses request code 1, so the grant is handled by the same
                // onRequestPermissionsResult branch as in onMapReady.
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},1);
            }
        }

    }

    public void newTopic(View v)
    {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000){ return; }
        lastClickTime = SystemClock.elapsedRealtime();

            // latLng is set only by the last-known lookups, so a position reported later by the
            // listener is not used here.
            if (latLng != null)
            {
                Bundle bundle = new Bundle();
                // Coordinates travel as strings under "lat" and "long", for example "41.0082" and
                // "28.9784".
                bundle.putString("lat",String.valueOf(latLng.latitude));
                bundle.putString("long",String.valueOf(latLng.longitude));

                Intent displayMeetingIntent = new Intent(getApplicationContext(),NewMeeting.class);
                displayMeetingIntent.putExtras(bundle);
                startActivity(displayMeetingIntent);

            }
            else
            {
                Toast.makeText(getApplicationContext(),"Konumunuza erişemedik konum ayarlarından aktifleştirin. Aktifse 30 sn bekleyip telefonunuzun yerini değiştirin veya uygulamayı kapatıp açın.",Toast.LENGTH_LONG).show();
            }
    }

    public void myMeetingsClicked(View v)
    {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000){ return; }
        lastClickTime = SystemClock.elapsedRealtime();

        // Opens the same activity as messagesClicked, without the "from" extra.
        Intent myIntent = new Intent(this, MyMeetings.class);
        startActivity(myIntent);
    }

    public void statusCheck()
    {
        final LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );

        // Only the GPS provider is checked, so the prompt appears even when network location is
        // on.
        if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            buildAlertMessageNoGps();
        }

    }

    private void buildAlertMessageNoGps()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be dismissed by Back or an outside tap; "Yes" opens the system
        // location settings and "No" cancels it.
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    public void showMyCustomAlertDialog(final MeetingLite meeting)
    {

        Date start = meeting.getTimestamp().toDate();

        // format the date into another format
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
        String dateString = dateFormat.format(start);
        SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");
        String hourString = hourFormat.format(start);


        // custom dialog
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.custom_dialog);

        // Pinned to the bottom of the screen and given the same background drawable as a rounded
        // sheet.
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        dialog.getWindow().setBackgroundDrawableResource(R.drawable.closest_background);

        Button positive = dialog.findViewById(R.id.buttonPositive);


        TextView topic = dialog.findViewById(R.id.alertTopic);
        TextView date = dialog.findViewById(R.id.alertDate);


        topic.setText(meeting.getTopic());
        date.setText(dateString+" saat "+hourString);



        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Shares the debounce with every other handler; the dialog is dismissed only after
                // the meeting screen has been started.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){ return; }
                lastClickTime = SystemClock.elapsedRealtime();

                goToMeeting(meeting.getID());
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void goToMeeting(String meetingID)
    {
        Intent intent = new Intent(MainActivity.this, MeeetingSelected.class);
        // Any exception from starting the activity is turned into an error toast instead of
        // stopping the app.
        try
        {
            intent.putExtra("meetingID",meetingID);
            startActivity(intent);
        }
        catch (Exception e)
        {
            Toast.makeText(MainActivity.this,"Bir hata oluştu",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Reuses a nested bundle if one already exists; MapView writes its own state into it, and
        // onCreate reads it back under the same key.
        Bundle mapViewBundle = outState.getBundle(MAP_VIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAP_VIEW_BUNDLE_KEY, mapViewBundle);
        }

        mapView.onSaveInstanceState(mapViewBundle);

        Log.d(TAG, "onSaveInstanceState: 6");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs each lifecycle call forwarded to it; these overrides only forward the call
        // and log.
        mapView.onResume();


        Log.d(TAG, "onResume: 3");


    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();


        Log.d(TAG, "onStart: 4");
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();

        Log.d(TAG, "onStop: 5");
    }

    @Override
    protected void onPause() {
        // The map is paused before the activity's own pause, the reverse of the order in onResume.
        mapView.onPause();
        super.onPause();

        Log.d(TAG, "onPause: 2");

    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        // Stops location updates and detaches the ban listener so neither callback runs after the
        // activity is gone.
        if (locationManager != null) locationManager.removeUpdates(locationListener);
        if (banListener != null) banListener.remove();

        super.onDestroy();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Forwarded so the map can release memory when the system runs low.
        mapView.onLowMemory();
    }

    public void showToastMessage(String message)
    {
        // The application context lets the toast stay on screen after the activity closes.
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
}
