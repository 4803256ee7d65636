/*
 * Decides which WebView requests to answer from local copies and which to let through, and starts
 * downloads for misses. The constructor, fed by Builder, creates the cache directory and
 * initialises CacheStorage; when an asset directory is set, it also indexes that directory in
 * AssetCacheReader. interceptRequest first asks showIntercept. Listed html pages are then read
 * from a query-free cache file, and other resources from assets and then from the disk cache via
 * DefaultResourceCache. A miss returns null while downloadHtml or downloadResource fetches the
 * file for later requests; getStaticResourceList is left to subclasses.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.lanrato.riversdk.common.encrypt.Encrypter;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.webveiew.config.CacheExtensionConfig;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.CacheStorage;
import com.lanrato.riversdk.core.webveiew.utils.CacheStreamReader;
import com.lanrato.riversdk.core.webveiew.utils.DebugLogger;
import com.lanrato.riversdk.core.webveiew.utils.PerformanceLogger;
import com.lanrato.riversdk.core.webveiew.utils.UrlUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class WebViewCacheInterceptor implements CacheInterceptor {
    public static final String TAG = WebViewCacheInterceptor.class.getSimpleName();

    /**
     * 缓存的文件路径
     */
    protected String mCachePath;
    /**
     * html 的缓存集合
     */
    private List<String> mHtmList = new ArrayList<>();
    /**
     * 可缓存的扩展名配置
     */
    protected CacheExtensionConfig mCacheExtensionConfig;
    /**
     * assets 内部缓存路径
     */
    protected String mAssetsDir;
    /**
     * 是否关闭拦截器，设置为true 关闭拦截功能，不拦截任何请求
     */
    protected boolean mCloseIntercept;

    protected Context mContext;

    /**
     * Optional veto consulted by showIntercept before any html or extension check; null means no
     * veto.
     */
    protected WebResourceInterceptor mWebResourceInterceptor;

    /**
     * Builder.setCachePath must be called, because the path creates the directory and initialises
     * CacheStorage; the asset scan runs only for a non-null asset directory, and setContext
     * precedes setAssetDir because the scan reads assets through that context.
     */
    public WebViewCacheInterceptor(Builder builder) {
        mCachePath = builder.cachePath;
        mCacheExtensionConfig = builder.cacheExtensionConfig;
        mAssetsDir = builder.assetDir;
        mContext = builder.context;
        mWebResourceInterceptor = builder.webResourceInterceptor;
        File cacheFile = new File(mCachePath);
        if(cacheFile != null && !cacheFile.exists()){
            cacheFile.mkdirs();
        }
        CacheStorage.getInstance().init(mCachePath);
        if(isEnableAssets()){
            AssetCacheReader.getInstance().setContext(mContext).setAssetDir(mAssetsDir);
        }
    }

    private boolean isEnableAssets() {
        return mAssetsDir != null;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        return interceptRequest(request.getUrl().toString());
    }

    /**
     * Returning null lets the WebView load the URL itself; a non-null response replaces the
     * network load.
     */
    @Override
    public WebResourceResponse interceptRequest(String url) {
        PerformanceLogger.log(url);
        long startTime = System.currentTimeMillis();
        WebResourceResponse webResourceResponse = null;
        if (showIntercept(url)) {
             if(isTargetHtml(url)) {
                DebugLogger.debug("intercept html url=" + url);
                String purgeUrl = url.substring(0,url.indexOf("?"));
                String cacheFile = Encrypter.hash(purgeUrl) + ".html";
                CacheEntry cacheEntry = new CacheEntry(purgeUrl);
                cacheEntry.setFileName(cacheFile);
                cacheEntry.setFilePath(CacheStorage.getInstance().getCachePath());
                InputStream inputStream = CacheStreamReader.read(cacheEntry);
                if (inputStream != null) {
                    //拦截并返回一个资源文件
                    DebugLogger.debug("interceptRequest by SD Cache，url=" + url);
                    webResourceResponse = new WebResourceResponse("text/html", "utf-8", inputStream);
                    PerformanceLogger.logCost("加载html缓存花费：", startTime);
                }else{
                    DebugLogger.debug("interceptRequest by net，url=" + url);
                    // This request still goes to the network; downloadHtml passes the query-free
                    // URL to DownloadManager, which drains its queue on this thread before null is
                    // returned.
                    downloadHtml(purgeUrl);
                }
            }else {
                 String mimeType = UrlUtils.getMimeType(url);
                 // Assets win over the disk cache, and this branch returns at once with an empty
                 // encoding and no cost log.
                 if (isEnableAssets()) {
                     InputStream inputStream = AssetCacheReader.getInstance().findAsset(url);
                     if (inputStream != null) {
                         DebugLogger.debug("interceptRequest by Assets，url=" + url);
                         return new WebResourceResponse(mimeType, "", inputStream);
                     }
                 }
                InputStream inputStream = CacheStreamReader.read(DefaultResourceCache.getInstance().getResource(mContext, url));
                if (inputStream != null) {
                    DebugLogger.debug("interceptRequest by SD Cache，url=" + url);
                    webResourceResponse = new WebResourceResponse(mimeType, "", inputStream);
                    PerformanceLogger.logCost("加载静态资源缓存花费：", startTime);
                }else {
                    DebugLogger.debug("interceptRequest by net，url=" + url);
                    // downloadResource names the file after the full URL, query included, unlike
                    // the html branch.
                    downloadResource(url);
                }
            }
        } else {
            DebugLogger.debug("no interceptRequest url=" + url);
            PerformanceLogger.log("no interceptRequest:" + url);
        }

        return webResourceResponse;
    }

    @Override
    public boolean showIntercept(String url) {
        boolean isIntercept = false;
        if(TextUtils.isEmpty(url))
            return false;

        if (!url.startsWith("http")) {
            return false;
        }
        if(mCloseIntercept){
            return isIntercept;
        }
        if(mWebResourceInterceptor != null){
            if(!mWebResourceInterceptor.shouldIntercept(url))
                return false;
        }
        if(isTargetHtml(url)){
            isIntercept = true;
        }else{
            String extName = UrlUtils.getExtension(url);
            if(!TextUtils.isEmpty(extName) && !mCacheExtensionConfig.isExcluded(extName)) {
                if(mCacheExtensionConfig.isCacheable(extName)) {
                    isIntercept = true;
                }
            }
        }
        return isIntercept;
    }

    @Override
    public boolean showPreload(String url) {
        String extName = UrlUtils.getExtension(url);
        if(mCacheExtensionConfig.isCacheable(extName)) {
            return true;
        }
        return false;
    }

    @Override
    public void setHtmlList(List<String> htmlList) {
        mHtmList = htmlList;
    }

    @Override
    public void closeIntercept() {
        mCloseIntercept = true;
    }

    private void downloadResource(String url) {
        LogHelper.i(TAG, "fallback downloadResource url=" + url);
        CacheEntry cacheEntry = new CacheEntry(url);
        String filePath = CacheStorage.getInstance()
                .getCachePath();
        // The name is hash(url), "_" and everything after the last "/", so files with the same
        // name under different paths get their own cache files; any query stays in the name.
        String fileName = Encrypter.hash(url) + "_" + url.substring(url.lastIndexOf("/") + 1);
        cacheEntry.setFilePath(filePath);
        cacheEntry.setFileName(fileName);
        DownloadManager.getInstance().download(mContext, cacheEntry);
    }

    private void downloadHtml(String url) {
        LogHelper.i(TAG, "fallback downloadHtml url=" + url);
        CacheEntry cacheEntry = new CacheEntry(url);
        String filePath = CacheStorage.getInstance()
                .getCachePath();
        String fileName = Encrypter.hash(url)+".html";
        cacheEntry.setHtml(true);
        cacheEntry.setFilePath(filePath);
        cacheEntry.setFileName(fileName);
        DownloadManager.getInstance().download(mContext, cacheEntry);
    }

    private boolean isTargetHtml(String url){
        int index = url.indexOf("?");
        String purgeUrl = "";
        if(index >= 0){
            purgeUrl = url.substring(0,url.indexOf("?"));
        }
        return !TextUtils.isEmpty(purgeUrl) && mHtmList.contains(purgeUrl);
    }

    /**
     * The context is required up front and the extension config defaults to a fresh
     * CacheExtensionConfig; the asset directory stays null, and asset lookup off, unless
     * setAssetDir is called.
     */
    public static class Builder {
        private String cachePath;
        private CacheExtensionConfig cacheExtensionConfig;
        private boolean debug = true;
        private String assetDir;
        private Context context;
        private WebResourceInterceptor webResourceInterceptor;

        public Builder(Context context) {
            this.context = context;
            this.cacheExtensionConfig = new CacheExtensionConfig();
        }

        public Builder setCachePath(String path) {
            cachePath = path;
            return this;
        }

        public Builder setCacheExtensionConfig(CacheExtensionConfig config) {
            cacheExtensionConfig = config;
            return this;
        }

        public Builder setAssetDir(String assetDir) {
            this.assetDir = assetDir;
            return this;
        }

        public Builder setWebResourceInterceptor(WebResourceInterceptor webResourceInterceptor) {
            this.webResourceInterceptor = webResourceInterceptor;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

    }
}
