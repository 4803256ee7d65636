/*
 * Gson-filled model of the float menu config. It holds state, URLs and the menu item list, and has
 * getters only.
 */
package com.lanrato.riversdk.core.floatview.model;

import java.util.List;

/**
 * Float-menu config, the "data" of the get_sdk_param answer. Read by Gson, so the field names are
 * the server's.
 */
public class FunctionInfo {
    private String sdk_state;
    private String sdk_url;
    private String sdk_bg_url;
    /**
     * Gson leaves this null when the answer has no function_lists, so callers must check before
     * iterating.
     */
    private List<MenuFunctionInfo> function_lists;

    public String getSdk_state() {
        return sdk_state;
    }

    public String getSdk_url() {
        return sdk_url;
    }

    public String getSdk_bg_url() {
        return sdk_bg_url;
    }

    public List<MenuFunctionInfo> getFunction_lists() {
        return function_lists;
    }
}
