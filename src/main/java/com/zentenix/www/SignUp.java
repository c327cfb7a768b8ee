/*
 * Validates the form, then runs two chained asynchronous steps: Firebase Auth creates the
 * email/password account, and only if that succeeds does saveUser merge the name, gender and
 * meeting limit into users/{mail}. Only after that write succeeds are the mail, password, name and
 * a false profileChanged flag stored in the shared prefs, and ContentPolicy is started in place of
 * this screen. A failure at either step dismisses the progress dialog and toasts the exception's
 * message, leaving the form as typed.
 */
package com.zentenix.www;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates the user's account and users/{mail} document, stores the user, then shows the content
 * policy.
 */
public class SignUp extends AppCompatActivity {
    private static final String TAG = "SignUp";
    // How many meetings a new user may be enrolled in at once.
    private static final String MEETING_LIMIT = "3";

    EditText nameSurname, mail, password;
    RadioButton radioKadin, radioErkek;
    ProgressDialog progressDialog;
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        progressDialog = new ProgressDialog(this);

        nameSurname = findViewById(R.id.editTextNameSurname);
        mail = findViewById(R.id.editTextMail);
        password = findViewById(R.id.editTextPassword);
        radioKadin = findViewById(R.id.radioKadin);
        radioErkek = findViewById(R.id.radioErkek);
    }

    public void signUpClicked(View view) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) { return; }
        lastClickTime = SystemClock.elapsedRealtime();

        // Name and mail are trimmed but the password is kept as typed, so leading or trailing
        // spaces become part of it.
        String name = nameSurname.getText().toString().trim();
        String userMail = mail.getText().toString().trim();
        String userPassword = password.getText().toString();
        // A blank name, mail or password, or neither radio button checked, stops here before any
        // network call; for example, an empty password shows the fill-all-fields toast and writes
        // nothing.
        if (name.isEmpty() || userMail.isEmpty() || userPassword.isEmpty()
                || (!radioKadin.isChecked() && !radioErkek.isChecked())) {
            Toast.makeText(this, "Lütfen tüm alanları doldurun.", Toast.LENGTH_LONG).show();
            return;
        }
        // radioKadin checked gives "Female"; otherwise the check above guarantees radioErkek is
        // checked, which gives "Male".
        String gender = radioKadin.isChecked() ? "Female" : "Male";

        // The dialog stays up across both asynchronous steps and is dismissed only in their final
        // callbacks.
        showProgressDialog();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(userMail, userPassword)
                .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                    @Override
                    public void onSuccess(AuthResult authResult) {
                        // The dialog is deliberately left open here; saveUser's listeners close
                        // it.
                        saveUser(name, userMail, userPassword, gender);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        hideProgressDialog();
                        // For example, a mail that is already registered fails here, its message
                        // is toasted, and no user document is written.
                        Toast.makeText(SignUp.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void saveUser(String name, String userMail, String userPassword, String gender) {
        Map<String, Object> user = new HashMap<>();
        user.put("name", name);
        user.put("gender", gender);
        user.put("meetingLimit", MEETING_LIMIT);

        // The document ID is the trimmed mail, the same value stored below as userMail, and merge
        // keeps any fields the document already has.
        FirebaseFirestore.getInstance().collection("users").document(userMail).set(user, SetOptions.merge())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        hideProgressDialog();
                        Log.d(TAG, "onSuccess: user saved " + userMail);
                        SharedPreferences sp = getSharedPreferences("com.exampledev.prefs", MODE_PRIVATE);
                        // commit writes synchronously, so the stored user is in place before
                        // ContentPolicy starts.
                        sp.edit().putString("userMail", userMail)
                                .putString("userPassword", userPassword)
                                .putString("userLastName", name)
                                .putBoolean("profileChanged", false)
                                .commit();
                        startActivity(new Intent(SignUp.this, ContentPolicy.class));
                        // Finishing removes the sign-up screen from the back stack behind
                        // ContentPolicy.
                        finish();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        hideProgressDialog();
                        Toast.makeText(SignUp.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void showProgressDialog() {
        progressDialog.show();
        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void hideProgressDialog() {
        progressDialog.dismiss();
    }
}
