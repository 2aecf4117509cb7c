/*
 * Declares the success, error and cancel callback used with a typed payload, together with the
 * integer codes passed to it. The negative codes are grouped by hundreds by area: -1xx general,
 * -2xx account and login, -3xx Google services, -4xx device and network, -5xx payment, -6xx
 * achievements and -7xx Android permission. The codes listed as server-returned reuse HTTP
 * statuses such as 200, 404 and 500 and add 40xx business codes. Each int value declared here is
 * distinct.
 */
package com.wa.sdk.common.model;

/**
 * T is the payload type given to both onSuccess and onError. The fields are implicitly public
 * static final constants.
 */
public interface WACallback<T> {
    void onSuccess(int code, String message, T data);
    /**
     * Takes the same code, message and payload arguments as onSuccess, plus a Throwable.
     */
    void onError(int code, String message, T data, Throwable throwable);
    void onCancel();

    // ======================== 基础异常码 ========================
    int CODE_CANCELED = -100;
    int CODE_FILE_NOT_FOUND = -101;
    int CODE_API_NOT_SUPPORTED = -102;

    /**
     * The -6xx codes cover achievements and game sign-in.
     */
    int CODE_ACHIEVEMENT_NOT_INCREMENTAL = -601;
    int CODE_ACHIEVEMENT_UNKNOWN = -602;
    int CODE_ACHIEVEMENT_UNLOCKED = -603;
    int CODE_ACHIEVEMENT_UNLOCK_FAILURE = -604;
    int CODE_GAME_NEED_SIGN = -605;

    /**
     * The -2xx codes are not in numeric order, e.g. -206 is declared before -205.
     */
    int CODE_CONTENT_CAN_NOT_BE_SHARED = -201;
    int CODE_SDK_UNINITIALIZED = -200;
    int CODE_NOT_LOGIN = -202;
    int CODE_LOGIN_FAILURE = -203;
    int CODE_NO_PERMISSION = -204;
    int CODE_FILE_SIZE_LIMIT = -206;
    int CODE_EXCEPTION = -205;
    int CODE_NOT_LOGIN_WITH_PLATFORM = -207;
    int CODE_SERVER_ID_NOT_FOUND = -208;
    int CODE_PLATFORM_ACCOUNT_NOT_MATCH = -211;
    int CODE_GAME_USER_ID_NOT_FOUND = -212;


    /**
     * This is positive 501, so it does not clash with CODE_PAY_SERVICE_DISCONNECTED, which is
     * -501.
     */
    int CODE_API_INVALID = 501;

    /**
     * The -3xx codes report Google service states, and -4xx report device support and network
     * availability.
     */
    int CODE_GOOGLE_SERVICE_MISSING = -301;
    int CODE_GOOGLE_SERVICE_UPDATING = -302;
    int CODE_GOOGLE_SERVICE_VERSION_UPDATE_REQUIRED = -303;
    int CODE_GOOGLE_SERVICE_DISABLED = -304;
    int CODE_GOOGLE_SERVICE_INVALID = -305;
    int CODE_DEVICE_NO_SUPPORTED = -401;
    int CODE_NETWORK_UNAVAILABLE = -402;

    int CODE_NO_ANDROID_PERMISSION = -701;

    int CODE_ACCOUNT_NOT_FOUND = -209;
    int CODE_ACCOUNT_NOT_ALLOW_UNBIND = -210;

    /**
     * The payment codes are listed from -504 down to -501 and then from -505 to -510.
     */
    int CODE_PAY_DEVELOPER_ERROR = -504;
    int CODE_PAY_ITEM_UNAVAILABLE = -503;
    int CODE_PAY_SERVICE_UNUSABLE = -502;
    int CODE_PAY_SERVICE_DISCONNECTED = -501;
    int CODE_PAY_ITEM_ALREADY_OWNED = -505;
    int CODE_PAY_ITEM_NOT_OWNED = -506;
    int CODE_PAY_WITHOUT_REPORT = -507;
    int CODE_PAY_CHECKING_FAILED = -508; //checking iabReceipt failed
    int CODE_PAY_REORDER_TIME_LIMIT = -509;
    int CODE_PAY_UNSPECIFIED_STATE = -510;

