/*
 * Base class for the Robolectric tests. Before each test it nulls, by reflection, the static
 * singleton fields of Firestore, Auth, Storage, Messaging, InstanceId, the app's Singleton and
 * Picasso. It then takes a new Firestore handle, registers Picasso's provider and sets isFirstTime
 * false in the prefs. Helpers seed and read Firestore by slash paths, seed users and meetings,
 * fake a GPS fix, launch activities and pump the main looper. Taps go through click, which first
 * advances the clock past the screens' one-second guards and afterwards idles the looper, so
 * callbacks have run before the next assertion.
 */
package com.zentenix.www;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.FirebaseStorage;
import com.squareup.picasso.PicassoProvider;
import com.zentenix.www.models.Singleton;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Starts every test on a fresh store, push service, sign-in service and Singleton. */
public abstract class AppTestSupport {
    static final String MAIL = "ayse@example.com";
    static final String PASSWORD = "sifre123";
    static final double LAT = 41.0370, LNG = 28.9850;

    Application app;
    FirebaseFirestore db;

    @Before
    public void resetServices() throws Exception {
        // getDeclaredField needs each class to declare a field named exactly "instance"; otherwise
        // NoSuchFieldException fails the test during setup.
        for (Class<?> c : new Class<?>[]{FirebaseFirestore.class, FirebaseAuth.class, FirebaseStorage.class,
                FirebaseMessaging.class, FirebaseInstanceId.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Singleton and Picasso keep their instances under other field names, which is why they
        // get a separate loop.
        for (java.lang.reflect.Field f : new java.lang.reflect.Field[]{Singleton.class.getDeclaredField("singleInstance"),
                com.squareup.picasso.Picasso.class.getDeclaredField("singleton")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        // db is fetched after the reset, so it is not the previous test's instance.
        db = FirebaseFirestore.getInstance();
        // Picasso.get takes its context from this provider, registered under the app's authority
        // with Picasso's suffix; without it, the screens' Picasso calls would have no context.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.zentenix.www.com.squareup.picasso");
        prefs().edit().putBoolean("isFirstTime", false).commit();
    }

    android.content.SharedPreferences prefs() {
        return app.getSharedPreferences("com.exampledev.prefs", Context.MODE_PRIVATE);
    }

    /** A signed-up user whose profile was edited, signed in unless told otherwise. */
    void storedUser(String mail, String gender, boolean signedIn) {
        // Creating the account also signs it in; signOut undoes that when signedIn is false.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(mail, PASSWORD);
        if (!signedIn) FirebaseAuth.getInstance().signOut();
        prefs().edit().putString("userMail", mail).putString("userPassword", PASSWORD)
                .putString("userLastName", "Ayşe Yılmaz").putBoolean("profileChanged", true).commit();
        // Every stored user gets the same fixed name and a meetingLimit of "3", whatever the mail.
        put("users/" + mail, "name", "Ayşe Yılmaz", "gender", gender, "meetingLimit", "3");
    }

    void put(String path, Object... fields) {
        Map<String, Object> map = new HashMap<>();
        // Arguments alternate key and value; for example, ("name", "A", "gender", "F") becomes
        // {name=A, gender=F}, and an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) map.put((String) fields[i], fields[i + 1]);
        // Segments alternate collection and document, so "users/a/meetings/m1" walks users, a,
        // meetings, m1; the path needs an even number of segments.
        String[] parts = path.split("/");
        com.google.firebase.firestore.DocumentReference ref = db.collection(parts[0]).document(parts[1]);
        for (int i = 2; i < parts.length; i += 2) ref = ref.collection(parts[i]).document(parts[i + 1]);
        // set without merge replaces the whole document, unlike the app's merge writes.
        ref.set(map);
    }

    Map<String, Object> get(String path) {
        String[] parts = path.split("/");
        com.google.firebase.firestore.DocumentReference ref = db.collection(parts[0]).document(parts[1]);
        for (int i = 2; i < parts.length; i += 2) ref = ref.collection(parts[i]).document(parts[i + 1]);
        // The one-element array lets the lambda hand back the result; it stays null when the
        // document does not exist, because getData then returns null.
        Map<String, Object>[] out = new Map[1];
        ref.get().addOnSuccessListener(s -> out[0] = s.getData());
        idle();
        return out[0];
    }

    /** A meeting in TR (what the map lists) and in meetings/{id} (what its screen shows). */
    void meeting(String id, String topic, double lat, double lng, Date date, String genderBalance, String max, List<Map<String, Object>> enrolled) {
        Map<String, Object> lite = new HashMap<>();
        lite.put("1", id);
        lite.put("2", lat);
        lite.put("3", lng);
        lite.put("4", topic);
        lite.put("5", new Timestamp(date));
        // Appends to the existing TR/istanbul list, so repeated meeting calls accumulate; the
        // first call starts a new list, and put then rewrites the document with the longer list.
        Map<String, Object> tr = get("TR/istanbul");
        List<Object> m = tr == null ? new ArrayList<>() : (List<Object>) tr.get("M");
        m.add(lite);
        put("TR/istanbul", "M", m);
        // numberRegistered, lat and long are written as strings, and isFull is "1" once the
        // enrolled count reaches max; for example, max "2" with two enrolled gives "1".
        put("meetings/" + id, "topic", topic, "category", "coffee", "descrpt", "Kahve ve sohbet", "date", date,
                "place", "Kadıköy İskelesi", "placeAddress", "Kadıköy", "numberMax", max,
                "numberRegistered", String.valueOf(enrolled.size()), "lat", String.valueOf(lat), "long", String.valueOf(lng),
                "isFull", enrolled.size() >= Integer.parseInt(max) ? "1" : "0", "organizer", "Mehmet",
                "genderBalance", genderBalance, "enrolledUsers", enrolled);
    }

    static Map<String, Object> enrolled(String mail, String name, String gender) {
        Map<String, Object> map = new HashMap<>();
        map.put("mail", mail);
        map.put("nameSurname", name);
        map.put("gender", gender);
        return map;
    }

    static List<Map<String, Object>> list(Map<String, Object>... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    static Date inHours(double hours) {
        // For example, inHours(1.5) is 5,400,000 ms after now, and negative hours give a past
        // date.
        return new Date(System.currentTimeMillis() + (long) (hours * 3600_000));
    }

    void grantLocation(double lat, double lng) {
        // Grants the permission and enables GPS before simulateLocation, so code that requests
        // updates or the last known fix gets this location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(location);
    }

    <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, postCreate, resume and visible, and idle
        // then runs the callbacks that onCreate started.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    <T extends Activity> T launch(Class<T> type, Intent intent) {
        return start(type, intent).get();
    }

    <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app, type));
    }

    static void idle() {
        // Idles five times so that callbacks which queue further callbacks, such as SignUp's
        // account step followed by its document write, also get to run.
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the clock past the double-tap guards (1000 ms at most). */
    static void tick() {
        // idleFor advances the Robolectric clock behind SystemClock.elapsedRealtime; 1100 ms
        // clears the guards' strict less-than-1000 check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** Lets the double-tap guards' second pass, then taps the view as a user would. */
    static void click(View view) {
        tick();
        view.performClick();
        idle();
    }

    /** Taps the button or text that shows exactly this text, in the latest dialog or else the activity. */
    static void click(Activity activity, String text) {
        // The dialog is searched first, so its button wins over the same text in the activity
        // underneath.
        Dialog dialog = dialog();
        View found = dialog == null ? null : find(dialog.getWindow().getDecorView(), text);
        click(found != null ? found : find(activity.getWindow().getDecorView(), text));
    }

    /** A clickable view showing the text, a button before any other. */
    static View find(View view, String text) {
        // Buttons are searched first, so a label with the same text as a button cannot take the
        // tap.
        View button = find(view, text, true);
        return button != null ? button : find(view, text, false);
    }

    static View find(View view, String text, boolean button) {
        // Depth-first search where the first match in child order wins; contentEquals compares the
        // shown text exactly, and isShown skips hidden views.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()
                && (!button || view instanceof android.widget.Button)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, button);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The latest dialog still showing, progress dialogs aside. */
    static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            // Walks backwards so the newest showing dialog wins; ProgressDialogs are passed over
            // because screens show them during asynchronous work.
            if (shown.get(i).isShowing() && !(shown.get(i) instanceof ProgressDialog)) return shown.get(i);
        }
        return null;
    }

    /** The texts the latest dialog shows, one a line. */
    static String dialogText() {
        Dialog dialog = dialog();
        return dialog == null ? "" : texts(dialog.getWindow().getDecorView());
    }

    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Depth-first over visible TextViews, which include Buttons, so button labels appear among
        // the lines.
        if (view instanceof TextView && view.isShown()) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    static String toast() {
        // Only the latest toast is returned, so each check must come before the next toast
        // replaces it.
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The first activity of this type started since the last look, the others passed over. */
    Intent started(Class<?> type) {
        // Takes intents off the shadow's queue until one matches, so the skipped ones are gone for
        // later calls; returns null when nothing matches.
        for (Intent intent = nextStarted(); intent != null; intent = nextStarted()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) return intent;
        }
        return null;
    }
}
