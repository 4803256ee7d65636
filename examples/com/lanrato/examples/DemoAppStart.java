/*
 * Drives the launcher activity under Robolectric the way a user would. It builds and resumes the
 * activity, taps two buttons found by their resource names, and prints the toast and the started
 * activity that each tap leaves behind. The activity started by the second tap is then built from
 * its own intent. The main looper is pumped until GlobalDemoActivity logs under its TAG, and those
 * log lines are printed. click turns a view id name into a tap, and classOf turns a recorded
 * intent into the activity class to build.
 */
package com.lanrato.examples;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.demo.RiverSDKDemoActivity;
import com.lanrato.riversdk.demo.global.GlobalDemoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Start of the demo app's launcher under Robolectric (not a test: run with mvn test -Dtest=DemoAppStart).
 * Clicks "jp37" (a platform this build has no SDK for) and then "global", and prints what each did.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoAppStart {

    @Test
    public void run() throws InterruptedException {
        Activity demo = Robolectric.buildActivity(RiverSDKDemoActivity.class).setup().get();
        System.out.println("== launcher " + demo.getClass().getName() + " started");
        click(demo, "btn_jp37");
        System.out.println("== jp37 -> toast: " + ShadowToast.getTextOfLatestToast());
        click(demo, "btn_global");
        // getNextStartedActivity pops the intent the global button recorded. If the tap started
        // nothing, next is null and the line below throws a NullPointerException.
        Intent next = shadowOf(demo).getNextStartedActivity();
        System.out.println("== global -> started " + next.getComponent().getClassName() + ", launcher finishing: " + demo.isFinishing());
        // Building with the recorded intent gives the new activity the same extras the launcher
        // put on it.
        Activity global = Robolectric.buildActivity(classOf(next), next).setup().get();
        System.out.println("== " + global.getClass().getSimpleName() + " resumed");
        // Waits at most 60 rounds of 50 ms, about 3 s, for the first log line. Work posted to the
        // main looper runs only when idle() is called, so without it the loop would just sleep.
        for (int i = 0; i < 60 && ShadowLog.getLogsForTag(GlobalDemoActivity.TAG).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(GlobalDemoActivity.TAG)) {
            System.out.println("   " + item.msg);
        }
    }

    private static void click(Activity activity, String idName) {
        // getResourceId gives 0 for an unknown name and findViewById(0) gives null, so a wrong
        // idName fails at getText with a NullPointerException.
        Button button = activity.findViewById(ResourceUtils.getResourceId(activity, idName));
        System.out.println("== click \"" + button.getText() + "\"");
        button.performClick();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // A class missing from the classpath becomes an IllegalStateException, which ends the
            // run.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
