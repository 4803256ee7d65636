/*
 * Base for float-menu managers. The abstract lifecycle is left to subclasses, and the base class
 * provides the role hand-off to the session.
 */
package com.lanrato.riversdk.core.floatview;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.model.RoleInfo;
import com.lanrato.riversdk.core.model.UserSession;

/**
 * Contract of a float-menu manager: init with the game activity, show/hide over it, destroy on
 * release (onDestroy and logout).
 */
public abstract class BaseFloatViewManager {

    /**
     * Set by subclasses; the base class never reads it.
     */
    protected ShowViewCallback callback;

    public abstract void init(Activity activity);

    public abstract void show();

    public abstract void hide();

    public abstract void destroy();

    /**
     * The reported role goes into the session, where the function-list request reads its role id.
     */
    public void setRoleInfo(RoleInfo roleInfo) {
        // roleInfo must be non-null. Only the role id is kept, and each call replaces the previous
        // one.
        UserSession.getInstance().setRoleId(roleInfo.getRoleId());
    }
}
