/*
 * Runnable that holds a list of product ids and, when run, passes it to SqUtil.uiRequireItemPrice;
 * SqUtil.requireItemPrice posts it to the UI thread.
 */
package com.lanrato.sdkkog;

import android.util.Log;

import java.util.List;

public class RequireItemRunable implements Runnable{
    private List<String> list;
    public RequireItemRunable(List<String> data){
        list = data;
    }
    @Override
    public void run() {
        Log.i(AtlasPluginDemoActivity.TAG, "RequireItemRunable run----------------");
        SqUtil.uiRequireItemPrice(list);
    }
}
