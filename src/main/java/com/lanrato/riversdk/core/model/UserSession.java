/*
 * Holds the process-wide state of the logged-in user and the chosen language in one singleton.
 * Login code fills the fields through the setters and sets loggedIn. clear, which init also runs,
 * drops the user fields while keeping the language. getUserInfo decides from the loggedIn flag
 * alone, so that flag must be set for the other fields to be reported.
 */
package com.lanrato.riversdk.core.model;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.login.model.UserType;

import org.json.JSONObject;

/**
 * The logged-in user (set by login) and the language state.
 */
public class UserSession {

    private static final UserSession INSTANCE = new UserSession();

    private Context appContext;
    private boolean loggedIn;
    private String userId;
    private UserType userType;
    private String loginAccount;
    private String sign;
    private String timeStamp;
    private String token;
    private String roleId;
    private int languageId;
    private String language;

    public static UserSession getInstance() {
        return INSTANCE;
    }

    /** A new SDK init starts with no user. */
    public void init(Activity activity) {
        // The activity is not used; every init starts logged out.
        clear();
    }

    /** Logout: forgets the user and role; the language stays. */
    public synchronized void clear() {
        loggedIn = false;
        userId = null;
        userType = null;
        loginAccount = null;
        sign = null;
        timeStamp = null;
        token = null;
        // appContext is kept as well.
        roleId = null;
    }

    public void setAppContext(Context appContext) {
        this.appContext = appContext;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        // Setting the flag changes no other field, so a true flag with no user id still makes
        // getUserInfo return JSON.
        this.loggedIn = loggedIn;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public UserType getUserType() {
        return userType;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    /** JSON of the logged-in user (userId, loginAccount, userType), or null when nobody is logged in. */
    public synchronized String getUserInfo() {
        if (!loggedIn) {
            return null;
        }
        JSONObject user = new JSONObject();
        try {
            user.put("userId", userId);
            user.put("loginAccount", loginAccount);
            // org.json drops a key put with null, so an unset user id, account or type leaves that
            // key out, e.g. only {"userId":"42"} when the other two are unset.
            user.put("userType", userType == null ? null : userType.toString());
        } catch (Exception e) {
        }
        return user.toString();
    }

    /** The SDK language id (SDKLanguage); 0 means none has been chosen. */
    public int getLanguageId() {
        return languageId;
    }

    /**
     * Any int is stored without a range check; setting 0 again reads as no language chosen.
     */
    public void setLanguageId(int languageId) {
        this.languageId = languageId;
    }

    /** The app language tag, e.g. "en-US". */
    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
