/*
 * Shows another user's profile, found by the mail passed in the launching intent, and lets the
 * signed-in user block or unblock that person. The current user's mail is read from
 * SharedPreferences, where "E" means no one is registered. fetchFromDatabase reads the current
 * user's Firestore document, works out whether the two users are blocked in either direction, and
 * then hands that result to fillImage and fillTextFields. Those two either load the real profile
 * image from Storage and the profile text from Firestore, or show placeholder content. Blocking
 * and unblocking each start two independent read-modify-write updates, one on each user's
 * document, then refresh the page and the shared Singleton.blockedUsers cache. The Instagram
 * handle shown on screen is later reused to build the Instagram link.
 */
package com.zentenix.www;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.zentenix.www.Helpers.CircleTransform;
import com.zentenix.www.models.Singleton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the block state in two flags that fetchFromDatabase and unBlockUser change, so the
 * button's meaning depends on the last Firestore result that arrived.
 */
public class OtherUserProfileActivity extends AppCompatActivity {
    private static final String TAG = "OtherUserProfileActivity";
    // UI elements
    TextView tvName;
    TextView tvAbout;
    Button blockButton;
    TextView tvEducation;
    TextView tvInterest;
    ImageView profileImage;
    ImageView profileImageBig;
    TextView tvInstagram;
    ConstraintLayout constraintLayout;

    //Variables
    String otherUserMail;

    //Services
    SharedPreferences sharedPreferences;
    /**
     * Time of the last accepted Instagram click, from SystemClock.elapsedRealtime(); starts at 0
     * so the first click is always accepted.
     */
    private long lastClickTime = 0;
    /**
     * Firestore handle used for reading profiles; the block and unblock paths call
     * FirebaseFirestore.getInstance() directly instead.
     */
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    FirebaseStorage storage = FirebaseStorage.getInstance();

