/*
 * Bridges Java results to Unity and converts data to and from JSON. A lazily created singleton
 * sends each result to the Unity object "AndroidBright" by calling its "sqEvent" method with one
 * string of the form "name_payload". The static helpers turn a String map into JSON text, and JSON
 * text into a JSONObject or JSONArray. On a parse failure they return null.
 */
package com.lanrato.sdkkog;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidToUnity {
	private static AndroidToUnity _instance;
	private String bright = "AndroidBright";
	public static AndroidToUnity instance(){
		if(_instance == null){
			_instance = new AndroidToUnity();
		}
		
		return _instance;
	}
	
	/**
	 * 给unity发字符数据
	 */
	public void SendSDKMessage(String funName,String dataStr){
	    //gameObject：在Unity中的物体名字，sendFun：发送到物体上的哪个函数？message：发送的字符串
		UnityPlayer.UnitySendMessage(bright,"sqEvent",funName+"_"+dataStr);
	}
	
	
	/**
	 * java Map转化成Json数据
	 * @param params
	 * @return
	 */
	public static String JSONStringer( Map<String, String> params){
		// If put throws, the entries added so far are still returned; an empty map yields "{}".
		// Example: {roleId=7} becomes {"roleId":"7"}.
		JSONObject jsonObject = new JSONObject();  
        try {  
            for(Map.Entry<String, String> entry:params.entrySet()){  
                String key = entry.getKey();  
                String value = entry.getValue();  
                jsonObject.put(key,value);  
            }  
        } catch (JSONException e) {  
            e.printStackTrace();  
        }     
        return jsonObject.toString();  
	}
	
	/**
	 * 字符串转化成Json对象
	 * @param jsonStr
	 * @return
	 */
	public static JSONObject StringToJsonObject(String jsonStr){
		JSONObject obj = null;
		try {
			// A parse failure leaves obj null, so every caller must null-check before reading
			// fields.
			obj = new JSONObject(jsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}

	/**
	 * 字符串 转化成Json数组
	 * @param jsonStr
	 * @return
	 */
	public static JSONArray StringToJsonArray(String jsonStr){
		JSONArray array = null;
		try {
			// Input that is not a JSON array, such as an object or plain text, returns null after
			// logging.
			array = new JSONArray(jsonStr);
		} catch (JSONException e) {
			Log.i(AtlasPluginDemoActivity.TAG, "requireItemPrice----------------" + e.getMessage());
			e.printStackTrace();
		}

		return array;
	}
}
