/*
 * Base class for a push integration that hands notification taps back to the game. An Intent
 * carrying OPEN_GAME_ACTION has its send id reported and its extras passed to onNotificationData.
 * handleNewIntent delivers them right away, while handleLaunchIntent stores the string extras as
 * JSON in PushPreferences for reportServerCode to replay later. It also spaces out the
 * notification-permission prompt using a stored show count and timestamp. initialize must run
 * before the concrete methods, since they read context, store or gson. Subclasses supply the
 * prompt reaction, the data delivery and the send-id report.
 */
package com.lanrato.riversdk.core.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.storage.PushPreferences;
import com.lanrato.riversdk.core.util.PermissionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class GameLaunchHandler {

	/**
	 * Intent action that marks a launch as coming from a notification; both intent handlers ignore
	 * any other action.
	 */
	public static final String OPEN_GAME_ACTION = "ACTION_OPEN_GAME_ACTIVITY";

	public static final String SEND_ID_EXTRA = "SEND_ID";

	public static final String FB_SHARE_TYPE = "fb_share";

	public static final String FB_SOCIAL_TYPE = "fb_social";

	public static final String OPEN_WINDOW_TYPE = "open_window";

	public static final String HIDE_WINDOW_TYPE = "hide_window";

	public static final String FLOAT_HIDE_TEXT = "隐藏浮层";

	public static final String FLOAT_OPEN_TEXT = "打开浮层";

	public static final String WEBVIEW_TYPE = "webview";

	public static final String BROWSER_TYPE = "browser";

	protected static final String LOG_TAG = GameLaunchHandler.class.getSimpleName();

	/** Context on 初始化后赋值 */
	protected Context context;

	/** 数据存储对象 */
	protected PushPreferences store;

	/** JSON转换工具类 */
	protected Gson gson;

	protected GameLaunchHandler() {
	}

	/**
	 * Calling this again replaces the context, store and Gson instance.
	 */
	public void initialize(Context context) {
		this.context = context;
		this.store = new PushPreferences();
		this.gson = new Gson();
	}

	public abstract void showPermissionDialog(Activity context, ResultCallback<String> callback);

	/**
	 * Count 0 prompts at once. Counts 1 to 3 re-prompt after more than a week, and counts of 4 or
	 * more after more than 30 days, so the pattern is one immediate prompt, three weekly ones,
	 * then monthly. A granted permission resets the count, so a later denial starts over.
	 */
	public void checkPermissionStatus() {
		LogHelper.d(LOG_TAG,"checkPermissionStatusInterGame");
		if (PermissionUtils.isPermissionGranted(context)) {
			store.setPermissionDialogCount(context,0);
		} else {
			long currentTime = System.currentTimeMillis();
			long lastDialogTime = store.getLastPermissionDialogTime(context);
			// 86,400,000 ms fits in an int; the weekly and 30-day values are computed in long.
			long dayMillis = 24 * 60 * 60 * 1000;
			long weekMillis = dayMillis*7;
			long monthMillis = dayMillis*30;
			
			int count = store.getPermissionDialogCount(context);
			if (count == 0) {
				//第一次要求用户打开通知权限
				recordPermissionDialogShown();
			} else if (count > 3) {
				//每月弹一次
				if (currentTime-lastDialogTime > monthMillis) {
					recordPermissionDialogShown();
				}
			} else {
				//每一周重新提醒用户
				if (currentTime-lastDialogTime > weekMillis) {
					recordPermissionDialogShown();
				}
			}
		}
	}

	public void handleLaunchIntent(Intent intent) {
		LogHelper.d(LOG_TAG, "onCreate");
		if (OPEN_GAME_ACTION.equals(intent.getAction())) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				Map<String, String> data = new HashMap<String, String>();
				try {
					Set<String> keys = extras.keySet();
					for (String key : keys) {
						Object value = extras.get(key);
						LogHelper.d(LOG_TAG, "key:" + key + ",value:" + value);
						// Only String extras are kept. An int extra is dropped, so
						// reportServerCode's String casts hold for data stored here.
						if (value instanceof String) {
							data.put(key, (String) value);
						}
					}

					String content = gson.toJson(data);
					Log.d(LOG_TAG, "notification data=" + content);
					// 将推送的Bundle数据存起来，在游戏进入的时候再返回给游戏使用
					store.setNotificationData(context, content);
					// 上报SendID
					reportSendId(extras.getString(SEND_ID_EXTRA));

				} catch (Exception e) {
					// An exception before the store call leaves nothing cached, and no send id is
					// reported.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 取出缓存的推送数据并处理
	 */
	public void reportServerCode() {
		// An empty string means nothing is pending, either because nothing was stored or because
		// processBundle cleared it.
		String json = store.getNotificationData(context);
		LogHelper.d(LOG_TAG, "onReportServerCode:data=" + json);
		if(! TextUtils.isEmpty(json)) {
			try {
				Map<String, Object> map = gson.fromJson(json, new TypeToken<Map<String, Object>>(){}.getType());
				Bundle bundle = new Bundle();
				for (String key : map.keySet()) {
					bundle.putString(key, (String) map.get(key));
				}
				// 立即处理Bundle
				processBundle(bundle);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Delivers without caching. A null extras bundle reaches processBundle, which ignores it.
	 */
	public void handleNewIntent(Intent intent) {
		LogHelper.d(LOG_TAG, "onNewIntent:" + intent.getAction());
		if (OPEN_GAME_ACTION.equals(intent.getAction())) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				// 上报SendID
				reportSendId(extras.getString(SEND_ID_EXTRA));
			}
			// 立即处理Bundle
			processBundle(extras);
		}
	}

	/**
	 * 最终处理Bundle，将Bundle数据传回游戏
	 *
	 * @param bundle
	 */
	protected void processBundle(Bundle bundle) {
		// Clearing the cache after delivery keeps reportServerCode from sending the same data
		// twice. It also discards any data handleLaunchIntent cached that has not yet been
		// replayed.
		if(null != bundle) {
			onNotificationData(bundle);
			store.setNotificationData(context, "");
		}
	}

	/**
	 * push SDK 通知权限弹框被显示
	 */
	public abstract void onPermissionPrompt(Context context);

	/**
	 * 将Bundle数据传回游戏
	 *
	 * @param bundle
	 */
	protected abstract void onNotificationData(Bundle bundle);

	/**
	 * 上报SendId
	 * @param sendId
	 */
	protected abstract void reportSendId(String sendId);

	/**
	 * 1、记录权限提示
	 * 2、push SDK 权限提示被显示
	 */
	private void recordPermissionDialogShown() {
		// Calls the prompt hook first, then saves the time and increments the stored count, which
		// checkPermissionStatus reads on its next run.
		onPermissionPrompt(context);
		long currentTime = System.currentTimeMillis();
		store.setLastPermissionDialogTime(context,currentTime);
		int count = store.getPermissionDialogCount(context);
		store.setPermissionDialogCount(context,++count);
	}
}
