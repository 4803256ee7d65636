/*
 * Full-screen list of floating menu functions. onCreate reports an "open_window" click and wraps
 * the account-switch callback so this screen closes on a switch. It then copies the menu items
 * from FloatViewManager's current data, leaving out "bind_award" entries, and builds the views.
 * Phones get a single column and other devices a two-column grid. Item clicks go to
 * FloatViewPresenter.onMenuClick, and onDestroy restores the original switch callback.
 */
package com.lanrato.riversdk.global.floatview;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DeviceUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.activity.BaseActivity;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.core.floatview.presenter.IFloatViewPresenter;
import com.lanrato.riversdk.global.floatview.adapter.GameHelperAdapter;
import com.lanrato.riversdk.global.floatview.listener.OnItemClickListener;
import com.lanrato.riversdk.global.floatview.presenter.FloatViewPresenter;
import com.lanrato.riversdk.global.support.SdkRequests;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GameHelperActivity extends BaseActivity implements OnItemClickListener<MenuFunctionInfo> {
    public static final String TAG = GameHelperActivity.class.getSimpleName();
    public static final String EXTRAT_FUNCTION_INFO = "EXTRAT_FUNCTION_INFO";
    /**
     * Menu items of this FUNCTION_TYPE are left out of the list shown here.
     */
    public static final String BIND_AWARD = "bind_award";
    private RecyclerView rvFuntions;
    private ImageView ivBg;
    private ImageView btnClose;

    /**
     * The adapter keeps this list, so getData fills it in place instead of replacing it.
     */
    private List<MenuFunctionInfo> mList = new ArrayList<>();
    private FunctionInfo mFunctionInfo;
    private GameHelperAdapter mAdapter;

    private IFloatViewPresenter mPresenter;

    /**
     * The SWITCH callback that was registered before this screen opened, put back in onDestroy.
     */
    private SDKCallback mSwitchCallback;
    /**
     * The wrapper registered in its place, compared in onDestroy to see whether it is still the
     * current callback.
     */
    private SDKCallback mDelegateCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "g1_sdk_activity_game_helper"));
        //悬浮窗catogery=1
        SdkRequests.reportClick(this, "1", "打开浮层", "open_window");
        handleSwtichLoginAccount();
        // Must run before initView, which reads mFunctionInfo for the background image.
        getData();
        initView();
    }

    /**
     * Replaces the registered SWITCH callback with a wrapper that finishes this screen first and
     * then forwards the same status and result to the callback that was there before. Nothing
     * happens if no SWITCH callback is registered. onDestroy puts the earlier callback back.
     */
    private void handleSwtichLoginAccount(){
        final SDKCallback callback = (SDKCallback)SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.SWITCH);
        if(callback != null) {
            mSwitchCallback = callback;
            mDelegateCallback = new SDKCallback() {

                @Override
                public void onResult(int statusCode, Map<String, String> result) {
                    LogHelper.d(TAG,"handleSwtichLoginAccount GameHelperActivity finish");
                    finish();
                    callback.onResult(statusCode,result);
                }
            };
            SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.SWITCH,mDelegateCallback);
        }
    }

    private void initView() {
        ivBg = findViewById(ResourceUtils.getResourceId(this, "iv_bg"));
        btnClose = findViewById(ResourceUtils.getResourceId(this, "btn_close"));
        rvFuntions = findViewById(ResourceUtils.getResourceId(this, "rv_funtions"));

        mPresenter = new FloatViewPresenter();
        //设置列表
        if (DeviceUtils.isPhone(this)) {
            rvFuntions.setLayoutManager(new LinearLayoutManager(this));
        }else {
            rvFuntions.setLayoutManager(new GridLayoutManager(this, 2));
        }
        mAdapter = new GameHelperAdapter(this, mList);
        rvFuntions.setAdapter(mAdapter);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mAdapter.setOnItemClickLisnter(this);

        // The background loads only when menu data and a non-empty URL are present; otherwise the
        // layout's own background stays.
        if (mFunctionInfo != null) {
            String sdk_bg_url = mFunctionInfo.getSdk_bg_url();
            if (!TextUtils.isEmpty(sdk_bg_url)) {
                Glide.with(this).load(sdk_bg_url).into(ivBg);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onMenuClick clears HAS_RED_POINT on the same item objects this list holds, so refreshing
        // on resume shows the cleared markers.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unless the game registered another one meanwhile, the wrapped callback comes back.
        if (mDelegateCallback != null && SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.SWITCH) == mDelegateCallback) {
            SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.SWITCH, mSwitchCallback);
        }
    }

    private void getData() {
        mList.clear();
        // With no menu data the list stays empty.
        mFunctionInfo = FloatViewManager.getInstance().getFunctionInfo();
        if (mFunctionInfo != null) {
            List<MenuFunctionInfo> function_lists = mFunctionInfo.getFunction_lists();
            if (function_lists != null) {
                for (MenuFunctionInfo menuFunctionInfo : function_lists) {
                    // For item types [A, bind_award, B] the list becomes [A, B], so adapter
                    // positions count only the kept items.
                    if (!BIND_AWARD.equals(menuFunctionInfo.getFUNCTION_TYPE()))
                        mList.add(menuFunctionInfo);
                }
            }
        }
    }

    @Override
    public void onItemClick(View view, MenuFunctionInfo data, int position) {
        LogHelper.i(TAG, "onClick MenuFunctionInfo = " + (data == null ? "null" : data.toString()));
        // Passes the whole menu data so the presenter can save it after clearing an item's red
        // point.
        mPresenter.onMenuClick(this, mFunctionInfo, data);
    }
}
