/*
 * Gathers the SDK's shared constants in one class that cannot be instantiated. It covers module
 * codes and channel names that callers pair to look up components, plus manifest keys, login,
 * payment and social-request codes, currency codes, and the anti-addiction, ad-closing and
 * real-name values. Every field is a static final primitive or String with a constant value. Code
 * compiled against this class therefore holds its own copies of the values rather than reading
 * them here at run time.
 */
package com.wa.sdk;

/**
 * WA SDK 相关常量
 */
public class WAConstants {
    /**
     * Private, so the class serves only as a holder of static constants.
     */
    private WAConstants() {
    }

    /**
     * Joining two constants yields a constant, so with BUILD at "3.10.0" the tag is
     * "WA_INTERFACE_3.10.0". Callers compiled against an older BUILD keep the old tag until they
     * are recompiled.
     */
    public static final String TAG = "WA_INTERFACE_" + WASdkInterfaceVersion.BUILD;

    /**
     * Short module codes. WAAFCore passes MODULE_CORE with a channel name to
     * WAComponentFactory.createComponent to get a core component. Some codes share a value with a
     * channel constant, such as "AD" and "CSC", so a bare string does not tell which group it came
     * from.
     */
    public static final String MODULE_CORE = "CORE";
    public static final String MODULE_AD = "AD";
    public static final String MODULE_APP_WALL = "APW";
    public static final String MODULE_SOCIAL = "SOC";
    public static final String MODULE_USER = "USR";
    public static final String MODULE_PUSH = "PUSH";
    public static final String MODULE_PAY = "PAY";
    public static final String MODULE_TRACK = "TRA";
    public static final String MODULE_COMMON = "CMN";
    public static final String MODULE_CSC = "CSC";
    public static final String MODULE_HUP = "HUP";

    public static final String MODULE_LOGIN_TRACK = "LOGINCSC";

    /**
     * Full dotted key strings, unlike the short module codes above.
     */
    public static final String COM_WA_SDK_INTERFACE_ENABLE_AND = "com.wa.sdk.interface.ENABLE_AND";
    public static final String COM_WA_SDK_INTERFACE_ENABLE_IM = "com.wa.sdk.interface.ENABLE_IM";

    //LAUNCH_MODE_OF_PUSH_NOTIFICATION
    public static final String ACTION_NOTIFICATION_OPENED = "com.wa.sdk.push.intent.NOTIFICATION_OPENED";

    /**
     * Channel names are matched as exact upper-case strings. A constant's name and its value can
     * differ: CHANNEL_WA is "WINGA" and CHANNEL_APW is "WAAPW".
     */
    public static final String CHANNEL_WA = "WINGA";
    public static final String CHANNEL_GOOGLE = "GOOGLE";
    public static final String CHANNEL_FACEBOOK = "FACEBOOK";
    public static final String CHANNEL_VK = "VK";
    public static final String CHANNEL_TWITTER = "TWITTER";
    public static final String CHANNEL_INSTAGRAM = "INSTAGRAM";
    public static final String CHANNEL_UC = "UC";
    public static final String CHANNEL_QIHU360 = "QIHU360";
    public static final String CHANNEL_HUAWEI="HUAWEI";
    public static final String CHANNEL_WECHAT = "WECHAT";
    public static final String CHANNEL_QQ = "QQ";
    public static final String CHANNEL_XIAOMI = "XIAOMI";

    public static final String CHANNEL_WEBPAY = "WEBPAY";
    public static final String CHANNEL_APPLE = "APPLE";
    public static final String CHANNEL_AD = "AD";
    public static final String CHANNEL_CHARTBOOST = "CHARTBOOST";
    public static final String CHANNEL_APW = "WAAPW";
    public static final String CHANNEL_APTOIDE = "APTOIDE";
    public static final String CHANNEL_FIREBASE = "FIREBASE";
    public static final String CHANNEL_CSC = "CSC";
    public static final String CHANNEL_HUP = "WAHUP";
    public static final String CHANNEL_H5_PLATFORM = "H5_PLATFORM";
    public static final String CHANNEL_APPSFLYER = "APPSFLYER";
    /**
     * WAAFCore pairs this channel with MODULE_CORE to request the core that supplies the
     * advertising ID.
     */
    public static final String CHANNEL_HUAWEI_HMS = "HUAWEI_HMS";
    public static final String CHANNEL_YSDK = "YSDK";
    public static final String CHANNEL_YSDK_QQ = "YSDK_QQ";
    public static final String CHANNEL_YSDK_WX = "YSDK_WX";
    public static final String CHANNEL_VIVO = "VIVO";
    public static final String CHANNEL_MEIZU = "MEIZU";
    public static final String CHANNEL_OPPO = "OPPO";
    public static final String CHANNEL_BAIDU = "BAIDU";

    public static final String CHANNEL_CONFIG_MARK = "com.wa.sdk.CHANNEL_CONFIG_MARK";

    /**
     * 登录流程类型
     */
    public static final int LOGIN_FLOW_TYPE_DEFAULT = 1;
    /**
     * Login flow types start at 1, so 0 is not a defined flow.
     */
    public static final int LOGIN_FLOW_TYPE_REBIND = 2;

