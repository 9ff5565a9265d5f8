/*
 * Drives MainActivity under Robolectric against the local CMS server. A first start on its own
 * writes the settings, installs the event's image files and shows the login form. Each login test
 * starts the activity the same way and fills the form through TestSupport. It then checks what
 * success or failure leaves behind: settings, the agenda in checklist.db, the screen shown, and
 * whether the chat service was started.
 */
package com.zenletor.conference2019;

import static com.zenletor.conference2019.TestSupport.settings;
import static com.zenletor.conference2019.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstStartWritesSettingsInstallsContentAndShowsLoginForm() {
        MainActivity activity = TestSupport.firstStart();

        String dataPath = settings().getString("dataPath", "");
        // The path must end in a separator because file names are appended to it directly, as the
        // loop below does.
        assertTrue(dataPath.endsWith("/"));
        assertEquals("http://localhost:8095", settings().getString("CMS_URL", ""));
        assertEquals("event2019key", settings().getString("EventApiKey", ""));
        assertEquals(1, settings().getInt("eventID", 0));
        // The theme is stored as a resource ID, so it is compared with R.style.AppTheme itself.
        assertEquals(R.style.AppTheme, settings().getInt("appTheme", 0));
        // Each image must exist and hold bytes; File.length() is also 0 for a missing file.
        for (String name : new String[] {"topBarHome.png", "bottomNavBarAlpha.png", "back.png", "long.png", "mid.png", "longblack.png"}) {
            assertTrue(name, new File(dataPath + name).length() > 0);
        }
        // A fresh form shows its two empty fields as bracketed hints, followed by the button text.
        assertEquals(Arrays.asList("[Email]", "[Password]", "Log in"), texts(activity.getWindow().getDecorView()));
    }

    @Test
    public void loginStoresUserAgendaAndEventsThenShowsHomeAndStartsChat() {
        MainActivity activity = TestSupport.login("laura.hughes@example.com", "scan2019");

        // authenticationResponse reads "success" after an accepted login and "failed" after a
        // rejected or unreachable one, as the later tests show.
        assertEquals("success", activity.commonUtilities.authenticationResponse());
        assertEquals(1, settings().getInt("bcID", 0));
        assertEquals("key-lead-1", settings().getString("bcToken", ""));
        assertEquals("Laura Hughes", settings().getString("userName", ""));
        // chatIDLogin is chatIDComplete without its domain.
        assertEquals("user-1@localhost", settings().getString("chatIDComplete", ""));
        assertEquals("user-1", settings().getString("chatIDLogin", ""));
        assertEquals(2, settings().getInt("delegateID", 0));
        assertEquals("yes", settings().getString("bookAdd", ""));
        String dataPath = settings().getString("dataPath", "");
        // checkAuthentication gives 1 here and 0 after the failed login below, so it reflects what
        // a successful login stored.
        assertEquals(1, (int) CommonUtilities.checkAuthentication(1, activity, dataPath));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dataPath + "checklist.db", null, SQLiteDatabase.OPEN_READONLY);
        // DataBaseHelperNEW.rows returns each row as strings in the selected column order;
        // ordering by sessionID fixes the row indexes.
        String[][] agenda = DataBaseHelperNEW.rows(db, "SELECT sessionID, endTime, startTime, date, title, bookable FROM agenda ORDER BY sessionID");
        db.close();
        assertEquals(Arrays.asList("101", "10:00", "09:00", "Tuesday 01 Oct 2019", "Opening keynote", "0"), Arrays.asList(agenda[0]));
        assertEquals(Arrays.asList("102", "15:15", "14:30", "Wednesday 02 Oct 2019", "Sensors at scale", "1"), Arrays.asList(agenda[1]));

        // After login, the home screen has a single visible text.
        assertEquals(Arrays.asList("Business cards"), texts(activity.getWindow().getDecorView()));
        // Robolectric records the started service's intent instead of running it; ChatTest starts
        // it from this same record.
        assertEquals(RoosterConnectionService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void loginWithWrongPasswordFailsAndStoresNothing() {
        MainActivity activity = TestSupport.login("laura.hughes@example.com", "wrong");

        assertEquals("failed", activity.commonUtilities.authenticationResponse());
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
        // contains() proves the key was never written, which an empty default value could not
        // show.
        assertFalse(settings().contains("bcToken"));
        assertEquals(0, (int) CommonUtilities.checkAuthentication(1, activity, settings().getString("dataPath", "")));
        // Index 2 is the login button, so the form is still on screen.
        assertEquals("Log in", texts(activity.getWindow().getDecorView()).get(2));
        // null means that no service start was recorded.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void loginWithCmsUnreachableFails() {
        // The first start writes CMS_URL, so the override has to come after it. The test relies on
        // the later start inside login() keeping an existing value.
        TestSupport.firstStart();
        // Nothing listens on port 1, so the connection is refused. commit() writes synchronously,
        // before the login reads the value.
        settings().edit().putString("CMS_URL", "http://localhost:1").commit();
        MainActivity activity = TestSupport.login("laura.hughes@example.com", "scan2019");

        assertEquals("failed", activity.commonUtilities.authenticationResponse());
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
        assertFalse(settings().contains("bcToken"));
    }
}
