/*
 * Keeps login and game state under the store name PREFS_NAME through PrefsUtils, with one shared
 * instance. Strings go through put and get, where a missing key reads as an empty string, while
 * the privacy values are kept as ints. The float-menu FunctionInfo is stored as Gson JSON and
 * parsed back on read. Saving server info also sets UserSession's role id, so the stored role and
 * the role in memory stay in step.
 */
package com.lanrato.riversdk.global.login.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.lanrato.riversdk.common.utils.PrefsUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.model.UserSession;
import com.lanrato.riversdk.global.support.PrivacyManager;

/**
 * What the SDK keeps on the device between runs (RIVERSDK_LOGIN_SP_STORAGE): login token and type,
 * the last reported role, the float-menu config and the privacy state.
 */
public class LoginInfoManager {

    public static final String PREFS_NAME = "RIVERSDK_LOGIN_SP_STORAGE";
    private static final String PREF_LOGIN_TOKEN = "PREF_LOGIN_TOKEN";
    private static final String PREF_LOGIN_TYPE = "PREF_LOGIN_TYPE";
    private static final String PREF_SERVER_ID = "PREF_SERVER_ID";
    private static final String PREF_ROLE_ID = "PREF_ROLE_ID";
    private static final String PREF_ROLE_NAME = "PREF_ROLE_NAME";
    private static final String PREF_ROLE_LEVEL = "PREF_ROLE_LEVEL";
    private static final String PREF_FUNCTION_INFO = "PREF_FUNCTION_INFO";
    private static final String PREF_SDK_URL = "PREF_SDK_URL";
    private static final String PREF_PRIVACY_RULE_STYLE = "PREF_PRIVACY_RULE_STYLE";
    private static final String PREF_PRIVACY_ACCEPTED = "PREF_PRIVACY_ACCEPTED";

    private static final LoginInfoManager INSTANCE = new LoginInfoManager();

    public static LoginInfoManager getInstance() {
        return INSTANCE;
    }

    private void put(Context context, String key, String value) {
        PrefsUtils.putString(context, PREFS_NAME, key, value);
    }

    private String get(Context context, String key) {
        // Missing keys return "" rather than null, so callers test with StringUtils.isEmpty or
        // isNotEmpty instead of checking for null.
        return PrefsUtils.getString(context, PREFS_NAME, key, "");
    }

    /** Also makes the role the session's current one. */
    public void saveServerInfo(Context context, String serverId, String roleId, String roleName, String roleLevel) {
        put(context, PREF_SERVER_ID, serverId);
        put(context, PREF_ROLE_ID, roleId);
        put(context, PREF_ROLE_NAME, roleName);
        put(context, PREF_ROLE_LEVEL, roleLevel);
        // Only the role id is copied into the session; server id, role name and level stay in
        // storage alone.
        UserSession.getInstance().setRoleId(roleId);
    }

    public String getServerId(Context context) {
        return get(context, PREF_SERVER_ID);
    }

    public String getRoleId(Context context) {
        return get(context, PREF_ROLE_ID);
    }

    public String getRoleName(Context context) {
        return get(context, PREF_ROLE_NAME);
    }

    public String getRoleLevel(Context context) {
        return get(context, PREF_ROLE_LEVEL);
    }

    /** null clears it. */
    public void saveFunctionInfo(Context context, FunctionInfo functionInfo) {
        // An empty string marks no info, and getFunctionInfo turns it back into null.
        put(context, PREF_FUNCTION_INFO, null == functionInfo ? "" : new Gson().toJson(functionInfo));
    }

    public FunctionInfo getFunctionInfo(Context context) {
        String json = get(context, PREF_FUNCTION_INFO);
        // Gson rebuilds the object from the stored JSON, and fields absent from older stored JSON
        // are left at their default values.
        return StringUtils.isEmpty(json) ? null : new Gson().fromJson(json, FunctionInfo.class);
    }

    public void saveSdkUrl(Context context, String sdkUrl) {
        put(context, PREF_SDK_URL, sdkUrl);
    }

    /** "" clears it. */
    public void saveLoginToken(Context context, String token) {
        put(context, PREF_LOGIN_TOKEN, token);
    }

    public String getLoginToken(Context context) {
        return get(context, PREF_LOGIN_TOKEN);
    }

    /** The UserType name the saved token belongs to. */
    public void saveLoginType(Context context, String userType) {
        // Stored as the enum's string form. LoginManager.autoLogin maps it back with
        // UserType.toUserType and uses ANYNOMOUS_TYPE when that gives null.
        put(context, PREF_LOGIN_TYPE, userType);
    }

    public String getLoginType(Context context) {
        return get(context, PREF_LOGIN_TYPE);
    }

    public void savePrivacyRuleStyle(Context context, int style) {
        PrefsUtils.putInt(context, PREFS_NAME, PREF_PRIVACY_RULE_STYLE, style);
    }

    public int getPrivacyRuleStyle(Context context) {
        // Until a style is saved, this returns PrivacyManager.STYLE_DEFAULT.
        return PrefsUtils.getInt(context, PREFS_NAME, PREF_PRIVACY_RULE_STYLE, PrivacyManager.STYLE_DEFAULT);
    }

    public boolean isPrivacyAccepted(Context context) {
        // Only a stored 1 means accepted; a missing value reads as 0, so a fresh install starts as
        // not accepted.
        return PrefsUtils.getInt(context, PREFS_NAME, PREF_PRIVACY_ACCEPTED, 0) == 1;
    }

    public void setPrivacyAccepted(Context context, boolean accepted) {
        PrefsUtils.putInt(context, PREFS_NAME, PREF_PRIVACY_ACCEPTED, accepted ? 1 : 0);
    }
}
