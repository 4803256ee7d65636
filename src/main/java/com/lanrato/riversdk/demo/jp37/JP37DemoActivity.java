package com.lanrato.riversdk.demo.jp37;

import android.app.Activity;

/**
 * Demo entry of a platform this SDK build does not configure; RiverSDKDemoActivity only names it.
 */
public class JP37DemoActivity extends Activity {
}
