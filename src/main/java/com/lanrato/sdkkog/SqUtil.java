/*
 * Static bridge between Unity and the River SDK. Init stores the activity and creates the SDK
 * once, and every other method uses both, so Init must come first. Request methods parse JSON text
 * from the caller and call the SDK. SDK callbacks serialize their result maps and send them
 * through AndroidToUnity as loginSuccess, loginFail, rechargeSuccess, rechageFail,
 * requireItemPriceSuccess or requireItemPriceFail. The price query and the SDK views are posted to
 * the activity's UI thread.
 */
package com.lanrato.sdkkog;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.lanrato.riversdk.common.utils.PrefsUtils;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SqUtil {
	
	/**
	 * Event names as sent through AndroidToUnity; the callbacks below pass matching literals, and
	 * the spellings must be kept exactly, including "rechageFail" next to "rechargeSuccess".
	 */
	public static final String BUILD_FAIL = "buildFail";
	public static final String BUILD_SUCCESS = "buildSuccess";
	public static final String LOGIN_FAIL = "loginFail";
	public static final String LOGIN_OUT = "loginOut";
	public static final String LOGIN_STATUS = "loginStatus";
	public static final String LOGIN_SUCCESS = "loginSuccess";
	public static final String RECHAGE_FAIL = "rechageFail";
	public static final String RECHAGE_SUCCESS = "rechargeSuccess";

	/**
	 * Activity passed to Init; it is the context for every SDK call and the target of
	 * runOnUiThread. It stays null until Init runs.
	 */
	private static AtlasPluginDemoActivity _context;
	//初始化api
	public static RiverSDKApi riverSDKApi;

	//标记是否初始化
	public static boolean isCreate = false;


	public static void Init(AtlasPluginDemoActivity mainActivity) {
		
		if(isCreate)
			Log.d(AtlasPluginDemoActivity.TAG, "----------sqInit-----------------重复初始化");

		// A repeat Init replaces the activity, but initUtil keeps the SDK instance and callbacks
		// created on the first call.
		_context = mainActivity;
		initUtil();


		isCreate = true;
		// Process and thread ids are logged so the calling thread can be compared with the
		// UI-thread logs in requestSDKUserProfile.
		int pid = android.os.Process.myPid();
		int tid = android.os.Process.myTid();
		Log.d(AtlasPluginDemoActivity.TAG, "----------sqInit----------------初始化：pid:" + pid + ",tid:" + tid);
	}
	
	//初始化setSDK
    private static void initUtil() {
		
        // Guard so the SDK is created and its callbacks registered only once per process.
        if(riverSDKApi == null) {
            riverSDKApi = new RiverSDKApi("global");

            riverSDKApi.sqSDKInit(_context, new SDKCallback() {
                @Override
                public void onResult(int statusCode, Map<String, String> map) {
                    // The init callback only logs these keys; the status code is ignored, and
                    // missing keys print as null.
                    String packageName = map.get("packageName");
                    String gid = map.get("gid");
                    String pid = map.get("pid");
                    String platformCode = map.get("ptCode");
                    String develop_device_id = map.get("device");
                    Log.d(AtlasPluginDemoActivity.TAG, "----------sqSDKInit-------------" + packageName + "  :" + gid + "  :" + pid + " :" + platformCode + " :" + develop_device_id);
                }
            });

			riverSDKApi.onCreate(_context);
			
	        //监听切换账号成功，立即调用登录接口
	        riverSDKApi.sqSDKSetSwitchAccountCallback(new SDKCallback() {
	            @Override
	            public void onResult(int statusCode, Map<String, String> params) {
	                // Status 1 means success, as in every callback here. The "fun" tag is added to
	                // the SDK's map before serializing, so the map must accept put, and Unity can
	                // tell this login apart from "autoLogin".
	                if(1 == statusCode) {
	                	params.put("fun", "switchAcoountLogin");
						loginSuccess(params);
	                    //game add

	                }else {
	                    // msg is not used further; loginFailed forwards the whole map, msg
	                    // included.
	                    String msg = params.get("msg");
	                    //game add
						params.put("fun", "switchAcoountLogin");
						loginFailed(params);

	                }
	            }
	        });
		}

        Log.i(AtlasPluginDemoActivity.TAG, "InitSDk----------------");
			
	}

	//自动登录
	public static void sqSDKAutoLogin(){
		Log.i(AtlasPluginDemoActivity.TAG, "sqSDKAutoLogin----------------");
        riverSDKApi.sqSDKAutoLogin(_context, new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> params) {
				// The tag is added before branching, so success and failure payloads both carry
				// fun=autoLogin.
				params.put("fun", "autoLogin");
                if(1 == statusCode) {
					loginSuccess(params);
                }else {
                    loginFailed(params);
                }
            }
        });
	}

	/**
	 * Logs selected fields, then sends the whole map. For example, {userId=42, fun=autoLogin}
	 * becomes "loginSuccess_" followed by that JSON; key order follows JSONObject.
	 */
	private static  void loginSuccess(Map<String, String> params){

		String userTypeStr = params.get("userType");
		UserType.toUserType(userTypeStr);
		String userId = params.get("userId");
		String sign = params.get("sign");
		String timeStamp = params.get("timeStamp");
		String dev = params.get("device");
		String gameCode = params.get("gameCode");
		String channelId = params.get("channelId");
		String isGPbind = params.get("is_gp_bind");
		String isFbbind = params.get("is_fb_bind");
		String isTWbind = params.get("is_tw_bind");
		// the login signature is masked so it does not end up in the log
		String msg = "userType:    " + "\n" +
				"userId:" + userId + "    \n" +
				"sign:" + (sign == null ? null : "***") + "    \n" +
				"timeStamp:" + timeStamp + "    \n" +
				"dev:" + dev + "    \n" +
				"gameCode:" + gameCode + "    \n" +
				"channelId:" + channelId + "    \n" +
				"isGPbind:" + isGPbind + "    \n" +
				"isFBbind:"+ isFbbind + "   \n " + "isTWbind" + isTWbind;

		Log.i(AtlasPluginDemoActivity.TAG,msg);

		// The whole map is serialized, so unlike the log, the payload keeps every key the SDK
		// returned.
		String jsonInfo = AndroidToUnity.JSONStringer(params);
		AndroidToUnity.instance().SendSDKMessage("loginSuccess",jsonInfo);
	}

	private static void loginFailed(Map<String, String> params){
		String jsonInfo = AndroidToUnity.JSONStringer(params);
		AndroidToUnity.instance().SendSDKMessage("loginFail",jsonInfo);
	}

	//充值
	public static  void requestSDKRcharge(String params){
		// Expects a JSON object with string keys roleId, roleName, roleLevel, serverId, productId,
		// cpOrderId and remark. Invalid JSON or any missing key starts no purchase and sends
		// nothing to Unity.
		Log.i(AtlasPluginDemoActivity.TAG, "requestSDKRcharge----------------");


		JSONObject obj = AndroidToUnity.StringToJsonObject(params);
		if(obj != null){
			try {
				String roleId = obj.getString("roleId");
				String roleName = obj.getString("roleName");
				String roleLevel = obj.getString("roleLevel");
				String serverId = obj.getString("serverId");
				String productId = obj.getString("productId");
				String cpOrderId = obj.getString("cpOrderId");
				String remark = obj.getString("remark");

				riverSDKApi.sqSDKInAppPurchase(_context, roleId, roleName, roleLevel, serverId, productId,cpOrderId,remark, new SDKCallback() {
					@Override
					public void onResult(int stateCode, Map<String, String> data) {
						String jsonInfo ;
						// Success sends "rechargeSuccess_" plus the data map; any other code sends
						// "rechageFail_" plus the map, which carries the SDK's msg.
						if(1 == stateCode) {
							//game add
							String productId = data.get("productId");
							String msg = "productId: " + productId;
							Log.i(AtlasPluginDemoActivity.TAG, msg );
							jsonInfo = AndroidToUnity.JSONStringer(data);
							AndroidToUnity.instance().SendSDKMessage("rechargeSuccess",jsonInfo);
						}else {
							//game add
							String msg = data.get("msg");
							msg = "message: " + msg;
							Log.i(AtlasPluginDemoActivity.TAG, msg );
							jsonInfo = AndroidToUnity.JSONStringer(data);
							AndroidToUnity.instance().SendSDKMessage("rechageFail",jsonInfo);
						}
					}

				});
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}



	public static  final  String REQUIRE_ITEM_PRICE_SUCCESS = "requireItemPriceSuccess";
	public static  final  String REQUIRE_ITEM_PRICE_FAIL = "requireItemPriceFail";

    //价格查询
    public static  void uiRequireItemPrice(List<String> list){
		// list must be non-null, because size() runs before the try. It is reached from
		// requireItemPrice through RequireItemRunable on the UI thread.
		Log.i(AtlasPluginDemoActivity.TAG, "uiRequireItemPrice----------------" + "list:size = " + list.size());
		try {
			riverSDKApi.sqSDKRequestGoogleSkuDetail(_context, list, new SDKCallback() {
				@Override
				public void onResult(int statusCode, Map<String, String> data) {
					Log.i(AtlasPluginDemoActivity.TAG, "uiRequireItemPrice callBack--"  + "statusCode: " + statusCode);
					String jsonInfo = "";
					// Each value is parsed as JSON and only its "price" is kept. For example,
					// {gem1={"price":"0.99"}} gives requireItemPriceSuccess_{"gem1":"0.99"}.
					// Values that are not JSON, or have no price, are left out.
					if(1 == statusCode) {
						Set<Map.Entry<String, String>> set = data.entrySet();
						Iterator<Map.Entry<String, String>> it = set.iterator();

						Map<String, String> priceData = new HashMap<String, String>();
						while(it.hasNext()){
							Map.Entry<String, String> entry = it.next();
							String key = entry.getKey();
							String value = entry.getValue();
							JSONObject valueData =  AndroidToUnity.StringToJsonObject(value);
							if(valueData != null)
							{
								String money = "";
								try{
									money = valueData.getString("price");
								}catch (Exception e){

								}
								if(money !=""){
									priceData.put(key,money);
								}

							}

							Log.i(AtlasPluginDemoActivity.TAG, "key="+key+"---value="+value);
						}


						jsonInfo = AndroidToUnity.JSONStringer(priceData);

						AndroidToUnity.instance().SendSDKMessage("requireItemPriceSuccess",jsonInfo);
					}else {

						//game add
						Log.i(AtlasPluginDemoActivity.TAG, "requireItemPrice---------------"+ "error:" + statusCode);
						Set<Map.Entry<String, String>> set = data.entrySet();
						Iterator<Map.Entry<String, String>> it = set.iterator();
						while(it.hasNext()){
							Map.Entry<String, String> entry = it.next();
							String key = entry.getKey();
							String value = entry.getValue();
							Log.i(AtlasPluginDemoActivity.TAG, "key="+key+"---value="+value);
						}
						// The failure payload is only the status code; for example, status 0 sends
						// "requireItemPriceFail_0", and the data map is only logged.
						jsonInfo = statusCode + "";
						AndroidToUnity.instance().SendSDKMessage("requireItemPriceFail",jsonInfo);


					}
				}
			});
		}catch (Exception e)
		{
			// Exceptions thrown by the SDK call itself are only logged; Unity gets no fail
			// message.
			Log.i(AtlasPluginDemoActivity.TAG, "requireItemPriceError----------------" + e.getMessage());
		}
    }

	//价格查询
	public static  void requireItemPrice(String  productIds){
		// Expects a JSON array of product ids, such as ["gem1","gem2"]; anything that does not
		// parse as an array does nothing.
		Log.i(AtlasPluginDemoActivity.TAG, "requireItemPrice----------------");

		// 判断是否json格式数据
		JSONArray jsonArray = AndroidToUnity.StringToJsonArray(productIds);
        if(jsonArray != null)
        {
			try {
					List<String> list = new ArrayList<String>();
					for(int i = 0; i < jsonArray.length();i++){
						list.add(jsonArray.getString(i));
					}

					RequireItemRunable runnable = new RequireItemRunable(list);
					// runOnUiThread runs the query at once if already on the UI thread; otherwise
					// it queues the query there.
					_context.runOnUiThread(runnable);
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
    //登录上报serverId
	public static void reportServerCode(String params){
		// Expects serverId, roleId and roleName as strings; a missing key is caught, and nothing
		// is reported.
		Log.i(AtlasPluginDemoActivity.TAG, "reportServerCode----------------");
		JSONObject obj = AndroidToUnity.StringToJsonObject(params);
		if(obj != null) {
			try {
				String serverId = obj.getString("serverId");
				String roleId = obj.getString("roleId");
				String roleName = obj.getString("roleName");

				Log.i(AtlasPluginDemoActivity.TAG, "reportServerCode----param--" + "serverId:" + serverId + ","
						+ "roleId:" + roleId +"," + "roleName:" + roleName);
				riverSDKApi.sqSDKReportServerCode(_context, serverId, roleId, roleName);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	public static  void appsflyerUpLoad(String params){
		Log.i(AtlasPluginDemoActivity.TAG, "appsflyerUpLoad----------------" + params);
		JSONObject obj = AndroidToUnity.StringToJsonObject(params);
		if(obj != null) {
			try {
				// Expects {"eventName":..., "eventValues":{...}}, where each value must read as an
				// int. One value that cannot be read aborts the whole event, because the catch is
				// outside the loop.
				String eventName = obj.getString("eventName");
				JSONObject jsonMap = obj.getJSONObject("eventValues");
				HashMap<String, Object> eventValues = new HashMap<String, Object>();
				String desc = "";
				for(Iterator iterator = jsonMap.keys(); iterator.hasNext();) {
					String key = (String) iterator.next();
					// Example: {"eventName":"level","eventValues":{"lv":5}} tracks "level" with
					// {lv=5}; desc only feeds the log.
					int value = jsonMap.getInt(key);
					eventValues.put(key, value);
					desc += "key:" + key + ","
							+ "value:" + value + "\n";
				}

				Log.i(AtlasPluginDemoActivity.TAG, "appsflyerUpLoad---success:" + "eventName:" + eventName + ","
						+ "eventValue:" + desc);
				AppsFlyerLib.getInstance().trackEvent(_context,eventName,eventValues);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
	}

	public static  final  String  OPEN_FAQ_VIEW_SUCCESS = "OpenFAQViewSuccess";
	/**
	 * Presents the SDK FAQ view on the UI thread; its show and dismiss callbacks only log and send
	 * nothing to Unity.
	 */
	public static  void  openFAQ()
	{
		_context.runOnUiThread(new Runnable() {
			public void run() {
				riverSDKApi.sqSDKPresentFAQView(_context, new ShowViewCallback() {
					@Override
					public void onViewShow() {
						Log.i(AtlasPluginDemoActivity.TAG, "faq: onViewShow");

					}

					@Override
					public void onViewDismiss() {
						Log.i(AtlasPluginDemoActivity.TAG, "faq: onViewDismiss");
					}
				});
			}
		});


	}

	//进入用户中心
	public static void requestSDKUserProfile(){
		int pid = android.os.Process.myPid();
		int tid = android.os.Process.myTid();
		// Logged here and again inside the runnable, so the calling thread can be compared with
		// the UI thread that opens the view.
		Log.d(AtlasPluginDemoActivity.TAG, "----------requestSDKUserProfile----------------1：pid:" + pid + ",tid:" + tid);
		_context.runOnUiThread(new Runnable() {
			public void run() {

				int pid = android.os.Process.myPid();
				int tid = android.os.Process.myTid();
		        Log.d(AtlasPluginDemoActivity.TAG, "----------requestSDKUserProfile----------------2：pid:" + pid + ",tid:" + tid);
				
				riverSDKApi.sqSDKPresentUserCenterView(_context, new ShowViewCallback() {
							@Override
							public void onViewShow() {
								Log.i(AtlasPluginDemoActivity.TAG, "UserCenter onViewShow");
							}
							@Override
							public void onViewDismiss() {
								Log.i(AtlasPluginDemoActivity.TAG, "UserCenter onViewDismiss");
							}
				});
				
				
			}
		});
	}

	/**
	 * Reads the advertising id the SDK stored in its preferences. It returns "" if Init has not
	 * run, the key is absent, or the read throws.
	 */
	public static String GetGoogleAdvertisingId(){
		String value = "";
		try {
			if(_context != null && riverSDKApi != null) {
				value =  PrefsUtils.getString(_context, "RIVERSDK_LOGIN_SP_STORAGE", "PREF_GPID", "");
			}
		}
		catch (Exception ce){
			Log.v(AtlasPluginDemoActivity.TAG, "GetGoogleAdvertisingId获取失败" + ce.getMessage() + ce.getStackTrace());
		}
		return  value;
	}


}
