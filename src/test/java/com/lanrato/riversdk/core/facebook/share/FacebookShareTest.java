/*
 * Drives sqSDKFacebookShare from a set-up game activity and checks the status and message each
 * share reports. The cases cover image scaling, a missing or unreadable file, cancellation, server
 * refusals and two shares at once.
 */
package com.lanrato.riversdk.core.facebook.share;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.share.widget.ShareDialog;
import com.lanrato.riversdk.TestSupport;
import com.lanrato.riversdk.core.model.UserSession;
import com.lanrato.sdkkog.AtlasPluginDemoActivity;
import com.lanrato.sdkkog.SqUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest {

    private AtlasPluginDemoActivity game;
    /**
     * Each callback adds "status msg"; share() removes the first entry, so any later ones stay in
     * the list for the test to read.
     */
    private final List<String> results = new ArrayList<>();

    /** A PNG of the given width, 100 px high, in the activity's cache dir. */
    public static String image(Activity activity, int width) throws Exception {
        // The same file name is reused, so each call overwrites the previous image.
        File file = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(AtlasPluginDemoActivity.class).setup().get();
        // Init sets SqUtil.riverSDKApi, which every share calls.
        SqUtil.Init(game);
        UserSession.getInstance().setLoginAccount("guest_fb");
    }

    @After
    public void tearDown() {
        // The flag is static, so it must be reset here, or a cancel would carry into later tests.
        ShareDialog.userCancels = false;
    }

    private String share(String path) {
        SqUtil.riverSDKApi.sqSDKFacebookShare(game, "lv10", "s1", "r1", "Hero", path,
                (status, map) -> results.add(status + " " + map.get("msg")));
        // Waits until at least one result has arrived.
        TestSupport.waitFor(() -> !results.isEmpty());
        return results.remove(0);
    }

    @Test
    public void sharedImageIsScaledAndRewarded() throws Exception {
        String path = image(game, 3000);
        // The stand-in server checks each request's sign (every field but postId).
        assertEquals("1 reward sent", share(path));
        // The share rewrote the file at path in place: 3000 px wide going in, 750 px coming out, a
        // quarter of the width.
        assertEquals(750, BitmapFactory.decodeFile(path).getWidth());
    }

    @Test
    public void missingOrUnreadableImageGives0() {
        assertEquals("0 The image to share does not exist.", share("/sdcard/none.png"));
        String dir = game.getCacheDir().getPath();
        // A directory passes the existence check but cannot be opened, and the open error's
        // message is reported unchanged.
        assertEquals("0 " + dir + " (Is a directory)", share(dir));
    }

    @Test
    public void cancelledShareGivesMinus1() throws Exception {
        ShareDialog.userCancels = true;
        // With the dialog cancelled, the status is -1 and the message is cancel.
        assertEquals("-1 cancel", share(image(game, 100)));
    }

    @Test
    public void refusedUploadOrRewardGives0() throws Exception {
        // The next request to the content path answers with result 0, so the share fails before
        // the reward step.
        TestSupport.standin("fail?path=ingame/get_share_content&result=0&count=1");
        assertEquals("0 stand-in failure for ingame/get_share_content", share(image(game, 100)));
        // The same for the reward path, this time after the content step has succeeded.
        TestSupport.standin("fail?path=ingame/get_share_reward&result=0&count=1");
        assertEquals("0 stand-in failure for ingame/get_share_reward", share(image(game, 100)));
    }

    @Test
    public void twoSharesAtOnceBothRewardedAndLeaveNoLoadingShown() throws Exception {
        String path = image(game, 100);
        // Starts one share without waiting, then a second through share(), which takes whichever
        // result arrives first.
        SqUtil.riverSDKApi.sqSDKFacebookShare(game, "lv10", "s1", "r1", "Hero", path,
                (status, map) -> results.add(status + " " + map.get("msg")));
        assertEquals("1 reward sent", share(path));
        TestSupport.waitFor(() -> !results.isEmpty());
        // Exactly one result is left, so each share called back once and both were rewarded.
        assertEquals("[1 reward sent]", results.toString());
        TestSupport.idleFor(100);
        // Once the posts settle, no dialog the shares opened may still be showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }
}
