/*
 * Exercises the global WebView cache interceptor. It covers which URLs it takes, serving bundled
 * assets, filling and then serving the disk cache, turning interception off, and how sqSDKInit
 * either preloads the resource list or, when that fails, closes interception. Cached entries land
 * in the shared CacheStorage singleton, which the tests poll until background downloads finish.
 */
package com.lanrato.riversdk.core.interceptor;

import android.app.Activity;
import android.webkit.WebResourceResponse;

import com.lanrato.riversdk.TestSupport;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptorInst;
import com.lanrato.riversdk.core.webveiew.model.CacheStorage;
import com.lanrato.riversdk.core.webveiew.storage.WebResourceDao;
import com.lanrato.riversdk.global.GlobalSDKApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GlobalWebViewCacheInterceptorTest {

    /**
     * Resource base URL; ASSET and V2 sit under it, while PAGE is an HTML page on another host.
     */
    private static final String ABRES = "https://gabres.gamehost.example/static/";
    private static final String PAGE = "https://gsupport.gamehost.example/platform/support.html";
    private static final String ASSET = ABRES + "js/river_bridge.js";
    private static final String V2 = ABRES + "v2/sdk.css";
    private Activity activity;
    private WebViewCacheInterceptor interceptor;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Assets come from the static asset directory, and the cache goes to a test folder under
        // the cache dir.
        interceptor = WebViewCacheInterceptorFactory.createInterceptor(new WebViewCacheInterceptor.Builder(activity)
                .setAssetDir("static").setCachePath(new File(activity.getCacheDir(), "test").getPath()), "global");
    }

    private static String text(WebResourceResponse response) {
        // The \A delimiter makes the whole stream a single token, so next() returns the full text.
        return new Scanner(response.getData(), "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void interceptionRules() {
        interceptor.setHtmlList(new ArrayList<>(Collections.singletonList(PAGE)));
        // Going by these cases, a listed page is taken only when it has a query string, and an
        // unlisted page is never taken.
        assertTrue(interceptor.showIntercept(PAGE + "?id=1"));
        assertFalse(interceptor.showIntercept(PAGE));
        assertFalse(interceptor.showIntercept(PAGE.replace("support", "other") + "?id=1"));
        // A resource under the base is taken when its path has an extension, even with a query;
        // one without an extension is not.
        assertTrue(interceptor.showIntercept(ABRES + "sdk.css?v=3"));
        assertFalse(interceptor.showIntercept(ABRES + "sdk"));
        // The js path exists in the bundled assets, so it is served at once; the libjs path does
        // not exist there and gives null.
        assertTrue(text(interceptor.interceptRequest(ASSET)).contains("var riverBridge"));
        assertNull(interceptor.interceptRequest(ABRES + "libjs/river_bridge.js"));

        // A first request for an uncached resource or page returns null, which leaves the WebView
        // to load it, while the interceptor caches it in the background.
        assertNull(interceptor.interceptRequest(ABRES + "sdk.css"));
        assertNull(interceptor.interceptRequest(V2));
        assertNull(interceptor.interceptRequest(PAGE + "?id=1"));
        // PAGE is looked up without its query, so the page is cached under its URL minus the
        // query.
        TestSupport.waitFor(() -> CacheStorage.getInstance().findEntry(ABRES + "sdk.css") != null
                && CacheStorage.getInstance().findEntry(V2) != null && CacheStorage.getInstance().findEntry(PAGE) != null);
        assertEquals("body{margin:0;font-family:sans-serif}", text(interceptor.interceptRequest(ABRES + "sdk.css")));
        assertEquals("body{margin:8px}", text(interceptor.interceptRequest(V2)));
        // A different query on the same page is served from that single entry, as text/html.
        WebResourceResponse page = interceptor.interceptRequest(PAGE + "?id=2");
        assertEquals("text/html", page.getMimeType());
        assertTrue(text(page).contains("<h1>gsupport.gamehost.example/platform/support.html</h1>"));

        // After closeIntercept, neither assets nor cached entries are served.
        interceptor.closeIntercept();
        assertNull(interceptor.interceptRequest(ASSET));
        assertNull(interceptor.interceptRequest(PAGE + "?id=1"));

        // A WebResourceInterceptor that returns false overrides the default rules, even for a URL
        // those rules would take.
        WebViewCacheInterceptor vetoed = WebViewCacheInterceptorFactory.createInterceptor(new WebViewCacheInterceptor.Builder(activity)
                .setCachePath(new File(activity.getCacheDir(), "test").getPath()).setWebResourceInterceptor(url -> false), "global");
        assertFalse(vetoed.showIntercept(ABRES + "sdk.css?v=3"));
    }

    @Test
    public void initPreloadsResourceListOrClosesInterception() {
        // Init fetches the resource list, stores its version (3 here) and preloads the listed page
        // and resources.
        new GlobalSDKApi().sqSDKInit(activity, (s, m) -> { });
        TestSupport.waitFor(() -> new WebResourceDao().getResourceVersion(activity) == 3
                && CacheStorage.getInstance().findEntry(PAGE) != null && CacheStorage.getInstance().findEntry(V2) != null
                && CacheStorage.getInstance().findEntry(ABRES + "sdk.css") != null);
        assertNotNull(WebViewCacheInterceptorInst.getInstance().interceptRequest(PAGE + "?id=1"));
        assertEquals("body{margin:8px}", text(WebViewCacheInterceptorInst.getInstance().interceptRequest(V2)));
        assertEquals("body{margin:0;font-family:sans-serif}", text(WebViewCacheInterceptorInst.getInstance().interceptRequest(ABRES + "sdk.css")));
        assertTrue(WebViewCacheInterceptorInst.getInstance().showIntercept(V2));
        // Preloading follows the same extension rule as interception.
        assertFalse(WebViewCacheInterceptorInst.getInstance().showPreload(ABRES + "sdk"));
        for (String result : new String[]{"0", "-1"}) {
            // Each round installs the open test interceptor, proves it serves ASSET, and then
            // makes the next resource-list request fail with result 0 or -1.
            WebViewCacheInterceptorInst.getInstance().init(interceptor);
            assertNotNull(WebViewCacheInterceptorInst.getInstance().interceptRequest(ASSET));
            TestSupport.standin("fail?path=static/resource_list&count=1&result=" + result);
            new GlobalSDKApi().sqSDKInit(activity, (s, m) -> { });
            // the open interceptor set above serves the asset until init installs one and closes it
            TestSupport.waitFor(() -> WebViewCacheInterceptorInst.getInstance().interceptRequest(ASSET) == null);
        }
    }
}
