/*
 * Launcher screen with one button per ptcode, all sharing this activity as click listener. onClick
 * maps the clicked button to a ptcode string and a demo Activity class, and openDemoActivity
 * decides whether to launch it. The layout and view ids are resolved by name through
 * ResourceUtils, so the layout must contain views with exactly these names. Only the "global"
 * entry starts its activity and closes this screen; every other button shows a toast.
 */
package com.lanrato.riversdk.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.demo.games37.Games37DemoActivity;
import com.lanrato.riversdk.demo.global.GlobalDemoActivity;
import com.lanrato.riversdk.demo.gm99.GM99DemoActivity;
import com.lanrato.riversdk.demo.gmthai.GMThaiDemoActivity;
import com.lanrato.riversdk.demo.jp37.JP37DemoActivity;
import com.lanrato.riversdk.demo.kr37.KR37DemoActivity;
import com.lanrato.riversdk.demo.ujoy.UJOYDemoActivity;
import com.lanrato.riversdk.demo.vgm.VGMDemoActivity;

public class RiverSDKDemoActivity extends Activity implements View.OnClickListener {

    public static final String TAG = RiverSDKDemoActivity.class.getSimpleName();

    private Button btn_jp37;
    private Button btn_gm99;
    private Button btn_ujoy;
    private Button btn_gmthai;
    private Button btn_vgm;
    private Button btn_37games;
    private Button btn_kr37;
    private Button btn_global;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtils.getLayoutId(this, "demo_main_activity"));

        initializeViewElement();
    }

    /**
     * 初始化控件
     */
    private void initializeViewElement() {

        // If findViewById finds no view for one of these names, the field stays null and the
        // matching setOnClickListener call below throws NullPointerException.
        btn_jp37 = (Button) findViewById(ResourceUtils.getResourceId(this, "btn_jp37"));
        btn_gm99 = (Button) findViewById(ResourceUtils.getResourceId(this, "btn_gm99"));
        btn_ujoy = (Button) findViewById(ResourceUtils.getResourceId(this, "btn_ujoy"));
        btn_gmthai = (Button) findViewById(ResourceUtils.getResourceId(this, "btn_gmthai"));
        btn_vgm = (Button) findViewById(ResourceUtils.getResourceId(this, "btn_vgm"));
        btn_37games = (Button) findViewById(ResourceUtils.getResourceId(this, "btn_37games"));
        btn_kr37 = (Button) findViewById(ResourceUtils.getResourceId(this, "btn_kr37"));
        btn_global = (Button) findViewById(ResourceUtils.getResourceId(this, "btn_global"));

        btn_jp37.setOnClickListener(this);
        btn_gm99.setOnClickListener(this);
        btn_ujoy.setOnClickListener(this);
        btn_gmthai.setOnClickListener(this);
        btn_vgm.setOnClickListener(this);
        btn_37games.setOnClickListener(this);
        btn_kr37.setOnClickListener(this);
        btn_global.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Defaults for a view that matches no button: an empty ptcode and a null class, which
        // openDemoActivity treats as not configured and answers with a toast.
        String ptcode = "";
        Class clazz = null;
        // View.equals compares identity against the stored Button fields, so at most one branch
        // matches and the order of the branches does not matter.
        if (v.equals(btn_jp37)) {//jp37
            ptcode = "jp37";
            clazz = JP37DemoActivity.class;
        } else if (v.equals(btn_gm99)) {//gm99
            ptcode = "gm99";
            clazz = GM99DemoActivity.class;
        } else if (v.equals(btn_ujoy)) {//ujoy
            ptcode = "ujoy";
            clazz = UJOYDemoActivity.class;
        } else if (v.equals(btn_gmthai)) {//gmthai
            ptcode = "gmthai";
            clazz = GMThaiDemoActivity.class;
        } else if (v.equals(btn_vgm)) {//vgm
            ptcode = "vgm";
            clazz = VGMDemoActivity.class;
        } else if (v.equals(btn_37games)) {//37games
            ptcode = "37games";
            clazz = Games37DemoActivity.class;
        } else if (v.equals(btn_kr37)) { //37 韩国
            ptcode = "kr37";
            clazz = KR37DemoActivity.class;
        } else if (v.equals(btn_global)) { // global
            ptcode = "global";
            clazz = GlobalDemoActivity.class;
        }

        openDemoActivity(ptcode, clazz);
    }

    private void openDemoActivity(String ptcode, Class activityClazz) {
        // Both checks are needed. A click on btn_gm99 yields "gm99" and falls through to the
        // toast, while btn_global yields "global" with GlobalDemoActivity and starts it.
        if ("global".equals(ptcode) && null != activityClazz) {
            Intent intent = new Intent(this, activityClazz);
            startActivity(intent);
            // Finishing removes this chooser from the back stack, so pressing back in the demo
            // does not return here.
            finish();
        } else {
            Toast.makeText(this, "SDK 未配置当前点击的平台", Toast.LENGTH_SHORT).show();
        }
    }
}
