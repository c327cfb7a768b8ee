/*
 * Fetches the places collection once in onCreate and builds a PlaceLite from each document. When
 * the launching intent carries both "lat" and "long" string extras and at least one place came
 * back, Statics.sortWithDistancePlaces reorders the list around that point. The names fill a plain
 * ListView. A tap converts the chosen PlaceLite to a Place, stores it in Singleton.selectedPlace
 * and finishes, so the caller has to read it from there. A progress dialog covers the fetch, and
 * one lastClickTime throttles both the list taps and the add-place button.
 */
package com.zentenix.www;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.zentenix.www.Helpers.Statics;
import com.zentenix.www.models.PlaceLite;
import com.zentenix.www.models.Singleton;

import java.util.ArrayList;

/**
 * Lists the places of the "places" collection, nearest first from the "lat"/"long" extras. A tap
 * picks the place for NewMeeting.
 */
public class PickPlace extends AppCompatActivity {
    private static final String TAG = "PickPlace";

    ListView placesListView;
    ArrayList<PlaceLite> places = new ArrayList<>();
    ProgressDialog progressDialog;
    /**
     * Shared by the list taps and addNewPlaceClicked, so an accepted tap on either blocks both for
     * 1000 ms of elapsedRealtime.
     */
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_place);
        progressDialog = new ProgressDialog(this);
        placesListView = findViewById(R.id.placesListView);
        getPlacesFromFirebase();
    }

    private void getPlacesFromFirebase() {
        showProgressDialog();
        FirebaseFirestore.getInstance().collection("places").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // Dismissed before the success check so a failed query does not leave it
                        // up; on failure the list stays empty and only a warning is logged.
                        hideProgressDialog();
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Error getting places.", task.getException());
                            return;
                        }
                        ArrayList<PlaceLite> found = new ArrayList<>();
                        for (QueryDocumentSnapshot document : task.getResult()) {
                            found.add(new PlaceLite(document.getId(), document.getData()));
                        }
                        Bundle extras = getIntent().getExtras();
                        // The coordinates arrive as strings and are parsed with
                        // Double.parseDouble, so a non-numeric extra throws NumberFormatException;
                        // without both extras, or with no places, the query's own order is kept.
                        if (extras != null && extras.getString("lat") != null && extras.getString("long") != null && !found.isEmpty()) {
                            LatLng myLatLng = new LatLng(Double.parseDouble(extras.getString("lat")), Double.parseDouble(extras.getString("long")));
                            found = Statics.sortWithDistancePlaces(found, myLatLng);
                        }
                        // places is replaced only here and the adapter is built from it right
                        // after, so list positions index this same list when tapped.
                        places = found;
                        showPlaces();
                    }
                });
    }

    private void showPlaces() {
        ArrayList<String> names = new ArrayList<>();
        for (PlaceLite place : places) {
            names.add(place.getName());
        }
        placesListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        placesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Taps within one second of the last accepted one are dropped; for example, a tap
                // at 5400 ms after one accepted at 5000 ms returns here.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) { return; }
                lastClickTime = SystemClock.elapsedRealtime();

                // No result intent is set, so Singleton is the only way the choice reaches the
                // caller.
                Singleton.getInstance().selectedPlace = places.get(position).toPlace();
                finish();
            }
        });
    }

    public void addNewPlaceClicked(View view) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) { return; }
        lastClickTime = SystemClock.elapsedRealtime();
        // The places are fetched only in onCreate, so this list is not reloaded when AddNewPlace
        // returns.
        startActivity(new Intent(this, AddNewPlace.class));
    }

    private void showProgressDialog() {
        progressDialog.show();
        // Called after show so that the custom layout replaces the content the dialog builds when
        // it is first shown; the transparent background removes the default frame.
        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void hideProgressDialog() {
        progressDialog.dismiss();
    }
}
