/*
 * Shows the mail passed in the sikayetEdilenMail extra. On send, it adds one document to
 * sikayetler holding the sender's mail from the shared prefs, that extra, the trimmed text and a
 * Timestamp of now. Sending requires a stored userMail and non-blank text, and each missing one
 * gets its own toast with nothing written. Success toasts and finishes, while a failure only
 * toasts, so the same text can be sent again.
 */
package com.zentenix.www;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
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

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the user named in the "sikayetEdilenMail" extra to the "sikayetler" collection.
 */
public class SikayetActivity extends AppCompatActivity {

    EditText editTextSikayet;
    String sikayetEdilenMail;
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sikayet);
        editTextSikayet = findViewById(R.id.editTextSikayet);
        // A missing extra leaves this null; setText then shows empty text, and the report stores
        // null for the reported mail.
        sikayetEdilenMail = getIntent().getStringExtra("sikayetEdilenMail");
        ((TextView) findViewById(R.id.textViewSikayetEdilen)).setText(sikayetEdilenMail);
    }

    public void sikayetGonderClicked(View view) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) { return; }
        lastClickTime = SystemClock.elapsedRealtime();

        SharedPreferences sp = getSharedPreferences("com.exampledev.prefs", MODE_PRIVATE);
        // "E" is the default for a missing key, the same marker ProfileActivity uses for no stored
        // user.
        String mail = sp.getString("userMail", "E");
        if (mail.equals("E")) {
            Toast.makeText(this, "Bir kullanıcıyı şikayet etmek için önce uygulamaya kaydolmanız gerekmektedir.", Toast.LENGTH_LONG).show();
            return;
        }
        // Trimmed so that whitespace-only text counts as empty; for example, two spaces are
        // refused.
        String sikayet = editTextSikayet.getText().toString().trim();
        if (sikayet.isEmpty()) {
            Toast.makeText(this, "Lütfen şikayet nedeninizi yazın.", Toast.LENGTH_LONG).show();
            return;
        }

        Map<String, Object> docData = new HashMap<>();
        docData.put("sikayetEdenMail", mail);
        docData.put("sikayetEdilenMail", sikayetEdilenMail);
        docData.put("sikayet", sikayet);
        docData.put("date", Timestamp.now());

        // add creates a new document with a generated ID each time, so two accepted taps produce
        // two separate reports.
        FirebaseFirestore.getInstance().collection("sikayetler").add(docData)
                .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        // The application context keeps the toast valid after this activity
                        // finishes on the next line.
                        Toast.makeText(getApplicationContext(), "Şikayetiniz alındı. Teşekkür ederiz.", Toast.LENGTH_LONG).show();
                        finish();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }
}
