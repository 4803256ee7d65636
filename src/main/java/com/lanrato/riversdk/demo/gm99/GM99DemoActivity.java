package com.lanrato.riversdk.demo.gm99;

import android.app.Activity;

/**
 * Demo entry of a platform this SDK build does not configure; RiverSDKDemoActivity only names it.
 */
public class GM99DemoActivity extends Activity {
}
