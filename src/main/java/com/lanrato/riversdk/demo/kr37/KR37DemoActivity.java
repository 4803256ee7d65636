package com.lanrato.riversdk.demo.kr37;

import android.app.Activity;

/**
 * Demo entry of a platform this SDK build does not configure; RiverSDKDemoActivity only names it.
 */
public class KR37DemoActivity extends Activity {
}
