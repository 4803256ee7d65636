/*
 * Builds the HTTPS base URLs of the global service hosts and lists the relative API and page paths
 * that are appended to them. Each getter joins the scheme, a service prefix, the mutable domain
 * and the suffix when it is called, so changing domain affects every URL built afterwards but not
 * strings callers already hold. The path constants carry no host, and callers combine them with a
 * base URL. COLLECT_DATA_URL is the one complete address, and it does not follow domain.
 */
package com.lanrato.riversdk.global.constant;

import com.lanrato.riversdk.core.constant.ApiPaths;

public class GlobalApiConstants extends ApiPaths {

    public static final String HTTPS_PREFIX = "https://";
    public static final String DOT = ".";
    public static final String SLASH = "/";
    /**
     * The suffix ends in a slash, so relative paths can be appended directly without adding a
     * separator.
     */
    public static final String DOMAIN_SUFFIX = ".example/";

    // 域名主体，可在运行时修改
    public static volatile String domain = "gamehost";

    /**
     * Each prefix ends in a dot so that it sits directly in front of domain.
     */
    public static final String PASSPORT_HOST_PREFIX = "gpassport.";
    public static final String SUPPORT_HOST_PREFIX = "gsupport.";
    public static final String ABRES_HOST_PREFIX = "gabres.";
    public static final String FBAPPS_HOST_PREFIX = "gfbapps.";
    public static final String STORE_HOST_PREFIX = "gstore.";
    public static final String EVENTS_API_HOST_PREFIX = "geventsapi.";

    public static String getPassportUrl() {
        return HTTPS_PREFIX + PASSPORT_HOST_PREFIX + domain + DOMAIN_SUFFIX;
    }

    public static String getSupportUrl() {
        return HTTPS_PREFIX + SUPPORT_HOST_PREFIX + domain+ DOMAIN_SUFFIX;
    }

    public static String getAbresUrl() {
        return HTTPS_PREFIX + ABRES_HOST_PREFIX + domain+ DOMAIN_SUFFIX;
    }

    public static String getFbappsUrl() {
        return HTTPS_PREFIX + FBAPPS_HOST_PREFIX + domain+ DOMAIN_SUFFIX;
    }

    public static String getStoreUrl() {
        return HTTPS_PREFIX + STORE_HOST_PREFIX + domain+ DOMAIN_SUFFIX;
    }

    public static String getEventsApiUrl() {
        return HTTPS_PREFIX + EVENTS_API_HOST_PREFIX + domain+ DOMAIN_SUFFIX;
    }

    /**
     * The paths below have no leading slash because the base URLs already end in one; for example,
     * appending LOGIN gives ".../login/sdk_login".
     */
    public static final String SDK_INIT = "sdkInit";
    public static final String INSTALL_INFO = "install_info";
    public static final String ADD_SERVER = "add_server";
    public static final String DIRECT_LOGIN = "direct_login";     //静默登录
    public static final String REGISTER = "register/sdk_register";     //邮箱注册
    public static final String LOGIN = "login/sdk_login";       //邮箱登录
    public static final String FACEBOOK_LOGIN = "facebook/sdk_login";       //Facebook快捷登录
    public static final String GOOGLE_LOGIN = "google/sdk_login";         //Google登录
    public static final String MIGRATE_CODE = "migrate_code";
    public static final String TWITTER_LOGIN = "twitter/sdk_login";         //Twitter登录
    public static final String NAVER_LOGIN = "naver/sdk_login";         //Naver登录
    public static final String LINE_LOGIN = "line/sdk_login";          //Line登录
    public static final String GOOGLE_BIND = "google/sdk_bind";         //Google绑定
    public static final String FACEBOOK_BIND = "facebook/sdk_bind";         //Facebook绑定
    public static final String TWITTER_BIND = "twitter/sdk_bind";         //Twitter绑定
    public static final String LINE_BIND = "line/sdk_bind";           //Line绑定
    public static final String NAVER_BIND = "naver/sdk_bind";           //Naver绑定
    public static final String GOOGLE_UNBIND = "google/sdk_unbind";         //Google解绑
    public static final String FACEBOOK_UNBIND = "facebook/sdk_unbind";       //Facebook解绑
    public static final String TWITTER_UNBIND = "twitter/sdk_unbind";        //Twitter解绑
    public static final String LINE_UNBIND = "line/sdk_unbind";          //Line解绑
    public static final String NAVER_UNBIND = "naver/sdk_unbind";         //Naver解绑
    public static final String IS_MOBILE_OPEN = "isMobileOpen2";
    public static final String GOOGLE_PLAY_SUBMIT = "google_play/submit";        //google play 内购，支付请求接口
    public static final String GOOGLE_PLAY_CALLBACK = "google_play/callback";      //google play 内购，回调接口
    public static final String ONE_STORE_SUBMIT = "one_store/submit";          //OneStore内购，支付请求接口
    public static final String ONE_STORE_CALLBACK = "one_store/callback_v5";         //OneStore内购，回调接口
    public static final String DIR_LOGIN = "login/dirLogin";          //直接登录接口
    /**
     * Page paths include a "#/..." fragment, so anything appended to them ends up inside the
     * fragment rather than the path.
     */
    public static final String SUPPORT_PAGE = "platform/support.html#/mylist";  //客服页面
    public static final String CHECK_VERSION = "check_version";  //检测版本更新
    public static final String GAME_VERIFY = "game_verify";
    public static final String SERVICE_AGREEMENT = "center/servicePrivicy/service";  //用户协议
    public static final String PRIVACY_POLICY = "center/servicePrivicy/privicy";  //隐私协议
    public static final String PASSPORT_HOME_PAGE = "platform/passport.html#/home";  //账号首页
    public static final String FIND_PASSWORD_PAGE = "platform/passport.html#/findPwd";  //账号找回页面
    public static final String STORE_SELECT_PAGE = "platform/store.html#/select";  //支付方式页面
    public static final String STORE_PAY_PAGE = "platform/store.html#/pay";  //H5支付页面
    public static final String INSTALL_SERVICE_PAGE = "platform/passport.html#/installService";  //安装服务页面
    public static final String RIVER_SDK_EXECUTE = "river_sdk/execute";
    /**
     * This is a full, fixed URL, so it keeps its host even after domain is changed.
     */
    public static final String COLLECT_DATA_URL = "https://gcollectdata.gamehost.example/ps.gif"; // 数据收集
    public static final String COLLECT_TOKEN = "game_message/collect_token"; // 上报消息通知的token
    public static final String OPEN_TIMES = "game_message/open_times"; // 消息打开次数
    public static final String WEBVIEW_OP_PULL = "webview_op/pull"; // 拉取webview操作
}
