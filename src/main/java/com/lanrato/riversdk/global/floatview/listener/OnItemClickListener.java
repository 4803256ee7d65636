/*
 * Callback for a tapped list row, its item and position.
 */
package com.lanrato.riversdk.global.floatview.listener;

import android.view.View;

public interface OnItemClickListener<T> {
    void onItemClick(View view, T data, int position);
}
