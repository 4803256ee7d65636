/*
 * Lookups on Resources.getIdentifier, each fixing the resource type so callers pass only a name.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;

/**
 * Resource ids looked up by type and name in the app's package; 0 when there is no such resource.
 */
public class ResourceUtils {

    private static int getId(Context context, String type, String name) {
        // getIdentifier searches by name at run time. It is slower than an R field, but it works
        // from code that has no R class for the app's package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return getId(context, "string", name);
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, "layout", name);
    }

    /** The id of a view. */
    public static int getResourceId(Context context, String name) {
        // Type "id" resolves view ids. findViewById gives null when this returns 0.
        return getId(context, "id", name);
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, "drawable", name);
    }

    public static int getColorId(Context context, String name) {
        return getId(context, "color", name);
    }

    public static int getArrayId(Context context, String name) {
        return getId(context, "array", name);
    }
}
