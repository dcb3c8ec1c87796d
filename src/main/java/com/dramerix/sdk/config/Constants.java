/*
 * Holds the asset names of the two config files, three SDK values read from SDKConfig when the
 * class initializes, and the names of layout, drawable, id and string resources kept as strings.
 * The SDK values come from ConfigUtil.instance(), so first touching this class triggers reading
 * and parsing both config assets. A missing key leaves its value as an empty string.
 */
package com.dramerix.sdk.config;

public class Constants {
    /**
     * Private, so the class holds only constants and cannot be instantiated.
     */
    private Constants() {
    }

    /**
     * sdk配置文件内容
     */
    public static final String SDK_AS_CONFIG_NAME = "WanConfig";
    /**
     * These two are compile-time constants, inlined where they are used, so ConfigUtil reading
     * them does not depend on this class finishing initialization.
     */
    public static final String SDK_AS_CONFIG_DATA = "SDKConfig";

    //sdk相关
    public static final String SDK_TAG = ConfigUtil.instance().getSdkTag();
    public static final String SDK_VERSION = ConfigUtil.instance().getSdkVersion();
    public static final String API_BASE = ConfigUtil.instance().getSdkBaseUrl();

    /**
     * assets 目录下的特殊存放文件夹SDK_ASSETS_DIR_NAME
     */
    public static final String SDK_ASSETS_DIR_NAME = "splash_images";

    /**
     * 包配置文件常量
     */
    public static final String CONFIG_NAME = "package_config";
    /**
     * CONFIG_NAME above forms the META-INF entry prefix that MetaConfig searches for; these key
     * strings differ from ConfigUtil's "channelId" and "gameId".
     */
    public static final String CONFIG_APP_KEY = "appKey";
    public static final String CONFIG_CHANNEL_ID = "channelAdId";
    public static final String CONFIG_GAME_ID = "packageId";

    /**
     * 布局文件常量 layout
     */
    public static final String LAYOUT_UPDATE_DIALOG = "wan_dialog_update";
    public static final String LAYOUT_WEB_ACTIVITY = "activity_web";
    public static final String LAYOUT_FB_SHARE_ACTIVITY = "wan_facebook_share";

    /**
     * 布局文件常量 drawable
     */
    public static final String WEB_IMG_LOADING = "wan_img_web_loading";

    /**
     * 布局文件常量 id
     */
    public static final String WEB_VIEW_ID = "wan_webview";
    public static final String WEB_ID_PRO_BAR = "wan_web_bar";
    /**
     * 布局文件常量 strings
     */
    public static final String STR_DOWNLOAD = "wan_tips_download";
    public static final String TIPS_CANCEL = "wan_tips_cancel";
    public static final String TIPS_UPDATE = "wan_tips_update";
    public static final String TIPS_COPY_URL = "wan_tips_copy_url";
    public static final String TIPS_OK = "wan_tips_ok";
    public static final String TIPS_INSTALL = "wan_tips_install";
    public static final String TOAST_DOWNLOAD_ERROR = "wan_tips_download_error";
    public static final String TOAST_COPY = "wan_toast_copy";
    public static final String TOAST_UPDATE_FAIL = "wan_toast_update_fail";
    public static final String TOAST_INSTALL_FAIL = "wan_toast_install_fail";
    public static final String TOAST_DOWNLOAD = "wan_toast_download";
    public static final String TOAST_LOGIN_IN_VAIL = "wan_tips_login_in_vail";
    public static final String TOAST_PERMISSION_STORAGE = "wan_toast_permission_storage";
    public static final String TOAST_SCREEN_SHOT_OK = "wan_toast_screen_shot_ok";

}
