/*
 * Robolectric tests for the participants list and another user's profile: names and photos,
 * blocking in both directions, the report and profile-link actions and the enlarged photo. png
 * makes a solid red square so a test can upload a photo of known width to Firebase Storage under
 * profileImages/pp_<mail>.png, and photoShown waits until an ImageView holds a bitmap of that
 * width. The blocking tests confirm each dialog, then read both users' documents, the shown labels
 * and the Singleton's blockedUsers.
 */
package com.zentenix.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.firebase.storage.FirebaseStorage;
import com.zentenix.www.models.Singleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OtherUserProfileActivityTest extends AppTestSupport {
    /**
     * The profile under test; MAIL is the signed-in user.
     */
    static final String OTHER = "veli@example.com";

    /**
     * Width and height are both size; PNG is lossless, so the quality value 100 has no effect.
     */
    static byte[] png(int size) {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(size, size, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Waits for Picasso, which loads on its own threads and batches by the clock, to put a photo of this size in the view. */
    static boolean photoShown(ImageView view, int size) throws InterruptedException {
        // Up to 100 rounds, each advancing the main looper's clock by 100 ms and sleeping 20 ms of
        // real time so Picasso's own threads can finish; it returns false instead of failing so
        // callers decide whether to assert.
        for (int i = 0; i < 100; i++) {
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            // The width check means only the uploaded photo counts, not some other bitmap already
            // in the view.
            if (view.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                    && ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == size) return true;
            Thread.sleep(20);
        }
        return false;
    }

    OtherUserProfileActivity open() {
        return launch(OtherUserProfileActivity.class, new Intent(app, OtherUserProfileActivity.class).putExtra("otherMail", OTHER));
    }

    @Test
    public void participantsShowNamesAndPhotosButNoPhotoOfABlockedUser() throws Exception {
        // Both users get a photo, so the blocked user's photo exists and must still be held back.
        FirebaseStorage.getInstance().getReference().child("profileImages/pp_" + OTHER + ".png").putBytes(png(40));
        FirebaseStorage.getInstance().getReference().child("profileImages/pp_" + MAIL + ".png").putBytes(png(40));
        Singleton.getInstance().blockedUsers = new ArrayList<>(Arrays.asList(MAIL));
        // Each entry is a name, then "####", then the mail; the rows show only the name part.
        ArrayList<String> people = new ArrayList<>(Arrays.asList("Veli Kaya####" + OTHER, "Ayşe Yılmaz####" + MAIL, "Can Demir####can@example.com"));
        Katilimcilar k = launch(Katilimcilar.class, new Intent(app, Katilimcilar.class).putStringArrayListExtra("katilimcilar", people));
        ListView list = k.findViewById(R.id.katilimcilarListView);

        View veli = list.getAdapter().getView(0, null, list);
        View ayse = list.getAdapter().getView(1, null, list);
        assertEquals("Veli Kaya", ((android.widget.TextView) veli.findViewById(R.id.katilimciName)).getText().toString());
        assertEquals("Ayşe Yılmaz", ((android.widget.TextView) ayse.findViewById(R.id.katilimciName)).getText().toString());
        assertTrue(photoShown(veli.findViewById(R.id.imageViewKatilimci), 40));
        // The blocked participant keeps the profile_image placeholder although a photo was
        // uploaded.
        assertEquals(R.drawable.profile_image, Shadows.shadowOf(((ImageView) ayse.findViewById(R.id.imageViewKatilimci)).getDrawable()).getCreatedFromResId());

        // a row scrolled on to a participant with no photo, before or after Veli's photo arrived
        for (View row : new View[]{list.getAdapter().getView(0, null, list), veli}) {
            list.getAdapter().getView(2, row, list);
            // The result is ignored; this only gives any pending load time to land.
            photoShown(row.findViewById(R.id.imageViewKatilimci), 40);
            assertEquals(R.drawable.profile_image, Shadows.shadowOf(((ImageView) row.findViewById(R.id.imageViewKatilimci)).getDrawable()).getCreatedFromResId());
        }

        click(veli);
        list.performItemClick(veli, 0, 0);
        // Tapping a row opens that participant's profile by mail.
        assertEquals(OTHER, started(OtherUserProfileActivity.class).getStringExtra("otherMail"));
    }

    @Test
    public void profileShowsFieldsAndPhotoAndBlockingHidesThemBothWays() throws Exception {
        storedUser(MAIL, "Female", true);
        put("users/" + OTHER, "name", "Veli Kaya", "about", "Kitap kurdu", "education", "ODTÜ", "interests", "Satranç", "instagram", "@velikaya");
        FirebaseStorage.getInstance().getReference().child("profileImages/pp_" + OTHER + ".png").putBytes(png(40));
        OtherUserProfileActivity a = open();
        // Each text field comes from the other user's document.
        assertEquals("Veli Kaya", text(a, R.id.nameSurnameProfileOther));
        assertEquals("Kitap kurdu", text(a, R.id.aboutProfileOther));
        assertEquals("ODTÜ", text(a, R.id.educationProfileOther));
        assertEquals("Satranç", text(a, R.id.interestsProfileOther));
        assertEquals("@velikaya", text(a, R.id.textViewInstagramOther));
        assertTrue(photoShown(a.findViewById(R.id.imageProfileOther), 40));

        click(a.findViewById(R.id.buttonBlock));
        click(a, "Evet");
        // Blocking writes both sides: the other user joins the signed-in user's blockedUsers and
        // the signed-in user joins the other's blockedBy.
        assertEquals(Arrays.asList(OTHER), get("users/" + MAIL).get("blockedUsers"));
        assertEquals(Arrays.asList(MAIL), get("users/" + OTHER).get("blockedBy"));
        // A blocked profile hides the name and the button offers to lift the block.
        assertEquals("Kullanıcı Engellendi", text(a, R.id.nameSurnameProfileOther));
        assertEquals("Engeli Kaldır", text(a, R.id.buttonBlock));
        assertEquals(Arrays.asList(OTHER), Singleton.getInstance().blockedUsers);

        click(a.findViewById(R.id.buttonBlock));
        click(a, "Evet");
        // Unblocking leaves empty lists behind rather than removing the fields.
        assertEquals(new ArrayList<>(), get("users/" + MAIL).get("blockedUsers"));
        assertEquals(new ArrayList<>(), get("users/" + OTHER).get("blockedBy"));
        assertEquals("Veli Kaya", text(a, R.id.nameSurnameProfileOther));
        assertEquals("Engelle", text(a, R.id.buttonBlock));
    }

    @Test
    public void reportInstagramAndBigPhotoOpen() {
        // No user is stored in this test.
        put("users/" + OTHER, "name", "Veli Kaya", "instagram", "velikaya");
        OtherUserProfileActivity a = open();
        // The enlarged photo starts invisible, opens on a tap on the photo and closes on a tap on
        // itself.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.bigImageConstraintLayout).getVisibility());
        click(a.findViewById(R.id.imageProfileOther));
        assertEquals(View.VISIBLE, a.findViewById(R.id.bigImageConstraintLayout).getVisibility());
        click(a.findViewById(R.id.bigImageConstraintLayout));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.bigImageConstraintLayout).getVisibility());

        click(a.findViewById(R.id.textViewInstagramOther));
        assertTrue(dialogText(), dialogText().contains("Instagram'da Aç"));
        click(a, "Devam");
        // The started view intent's link may carry the handle with or without a leading "@".
        assertTrue(nextStarted().getData().toString().matches("http://instagram.com/@?velikaya"));

        click(a, "Şikayet Et");
        // Reporting opens SikayetActivity with the reported user's mail.
        assertEquals(OTHER, started(SikayetActivity.class).getStringExtra("sikayetEdilenMail"));

        click(a.findViewById(R.id.buttonBlock));
        // Blocking without a stored user is refused with a toast.
        assertEquals("Bir kullanıcıyı engellemek için önce uygulamaya kaydolmanız gerekmektedir.", toast());
    }

    @Test
    public void aUserWhoBlockedMeIsShownBlocked() {
        storedUser(MAIL, "Female", true);
        put("users/" + OTHER, "name", "Veli Kaya");
        db.collection("users").document(MAIL).update("blockedBy", new ArrayList<>(Arrays.asList(OTHER)));
        OtherUserProfileActivity a = open();
        // Being in the signed-in user's blockedBy hides the profile, but the button still offers
        // to block, since the signed-in user has not blocked anyone.
        assertEquals("Kullanıcı Engellendi", text(a, R.id.nameSurnameProfileOther));
        assertEquals("Engelle", text(a, R.id.buttonBlock));
    }
}
