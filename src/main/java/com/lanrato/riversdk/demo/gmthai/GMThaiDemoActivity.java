package com.lanrato.riversdk.demo.gmthai;

import android.app.Activity;

/**
 * Demo entry of a platform this SDK build does not configure; RiverSDKDemoActivity only names it.
 */
public class GMThaiDemoActivity extends Activity {
}