    /**
     * 支付渠道（支付中心）状态
     */
    public static final int PAY_CHANNEL_STATUS_OPEN = 1;
    /**
     * Open is 1 and closed is -1, so 0 matches neither state.
     */
    public static final int PAY_CHANNEL_STATUS_CLOSED = -1;

    /**
     * 支付方式
     */
    public static final int PAY_METHOD_NATIVE = 1;
    /**
     * Payment methods are numbered 1 to 3.
     */
    public static final int PAY_METHOD_WEBVIEW = 2;
    public static final int PAY_METHOD_WS_PAYMENT_CENTER = 3;

    /**
     * 社交互动Social
     */
    public static final String REQUEST_INVITE = "INVITE";
    /**
     * Request type names are plain strings and must match exactly.
     */
    public static final String REQUEST_REQUEST = "REQUEST";
    public static final String REQUEST_GIFT_ASK = "GIFT_ASK";
    public static final String REQUEST_GIFT_SEND = "GIFT_SEND";

    /**
     * Facebook Social
     */
    public static final String FB_PERMISSION_PUBLIC_PROFILE = "public_profile";
    /**
     * Permission names in the form the Facebook Login API expects.
     */
    public static final String FB_PERMISSION_PUBLISH_ACTIONS = "publish_actions";
    public static final String FB_PERMISSION_USER_FRIENDS = "user_friends";

    /**
     * Gender codes run from 0 to 2, with 2 meaning unknown.
     */
    public static final int GENDER_FEMALE = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_UNKNOWN = 2;

    /**
     * Currency 货币表示
     */
    public static final String CURRENCY_USD = "USD";
    /**
     * Three-letter ISO 4217 currency codes.
     */
    public static final String CURRENCY_CNY = "CNY";
    public static final String CURRENCY_CAD = "CAD";
    public static final String CURRENCY_BRL = "BRL";
    public static final String CURRENCY_KPW = "KPW";
    public static final String CURRENCY_EUR = "EUR";
    public static final String CURRENCY_JPY = "JPY";
    public static final String CURRENCY_GBP = "GBP";
    public static final String CURRENCY_KRW = "KRW";
    /**
     * Also a three-letter ISO 4217 code, though its name has no CURRENCY_ prefix.
     */
    public static final String TWD = "TWD";
    public static final String CURRENCY_HKD = "HKD";
    public static final String CURRENCY_VND = "VND";


    /**
     * 游戏防沉迷
     */
    public static final int GAME_ADDICTION_UNKNOWN = -1;
    /**
     * Only unknown (-1) and open (1) are defined; no constant covers 0.
     */
    public static final int GAME_ADDICTION_OPEN = 1;


    /**
     * AD 广告播放视频时候 关闭广告 的时机
     */
    public static final int CLOSE_AD_BEFORE_PLAY_VIDEO = 0;
    /**
     * Close timings are ordered 0 before, 1 during and 2 after video playback, so a higher value
     * means a later close.
     */
    public static final int CLOSE_AD_IN_PLAYING_VIDEO = 1;
    public static final int CLOSE_AD_AFTER_PLAY_VIDEO = 2;


    /*=================实名===============*/
    /**
     * 是否实名认证未知
     */
    public static final int REAL_NAME_STATUS_UNKNOWN = -1;
    /**
     * 已实名成功
     */
    public static final int REAL_NAME_STATUS_YES = 0;
    /**
     * 未实名认证
     */
    public static final int REAL_NAME_STATUS_NO = 1;
    /**
     * 已实名成功 但是尚未结束验证
     */
    public static final int REAL_NAME_STATUS_YES_IDENTIFYING = 3;
    /**
     * 已实名成功，未成年
     * 不推荐使用
     */
    @Deprecated
    public static final int REAL_NAME_STATUS_YES_MINOR = 2;

    /**
     * 实名年龄未知
     */
    public static final int REAL_NAME_AGE_UNKNOWN = -1;
    /**
     * 支付界面实名阻塞开关：0  关闭支付阻塞
     */
    public static final int PAYMENT_REAL_NAME_AUTH_OFF = 0;
    /**
     * 支付界面实名阻塞开关:1 支付界面实名阻塞
     */
    public static final int PAYMENT_REAL_NAME_AUTH_ON = 1;
    /**
     * 登入实名阻塞开关：0登入实名关闭
     */
    public static final int LOGIN_REAL_NAME_AUTH_OFF = 0;
    /**
     * 登入实名阻塞开关：1登入时强制实名
     */
    public static final int LOGIN_REAL_NAME_AUTH_ON_FORCE = 1;
    /**
     * 登入实名阻塞开关：2登入时弹提示
     */
    public static final int LOGIN_REAL_NAME_AUTH_ON_TIP = 2;


    /**
     * Key paired with the two SDK type values below, 0 and 1.
     */
    public static final String SP_KEY_WA_SDK_TYPE = "wa_sdk_type";
    public static final int WA_SDK_TYPE_FR = 0;//国际版
    public static final int WA_SDK_TYPE_CN = 1;//国内版

    /* 实名登入阻塞 Start*/

    /**
     * 当下不需要登入实名
     ****/
    public static final int REAL_NAME_TYPE_NONE = 0;


    /**
     * 成年年龄
     */
    public static final int REAL_NAME_AGE_ADULT = 18;

    /*==========实名 END ============*/
}
