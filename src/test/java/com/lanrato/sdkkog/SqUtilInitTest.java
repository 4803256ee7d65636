/*
 * Checks SqUtil.Init against the demo game activity. The first call creates the RiverSDKApi and
 * logs the init keys, while a repeat keeps the same api and only logs. The advertising id appears
 * asynchronously after init, and the manifest's application class runs GlobalSDKApplication.
 */
package com.lanrato.sdkkog;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.lanrato.riversdk.TestSupport;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.model.SDKConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SqUtilInitTest {

    private AtlasPluginDemoActivity game;

    @Before
    public void setUp() {
        // SqUtil keeps riverSDKApi and isCreate in static fields that outlive a test, so both are
        // reset before the activity is built.
        SqUtil.riverSDKApi = null;
        SqUtil.isCreate = false;
        game = Robolectric.buildActivity(AtlasPluginDemoActivity.class).setup().get();
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void initReachesTheCallbackWithTheFiveKeysAndASecondInitOnlyLogs() {
        SqUtil.Init(game);
        RiverSDKApi api = SqUtil.riverSDKApi;
        SqUtil.Init(game);

        assertSame(api, SqUtil.riverSDKApi);
        List<String> logs = logs(AtlasPluginDemoActivity.TAG);
        // Exactly one sqSDKInit line is expected, so the second Init never reached it. The line's
        // last field is SDKConfigManager's device.
        assertEquals("[----------sqSDKInit-------------com.global.kog  :1001  :googleplay :global :"
                        + SDKConfigManager.getInstance().getDevice() + "]",
                logs.stream().filter(m -> m.startsWith("----------sqSDKInit")).collect(Collectors.toList()).toString());
        assertTrue(logs.contains("----------sqInit-----------------重复初始化"));
    }

    @Test
    public void googleAdvertisingIdIsEmptyBeforeInitAndTheStoredIdAfter() {
        assertEquals("", SqUtil.GetGoogleAdvertisingId());
        SqUtil.Init(game);
        // The id is filled asynchronously, so the test waits for a non-empty value before
        // comparing it with AdvertisingIdClient.
        TestSupport.waitFor(() -> !SqUtil.GetGoogleAdvertisingId().isEmpty());
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(game).getId(), SqUtil.GetGoogleAdvertisingId());
    }

    @Test
    public void theManifestApplicationStartsGlobalSDKApplication() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SqMultiDexApplication);
        assertEquals("[onCreate com.global.kog]", logs("GlobalSDKApplication").toString());
    }
}
