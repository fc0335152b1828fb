/*
 * Robolectric tests that walk a rider through login, registration, the update check, the order and
 * history pages and logout, checking views, field errors, toasts, dialogs and started intents.
 * Work posted to the main looper, database and auth callbacks included, waits until the looper is
 * idled, so the type, click and press helpers idle it after every action. The login and config
 * fields read the Login preferences the app writes, and node writes into the database tree the app
 * reads.
 */
package com.zenreria.codecompiler.trendyexpressrunner;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.ListFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zenreria.codecompiler.trendyexpressrunner.Global_Methods.SharedPreferenceConfig;
import com.zenreria.codecompiler.trendyexpressrunner.LogIn.LogIn_Activity;
import com.zenreria.codecompiler.trendyexpressrunner.Runner.Home_Runner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

// Drives the app as a rider does; data from the admin's side goes into the database stand-in.
@RunWith(RobolectricTestRunner.class)
public class RiderAppTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE, so this is the same Login file that SharedPreferenceConfig and
     * Update use, and tests can seed, read and clear it.
     */
    private final SharedPreferences login = context.getSharedPreferences("Login", 0);
    private final SharedPreferenceConfig config = new SharedPreferenceConfig(context);

    @Test
    public void launcherOpensMobileStepOrGoesHomeWhenLoggedIn() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        LogIn_Activity activity = Robolectric.buildActivity(LogIn_Activity.class, launch).setup().get();
        assertEquals("রেজিস্ট্রেসন/লগ ইন", activity.getTitle());
        assertTrue(activity.findViewById(R.id.layMobile_logIn).isShown());
        // The login flag is still false, so the first launch starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        config.writeLoginStatus(true);
        assertWentHome(Robolectric.buildActivity(LogIn_Activity.class, launch).setup().get());
    }

    @Test
    public void askForCodeChecksNumberNetworkAndAuth() {
        LogIn_Activity activity = askForCode(logIn(), "0171234567");
        assertEquals("অনুগ্রহ করে সঠিক নম্বর দিন", error(activity, R.id.et_logIn_userId));
        // PhoneAuthProvider.verifyPhoneNumber accepts only a plus followed by digits, so the dash
        // leads to onVerificationFailed and the toast checked next.
        askForCode(activity, "01712-34567");
        assertTrue(getTextOfLatestToast().startsWith("সাময়িক সমস্যার"));
        online(false);
        askForCode(activity, "01712345678");
        assertTrue(getTextOfLatestToast().startsWith("ইন্টারনেট সংযোগ নেই"));
        online(true);
        // Back online, eleven digits reach the code step, shown with the +88 prefix.
        askForCode(activity, "01712345678");
        assertTrue(activity.findViewById(R.id.layOTP_logIn).isShown());
        assertTrue(((TextView) activity.findViewById(R.id.tvUserNumber)).getText().toString().contains("+8801712345678"));
    }

    @Test
    public void resendWaitsAMinuteAndOnlyTheNewCodeSignsIn() {
        LogIn_Activity activity = askForCode(logIn(), "01512345678");
        // Read before any resend, while the latest PhoneAuthProvider log entry still holds the
        // first code.
        String oldCode = sentCode();
        click(activity, R.id.layOTP_logIn);
        assertEquals("অনুগ্রহ করে কিছুক্ষণ অপেক্ষা করুন", getTextOfLatestToast());
        // Sixty seconds of fake looper time let the resend wait pass at once.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        click(activity, R.id.layOTP_logIn);
        String newCode = sentCode();
        click(activity, R.id.layOTP_logIn);
        // Codes are checked against the verification id from the latest onCodeSent, so the first
        // code no longer signs in.
        type(activity, R.id.pinview, oldCode);
        assertEquals("কোডটি সঠিক নয়", getTextOfLatestToast());
        type(activity, R.id.pinview, newCode);
        assertTrue(activity.findViewById(R.id.layRegistration_logIn).isShown());
    }

    @Test
    public void registeredRiderWaitsForPermissionThenGoesHome() {
        LogIn_Activity activity = signIn("01912345678");
        // With both fields empty the name error is set first; the address is checked only once a
        // name is present.
        click(activity, R.id.layRegistration_logIn);
        assertEquals("নাম লিখুন", error(activity, R.id.et_logIn_orgName));
        type(activity, R.id.et_logIn_orgName, "রহিম");
        click(activity, R.id.layRegistration_logIn);
        assertEquals("ঠিকানা লিখুন", error(activity, R.id.et_logIn_ward));
        type(activity, R.id.et_logIn_ward, "খুলনা");
        online(false);
        click(activity, R.id.layRegistration_logIn);
        assertTrue(getTextOfLatestToast().startsWith("ইন্টারনেট সংযোগ নেই"));
        online(true);
        click(activity, R.id.layRegistration_logIn);
        assertEquals("ধন্যবাদ", dialogTitle());

        // FirebaseAuth derives the uid as the name-based UUID of the number, so the later sign-ins
        // with 01912345678 get this same uid and find the record saved here.
        String uid = login.getString("UID", null);
        // Clearing the preferences leaves only the database record, so the next sign-in has to
        // restore the profile from it.
        login.edit().clear().apply();
        activity = signIn("01912345678");
        // Permission is still 0, so signing in shows the same waiting dialog instead of going
        // home.
        assertEquals("ধন্যবাদ", dialogTitle());
        press(BUTTON_NEUTRAL);
        assertEquals("tel:+8801700000000", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("+8801912345678 রহিম " + uid + " খুলনা", login.getString("Mobile", null) + " " + login.getString("Name", null)
                + " " + login.getString("UID", null) + " " + login.getString("Address", null));

        // Writing only the permission field as 1 is enough for the next sign-in to set the login
        // flag and open home.
        node("RIDER", uid).child("permission").setValue(1);
        activity = signIn("01912345678");
        assertTrue(config.readLoginStatus());
        assertEquals("আপনার লগ ইন সফল হয়েছে", getTextOfLatestToast());
        assertWentHome(activity);
    }

    @Test
    public void backDuringCodeStepAsksFirst() {
        LogIn_Activity activity = askForCode(logIn(), "01612345678");
        // Back on the code step opens a confirmation; the positive button keeps the activity open
        // and the neutral one finishes it.
        activity.onBackPressed();
        press(BUTTON_POSITIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        press(BUTTON_NEUTRAL);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeCountsOpeningsAndOffersANewerVersion() {
        // Version 1 shows no dialog and version 2 does, which pins the installed versionCode at 1:
        // 1 > 1 is false, 2 > 1 is true.
        node("Update", "version").setValue(1);
        home();
        assertEquals(1, login.getInt("Count", 0));
        // The latest dialog here is the progress dialog, dismissed when the version read returns.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        node("Update", "version").setValue(2);
        Home_Runner home = home();
        assertEquals(2, login.getInt("Count", 0));
        assertEquals("নতুন ভার্সন", dialogTitle());
        press(BUTTON_POSITIVE);
        assertEquals("market://details?id=" + context.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
        online(false);
        home();
        assertEquals(2, login.getInt("Count", 0));
    }

    @Test
    public void pagesListTheRidersOrdersAndBackReturnsToOrders() {
        // home() stores UID r1, so only r1's entries should appear; r2's order checks that another
        // rider's data stays out.
        node("Order", "r1").setValue(Map.of("o1", Map.of("item", "চাল")));
        node("Order", "r2").setValue(Map.of("o2", Map.of("item", "ডাল")));
        node("History", "r1").setValue(Map.of("o0", Map.of("item", "তেল")));
        Home_Runner home = home();
        BottomNavigationView tabs = home.findViewById(R.id.nav_admin);
        assertEquals(R.id.menu_order, tabs.getSelectedItemId());
        // One order map becomes the single row {item=...}, so rows gives 1 and that text.
        assertEquals("1 {item=চাল}", rows(home));
        tabs.setSelectedItemId(R.id.menu_history);
        assertEquals("1 {item=তেল}", rows(home));
        home.onBackPressed();
        assertEquals("1 {item=চাল}", rows(home));
        assertEquals(R.id.menu_order, tabs.getSelectedItemId());
        home.onBackPressed();
        assertTrue(getTextOfLatestToast().startsWith("এপ থেকে বের হতে"));
        // Two seconds of looper time let the first press lapse, so the next press only warns again
        // and the one after finishes.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void logoutAsksThenForgetsTheLogin() {
        config.writeLoginStatus(true);
        Home_Runner home = home();
        BottomNavigationView tabs = home.findViewById(R.id.nav_admin);
        tabs.setSelectedItemId(R.id.menu_logout);
        press(BUTTON_NEUTRAL);
        assertTrue(config.readLoginStatus());
        assertFalse(home.isFinishing());
        tabs.setSelectedItemId(R.id.menu_logout);
        press(BUTTON_POSITIVE);
        assertFalse(config.readLoginStatus());
        // The -1 default means Count must be stored as 0, not removed, for this to pass.
        assertEquals(0, login.getInt("Count", -1));
        assertTrue(home.isFinishing());
    }

    private static void idle() {
        // Runs all work posted to the paused main looper, including database and auth callbacks.
        shadowOf(getMainLooper()).idle();
    }

    private static LogIn_Activity logIn() {
        return Robolectric.buildActivity(LogIn_Activity.class).setup().get();
    }

    private Home_Runner home() {
        login.edit().putString("UID", "r1").apply();
        return Robolectric.buildActivity(Home_Runner.class).setup().get();
    }

    private void online(boolean on) {
        // Relies on Robolectric's default active network being non-null; only its connection state
        // changes, which Network.isNetworkAvailable reads through isConnected.
        NetworkInfo network = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        shadowOf(network).setConnectionStatus(on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
        idle();
    }

    // Clicks the button that ends a step, as its android:onClick binds it.
    private static void click(Activity activity, int step) {
        ViewGroup layout = activity.findViewById(step);
        // Taking the last child ties these clicks to the layout order: a view added after the
        // button would take the click.
        layout.getChildAt(layout.getChildCount() - 1).performClick();
        idle();
    }

    private static String error(Activity activity, int field) {
        // getError() is null on a field with no error, so this throws NullPointerException where a
        // field passed.
        return ((EditText) activity.findViewById(field)).getError().toString();
    }

    private static LogIn_Activity askForCode(LogIn_Activity activity, String number) {
        type(activity, R.id.et_logIn_userId, number);
        click(activity, R.id.layMobile_logIn);
        return activity;
    }

    // The auth stand-in logs the code that it "sends" in place of the SMS.
    private static String sentCode() {
        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("PhoneAuthProvider");
        String message = sent.get(sent.size() - 1).msg;
        // %06d keeps leading zeros, so the last six characters are the whole code; the latest
        // entry is used, so after a resend this is the new code.
        return message.substring(message.length() - 6);
    }

    private static LogIn_Activity signIn(String number) {
        LogIn_Activity activity = askForCode(logIn(), number);
        type(activity, R.id.pinview, sentCode());
        return activity;
    }

    private static void assertWentHome(Activity activity) {
        assertEquals(Home_Runner.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static String dialogTitle() {
        // Only works while the latest dialog is an AppCompat AlertDialog; the progress dialog has
        // no view with this id.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private static String rows(Home_Runner home) {
        idle();
        ListAdapter adapter = ((ListFragment) home.getSupportFragmentManager().findFragmentById(R.id.admin_container)).getListAdapter();
        // getItem(0) throws IndexOutOfBoundsException on an empty list, so this is only used where
        // at least one row is expected.
        return adapter.getCount() + " " + adapter.getItem(0);
    }

    private static DatabaseReference node(String branch, String key) {
        return FirebaseDatabase.getInstance().getReference().child(branch).child(key);
    }
}
