package com.zenletor.conference2019;

import static com.zenletor.conference2019.TestSupport.settings;
import static com.zenletor.conference2019.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstStartWritesSettingsInstallsContentAndShowsLoginForm() {
        MainActivity activity = TestSupport.firstStart();

        String dataPath = settings().getString("dataPath", "");
        assertTrue(dataPath.endsWith("/"));
        assertEquals("http://localhost:8095", settings().getString("CMS_URL", ""));
        assertEquals("event2019key", settings().getString("EventApiKey", ""));
        assertEquals(1, settings().getInt("eventID", 0));
        assertEquals(R.style.AppTheme, settings().getInt("appTheme", 0));
        for (String name : new String[] {"topBarHome.png", "bottomNavBarAlpha.png", "back.png", "long.png", "mid.png", "longblack.png"}) {
            assertTrue(name, new File(dataPath + name).length() > 0);
        }
        assertEquals(Arrays.asList("[Email]", "[Password]", "Log in"), texts(activity.getWindow().getDecorView()));
    }
}
