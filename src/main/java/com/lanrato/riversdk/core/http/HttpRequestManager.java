/*
 * Wraps one lazily built OkHttpWrapper behind a process-wide singleton to run GET, POST, upload
 * and download requests. String responses are parsed into JSONObject for a RequestCallback;
 * downloads hand back a File. When showLoading is set, a request posts a show message before it
 * starts and posts a dismiss message from its success, failure or completed-progress callback.
 * DialogHandler runs both messages on the main looper, so the URL-keyed dialogs map is only
 * changed on that thread. For GET, POST and upload, the URL is also the request tag that
 * cancelRequest passes to the client.
 */
package com.lanrato.riversdk.core.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.view.LoadingDialog;
import com.lanrato.riversdk.net.okhttp.plus.OkHttpWrapper;
import com.lanrato.riversdk.net.okhttp.plus.callback.ResponseCallback;
import com.lanrato.riversdk.net.okhttp.plus.transfer.DownloadCallback;
import com.lanrato.riversdk.net.okhttp.plus.transfer.UploadCallback;
import com.lanrato.riversdk.net.okhttp.plus.converter.ResponseConverter;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

public class HttpRequestManager {

	public static final String LOG_TAG = "DoRequestUtil";
	/**
	 * Message codes read by DialogHandler.handleMessage; any other what value is ignored.
	 */
	public static final int MSG_SHOW_DIALOG = 10000;
	public static final int MSG_DISMISS_DIALOG = 10001;

	/**
	 * Volatile so the double-checked locking in getInstance hands other threads a fully
	 * constructed object.
	 */
	private static volatile HttpRequestManager instance;

	/**
	 * Maps a request URL to its open loading dialog. Entries are added by showDialog and removed
	 * by dismissDialog, and both run only from DialogHandler on the main thread.
	 */
	private static Map<String, LoadingDialog> dialogs = new LinkedHashMap<String, LoadingDialog>();

	/**
	 * Written by sendShowDialogMessage on the caller's thread, but read later by showDialog on the
	 * main thread. A dialog therefore opens on whichever Activity was stored last when its message
	 * is handled.
	 */
	private Activity activity;

	/**
	 * Double-checked locking: the unlocked null test skips the monitor once the instance exists,
	 * and the second test inside the lock stops two racing threads from both constructing one.
	 */
	public static HttpRequestManager getInstance() {
		if (null == instance) {
			synchronized (HttpRequestManager.class) {
				if (null == instance) {
					instance = new HttpRequestManager();
				}
			}
		}
		return instance;
	}

	private HttpRequestManager() {

	}

	/**
	 * Created on first use by getHttpClient, under the same class monitor as getInstance, so every
	 * request shares one client.
	 */
	private volatile OkHttpWrapper httpClient;

	/**
	 * Bound to the main looper so dialogs are created and dismissed on the UI thread, whatever
	 * thread sent the request or runs its callbacks.
	 */
	private DialogHandler handler = new DialogHandler(Looper.getMainLooper());

	public OkHttpWrapper getHttpClient() {
		if (httpClient == null) {
			synchronized (HttpRequestManager.class) {
				if (httpClient == null) {
					httpClient = new OkHttpWrapper();
				}
			}
		}

		return httpClient;
	}

	private void showDialog(String url) {
		// One dialog a URL: another show for a URL whose dialog is still registered opens none,
		// so every dialog shown can be found and dismissed.
		if (ActivityUtils.isActivityValid(activity) && !dialogs.containsKey(url)) {
			LoadingDialog dialog = new LoadingDialog(activity);
			dialog.showDialog();
			dialogs.put(url, dialog);
		}
	}

	/**
	 * Removing the entry before dismissing makes repeat dismisses for one URL do nothing. For
	 * example, an upload's dismiss at 100% progress is followed by the one from onSuccess, and
	 * only the first finds a dialog.
	 */
	private void dismissDialog(String url) {
		if (StringUtils.isNotEmpty(url) && dialogs.containsKey(url)) {
			ActivityUtils.dismissDialog(dialogs.remove(url));
		}
	}

	/**
	 * get请求
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            url
	 * @param params
	 *            参数
	 * @param callback
	 *            接口回调
	 */
	public synchronized void doGetRequest(final Context context, final String url, Map<String, String> params,
			final RequestCallback<JSONObject> callback) {
		// Same request with no loading dialog.
		doGetRequest(context, url, params, false, callback);
	}

