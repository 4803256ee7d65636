/*
 * Checks that PushPreferences and WebResourceDao, read through the application context Robolectric
 * provides, return defaults before anything is written and then return exactly the values written.
 * Counts, times and versions default to 0, and text values default to the empty string.
 */
package com.lanrato.riversdk.core.storage;

import android.content.Context;

import com.lanrato.riversdk.core.webveiew.storage.WebResourceDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoresTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pushPreferencesStartEmptyAndKeepWhatIsWritten() {
        PushPreferences prefs = new PushPreferences();
        assertEquals(0L, prefs.getLastPermissionDialogTime(context));
        assertEquals(0, prefs.getPermissionDialogCount(context));
        assertEquals("", prefs.getFcmToken(context));

        prefs.setLastPermissionDialogTime(context, 1234L);
        prefs.setPermissionDialogCount(context, 3);
        prefs.setFcmToken(context, "dG9rZW4=");
        // Notification data has no default check and is only read back after this write, as are
        // the HTML list in the next test.
        prefs.setNotificationData(context, "{\"SEND_ID\":\"7\"}");
        assertEquals(1234L, prefs.getLastPermissionDialogTime(context));
        assertEquals(3, prefs.getPermissionDialogCount(context));
        assertEquals("dG9rZW4=", prefs.getFcmToken(context));
        assertEquals("{\"SEND_ID\":\"7\"}", prefs.getNotificationData(context));
    }

    @Test
    public void webResourceDaoStartsEmptyAndKeepsWhatIsWritten() {
        WebResourceDao dao = new WebResourceDao();
        assertEquals(0, dao.getResourceVersion(context));
        assertEquals("", dao.getResourceList(context));

        // Each save goes through the same context the later getters use, so the read-back values
        // prove the saves were stored under matching keys.
        dao.saveResourceVersion(context, 3);
        dao.saveResourceList(context, "[\"a.js\"]");
        dao.saveHtmlList(context, "[\"p.html\"]");
        assertEquals(3, dao.getResourceVersion(context));
        assertEquals("[\"a.js\"]", dao.getResourceList(context));
        assertEquals("[\"p.html\"]", dao.getHtmlList(context));
    }
}
