/*
 * Tests the Settings screen under Robolectric: changePassword fills the two fields of the password
 * dialog and confirms it, and assertClickStarts checks that a button opens the next screen and
 * finishes the current one. A password is stored only when both entries match once surrounding
 * spaces are ignored, and the stored value then unlocks MainActivity's prompt; the navigation test
 * walks Settings to Contacts, Contacts back to Settings, and Settings back to MainActivity.
 */
package com.project.crisisnotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static void changePassword(Settings settings, String password, String confirmation) {
        settings.findViewById(R.id.ipwd).performClick();
        // The dialog's uid field takes the new password and pwd its confirmation.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.uid)).setText(password);
        ((EditText) dialog.findViewById(R.id.pwd)).setText(confirmation);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void assertClickStarts(Activity activity, int button, Class<? extends Activity> next) {
        activity.findViewById(button).performClick();
        assertEquals(next.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void passwordChangesOnlyWhenConfirmed() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        // Spaces around the first entry are dropped, so this pair matches and 4321 is saved.
        changePassword(settings, " 4321 ", "4321");
        assertEquals("Password Updated", ShadowToast.getTextOfLatestToast());
        MainActivityTest.authenticate(MainActivityTest.start(), "4321");
        assertEquals("Authentication Success", ShadowToast.getTextOfLatestToast());

        // A mismatched pair must leave the stored password as it was.
        changePassword(settings, "5555", "6666");
        assertEquals("4321", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("pwd", null));
    }

    @Test
    public void buttonsMoveBetweenScreens() {
        assertClickStarts(Robolectric.buildActivity(Settings.class).setup().get(), R.id.icont, Contacts.class);
        assertClickStarts(Robolectric.buildActivity(Contacts.class).setup().get(), R.id.back, Settings.class);
        assertClickStarts(Robolectric.buildActivity(Settings.class).setup().get(), R.id.back, MainActivity.class);
    }
}
