package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void toastByResName(Context context, String resName) {
        // An unknown resName gives id 0, and getString(0) throws Resources.NotFoundException
        // instead of showing a toast.
        Toast.makeText(context, context.getString(ResourceUtils.getStringId(context, resName)), Toast.LENGTH_SHORT).show();
    }

    public static void toastByData(Activity activity, String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
}
