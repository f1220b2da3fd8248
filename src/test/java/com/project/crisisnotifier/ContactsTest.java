/*
 * Tests the Contacts form under Robolectric: fill types values into its eight fields, and save
 * clicks save and checks the toast it leaves. Refused forms, one with an empty field and one with
 * a nine-digit first number, must store nothing, while an accepted form must reach the fields
 * MainActivity loads on start; clear must empty every field.
 */
package com.project.crisisnotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.EditText;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /**
     * Order matters: fill and save take their values in this order, patient name, three name and
     * number pairs, then the details.
     */
    static final int[] FIELDS = {R.id.pname, R.id.name1, R.id.mno1, R.id.name2, R.id.mno2, R.id.name3, R.id.mno3, R.id.dcont};

    /**
     * Needs at least eight values; a shorter list throws ArrayIndexOutOfBoundsException.
     */
    static Contacts fill(String... values) {
        Contacts contacts = Robolectric.buildActivity(Contacts.class).setup().get();
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) contacts.findViewById(FIELDS[i])).setText(values[i]);
        }
        return contacts;
    }

    static void save(String message, String... values) {
        fill(values).findViewById(R.id.save).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveChecksTheFormAndStoresItForTheMainScreen() {
        save("Don't leave the fields empty", "Asha", "Ravi", "9876543210", "", "9123456789", "Lata", "9123456780", "diabetic");
        save("Check your  1st person's mobile no", "Asha", "Ravi", "987654321", "Mani", "9123456789", "Lata", "9123456780", "diabetic");
        // Shared preferences start empty in each test, so an empty map shows that neither refused
        // save wrote anything.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getAll().isEmpty());

        save("Emergency Contacts Updated", "Asha", "Ravi", "9876543210", "Mani", "9123456789", "Lata", "9123456780", "diabetic");
        // A fresh MainActivity must show the values saved just above in its fields.
        MainActivity main = MainActivityTest.start();
        assertEquals(Arrays.asList("Asha", "Ravi", "9876543210", "Mani", "9123456789", "Lata", "9123456780", "diabetic"),
                Arrays.asList(main.s_pname, main.s_name1, main.s_mno1, main.s_name2, main.s_mno2, main.s_name3, main.s_mno3, main.s_det));
    }

    @Test
    public void clearEmptiesTheForm() {
        Contacts contacts = fill("Asha", "Ravi", "9876543210", "Mani", "9123456789", "Lata", "9123456780", "diabetic");
        contacts.findViewById(R.id.clear).performClick();
        for (int id : FIELDS) {
            assertEquals("", ((EditText) contacts.findViewById(id)).getText().toString());
        }
    }
}