	/**
	 * get请求
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            url
	 * @param params
	 *            参数
	 * @param showLoading
	 *            是否显示等待
	 * @param callback
	 *            接口回调
	 */
	public synchronized void doGetRequest(final Context context, final String url, Map<String, String> params,
			final boolean showLoading, final RequestCallback<JSONObject> callback) {
		LogHelper.i(LOG_TAG, "doGetRequest url = " + url);
		// An empty URL returns here without calling the callback, so the caller gets neither
		// success nor error.
		if (StringUtils.isEmpty(url)) {
			LogHelper.i(LOG_TAG, "doGetRequest the url is empty");
			return;
		}

		if (showLoading) {
			// 显示请求等待
			sendShowDialogMessage(context, url);
		}
		// ResponseConverter turns the response into the String result that onSuccess parses as
		// JSON.
		ResponseCallback<String> responseCallback = new ResponseCallback<String>(new ResponseConverter()) {
			@Override
			public void onSuccess(int code, String result) {
				if (showLoading) {
					// 移除请求等待
					sendDismissDialogMessage(context, url);
				}
				LogHelper.i(LOG_TAG, "doGetRequest[url=" + url + "] onSuccess code=" + code + " result="
						+ (result == null ? "null" : result));
				// A null or empty body skips the callback entirely. If JSON parsing or
				// callbackSuccess itself throws, the exception is reported through callbackError,
				// so both callback methods can run for one response.
				if (StringUtils.isNotEmpty(result) && callback != null) {
					try {
						callback.callbackSuccess(new JSONObject(result));
					} catch (Exception e) {
						LogHelper.e(LOG_TAG, "doGetRequest[url=" + url + "] onSuccess parse error=" + e.toString());
						callback.callbackError(e.getMessage());
					}
				}
			}

			@Override
			public void onFailure(Throwable e) {
				if (showLoading) {
					// 移除请求等待
					sendDismissDialogMessage(context, url);
				}
				LogHelper.w(LOG_TAG, "doGetRequest[url=" + url + "] onFailure:" + e.toString());
				// Turns a socket timeout into a localized message; other errors pass their raw
				// message.
				handleRequestError(context, e, callback);
			}
		};
		// Tagging with the URL lets cancelRequest(url) find this call; two pending requests to the
		// same URL share a tag.
		getHttpClient().get().url(url).tag(url).params(params).enqueue(responseCallback);
	}

