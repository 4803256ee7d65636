/*
 * Checks the demo launcher's platform buttons. A button for a platform the SDK is not set up for
 * shows a toast and stays on the launcher. The global button starts GlobalDemoActivity and
 * finishes the launcher. Buttons are found by resource name through ResourceUtils and clicked
 * directly.
 */
package com.lanrato.riversdk.demo;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.demo.global.GlobalDemoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RiverSDKDemoActivityTest {

    @Test
    public void globalOpensTheGlobalDemoAndOtherPlatformsToast() {
        Activity demo = Robolectric.buildActivity(RiverSDKDemoActivity.class).setup().get();

        demo.findViewById(ResourceUtils.getResourceId(demo, "btn_kr37")).performClick();
        assertEquals("SDK 未配置当前点击的平台", ShadowToast.getTextOfLatestToast());
        // No started activity and a launcher that is not finishing together show that the
        // unconfigured button does nothing but the toast.
        assertNull(shadowOf(demo).getNextStartedActivity());
        assertFalse(demo.isFinishing());

        demo.findViewById(ResourceUtils.getResourceId(demo, "btn_global")).performClick();
        Intent started = shadowOf(demo).getNextStartedActivity();
        assertEquals(GlobalDemoActivity.class.getName(), started.getComponent().getClassName());
        // Unlike the unconfigured button, the global button finishes the launcher right after
        // starting the global demo.
        assertTrue(demo.isFinishing());
    }
}
