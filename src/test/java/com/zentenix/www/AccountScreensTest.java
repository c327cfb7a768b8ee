/*
 * Robolectric tests that drive SignUp, ContentPolicy, ProfileActivity and SikayetActivity through
 * their real layouts, tapping buttons by the text they show. They then check the Auth user, the
 * Firestore documents, the shared prefs, toasts and started intents. Each test relies on
 * AppTestSupport's reset before every test, and on click and idle flushing the main looper, so
 * results can be asserted right after a tap.
 */
package com.zentenix.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Sign-up, the content policy, the own profile and reporting a user. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends AppTestSupport {

    /**
     * Sets the text directly rather than typing, so no click guard or tap is involved.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void signUpCreatesTheAccountAndUserThenThePolicyLeadsToMain() {
        SignUp s = launch(SignUp.class);
        type(s, R.id.editTextNameSurname, "Zeynep Demir");
        type(s, R.id.editTextMail, "zeynep@example.com");
        type(s, R.id.editTextPassword, "gizli99");
        click(s.findViewById(R.id.radioKadin));
        // Finds the button showing "Kaydol"; click first moves the clock past the one-second
        // guard.
        click(s, "Kaydol");

        assertEquals("zeynep@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        Map<String, Object> user = get("users/zeynep@example.com");
        assertEquals("Zeynep Demir", user.get("name"));
        assertEquals("Female", user.get("gender"));
        // Only checks that the limit parses to a positive number, not its exact value.
        assertTrue(Integer.parseInt((String) user.get("meetingLimit")) > 0);
        assertEquals("zeynep@example.com", prefs().getString("userMail", "E"));
        assertEquals("gizli99", prefs().getString("userPassword", "E"));
        assertEquals("Zeynep Demir", prefs().getString("userLastName", "E"));
        // The default of true makes this pass only if SignUp actually stored false.
        assertFalse(prefs().getBoolean("profileChanged", true));
        assertTrue(s.isFinishing());

        // The intent SignUp started is reused to launch ContentPolicy, so the same extras reach
        // it.
        ContentPolicy c = launch(ContentPolicy.class, started(ContentPolicy.class));
        click(c.findViewById(R.id.checkBoxOkudum));
        click(c.findViewById(R.id.kabulEdiyorumButton));
        Intent main = started(MainActivity.class);
        // The stack must be cleared on the way to MainActivity; the flag is tested by masking its
        // bit.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void signUpRefusesEmptyFieldsAndATakenMail() {
        SignUp s = launch(SignUp.class);
        type(s, R.id.editTextNameSurname, "Zeynep Demir");
        type(s, R.id.editTextMail, "zeynep@example.com");
        click(s.findViewById(R.id.radioKadin));
        // The password is still empty, so the fill-all-fields toast appears and no document is
        // written.
        click(s, "Kaydol");
        assertEquals("Lütfen tüm alanları doldurun.", toast());
        assertNull(get("users/zeynep@example.com"));

        // Registering the same mail first makes SignUp's Auth call fail; its message must mention
        // "already in use", and the user document must still be absent.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("zeynep@example.com", "baska");
        type(s, R.id.editTextPassword, "gizli99");
        click(s, "Kaydol");
        assertTrue(toast(), toast().contains("already in use"));
        assertNull(get("users/zeynep@example.com"));
    }

    @Test
    public void profileEditsFieldsAndPhotoAndMarksTheProfileChanged() throws Exception {
        storedUser(MAIL, "Female", true);
        // profileChanged is reset to false so that the last assertions prove the save set it.
        prefs().edit().putBoolean("profileChanged", false).commit();
        put("users/" + MAIL, "name", "Ayşe Yılmaz", "gender", "Female", "meetingLimit", "3", "about", "Merhaba");
        ProfileActivity p = launch(ProfileActivity.class);
        assertEquals("Merhaba", text(p, R.id.editTextProfileAbout));

        for (int size : new int[] {40, 30}) { // the second upload keeps the URL and must still show
            click(p.findViewById(R.id.imageViewProfilePhoto));
            Intent pick = Shadows.shadowOf(p).getNextStartedActivityForResult().intent;
            // The started intent is the chooser, and the wrapped ACTION_GET_CONTENT intent sits in
            // EXTRA_INTENT.
            assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
            Uri photo = Uri.parse("content://media/photo/" + size);
            // The shadow resolver serves the generated PNG bytes for this URI when openInputStream
            // asks for it.
            Shadows.shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(OtherUserProfileActivityTest.png(size)));
            // Delivers the picked URI to onActivityResult with the request code of the recorded
            // chooser start.
            Shadows.shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
            idle();
            assertTrue(OtherUserProfileActivityTest.photoShown(p.findViewById(R.id.imageViewProfilePhoto), size));
        }
        final Uri[] stored = new Uri[1];
        // Confirms that the upload landed at the path ProfileActivity derives from the mail.
        FirebaseStorage.getInstance().getReference().child("profileImages/pp_" + MAIL + ".png").getDownloadUrl().addOnSuccessListener(u -> stored[0] = u);
        idle();
        assertTrue(stored[0] != null);

        type(p, R.id.editTextProfileName, "Ayşe Y.");
        type(p, R.id.editTextProfileEducation, "Boğaziçi");
        type(p, R.id.editTextProfileInterests, "Yürüyüş");
        type(p, R.id.editTextProfileInstagram, "ayse");
        click(p, "Kaydet");
        Map<String, Object> user = get("users/" + MAIL);
        assertEquals("Ayşe Y.", user.get("name"));
        assertEquals("Boğaziçi", user.get("education"));
        assertEquals("ayse", user.get("instagram"));
        // gender was not among the edited fields, so its survival shows the save merged rather
        // than replaced.
        assertEquals("Female", user.get("gender"));
        assertTrue(prefs().getBoolean("profileChanged", false));
        assertEquals("Ayşe Y.", prefs().getString("userLastName", "E"));
    }

    @Test
    public void profileWithoutAStoredUserLeadsToSignUp() {
        // The prefs hold no userMail, so onCreate must start SignUp and finish.
        ProfileActivity p = launch(ProfileActivity.class);
        assertTrue(p.isFinishing());
        assertTrue(started(SignUp.class) != null);
    }

    @Test
    public void reportIsStoredAndNeedsTextAndASignedUpUser() {
        Intent intent = new Intent(app, SikayetActivity.class).putExtra("sikayetEdilenMail", "veli@example.com");
        SikayetActivity s = launch(SikayetActivity.class, intent);
        type(s, R.id.editTextSikayet, "Hakaret etti");
        // No user is stored yet, so the sign-up-first toast appears and nothing is written.
        click(s, "Gönder");
        assertTrue(toast(), toast().contains("önce uygulamaya kaydolmanız"));

        // The activity reads the prefs on every tap, so the same instance now sees the stored
        // mail.
        storedUser(MAIL, "Female", true);
        // Whitespace only, which trims to empty and is refused.
        type(s, R.id.editTextSikayet, "  ");
        click(s, "Gönder");
        assertEquals("Lütfen şikayet nedeninizi yazın.", toast());

        type(s, R.id.editTextSikayet, "Hakaret etti");
        click(s, "Gönder");
        List<Map<String, Object>> reports = new ArrayList<>();
        db.collection("sikayetler").get().addOnSuccessListener(q -> { for (QueryDocumentSnapshot d : q) reports.add(d.getData()); });
        idle();
        // Exactly one report proves that the two refused sends wrote nothing.
        assertEquals(1, reports.size());
        assertEquals(MAIL, reports.get(0).get("sikayetEdenMail"));
        assertEquals("veli@example.com", reports.get(0).get("sikayetEdilenMail"));
        assertEquals("Hakaret etti", reports.get(0).get("sikayet"));
        assertTrue(s.isFinishing());
    }
}
