package com.lanrato.riversdk.demo.games37;

import android.app.Activity;

/**
 * Demo entry of a platform this SDK build does not configure; RiverSDKDemoActivity only names it.
 */
public class Games37DemoActivity extends Activity {
}
