/*
 * Tests the main alert screen under Robolectric with the geocoder, SMS service and location
 * provider stubbed out. A help press is a touch down and up followed by a simulated GPS fix; the
 * tests then read the on-screen text, the toasts and the last multipart SMS recorded by the SMS
 * shadow. Other tests cover the settings password prompt and the close button of all three
 * screens, whose System.exit is caught by a temporary security manager.
 */
package com.project.crisisnotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.android.internal.telephony.ISms;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The Config annotation puts ShadowGeocodingServer in place of Geocoder for every test here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowGeocodingServer.class)
public class MainActivityTest {

    /**
     * Stands in for the phone's geocoding server: answers with the addresses a test gives it, or
     * fails as an unavailable service does when they are null.
     */
    @Implements(Geocoder.class)
    public static class ShadowGeocodingServer {
        /**
         * Shared by all tests because it is static; setUp resets it to an empty list, and a test
         * sets it to null to make lookups fail.
         */
        static List<Address> addresses;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            if (addresses == null) throw new IOException("Service not Available");
            // Returns at most maxResults entries: with two stored addresses and maxResults 1, only
            // the first comes back; an empty list returns empty.
            return addresses.subList(0, Math.min(maxResults, addresses.size()));
        }
    }

    @Before
    public void setUp() {
        // An empty list means lookups succeed but find nothing until a test adds addresses.
        ShadowGeocodingServer.addresses = new ArrayList<>();
        // Robolectric registers no phone SMS service ("isms"), which SmsManager.divideMessage asks
        // for the preferred subscription (1 here) and whether SMS goes over IMS (no).
        Binder binder = new Binder();
        // Any method other than asBinder returns false when its return type is boolean and 1
        // otherwise, which answers both queries named above.
        ISms sms = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] {ISms.class},
                (proxy, method, args) -> method.getName().equals("asBinder") ? binder
                        : method.getReturnType() == boolean.class ? false : 1);
        ShadowServiceManager.addBinderService("isms", ISms.class, sms);
    }

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Clicks the settings button, types into the password prompt and presses Authenticate. */
    static void authenticate(MainActivity main, String password) {
        // The click opens the password dialog, which getLatestAlertDialog then picks up.
        main.findViewById(R.id.settings).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main looper so the toast and any started activity are recorded
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the alert: a tap on help, which shows help1 while pressed, then a location fix. */
    static void pressHelpAndLocate(MainActivity main) {
        View help = main.findViewById(R.id.help);
        // Down and up at (1, 1); the background must read help1 between them and help again once
        // the looper has run.
        help.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(R.drawable.help1, shadowOf(help.getBackground()).getCreatedFromResId());
        help.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.help, shadowOf(help.getBackground()).getCreatedFromResId());
        locate(main);
    }

    static void locate(MainActivity main) {
        // The fix at 12.97, 77.59 is what the coordinates text in
        // helpSendsTheCoordinatesWithoutNetworkOrAddress expects.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.97);
        fix.setLongitude(77.59);
        // The LocationManager shadow delivers the fix to listeners registered with it, and idle
        // runs what they post.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String disp(MainActivity main) {
        return ((TextView) main.findViewById(R.id.disp)).getText().toString();
    }

    /** Ends the process as the close buttons do: the exit is caught, and the screen must finish. */
    static void assertCloseEndsProcess(Activity activity) {
        // checkExit throws so a System.exit in the click surfaces as a SecurityException instead
        // of ending the test process; checkPermission allows everything else, including removing
        // this manager below.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) {}
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            // The first argument is only the failure message; the exit status is not compared.
            assertThrows("exit 0", SecurityException.class, () -> activity.findViewById(R.id.close).performClick());
        } finally {
            // Removed in finally so later tests run without it even when the assertion fails.
            System.setSecurityManager(null);
        }
        // Checked after the exit was caught, so the screen must call finish before it exits.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startShowsTheMainScreenInTheAppFont() {
        MainActivity main = start();
        TextView title = main.findViewById(R.id.title);
        assertEquals("Crisis Notifier", title.getText().toString());
        for (int id : new int[] {R.id.title, R.id.hint, R.id.disp}) {
            Typeface font = ((TextView) main.findViewById(id)).getTypeface();
            // All three views must use the font loaded from this asset path.
            assertEquals("font/Mary Jane Small Caps.ttf", shadowOf(font).getFontDescription().getFamilyName());
        }
        assertTrue(main.findViewById(R.id.help).isShown());
    }

    @Test
    public void helpSendsTheAddressToEachSavedNumber() {
        // The second contact has a name but no number, so only the first and third numbers should
        // get a message.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("uname", "Asha").putString("details", "diabetic and asthmatic, carries an inhaler")
                .putString("s_n1", "Ravi").putString("s_m1", "9876543210")
                .putString("s_n2", "Mani").putString("s_n3", "Lata").putString("s_m3", "9123456780").commit();
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, "12 MG Road");
        address.setAddressLine(1, "Bengaluru");
        // The second Address has no lines; the first one's two lines are joined by a newline on
        // screen and by a comma and space in the message.
        ShadowGeocodingServer.addresses.addAll(Arrays.asList(address, new Address(Locale.getDefault())));
        MainActivity main = start();

        pressHelpAndLocate(main);

        assertEquals("You are in : \n 12 MG Road\nBengaluru", disp(main));
        String body = "Mr/Mrs Asha is in Emergency Condition. His Condition is diabetic and asthmatic, carries an inhaler. "
                + "Now he/she is in the location : \n12 MG Road, Bengaluru";
        // Each toast is the number, two spaces, then the message sent to it.
        assertTrue(ShadowToast.showedToast("9876543210  Hi Mr/Mrs Ravi, " + body));
        assertTrue(ShadowToast.showedToast("9123456780  Hi Mr/Mrs Lata, " + body));
        // A second fix must add no toast, so one press sends one round of messages.
        locate(main);
        assertEquals(2, ShadowToast.shownToastCount());
        // The shadow keeps only the last multipart send, which goes to the third number; the long
        // body must be split into more than one part and rejoin to the full text.
        ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("9123456780", sent.getDestinationAddress());
        assertTrue(sent.getParts().size() > 1);
        assertEquals("Hi Mr/Mrs Lata, " + body, String.join("", sent.getParts()));
    }

    @Test
    public void helpSendsTheCoordinatesWithoutNetworkOrAddress() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("uname", "Asha").putString("details", "asthmatic")
                .putString("s_n1", "Ravi").putString("s_m1", "9876543210").commit();
        MainActivity main = start();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network reads as offline; the original is kept to restore below.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        String text = "Hi Mr/Mrs Ravi, Mr/Mrs Asha is in Emergency Condition. His Condition is asthmatic. "
                + "Now he/she is in the location : \nLAT - 12.97, LON - 77.59";

        pressHelpAndLocate(main);
        // The toast text includes a trailing space and must match exactly.
        assertTrue(ShadowToast.showedToast("No Network Connection "));
        assertEquals("LAT - 12.97\nLON - 77.59\nWaiting For Address", disp(main));
        assertEquals(text, String.join("", sms.getLastSentMultipartTextMessageParams().getParts()));

        // Then online, with no address found, and with a lookup that fails.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // First an empty result, then null, which makes the shadow throw IOException; both must
        // still send the coordinates to the first number.
        for (List<Address> answer : Arrays.asList(new ArrayList<Address>(), null)) {
            ShadowGeocodingServer.addresses = answer;
            // Cleared so a press that sends nothing leaves null here instead of the earlier
            // message.
            sms.clearLastSentMultipartTextMessageParams();
            pressHelpAndLocate(main);
            assertEquals("9876543210", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
            assertEquals(text, String.join("", sms.getLastSentMultipartTextMessageParams().getParts()));
        }
        assertTrue(ShadowToast.showedToast("Address lookup failed"));
    }

    @Test
    public void settingsOpenOnlyWithThePassword() {
        MainActivity main = start();
        // The wrong password leaves the main screen open and starts nothing.
        authenticate(main, "1234");
        assertEquals("Authentication Failure", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());

        // With no password saved, 0000 is accepted; Settings is started and the main screen
        // finishes.
        authenticate(main, "0000");
        assertEquals("Authentication Success", ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.class.getName(), started.getComponent().getClassName());
        assertTrue(main.isFinishing());

        MainActivity cancelled = start();
        cancelled.findViewById(R.id.settings).performClick();
        // Cancelling the prompt also finishes the main screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void closeEndsTheProcessFromEachScreen() {
        assertCloseEndsProcess(start());
        assertCloseEndsProcess(Robolectric.buildActivity(Settings.class).setup().get());
        assertCloseEndsProcess(Robolectric.buildActivity(Contacts.class).setup().get());
    }
}
