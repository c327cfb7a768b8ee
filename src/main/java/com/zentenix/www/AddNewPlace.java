/*
 * Sends a place link typed by the user to Firestore as a review request, but only after a user
 * mail has been saved in shared preferences. The request document carries the platform, the
 * current time, the mail, the link and, when present, a token from the shared Singleton. A
 * progress dialog covers the asynchronous write. Either outcome ends in a bottom dialog whose
 * button closes this screen.
 */
package com.zentenix.www;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.zentenix.www.models.Singleton;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AddNewPlace extends AppCompatActivity {
    /**
     * Created once in onCreate and reused for every send. It is shown before the write and
     * dismissed in both the success and failure callbacks.
     */
    ProgressDialog progressDialog;
    EditText editText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog=new ProgressDialog(this);
        setContentView(R.layout.activity_add_new_place);
        editText=findViewById(R.id.editTextPlaceLink);
    }

    private void showProgressDialog() {
        progressDialog.show();
        // The custom layout is set after show because the ProgressDialog builds its own content
        // when first shown, which would replace a layout set earlier. The transparent background
        // leaves only that layout visible.
        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void hideProgressDialog() {
        progressDialog.dismiss();
    }

    public void sendLocationRequest(View view) {
        SharedPreferences sharedPreferences = getSharedPreferences("com.exampledev.prefs", MODE_PRIVATE);
        String mail = sharedPreferences.getString("userMail", "E");
        // "E" is the fallback when no mail is saved, so an unregistered user gets a toast and
        // nothing is written.
        if (mail.equals("E")) {
            Toast.makeText(getApplicationContext(), "Lütfen önce uygulamaya kaydolun.", Toast.LENGTH_LONG).show();
            return;
        }
        String token=Singleton.getInstance().token;

        String link;
        link=editText.getText().toString();

        Timestamp timestamp = new Timestamp(new Date());
        Map<String, Object> docData = new HashMap<>();
        docData.put("iosORandorid", "android");
        docData.put("date", timestamp);
        docData.put("mail", mail);
        docData.put("placeLink", link);
        // The token field is left out entirely, rather than stored as null, when the Singleton has
        // none.
        if(token!=null){
            docData.put("token",token);
        }

        showProgressDialog();

        // add stores the map under a new generated document ID. The callbacks run later, so the
        // progress dialog stays up until one of them hides it.
        FirebaseFirestore.getInstance().collection("placeRequests ").add(docData)
                .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        hideProgressDialog();
                        giveAlert("Başarılı","Konum incelenmek üzere ekibimize gönderildi.");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        hideProgressDialog();
                        giveAlert("Hata",e.getLocalizedMessage());
                    }
                });
    }

    private void giveAlert(String title, String text) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_dialog_meeting_selected);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.closest_background);
        Button continueButton = (Button) dialog.findViewById(R.id.buttonPositive);
        final TextView topic = (TextView) dialog.findViewById(R.id.alertTopic);
        TextView body = (TextView) dialog.findViewById(R.id.alertDescrpt);
        topic.setText(title);
        body.setText(text);
        continueButton.setText("Tamam");
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Both the success alert and the failure alert close this activity once dismissed.
                // The qualified super call reaches the activity's own back handling from inside
                // the anonymous listener.
                AddNewPlace.super.onBackPressed();
            }
        });
        dialog.show();
    }
}
