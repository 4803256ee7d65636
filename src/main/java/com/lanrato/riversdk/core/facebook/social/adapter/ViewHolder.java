/*
 * Applies the convert-view holder pattern to an adapter row.
 */
package com.lanrato.riversdk.core.facebook.social.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Row holder of BaseListAdapter. A row view is inflated once and tagged with its holder, so a
 * recycled convert view brings its holder back.
 */
public class ViewHolder {
    private final View convertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // Tagging the view with its holder lets get hand the same holder back when the list
        // recycles the view.
        convertView.setTag(this);
    }

    /**
     * Inflates a new row only when convertView is null. Otherwise the view's tag is cast back, so
     * a recycled view must have been made by this class, or the cast throws ClassCastException.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }
}
