/*
 * Keeps failed deliveries in a JSON array in shared preferences and re-sends them.
 * saveResupplyInfo appends one record and resupply posts one record. startResupply drains the
 * stored list, sends each record through resupply, and re-saves every record that is not
 * confirmed. load is the single reader, and saves and the drain lock on the singleton so that
 * read-modify-write steps do not interleave.
 */
package com.lanrato.riversdk.core.resupply.manager;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PrefsUtils;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.http.HttpRequestManager;
import com.lanrato.riversdk.core.resupply.callback.ResupplyCallback;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends resupply (re-delivery) requests for purchases whose delivery failed, and keeps the ones
 * still pending in preferences until startResupply sends them.
 */
public class ResupplyManager {
    public static final String TAG = "ResupplyManager";
    private static final String PREFS = "RIVERSDK_RESUPPLY_SP_STORAGE";
    private static final String KEY = "PREF_RESUPPLY_LIST";
    /**
     * Created eagerly, so every caller shares the same lock and the same stored list.
     */
    private static final ResupplyManager instance = new ResupplyManager();

    public static ResupplyManager getInstance() {
        return instance;
    }

    /**
     * Only logs how many records are pending; nothing is sent until startResupply.
     */
    public void init(Activity activity) {
        LogHelper.i(TAG, "pending resupply count = " + load(activity.getApplicationContext()).length());
    }

    /**
     * Synchronized because it reads the whole array, appends, and writes it back. Two
     * unsynchronized saves could each read the same list and one append would be lost.
     */
    public synchronized void saveResupplyInfo(Context appContext, ResupplyPurchaseInfo info) {
        JSONArray list = load(appContext);
        try {
            list.put(info.toJson());
        } catch (Exception e) {
            LogHelper.e(TAG, "saveResupplyInfo error = " + e.getMessage());
        }
        PrefsUtils.putString(appContext, PREFS, KEY, list.toString());
    }

    /**
     * A missing key reads as "[]". Stored text that fails to parse yields an empty array, and the
     * next save then overwrites it.
     */
    private JSONArray load(Context context) {
        try {
            return new JSONArray(PrefsUtils.getString(context, PREFS, KEY, "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /**
     * Posts the request to its url with developPayloadSign added; success gets the answer JSON.
     */
    public void resupply(Activity activity, ResupplyPurchaseInfo info, final ResupplyCallback<JSONObject> callback) {
        // Copies the request params into a new map so that adding developPayloadSign leaves the
        // record's own map untouched. A params key with that name is replaced by the signed
        // payload.
        Map<String, String> params = new HashMap<>(info.getPurchaseRequestEntity());
        params.put("developPayloadSign", info.getDevelopPayloadSign());
        HttpRequestManager.getInstance().doPostRequest(activity, info.getUrl(), params, new RequestCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                callback.onResupplySuccess(result);
            }

            @Override
            public void callbackError(String msg) {
                callback.onResupplyFailure(msg);
            }
        });
    }

    /**
     * Sends every saved request; one not answered with result 1 is saved again for the next start.
     */
    public void startResupply(Activity activity) {
        final Context context = activity.getApplicationContext();
        JSONArray list;
        // Reading and clearing under one lock means a save that runs during the loop lands in the
        // emptied list instead of being wiped by the clear.
        synchronized (this) {
            list = load(context);
            PrefsUtils.putString(context, PREFS, KEY, "[]");
        }
        for (int i = 0; i < list.length(); i++) {
            final ResupplyPurchaseInfo info = ResupplyPurchaseInfo.fromJson(list.optJSONObject(i));
            resupply(activity, info, new ResupplyCallback<JSONObject>() {
                @Override
                public void onResupplySuccess(Object obj) {
                    // Only an answer with result 1 counts as delivered. For example, {"result":1}
                    // drops the record, while {"result":0} or a non-JSON answer goes on to failure
                    // and the record is stored again.
                    if (!(obj instanceof JSONObject) || ((JSONObject) obj).optInt("result") != 1) {
                        onResupplyFailure(obj == null ? null : obj.toString());
                    }
                }

                @Override
                public void onResupplyFailure(String errorMsg) {
                    LogHelper.w(TAG, "resupply failed, kept: " + errorMsg);
                    // Appends the record again, so it is retried on the next startResupply rather
                    // than within this pass.
                    saveResupplyInfo(context, info);
                }

                @Override
                public void onResupplyCancel() {
                    saveResupplyInfo(context, info);
                }

                @Override
                public void onContactService() {
                    saveResupplyInfo(context, info);
                }
            });
        }
    }
}
