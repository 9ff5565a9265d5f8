/*
 * Checks DataBaseHelperChecklist's contact and chat-history storage directly, on a database file
 * in the Robolectric app's files directory that each test opens and closes itself. Contacts are
 * written and read back by ID. History rows are read per JID and marked read per contact number.
 */
package com.zenletor.conference2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperChecklistTest {

    private DataBaseHelperChecklist open() {
        DataBaseHelperChecklist db = new DataBaseHelperChecklist(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getFilesDir() + "/");
        db.openDataBase();
        return db;
    }

    @Test
    public void contactReadsBackInItsLayoutWithApostropheAndUnknownIdReadsEmpty() {
        DataBaseHelperChecklist db = open();
        // Single quotes in the values check that inserts and reads keep such text intact.
        db.insertContact(2, "Sean", "O'Neill", "Shannon Labs", "Engineer", "Research", "sean@example.com", "01", "087", "web", "@s", "fb", "li", "met 'twice'", 1);
        db.insertContact(3, "Priya", "Shah", "", "", "", "", "", "", "", "", "", "", "", 1);

        // getContacts returns the thirteen text fields in insert order, and "0" in the next three;
        // only the first 16 entries are compared.
        assertEquals(Arrays.asList("Sean", "O'Neill", "Shannon Labs", "Engineer", "Research", "sean@example.com", "01", "087", "web", "@s", "fb", "li", "met 'twice'", "0", "0", "0"),
                Arrays.asList(db.getContacts(2)).subList(0, 16));
        // An unknown ID gives 16 empty strings rather than null or an exception.
        assertEquals(Collections.nCopies(16, ""), Arrays.asList(db.getContacts(9)));
        // The first entry of getContactID is 3, the contact inserted last.
        assertEquals("3", db.getContactID()[0]);
        db.close();
    }

    @Test
    public void historyReadsBackInOrderAndUpdateReadMarksOnlyThatContact() {
        DataBaseHelperChecklist db = open();
        db.insertMessage("user-2@localhost", "Hello Sean", "You");
        db.insertMessage("user-2@localhost", "Hi Laura", "user-2@localhost");
        db.insertMessage("user-12@localhost", "Other chat", "user-12@localhost");

        String[][] history = db.getHistory("user-2@localhost");
        assertEquals(2, history.length);
        assertEquals(Arrays.asList("Hello Sean", "You", "1"), Arrays.asList(history[0][2], history[0][4], history[0][5]));
        assertEquals(Arrays.asList("Hi Laura", "user-2@localhost", "0"), Arrays.asList(history[1][2], history[1][4], history[1][5]));
        // The time column holds a two-digit day, a three-letter month, a four-digit year and
        // hours:minutes.
        assertTrue(history[1][1].matches("\\d\\d \\w{3} \\d{4} \\d\\d:\\d\\d"));

        // updateRead takes the contact number. The user-12 row staying 0 shows that only user-2's
        // rows change, not every JID that merely contains a 2.
        db.updateRead(2);
        assertEquals("1", db.getHistory("user-2@localhost")[1][5]);
        assertEquals("0", db.getHistory("user-12@localhost")[0][5]);
        db.close();
    }
}