    // other
    boolean unBlockActive = false;
    /**
     * True when either user has blocked the other. Only fetchFromDatabase sets it to true and only
     * unBlockUser sets it back to false. unBlockActive is stricter: it is true only when the
     * current user is the one who blocked, and it decides which dialog blockClicked shows.
     */
    boolean isThisUserBlocked = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_user_profile);

        //Get views
        tvName = findViewById(R.id.nameSurnameProfileOther);
        tvAbout = findViewById(R.id.aboutProfileOther);
        blockButton = findViewById(R.id.buttonBlock);
        tvEducation = findViewById(R.id.educationProfileOther);
        tvInterest = findViewById(R.id.interestsProfileOther);
        profileImage = findViewById(R.id.imageProfileOther);
        tvInstagram = findViewById(R.id.textViewInstagramOther);
        constraintLayout = findViewById(R.id.bigImageConstraintLayout);
        profileImageBig = findViewById(R.id.profileImageBig);

        // Expects the starting intent to carry extras with an "otherMail" string; when that string
        // is null, nothing is fetched and the views keep their layout defaults.
        otherUserMail = getIntent().getExtras().getString("otherMail");
        sharedPreferences = this.getSharedPreferences("com.exampledev.prefs", MODE_PRIVATE);

        // Loading is asynchronous, so the text and images appear only after the Firestore and
        // Storage callbacks run.
        if(otherUserMail != null){
            fetchFromDatabase(otherUserMail);
        }//Database connections end

        // The full-size image overlay starts hidden; profileImageClicked and closeBigImageClicked
        // toggle it later.
        constraintLayout.setVisibility(View.INVISIBLE);
    }


    /*-----------------------------------------------------------------------------/
    *                        LISTENER FOR BUTTONS - START
    -----------------------------------------------------------------------------*/
    public void profileImageClicked(View v){
        // Shows the overlay that holds profileImageBig. fillImage fills that view at the same time
        // as the small round image.
        constraintLayout.setVisibility(View.VISIBLE);
    }

    public void closeBigImageClicked(View v){
        // Hides the overlay again without clearing its image, so reopening it costs no reload.
        constraintLayout.setVisibility(View.INVISIBLE);
    }

    /**-----------------------------------------------------------------------------
    *                           GO SIKAYET ACTIVITY
     ------------------------------------------------------------------------------*/
    public void sikayetEtClicked(View view){
        // Without the other user's mail there is nothing to report, so no screen is opened.
        if (otherUserMail == null)
            return;
        // The complaint screen receives only the other user's mail, under the "sikayetEdilenMail"
        // key.
        Intent intent = new Intent(this, SikayetActivity.class);
        intent.putExtra("sikayetEdilenMail",otherUserMail);
        startActivity(intent);
    }
    /**-----------------------------------------------------------------------------
     *                           BLOCK THE USER
     ------------------------------------------------------------------------------*/
    public void blockClicked(View view){
        // Returns quietly when no profile was loaded, because both block paths use the other
        // user's mail as a document id.
        if (otherUserMail == null)
            return;

        String currentUserMail = sharedPreferences.getString("userMail","E");
        // "E" is the default from getString, meaning no mail was ever stored, so the user is told
        // to register first and no dialog appears.
        if(currentUserMail.equals("E")){ // there is no user's mail
            Toast.makeText(this, "Bir kullanıcıyı engellemek için önce uygulamaya kaydolmanız gerekmektedir.",Toast.LENGTH_LONG).show();
            return;
        }

        // The same button serves both actions. fetchFromDatabase sets unBlockActive when the
        // current user's blockedUsers list contains this profile, and unBlockUser clears it after
        // a successful unblock.
        if (!unBlockActive){ // defines whether asking to unblock or not
            new AlertDialog.Builder(this)
                    .setTitle("Kullanıcıyı Engelle")
                    .setMessage("Bu kullanıcıyı engellemek istediğine emin misin? Engellenen kullanıcı sizin içeriklerinizi görüntüleyemez, arkadaşlık isteği gönderemez ve özel mesaj gönderemez.")

                    // Specifying a listener allows you to take an action before dismissing the dialog.
                    // The dialog is automatically dismissed when a dialog button is clicked.
                    .setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // currentUserMail is captured when the dialog is built and used as the
                            // blocker document id when "Evet" is pressed.
                            blockUser(currentUserMail, otherUserMail);
                        }
                    })

                    // A null listener allows the button to dismiss the dialog and take no further action.
                    .setNegativeButton("Hayır", null)
                    .setIcon(R.drawable.pin)
                    .show();

        } else{ // unBlockActive == true, User wants to unBlock the current user
            // The unblock dialog shows only when the current user did the blocking. A block made
            // only by the other side (blockedBy) never shows this dialog.
            new AlertDialog.Builder(this)
                    .setTitle("Engeli Kaldır")
                    .setMessage("Bu kullanıcının engelini kaldırmak istediğine emin misin?")
                    .setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            unBlockUser(currentUserMail, otherUserMail);

                        }
                    })
                    .setNegativeButton("Hayır", null)
                    .setIcon(R.drawable.pin)
                    .show();
        }

    }

    // Update the Singleton when block or unblock
    private void updateSingleton(String usersMail , boolean isBlocked){
        // Keeps the in-memory Singleton.blockedUsers list in step with a block or unblock without
        // reading from Firestore again.
        if(isBlocked){
            // Adding does not check for an existing entry, so blocking the same mail twice leaves
            // it in the list twice.
            if (Singleton.getInstance().blockedUsers != null)
                Singleton.getInstance().blockedUsers.add(usersMail);
            else {
                // When no list exists yet, a new one is created holding just this mail, e.g.
                // blocking "a@x" gives ["a@x"].
                ArrayList<String> blockedList = new ArrayList<>();
                blockedList.add(usersMail);
                Singleton.getInstance().blockedUsers =blockedList;
            }
        } else{
            // ArrayList.remove(Object) removes only the first match, so if a mail appears twice,
            // one copy stays after an unblock.
            if(Singleton.getInstance().blockedUsers != null)
              if (!Singleton.getInstance().blockedUsers.isEmpty() && Singleton.getInstance().blockedUsers.contains(usersMail))
                    Singleton.getInstance().blockedUsers.remove(usersMail);
        }//if else end

    }

    // adds blockedMail to the blocker's blockedUsers and blockerMail to the blocked user's blockedBy
    private void blockUser(final String blockerMail , final String blockedMail ){
        // Starts two Firestore chains that run independently and may finish in any order. One
        // updates the blocker's blockedUsers field and the other updates the blocked user's
        // blockedBy field, and neither waits for the other.
        Log.d(TAG, "blockUser: blockinggggg");
        // SETS FIELD FOR BLOCKER USER
        FirebaseFirestore.getInstance().collection("users").document(blockerMail).get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        // Reads the whole current array so the new mail can be appended; the full
                        // list is then written back, not added with an array-union update.
                        ArrayList<String> blockedUsers = (ArrayList<String>) documentSnapshot.get("blockedUsers");
                        // A missing field and an empty list both start a fresh list, so the first
                        // block stores a one-element array.
                        if(blockedUsers == null || blockedUsers.isEmpty()){
                            blockedUsers = new ArrayList<>();
                        }
                        // No duplicate check is made, so pressing block again after a stale
                        // refresh appends the same mail a second time.
                        blockedUsers.add(blockedMail);// adds the blocked user

                        HashMap<String,Object> hashMap = new HashMap<>();
                        hashMap.put("blockedUsers",blockedUsers);

                        // SetOptions.merge() replaces only the blockedUsers field and leaves the
                        // rest of the blocker's profile document unchanged.
                        FirebaseFirestore.getInstance().collection("users").document(blockerMail).set(hashMap, SetOptions.merge())
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        Log.d(TAG, "onSuccess: user blocked");
                                        // Runs only after the write succeeds, so the refreshed
                                        // lookup finds the new entry. It then sets unBlockActive,
                                        // changes the button to "Engeli Kaldır" and shows the
                                        // placeholder profile.
                                        fetchFromDatabase(blockedMail); // to refresh page and delete info about blocked user
                                        // Updates the cache right away, while the refresh above
                                        // later rebuilds Singleton.blockedUsers from both stored
                                        // arrays when its own callback runs.
                                        updateSingleton(blockedMail,true);
                                    }
                                });
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(OtherUserProfileActivity.this, "Bir hata oluştu", Toast.LENGTH_LONG).show();
                    }
                });
        //__________________________________ FIELD BLOCKER USER SET END _________________________________________________


        // SETS FIELD FOR BLOCKED USER
        FirebaseFirestore.getInstance().collection("users").document(blockedMail).get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        // Same read-append-merge pattern as above, but on the other user's
                        // document and its blockedBy array, so that user's side can see who
                        // blocked them.
                        ArrayList<String> blockedBy = (ArrayList<String>) documentSnapshot.get("blockedBy");
                        if(blockedBy == null || blockedBy.isEmpty()){
                            blockedBy = new ArrayList<>();
                        }
                        // The blocker's mail is appended even if it is already in the list.
                        blockedBy.add(blockerMail);// adds the blocker user

                        HashMap<String,Object> hashMap = new HashMap<>();
                        hashMap.put("blockedBy",blockedBy);

                        // Failures of this chain are ignored; the other chain's success alone
                        // decides what the page shows.
                        FirebaseFirestore.getInstance().collection("users").document(blockedMail).set(hashMap, SetOptions.merge())
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        Log.d(TAG, "onSuccess: user blocked2");
                                        // do nothing
                                    }
                                });
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

            }
        });
        //__________________________________ FIELD BLOCKED USER SET END _________________________________________________
    }


    // ______________________________________ UNBLOCK THE USER _____________________________________________________
    private void unBlockUser(final String blockerMail , final String blockedMail ){

        // DELETING BLOCK FILED FOR BLOCKER(CURRENT USER) FROM DATABASE
        FirebaseFirestore.getInstance().collection("users").document(blockerMail).get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        // Mirrors blockUser in reverse: removes the other user from the current
                        // user's blockedUsers array, then writes the array back with merge.
                        ArrayList<String> blockedUsers = (ArrayList<String>) documentSnapshot.get("blockedUsers");
                        // Nothing is removed from a missing or empty list, but the write still
                        // happens.
                        if(blockedUsers != null && !blockedUsers.isEmpty()) {
                            if (blockedUsers.contains(blockedMail)){
                                blockedUsers.remove(blockedMail); // remove the user
                            }
                        }//users check end

                        // If the field was absent, blockedUsers is null here, and a null value is
                        // written into the field.
                        HashMap<String,Object> hashMap = new HashMap<>(); // write the hashmap
                        hashMap.put("blockedUsers" , blockedUsers);

                        FirebaseFirestore.getInstance().collection("users").document(blockerMail).set(hashMap, SetOptions.merge())
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        Log.d(TAG, "onSuccess: user unblocked");
                                        // Run after the write succeeds, so the refreshed lookup no
                                        // longer finds the mail in blockedUsers. If the other user
                                        // still lists this one in blockedBy, the profile stays
                                        // hidden.
                                        fetchFromDatabase(blockedMail); // to refresh page and add blocked user info
                                        // change Button text
                                        blockButton.setText("Engelle");
                                        // These resets run before the refresh's callback, which is
                                        // delivered later, so the refresh starts from the
                                        // unblocked state. fetchFromDatabase never sets the flags
                                        // back to false by itself.
                                        isThisUserBlocked = false;
                                        unBlockActive = false;
                                        updateSingleton(blockedMail,false);
                                    }
                                });

                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(OtherUserProfileActivity.this, "Bir hata oluştu", Toast.LENGTH_LONG).show();
                    }
                });
        //_________________________ END OF DELETINGG BLOCK FILED FOR BLOCKER(CURRENT USER) FROM DATABASE_____________________________________


        // deleting BLOCKED  FILED FOR BLOCKED (OPPOSITE USER) FROM DATABASE
        FirebaseFirestore.getInstance().collection("users").document(blockedMail).get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        // Removes the current user from the other user's blockedBy array,
                        // independently of the chain above and with failures ignored.
                        ArrayList<String> blockedBy = (ArrayList<String>) documentSnapshot.get("blockedBy");
                        if(blockedBy != null && !blockedBy.isEmpty()) {
                            if (blockedBy.contains(blockerMail)){
                                blockedBy.remove(blockerMail); // remove the user
                            }
                        }//users check end

                        // As in the first chain, a missing blockedBy field is written back as
                        // null.
                        HashMap<String,Object> hashMap = new HashMap<>(); // write the hashmap
                        hashMap.put("blockedBy" , blockedBy);

                        FirebaseFirestore.getInstance().collection("users").document(blockedMail).set(hashMap, SetOptions.merge())
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        Log.d(TAG, "onSuccess: user blocked2");
                                        // not changing any information
                                    }
                                });

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

            }
        });
        // ____________________________end of deleting block filed for blocked(other user) from database________________________________________

    }
    // ________________________________________________UNBLOCK END___________________________________________

    /*-----------------------------------------------------------------------------/
    *                        LISTENER FOR BUTTONS - END
    -----------------------------------------------------------------------------*/
    /*-----------------------------------------------------------------------------/
    *                             DATABASE STUFF - START
    -----------------------------------------------------------------------------*/
    private void fetchFromDatabase(final String otherUserMail){
        // With no registered user there are no block lists to check, so the profile is shown
        // unfiltered.
        String currentUserMail = sharedPreferences.getString("userMail","E");
        if (currentUserMail.equals("E")){ // there are no user in sharedPreference
            fillImage(otherUserMail,false);
            fillTextFields(otherUserMail,false);
        } else{ // current is already exist , so we should check if the user is blocked or not
            // Checking the blocked users
            db.collection("users").document(currentUserMail).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                // Runs asynchronously; until it returns, the views keep whatever they showed
                // before.
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {

                    ArrayList<String> blockedUsers = (ArrayList<String>) documentSnapshot.get("blockedUsers");
                    ArrayList<String> blockedBy = (ArrayList<String>) documentSnapshot.get("blockedBy");
                    // Combines both directions into one list for the Singleton cache. For example,
                    // blockedBy ["b"] and blockedUsers ["c"] give ["b","c"], with blockedBy first.
                    ArrayList<String> all = new ArrayList<>();

                    if (blockedBy != null && !blockedBy.isEmpty()) {
                        all.addAll(blockedBy);
                    }
                    if (blockedUsers != null) {
                        all.addAll(blockedUsers);
                    }
                    // Replaces the whole cached list on every profile load, which also overwrites
                    // entries added earlier by updateSingleton.
                    Singleton.getInstance().blockedUsers = all;

                    Log.d(TAG, "onSuccess: Singleton"+all);

                    // A match here means the current user did the blocking, so the button switches
                    // to its unblock role.
                    if(blockedUsers != null && !blockedUsers.isEmpty()){
                        for(int i = 0 ; i < blockedUsers.size() ; i++){
                            if(blockedUsers.get(i).equals(otherUserMail)){ // checking if the other user is blocked
                                isThisUserBlocked = true;
                                unBlockActive = true;
                                blockButton.setText("Engeli Kaldır");
                                break;
                            }
                        }
                    }//block users check end

                    // A match here hides the profile but leaves unBlockActive alone, because only
                    // the blocker may unblock.
                    if(blockedBy != null && !blockedBy.isEmpty()){
                        for(int i = 0 ; i < blockedBy.size() ; i++){
                            if(blockedBy.get(i).equals(otherUserMail)){ // checking if the other user is blocked it
                                isThisUserBlocked = true;
                                break;
                            }
                        }
                    }//block users check end

                    // Both loaders receive the combined result, so blocking in either direction
                    // shows the placeholder profile.
                    fillImage(otherUserMail,isThisUserBlocked);
                    fillTextFields(otherUserMail,isThisUserBlocked);

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.d(TAG, "onFailure: There was no info about user");
                }
            });
           // FINISHED LOADING BLOCKED USERS INTO MEMORY(if any)
        }//else end
    }

    //fills the image view according to user's info
    private void fillImage(String otherUserMail,boolean isBlocked){
        // Storage objects are named "pp_" + mail + ".png" under profileImages. If there is no
        // object or the lookup fails, only a log line is written and the views keep their current
        // image.
        if(!isBlocked){
            StorageReference storageReference = storage.getReference();
            String fileName = "pp_"+otherUserMail+".png"; // get his mail
            storageReference.child("profileImages/"+fileName).getDownloadUrl()
                    .addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            // The same download URL is loaded twice: once cropped to a circle for
                            // the header and once unchanged for the full-size overlay.
                            Picasso.get().load(uri).transform(new CircleTransform()).into(profileImage);
                            Picasso.get().load(uri).into(profileImageBig); // for big image view
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.d(TAG, "onFailure: no image");
                    //do nothing
                }
            });
        } else{
            // Blocked profiles show the bundled default image in both views, replacing any photo
            // loaded before.
            profileImage.setImageResource(R.drawable.profile_image);
            profileImageBig.setImageResource(R.drawable.profile_image);
        }
    }

    //fills the textFields according to user's info
    private void fillTextFields(String otherUserMail , boolean isBlocked){
        // Reads the other user's document only when not blocked. Missing fields come back as null,
        // and setText(null) leaves the view empty.
        if(!isBlocked){
            db.collection("users").document(otherUserMail).get()
                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            String about = (String) documentSnapshot.get("about");
                            String education = (String) documentSnapshot.get("education");
                            String interests = (String) documentSnapshot.get("interests");
                            String name = (String) documentSnapshot.get("name");
                            String instagram = (String) documentSnapshot.get("instagram");


                            tvName.setText(name);
                            tvAbout.setText(about);
                            tvEducation.setText(education);
                            tvInterest.setText(interests);
                            //( it may be instagram null or empty or exist)
                            if (instagram != null){
                                // An empty string and a missing field both show the "instagram
                                // eklenmedi" text, which instagramClicked treats as "no handle".
                                if (instagram.equals("")){
                                    tvInstagram.setText("instagram eklenmedi");
                                }else{
                                    // Every "@" is stripped before one is added at the front, so
                                    // "ali" and "@ali" both show as "@ali".
                                    tvInstagram.setText("@"+instagram.replace("@",""));
                                }
                            }else{
                                tvInstagram.setText("instagram eklenmedi");
                            }


                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.d(TAG, "onFailure: There was no info about user");
                }
            });
        } else{ // user is blocked
            // The "Kullanıcı Engellendi" text also goes into tvInstagram, and instagramClicked
            // uses it to block opening a link.
            tvName.setText("Kullanıcı Engellendi");
            tvAbout.setText("Kullanıcı Engellendi");
            tvEducation.setText("Kullanıcı Engellendi");
            tvInterest.setText("Kullanıcı Engellendi");
            tvInstagram.setText("Kullanıcı Engellendi");
        }

    }



    /*-----------------------------------------------------------------------------/
    *                             DATABASE STUFF - END
    -----------------------------------------------------------------------------*/
    /*-----------------------------------------------------------------------------/
    *                             INSTAGRAM STUFF - START
    -----------------------------------------------------------------------------*/
    public void instagramClicked(View v){
        // To prevent double clicking
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
            // Clicks less than 1000 ms after the last accepted one are ignored. For example, an
            // accepted click at 5000 ms and another at 5600 ms give 600 < 1000, so the second
            // returns here.
            return;
        }
        // The timestamp is updated before the text checks below, so even a click that does nothing
        // starts a new 1000 ms window.
        lastClickTime = SystemClock.elapsedRealtime();

        // Compares against the exact placeholder texts fillTextFields writes, so changing those
        // texts means changing this check too.
        if(tvInstagram.getText().toString().equals("instagram eklenmedi") || tvInstagram.getText().toString().equals("Kullanıcı Engellendi")){
            return;
        }

        // Uses a custom layout; it must contain buttonPositive, alertTopic and alertDescrpt, or
        // the lookups return null.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_dialog_meeting_selected);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.closest_background);


        Button buttonPositive = (Button) dialog.findViewById(R.id.buttonPositive);
        TextView alertTopic = (TextView) dialog.findViewById(R.id.alertTopic);
        TextView alertDescpt = (TextView) dialog.findViewById(R.id.alertDescrpt);
        alertTopic.setText("Instagram'da Aç");
        alertDescpt.setText("Instagram uygulamasını açmak istiyor musun?");
        buttonPositive.setText("Devam");
        buttonPositive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // openInInstagram reads tvInstagram at the moment of the click, not when the
                // dialog was built.
                openInInstagram();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * This method try to open the Instagram application with given username, if
     * the application is not installed then it will open the Instagram url in
     * browser
     * */
    private void openInInstagram() {
        // The handle is taken from the shown text with "@" removed, e.g. "@ali" becomes the
        // "_u/ali" path that the Instagram app handles.
        Uri uri = Uri.parse("http://instagram.com/_u/" + tvInstagram.getText().toString().replace("@",""));
        Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);

        // Limiting the intent to the Instagram package means it resolves only when that app is
        // installed.
        instagramIntent.setPackage("com.instagram.android");

        // Checking first avoids the ActivityNotFoundException that startActivity would throw if
        // the package is missing.
        if (isIntentAvailable(this, instagramIntent)) {
            startActivity(instagramIntent);
        } else {
            // The fallback web link uses the shown text unchanged, so it keeps the leading "@" and
            // has no "_u/" part.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://instagram.com/" + tvInstagram.getText())));
        }
    }

    /**
     * This method checks whether the given intent is available or not
     */
    private boolean isIntentAvailable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY limits the query to activities that accept the DEFAULT category,
        // which matches what startActivity requires for implicit intents.
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // Any matching activity, even just one, counts as available.
        return resolveInfo.size() > 0;
    }

    /*-----------------------------------------------------------------------------/
    *                             INSTAGRAM STUFF - END
    -----------------------------------------------------------------------------*/
}
