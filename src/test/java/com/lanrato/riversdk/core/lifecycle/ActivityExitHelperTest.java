/*
 * Checks that handleBack steps a WebView back through its history before finishing the activity,
 * and that finish is never called twice.
 */
package com.lanrato.riversdk.core.lifecycle;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityExitHelperTest {

    public static class Page extends Activity {
        int finishes;

        @Override
        public void finish() {
            finishes++;
            super.finish();
        }
    }

    @Test
    public void backGoesThroughHistoryThenFinishesOnce() {
        Page page = Robolectric.buildActivity(Page.class).setup().get();
        WebView webView = new WebView(page);
        // Two entries give the WebView a page to go back to.
        shadowOf(webView).pushEntryToHistory("https://gsupport.gamehost.example/a");
        shadowOf(webView).pushEntryToHistory("https://gsupport.gamehost.example/b");
        ActivityExitHelper helper = new ActivityExitHelper();
        // While history remains, back goes back in the WebView and the activity stays open.
        helper.handleBack(page, webView);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals(0, page.finishes);
        // Across these two calls, finish runs exactly once, including the call made with no
        // WebView.
        helper.handleBack(page, webView);
        helper.handleBack(page, null);
        assertEquals(1, page.finishes);
    }
}
