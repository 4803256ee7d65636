/*
 * Lazy singleton that downloads the float menu's background image through Glide. Every outcome,
 * including an empty URL, calls the listener exactly once and updates a shared success flag, which
 * getSuccessFlag reads afterwards.
 */
package com.lanrato.riversdk.core.floatview.download;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;

import java.io.File;

/**
 * Fetches the float menu's image (sdk_bg_url) into Glide's disk cache, so the game helper shows
 * it without waiting. Must be called on the UI thread.
 */
public class FloatResourceDownloader {
    private static final String TAG = "FloatResourceDownloader";

    /**
     * volatile with the double check in getInstance gives a single shared downloader, so
     * mSuccessFlag is shared by every caller.
     */
    private static volatile FloatResourceDownloader instance;

    /** True when the last download got every image (or there was none to get). */
    private boolean mSuccessFlag;

    public static FloatResourceDownloader getInstance() {
        if (instance == null) {
            synchronized (FloatResourceDownloader.class) {
                if (instance == null) {
                    instance = new FloatResourceDownloader();
                }
            }
        }
        return instance;
    }

    public void download(Context context, FunctionInfo functionInfo, final DownloadListener listener) {
        String url = functionInfo.getSdk_bg_url();
        // With no URL there is nothing to fetch, so this counts as success and the listener is
        // called right away, on the caller's thread.
        if (TextUtils.isEmpty(url)) {
            mSuccessFlag = true;
            listener.onFinished();
            return;
        }
        // downloadOnly puts the file in Glide's disk cache without decoding it; the callbacks
        // below are where the outcome is delivered.
        Glide.with(context).load(url).downloadOnly(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                mSuccessFlag = true;
                listener.onFinished();
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // A failure still calls onFinished, so the listener has to read getSuccessFlag to
                // tell the outcomes apart.
                LogHelper.w(TAG, "download failed: " + e);
                mSuccessFlag = false;
                listener.onFinished();
            }
        });
    }

    /**
     * Reflects the most recent finished download only, and is false before any download has
     * finished.
     */
    public boolean getSuccessFlag() {
        return mSuccessFlag;
    }

    public interface DownloadListener {
        void onFinished();
    }
}