	/**
	 * 同步get 请求
	 * 
	 * @param url
	 *            url
	 * @param params
	 *            添加参数
	 * @return 请求结果，失败时为null
	 */
	public Response doGetRequestSync(String url, Map<String, String> params) {
		// Returns null for an empty URL or on IOException. Otherwise the caller owns the OkHttp
		// Response and must close it.
		Response response = null;
		LogHelper.i(LOG_TAG, "doGetRequestSync url = " + url);
		if (StringUtils.isEmpty(url)) {
			LogHelper.i(LOG_TAG, "doGetRequestSync the url is empty");
			return response;
		}
		try {
			// This blocks the caller only; the manager is not locked meanwhile, so other requests
			// go on.
			response = getHttpClient().get().url(url).tag(url).params(params).execute();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * POST请求
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            url
	 * @param params
	 *            参数
	 * @param callback
	 *            接口回调
	 * 
	 */
	public synchronized void doPostRequest(final Context context, final String url, Map<String, String> params,
			final RequestCallback<JSONObject> callback) {
		// Same request with no loading dialog.
		doPostRequest(context, url, params, false, callback);
	}

	/**
	 * post 请求
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            url
	 * @param params
	 *            参数
	 * @param showLoading
	 *            是否显示等待
	 * @param callback
	 *            返回数据
	 */
	public synchronized void doPostRequest(final Context context, final String url, Map<String, String> params,
			final boolean showLoading, final RequestCallback<JSONObject> callback) {
		LogHelper.i(LOG_TAG, "doPostRequest url = " + url);
		if (StringUtils.isEmpty(url)) {
			LogHelper.i(LOG_TAG, "doPostRequest the url is empty");
			return;
		}
		// POST follows the same dialog, parsing and error path as doGetRequest; only the HTTP
		// method differs.
		if (showLoading) {
			// 显示请求等待
			sendShowDialogMessage(context, url);
		}
		ResponseCallback<String> responseCallback = new ResponseCallback<String>(new ResponseConverter()) {
			@Override
			public void onSuccess(int code, String result) {
				if (showLoading) {
					// 移除请求等待
					sendDismissDialogMessage(context, url);
				}
				LogHelper.i(LOG_TAG, "doPostRequest[url=" + url + "] onSuccess code=" + code + " result="
						+ (result == null ? "null" : result));
				if (StringUtils.isNotEmpty(result) && callback != null) {
					try {
						callback.callbackSuccess(new JSONObject(result));
					} catch (Exception e) {
						LogHelper.e(LOG_TAG, "doPostRequest onSuccess parse error=" + e.toString());
						callback.callbackError(e.getMessage());
					}
				}
			}

			@Override
			public void onFailure(Throwable e) {
				if (showLoading) {
					// 移除请求等待
					sendDismissDialogMessage(context, url);
				}
				LogHelper.w(LOG_TAG, "doPostRequest[url=" + url + "] onFailure:" + e.toString());
				handleRequestError(context, e, callback);
			}
		};
		getHttpClient().post().url(url).tag(url).params(params).enqueue(responseCallback);
	}

	/**
	 * 上传资源文件
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            提交请求的地址
	 * @param fieldName
	 *            文件字段名称
	 * @param filePath
	 *            文件路径
	 * @param params
	 *            参数
	 * @param showLoading
	 *            是否显示等待
	 * @param callback
	 *            接口回调
	 */
	public synchronized void uploadFile(final Context context, final String url, String fieldName, String filePath,
			Map<String, String> params, final boolean showLoading, final RequestCallback<JSONObject> callback) {
		LogHelper.i(LOG_TAG, "uploadFile url = " + url + " fileParamsKey = " + fieldName + " filePath = " + filePath);

		// A missing file is reported through callbackError before any dialog is shown, so nothing
		// needs dismissing.
		File file = new File(filePath);
		if (!file.exists()) {
			callback.callbackError("file is not exist!");
			return;
		}
		if (showLoading) {
			// 显示请求等待
			sendShowDialogMessage(context, url);
		}
		// Pairs the multipart field name with the file to send.
		Pair<String, File> pair = new Pair<String, File>(fieldName, file);
		UploadCallback<String> uploadCallback = new UploadCallback<String>(new ResponseConverter()) {
			@Override
			public void onSuccess(int code, String result) {
				if (showLoading) {
					sendDismissDialogMessage(context, url);
				}
				LogHelper.i(LOG_TAG, "uploadFile[url=" + url + "] onSuccess code=" + code + " result="
						+ (result == null ? "null" : result));
				if (StringUtils.isNotEmpty(result) && callback != null) {
					try {
						callback.callbackSuccess(new JSONObject(result));
					} catch (Exception e) {
						LogHelper.e(LOG_TAG, "uploadFile[url=" + url + "] onSuccess parse error=" + e.toString());
						callback.callbackError(e.getMessage());
					}
				}
			}

			@Override
			public void onFailure(Throwable e) {
				if (showLoading) {
					sendDismissDialogMessage(context, url);
				}
				LogHelper.w(LOG_TAG, "uploadFile[url=" + url + "] onFailure:" + e.toString());
				if (callback != null) {
					// Upload failures pass the raw message through, without the timeout mapping
					// that handleRequestError applies to GET and POST.
					callback.callbackError(e.getMessage());
				}
			}

			@Override
			public void onUIProgress(Progress progress) {
				// Dismisses as soon as every byte is sent, before the server replies. The later
				// dismiss from onSuccess or onFailure finds no entry and does nothing.
				if (progress != null && progress.getCurrentBytes() == progress.getTotalBytes()) {
					if (showLoading) {
						sendDismissDialogMessage(context, url);
					}
				}
				// Skips the log when the total is 0, which would otherwise divide by zero.
				if (progress.getTotalBytes() != 0) {
					// Multiplying before dividing keeps whole-number precision: 512 of 2048 bytes
					// gives 51200 / 2048 = 25 percent.
					long percent = progress.getCurrentBytes() * 100 / progress.getTotalBytes();
					LogHelper.w(LOG_TAG, "uploadFile[url=" + url + "] onUIProgress progress:" + percent + "%");
				}
			}
		};
		getHttpClient().upload().url(url).tag(url).file(pair).params(params).enqueue(uploadCallback);
	}

	/**
	 * 下载文件
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            下载资源文件的地址
	 * @param fileName
	 *            保存的文件名称
	 * @param filePath
	 *            保存地址
	 * @param showLoading
	 *            是否显示等待
	 * @param callback
	 *            接口回调
	 */
	public synchronized void downloadFile(final Context context, final String url, String fileName,
			String filePath, final boolean showLoading, final RequestCallback<File> callback) {
		LogHelper.i(LOG_TAG, "downloadFile url = " + url + " fileName = " + fileName + " filePath = " + filePath);
		// Creates the target directory and any missing parents before the download starts.
		File downloadFileDir = new File(filePath);
		if (!downloadFileDir.exists()) {
			downloadFileDir.mkdirs();
		}
		if (showLoading) {
			// 显示请求等待
			sendShowDialogMessage(context, url);
		}
		// The URL goes straight to download rather than through a tag(url) chain like the other
		// requests.
		getHttpClient().download(url, new DownloadCallback(filePath, fileName) {
			@Override
			public void onSuccess(File file) {
				if (showLoading) {
					sendDismissDialogMessage(context, url);
				}
				LogHelper.i(LOG_TAG, "downFile[url=" + url + "] onSuccess");
				if (callback != null) {
					callback.callbackSuccess(file);
				}
			}

			@Override
			public void onFailure(Exception e) {
				if (showLoading) {
					sendDismissDialogMessage(context, url);
				}
				LogHelper.w(LOG_TAG, "downloadFile[url=" + url + "] onFailure:" + e.toString());
				if (callback != null) {
					callback.callbackError(e.getMessage());
				}
			}

			@Override
			public void onUIProgress(Progress progress) {
				// Same early dismiss as the upload: reaching the total byte count closes the
				// dialog before onSuccess runs.
				if (progress != null && progress.getCurrentBytes() == progress.getTotalBytes()) {
					if (showLoading) {
						sendDismissDialogMessage(context, url);
					}
				}
				if (progress.getTotalBytes() != 0) {
					long percent = progress.getCurrentBytes() * 100 / progress.getTotalBytes();
					LogHelper.w(LOG_TAG, "downloadFile[url=" + url + "] onUIProgress progress:" + percent + "%");
				}
			}
		});
	}

	/**
	 * Needs both a callback and a context to localize. The timeout text is looked up by resource
	 * name, so that string must exist in the host app's resources. With a null context, the
	 * exception's own message is used.
	 */
	private void handleRequestError(final Context context, Throwable e, final RequestCallback<JSONObject> callback) {
		if (callback != null) {
			String errorMessage = e.getMessage();
			if (context != null) {
				if (e instanceof SocketTimeoutException) {
					// 请求超时
					errorMessage = context
							.getString(ResourceUtils.getStringId(context, "r1_sdk_request_timeout"));
				}
			}
			callback.callbackError(errorMessage);
		}
	}

	/**
	 * Only an Activity context can show a dialog. Any other context sends no show message, and the
	 * matching dismiss later finds no entry.
	 */
	private void sendShowDialogMessage(final Context context, String url) {
		if (context instanceof Activity) {
			activity = (Activity) context;
			if (ActivityUtils.isActivityValid(activity) && handler != null && StringUtils.isNotEmpty(url)) {
				// Message.obtain reuses a pooled Message instead of allocating a new one.
				Message message = Message.obtain();
				message.obj = url;
				message.what = MSG_SHOW_DIALOG;
				handler.sendMessage(message);
			}
		}
	}

	/**
	 * Unlike the show path, this checks neither the context nor the Activity, so a dialog that was
	 * shown is still dismissed after its Activity changes.
	 */
	private void sendDismissDialogMessage(final Context context, String url) {
		if (handler != null && StringUtils.isNotEmpty(url)) {
			Message message = Message.obtain();
			message.obj = url;
			message.what = MSG_DISMISS_DIALOG;
			handler.sendMessage(message);
		}
	}

	/**
	 * 取消请求
	 * 
	 * @param url
	 */
	public void cancelRequest(String url) {
		// Passes the URL as the tag set by tag(url), so it matches GET, POST and upload requests
		// started with that URL.
		if (!StringUtils.isEmpty(url)) {
			getHttpClient().cancel(url);
		}
	}

	/**
	 * An inner (non-static) class so handleMessage can reach the manager's showDialog and
	 * dismissDialog.
	 */
	private class DialogHandler extends Handler {

		public DialogHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Both send methods reject empty URLs, so obj always holds a non-empty URL string
			// here. The null fallback leads to an empty key, which dismissDialog ignores.
			String url = "";
			if (msg.obj == null) {
				url = "";
			} else {
				url = msg.obj.toString();
			}
			switch (msg.what) {
			case MSG_SHOW_DIALOG:
				showDialog(url);
				break;

			case MSG_DISMISS_DIALOG:
				dismissDialog(url);
				break;

			default:
				break;
			}
		}
	}

}