    /// ======================== 服务器返回异常码 ========================
    int CODE_ERROR = 400;
    int CODE_UNAUTHERIZED = 401;
    int CODE_FORBIDEN = 403;
    int CODE_NOT_FOUND = 404;
    int CODE_SERVER_ERROR = 500;

    /**
     * 200 is the success code; the codes from 4010 on are server business codes distinct from the
     * HTTP-style codes above.
     */
    int CODE_SUCCESS = 200;
    //sdk签名问题 apikey mismatch
    int CODE_SDK_APPID_INVALID = 4010;
    //登录校验异常
    int CODE_SIGN_ERROR = 4011;
    //请求超时
    int CODE_REQUEST_TIME_OUT = 4012;
    //平台验证失败
    int CODE_PLATFORM_VERIFY_ERROR = 4013;
    //登陆校验失败
    int CODE_ACCOUNT_VERIFY_ERROR = 4014;
    //平台已绑定
    int CODE_PLATFORM_BOUND_ALREADY = 4015;
    int CODE_PRE_PLATFORM_VERIFY_ERROR = 4016;
    int CODE_USER_NOT_FOUND = 4017;
    //wa_id已经绑定过其他账号, 重复绑定
    int CODE_ACCOUNT_BOUND_BY_OTHERS = 4018;
    //orderId错误
    int CODE_ORDER_ID_INVALID = 4019;
    //订单已经使用
    int CODE_ORDER_VERIFY_ERROR = 4020;
    //奖励信息不存在
    int CODE_REWARD_NOT_FOUND = 4021;
    //数据重复提交
    int CODE_REPEAT_CRASH_REPORT = 4022;
    //渠道id不存在
    int CODE_CHENNEL_NOT_FOUND = 4023;
    //解绑失败
    int CODE_UNABLE_DISBAND = 4024;

    //wa后台控制登录停服
    int CODE_LOGIN_PLATFORM_CLOSED = 4029;

    /**
     * 4026 is declared after 4029; the order of declarations has no effect on the values.
     */
    int CODE_PAY_PLATFORM_CLOSED = 4026;

    //手机号已注册
    int CODE_MOBILE_REGISTERED = 4031;

    //无效验证码
    int CODE_INVALID_VERIFICATION_CODE = 4033;

    int CODE_LOGIN_VALIDATE_FAIL = 4036;

    int CODE_AD_NOT_CONFIG = 4044;
    int CODE_AD_NOT_FOUND = 4045;
    int CODE_CHANNEL_BALANCE_INSUFFICIENT = 4046;

    int CODE_CHANNEL_LOGIN_INVALID = 4047;

    //SDK后台控制绑定账号功能停服
    int CODE_ACCOUNT_BIND_DISABLED = 4048;
    //SDK后台控制解绑账号功能停服
    int CODE_ACCOUNT_UNBIND_DISABLED = 4049;
    //帐号异常需要重新绑定帐号
    int CODE_ACCOUNT_ERROR = 4057;
    //密码错误
    int CODE_PASSWORD_ERROR = 4058;


    int CODE_USER_CENTER_CLOSED = 4059;

    // ======================== 未成年人异常码 ========================
    int CODE_WA_SDK_MINOR_GAME_PAY_LIMIT = 4065;
    /**
     * 4065 to 4073 form the minor-protection block, covering pay limits, amount limits for two age
     * bands and play-time limits.
     */
    int CODE_WA_SDK_MINOR_SINGLE_AMOUNT_LIMIT_16 = 4066;
    int CODE_WA_SDK_MINOR_SINGLE_AMOUNT_LIMIT_18 = 4067;
    int CODE_WA_SDK_MINOR_OUT_OF_GAME_TIME = 4068;
    int CODE_WA_SDK_MINOR_GAME_TIMEOUT = 4069;
    int CODE_WA_SDK_MINOR_MONTH_AMOUNT_LIMIT_16 = 4070;
    int CODE_WA_SDK_MINOR_MONTH_AMOUNT_LIMIT_18 = 4071;
    int CODE_WA_SDK_MINOR_UNADULT_NOT_IN_TIME_PWD = 4072;
    int CODE_WA_SDK_MINOR_UNADULT_OUT_OF_TIME_PWD = 4073;

    int CODE_NOT_FONND_LAST_ORDER = 4074;

    /**
     * Unlike every other constant, this one is a String, so it cannot be compared with the int
     * code parameters without parsing.
     */
    String CODE_UNKNOWN_ERROR = "-1";

}
