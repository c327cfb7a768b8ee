/*
 * Lists meeting participants passed in the launching intent and opens a participant's profile on
 * tap. Each entry is one "name####mail" string; onResume rebuilds a KatilimciAdapter from the
 * "katilimcilar" extra on every resume, and the click listener splits the same string to pass its
 * mail part on as "otherMail".
 */
package com.zentenix.www;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class Katilimcilar extends AppCompatActivity {

    private static final String TAG = "Katilimcilar";

    private ListView mListview;

    private ArrayList <String> katilimcilarGlobal;


    //prevents double clicking in ListView
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_katilimcilar);

        mListview = findViewById(R.id.katilimcilarListView);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without extras no adapter is set, so the list stays as it was.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            katilimcilarGlobal = bundle.getStringArrayList("katilimcilar");
            showMeetingsInAdapter();
            Log.d(TAG, "onCreate: " + katilimcilarGlobal);
        }

    }

    private void showMeetingsInAdapter() {

        KatilimciAdapter adapter = new KatilimciAdapter(this, katilimcilarGlobal);
        mListview.setAdapter(adapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Taps within 1000 ms of the last accepted tap are ignored; elapsedRealtime does
                // not jump when the wall clock changes. Taps at 5000 and 5600 ms open one profile.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // Guards against a position beyond the backing list.
                if (katilimcilarGlobal.size() <= position) { return; }

                String otherMail = katilimcilarGlobal.get(position).split("####")[1];
                if (otherMail != null) {
                    Log.d(TAG, "onItemClick: " + katilimcilarGlobal.get(position).split("####")[0] + "<--------->" + katilimcilarGlobal.get(position).split("####")[1]);
                    Intent intent = new Intent(Katilimcilar.this, OtherUserProfileActivity.class);
                    intent.putExtra("otherMail", otherMail);
                    startActivity(intent);
                }
            }
        });

    }
}
