/*
 * Runs one Kakao share through SqUtil.riverSDKApi with a logged-in account and a 100 px wide image
 * made by FacebookShareTest, and expects a single rewarded result.
 */
package com.lanrato.riversdk.core.kakao;

import com.lanrato.riversdk.TestSupport;
import com.lanrato.riversdk.core.model.UserSession;
import com.lanrato.sdkkog.AtlasPluginDemoActivity;
import com.lanrato.sdkkog.SqUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.lanrato.riversdk.core.facebook.share.FacebookShareTest.image;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class KakaoShareTest {

    @Test
    public void shareIsRewarded() throws Exception {
        AtlasPluginDemoActivity game = Robolectric.buildActivity(AtlasPluginDemoActivity.class).setup().get();
        // Init must come before the share, because it sets riverSDKApi.
        SqUtil.Init(game);
        UserSession.getInstance().setLoginAccount("guest_kakao");
        List<String> results = new ArrayList<>();
        SqUtil.riverSDKApi.sqSDKKakaoShare(game, "lv20", "s1", "r1", "Hero", image(game, 100),
                (status, map) -> results.add(status + " " + map.get("msg")));
        TestSupport.waitFor(() -> !results.isEmpty());
        // Comparing the whole list also proves the callback ran exactly once.
        assertEquals("[1 reward sent]", results.toString());
    }
}
