/*
 * Loads the users/{mail} document into five edit fields and the stored photo into a round image,
 * then lets the user replace the photo and save the fields. The mail comes from the shared prefs,
 * and without one the screen hands over to SignUp before any layout is set. A new photo goes
 * straight to Storage: the picked image's bytes are read, uploaded to the same reference and shown
 * again through showPhoto. Saving merges the five fields into the user document, then writes the
 * trimmed name and a true profileChanged flag to the prefs before finishing.
 */
package com.zentenix.www;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.squareup.picasso.Picasso;
import com.zentenix.www.Helpers.CircleTransform;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The user's own profile: the fields that OtherUserProfileActivity shows, and the photo in
 * Storage at profileImages/pp_<mail>.png.
 */
public class ProfileActivity extends AppCompatActivity {
    private static final String TAG = "ProfileActivity";
    /**
     * Request code checked in onActivityResult, so results from any other request are ignored.
     */
    private static final int PICK_IMAGE = 1;

    EditText etName, etAbout, etEducation, etInterests, etInstagram;
    ImageView profileImage;
    SharedPreferences sharedPreferences;
    ProgressDialog progressDialog;
    String userMail;
    /**
     * Shared by photoClicked and saveProfileClicked, so an accepted tap on either blocks both for
     * one second.
     */
    private long lastClickTime = 0;
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * Set once in onCreate from the mail; showPhoto downloads from it and onActivityResult uploads
     * to it, so both always use the same Storage object.
     */
    private StorageReference photoReference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getSharedPreferences("com.exampledev.prefs", MODE_PRIVATE);
        // "E" is the default for a missing key and marks that no user is stored.
        userMail = sharedPreferences.getString("userMail", "E");
        if (userMail.equals("E")) {
            startActivity(new Intent(this, SignUp.class));
            finish();
            // The return keeps the rest of onCreate, which needs the layout and the mail, from
            // running.
            return;
        }
        setContentView(R.layout.activity_profile);
        progressDialog = new ProgressDialog(this);

        etName = findViewById(R.id.editTextProfileName);
        etAbout = findViewById(R.id.editTextProfileAbout);
        etEducation = findViewById(R.id.editTextProfileEducation);
        etInterests = findViewById(R.id.editTextProfileInterests);
        etInstagram = findViewById(R.id.editTextProfileInstagram);
        profileImage = findViewById(R.id.imageViewProfilePhoto);
        photoReference = FirebaseStorage.getInstance().getReference().child("profileImages/pp_" + userMail + ".png");

        // Only a success listener is attached, so a failed read leaves the fields empty; a field
        // missing from the document gives null, which setText shows as empty text.
        db.collection("users").document(userMail).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                etName.setText((String) documentSnapshot.get("name"));
                etAbout.setText((String) documentSnapshot.get("about"));
                etEducation.setText((String) documentSnapshot.get("education"));
                etInterests.setText((String) documentSnapshot.get("interests"));
                etInstagram.setText((String) documentSnapshot.get("instagram"));
            }
        });
        // Runs alongside the document read; if nothing was ever uploaded, the URL lookup fails
        // without a listener and the view keeps its layout image.
        showPhoto();
    }

    private void showPhoto() {
        // The URL is looked up afresh on every call, so this also serves as the refresh after an
        // upload.
        photoReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                Picasso.get().invalidate(uri); // a new upload keeps the same URL
                Picasso.get().load(uri).transform(new CircleTransform()).into(profileImage);
            }
        });
    }

    public void photoClicked(View view) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) { return; }
        lastClickTime = SystemClock.elapsedRealtime();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The chooser wraps the ACTION_GET_CONTENT intent, and its result returns to
        // onActivityResult under PICK_IMAGE.
        startActivityForResult(Intent.createChooser(intent, "Profil fotoğrafı seçin"), PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request, a cancelled pick, or a result without a URI ends here with nothing
        // changed.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) return;
        byte[] bytes;
        // The whole image is read into memory; a null stream or a read error falls into the catch
        // as an Exception, and try-with-resources closes the stream when one was opened.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            bytes = in.readAllBytes();
        } catch (Exception e) {
            Toast.makeText(this, "Fotoğraf okunamadı.", Toast.LENGTH_LONG).show();
            return;
        }
        // The dialog is shown only once the bytes are in hand, so a read failure never leaves it
        // open.
        showProgressDialog();
        // putBytes overwrites the same object; on success showPhoto looks up the URL again, and
        // its invalidate call makes Picasso fetch the new image instead of serving the cached one.
        photoReference.putBytes(bytes).addOnSuccessListener(new OnSuccessListener<Object>() {
            @Override
            public void onSuccess(Object result) {
                hideProgressDialog();
                showPhoto();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                hideProgressDialog();
                Toast.makeText(ProfileActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    public void saveProfileClicked(View view) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) { return; }
        lastClickTime = SystemClock.elapsedRealtime();

        // Only the name is trimmed, because it also becomes userLastName in the prefs; the other
        // four fields are saved exactly as typed.
        String name = etName.getText().toString().trim();
        Map<String, Object> map = new HashMap<>();
        map.put("name", name);
        map.put("about", etAbout.getText().toString());
        map.put("education", etEducation.getText().toString());
        map.put("interests", etInterests.getText().toString());
        map.put("instagram", etInstagram.getText().toString());

        showProgressDialog();
        // SetOptions.merge writes just these five keys, so gender, meetingLimit and any other
        // fields already in the document stay as they are.
        db.collection("users").document(userMail).set(map, SetOptions.merge())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        hideProgressDialog();
                        Log.d(TAG, "onSuccess: profile saved");
                        // commit writes the prefs synchronously, so they are stored before finish
                        // runs.
                        sharedPreferences.edit().putString("userLastName", name).putBoolean("profileChanged", true).commit();
                        Toast.makeText(getApplicationContext(), "Profiliniz güncellendi.", Toast.LENGTH_LONG).show();
                        finish();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        hideProgressDialog();
                        // On failure the screen stays open with the edits in place, so the save
                        // can be tapped again.
                        Toast.makeText(ProfileActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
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
