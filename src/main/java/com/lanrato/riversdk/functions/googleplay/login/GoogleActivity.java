/*
 * Runs one Google Play services sign-in or sign-out in a title-less activity, handing each
 * lifecycle step to a GoogleLoginApi built in onCreate from the server client id in the launching
 * Intent. onStart connects that client, onStop disconnects it and onDestroy releases it. On the
 * first successful connection, the REQUEST_CODE extra chooses between signIn and signOut.
 * Connection suspends, connection failures and activity results are all passed back to
 * GoogleLoginApi to handle.
 */
package com.lanrato.riversdk.functions.googleplay.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * GoogleActivity: <br/>
 * <pre class="prettyprint">
 *     google play登录服务Activity，主要负责GoogleApiClient生命周期管理
 * </pre>
 */
public class GoogleActivity extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public static final String TAG = GoogleActivity.class.getSimpleName();

    /**通过Intent传递服务器用的客户端id标记*/
    public static final String SERVER_CLIENT_ID = "SERVER_CLIENT_ID";

    /**登录请求*/
    public static final int REQUEST_GOOGLE_SIGNIN = 80000;

    /**注销请求*/
    public static final int REQUEST_GOOGLE_SIGNOUT = 80001;

    /**标记请求类型*/
    public static final String REQUEST_CODE = "REQUEST_CODE";

    private GoogleLoginApi googleLoginApi = null;
    /**
     * Set to true by the first onConnected call, so a reconnect after onStop and onStart does not
     * start a second sign-in or sign-out. It is created fresh in onCreate, so each activity
     * instance acts once.
     */
    private AtomicBoolean resolveStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogHelper.i(TAG, "onCreate");
        // Window features have to be requested before content is attached, which is why these
        // calls come ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActivityUtils.setupWindow(this);
        super.onCreate(savedInstanceState);

        resolveStatus = new AtomicBoolean(false);

        Intent intent = getIntent();
        String serverClientId = intent.getStringExtra(SERVER_CLIENT_ID);
        googleLoginApi = new GoogleLoginApi();
        // The activity implements both GoogleApiClient listener interfaces, so it can be passed
        // for them here. A missing SERVER_CLIENT_ID extra reaches init as null.
        googleLoginApi.init(this, serverClientId, this, this);
    }

    @Override
    protected void onStart() {
        LogHelper.i(TAG, "onStart");
        super.onStart();
        if (null != googleLoginApi) {
            googleLoginApi.connect();
        }

    }

    @Override
    protected void onStop() {
        LogHelper.i(TAG, "onStop");
        super.onStop();

        if (null != googleLoginApi) {
            googleLoginApi.disconnect();
        }
    }

    @Override
    protected void onDestroy() {
        LogHelper.i(TAG, "onDestroy");
        super.onDestroy();

        if (null != googleLoginApi) {
            googleLoginApi.release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.i(TAG,"onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);

        if (null != googleLoginApi) {
            // Results are forwarded whatever their request code, and GoogleLoginApi decides which
            // ones it handles.
            googleLoginApi.handleActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // 只处理第一次连接成功
        if (false == resolveStatus.compareAndSet(false, true)) {
            // Later connections, such as the one after returning from the account picker, stop
            // here.
            return;
        }
        if(null == googleLoginApi) {
            return;
        }
        Intent intent = getIntent();
        // A missing REQUEST_CODE extra defaults to sign-in. Any other value does nothing; for
        // example, 80002 matches neither branch.
        int reqCode = intent.getIntExtra(REQUEST_CODE, REQUEST_GOOGLE_SIGNIN);
        if (reqCode == REQUEST_GOOGLE_SIGNIN) {
            googleLoginApi.signIn(this);
        } else if (reqCode == REQUEST_GOOGLE_SIGNOUT) {
            googleLoginApi.signOut(this);
        }
    }

    /**
     * 连接暂时断开时调用
     * @param errorCode
     */
    @Override
    public void onConnectionSuspended(int errorCode) {
        if (null != googleLoginApi) {
            // A suspension carries no ConnectionResult, so the suspend cause is passed as the
            // error code together with null.
            googleLoginApi.handleConnectionError(this, errorCode, null);
        }
    }

    /**
     * 连接失败时调用
     * @param result
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        LogHelper.i(TAG, "onConnectionFailed");
        if (null != googleLoginApi) {
            // The failure's own ConnectionResult is passed along so GoogleLoginApi can use it, for
            // example to try a resolution.
            int errorCode = result.getErrorCode();
            googleLoginApi.handleConnectionError(this, errorCode, result);
        }
    }

}
