/*
 * Callbacks for a download whose target File is fixed at construction; the result, the failure and
 * progress updates each have their own abstract method.
 */
package com.lanrato.riversdk.net.okhttp.plus.transfer;

import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

import java.io.File;

/**
 * A download into dirPath/fileName (the directory must exist).
 */
public abstract class DownloadCallback {
    private final File file;

    public DownloadCallback(String dirPath, String fileName) {
        // Only joins the two parts; nothing is created or checked on disk here.
        this.file = new File(dirPath, fileName);
    }

    public File getFile() {
        return file;
    }

    public abstract void onSuccess(File file);

    public abstract void onFailure(Exception e);

    public abstract void onUIProgress(Progress progress);
}
