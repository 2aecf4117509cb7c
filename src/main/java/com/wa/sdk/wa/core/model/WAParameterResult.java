/*
 * Holds the SDK's client parameters as a WAResult subtype: a flat set of strings, ints and two
 * booleans that callers fill through the setters and read back through the getters, with no checks
 * or conversion in between. Most int fields act as on/off switches according to their comments, so
 * their starting values matter. enableNewAccount, enableChangeAccount and autoGuestLogin start at
 * 1 and cpsDownloadUrl starts as an empty string. Every other field keeps the Java default of 0,
 * false or null until it is set. The userCenterStatus and userCenterStatusV2 accessor pairs share
 * one field, and in this document PaymentCenterHelper reads getUserCenterStatusV2 to decide
 * whether a payment link may be requested.
 */
package com.wa.sdk.wa.core.model;

import com.wa.sdk.common.model.WAResult;

/**
 * WA SDK参数类
 */
public class WAParameterResult extends WAResult {

    //fb secret key
    private String fbSecretKey;
    //ad渠道号
    private String afadChannelId;
    //网大渠道号
    private String rycadChannelId;
    //afad app key
    private String afadAppKey;
    //是否开启扩展的参数
    private boolean enableExtend;
    //热修复开关
    private boolean enableHotPatch;
    //再次下单限制时间
    private int reorderLimitTime;
    //内购上报请求间隔
    private int paymentReportTime;
    //心跳时间
    private int heartBeatTime;
    //Cps下载连接
    private String cpsDownloadUrl = "";
    //是否开启新账号按钮
    private int enableNewAccount = 1;
    //是否开启切换账号按钮
    private int enableChangeAccount = 1;
    //是否是测试设备标识
    private int isTestDevice = 0;
    //是否需要上传交易凭证
    private int uploadPurchaseLog = 0;
    //用户协议地址
    private String userAgreementUrl;
    //视频广告缓存失效时间
    private int adVideoCacheExpiredTime;
    //视频广告缓存数量
    private int adVideoCacheCount;
    //华为内购网关公钥
    private String hwGamePublicKey;
    //华为公钥
    private String hwPayRsaPublic;
    //是否能绑定账号
    private int enableBindAccount;
    //是否能解绑账号
    private int enableUnbindAccount;
    //隐私条款地址
    private String privacyUrl;
    //隐私条款最后更新时间
    private String privacyUpdateTime;
    //控制用户中心显示开关，0为关闭
    private int userCenterStatusV2;
    //是否开启客服连接
    private int isOpenKefu = 0;

    /**
     * Plain int with no initializer, so it reads 0 until setLoginRna is called; nothing in this
     * class gives its values a meaning.
     */
    private int loginRna;

    /**
     * Like loginRna, this defaults to 0 and is only read and written through its own getter and
     * setter.
     */
    private int paymentRna;

    //儿童隐私
    private String childPrivacyUrl;

    /**
     * This URL and childPrivacyUrl are the only fields left out of toString, so neither shows up
     * when the object is logged.
     */
    private String userPolicyUrl;
    /**
     * 自动游客登录开关
     */
    private int autoGuestLogin = 1;
    /**
     * 游客绑定弹窗开关
     */
    private int guestLoginBindAlert;
    /**
     * 充值中心开关
     */
    private int isRechargeCenterPay;
    /**
     * 充值中心Icon
     */
    private String rechargeCenterIcon;
    /**
     * 异常订单上报开关
     */
    private int unusualOrderReport;


    /**
     * Returns 0 until setAdVideoCacheCount is called; the count is stored as given, with no lower
     * or upper bound.
     */
    public int getAdVideoCacheCount() {
        return adVideoCacheCount;
    }

    public int getAdVideoCacheExpiredTime() {
        return adVideoCacheExpiredTime;
    }

    public String getAfadAppKey() {
        return afadAppKey;
    }

    public String getAfadChannelId() {
        return afadChannelId;
    }

    /**
     * Returns 1 for an object that was never passed to setAutoGuestLogin, because the field is
     * initialised to 1 rather than 0.
     */
    public int getAutoGuestLogin() {
        return autoGuestLogin;
    }

    public String getChildPrivacyUrl() {
        return childPrivacyUrl;
    }

    /**
     * The field starts as an empty string, so this is non-null unless setCpsDownloadUrl was given
     * null.
     */
    public String getCpsDownloadUrl() {
        return cpsDownloadUrl;
    }

    public int getEnableBindAccount() {
        return enableBindAccount;
    }

    /**
     * Defaults to 1, like enableNewAccount, so this switch reads as on until a setter changes it.
     */
    public int getEnableChangeAccount() {
        return enableChangeAccount;
    }

    public int getEnableNewAccount() {
        return enableNewAccount;
    }

    /**
     * Unlike the change-account and new-account switches, this field and enableBindAccount have no
     * initializer and read 0 until set.
     */
    public int getEnableUnbindAccount() {
        return enableUnbindAccount;
    }

    public String getFbSecretKey() {
        return fbSecretKey;
    }

    public int getGuestLoginBindAlert() {
        return guestLoginBindAlert;
    }

    public int getHeartBeatTime() {
        return heartBeatTime;
    }

    /**
     * Returns the key string exactly as stored, or null if it was never set; no parsing or
     * validation happens here.
     */
    public String getHwGamePublicKey() {
        return hwGamePublicKey;
    }

    public String getHwPayRsaPublic() {
        return hwPayRsaPublic;
    }

    /**
     * The field is explicitly initialised to 0, the same value Java would give it, so the
     * customer-service link switch starts off.
     */
    public int getIsOpenKefu() {
        return isOpenKefu;
    }

    public int getIsRechargeCenterPay() {
        return isRechargeCenterPay;
    }

    public int getIsTestDevice() {
        return isTestDevice;
    }

    public int getLoginRna() {
        return loginRna;
    }

    /**
     * Returns the raw int as stored, 0 until set; no unit conversion or range check is applied.
     */
    public int getPaymentReportTime() {
        return paymentReportTime;
    }

    public int getPaymentRna() {
        return paymentRna;
    }

    public String getPrivacyUpdateTime() {
        return privacyUpdateTime;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public String getRechargeCenterIcon() {
        return rechargeCenterIcon;
    }

    public int getReorderLimitTime() {
        return reorderLimitTime;
    }

    public String getRycadChannelId() {
        return rycadChannelId;
    }

    public int getUnusualOrderReport() {
        return unusualOrderReport;
    }

    public int getUploadPurchaseLog() {
        return uploadPurchaseLog;
    }

    public String getUserAgreementUrl() {
        return userAgreementUrl;
    }

    /**
     * Reads the same field as getUserCenterStatus. Per the field's comment, 0 means the user
     * center is closed, and PaymentCenterHelper.requestPaymentLink refuses with code 4059 when
     * this returns 0.
     */
    public int getUserCenterStatusV2() {
        return userCenterStatusV2;
    }

    /**
     * Alias of getUserCenterStatusV2 backed by the same field, so the two getters always return
     * the same number.
     */
    public int getUserCenterStatus() {
        return userCenterStatusV2;
    }

    public String getUserPolicyUrl() {
        return userPolicyUrl;
    }

    /**
     * The two boolean flags use is-prefixed getters and default to false; every other flag-like
     * field here is an int read through a get-prefixed method.
     */
    public boolean isEnableExtend() {
        return enableExtend;
    }

    public boolean isEnableHotPatch() {
        return enableHotPatch;
    }

    /**
     * Like every setter in this class, this assigns without validation, so a negative count is
     * kept as given.
     */
    public void setAdVideoCacheCount(int adVideoCacheCount) {
        this.adVideoCacheCount = adVideoCacheCount;
    }

    public void setAdVideoCacheExpiredTime(int adVideoCacheExpiredTime) {
        this.adVideoCacheExpiredTime = adVideoCacheExpiredTime;
    }

    public void setAfadAppKey(String afadAppKey) {
        this.afadAppKey = afadAppKey;
    }

    public void setAfadChannelId(String afadChannelId) {
        this.afadChannelId = afadChannelId;
    }

    public void setAutoGuestLogin(int autoGuestLogin) {
        this.autoGuestLogin = autoGuestLogin;
    }

    public void setChildPrivacyUrl(String childPrivacyUrl) {
        this.childPrivacyUrl = childPrivacyUrl;
    }

    public void setCpsDownloadUrl(String cpsDownloadUrl) {
        this.cpsDownloadUrl = cpsDownloadUrl;
    }

    public void setEnableBindAccount(int enableBindAccount) {
        this.enableBindAccount = enableBindAccount;
    }

    public void setEnableChangeAccount(int enableChangeAccount) {
        this.enableChangeAccount = enableChangeAccount;
    }

    public void setEnableExtend(boolean enableExtend) {
        this.enableExtend = enableExtend;
    }

    public void setEnableHotPatch(boolean enableHotPatch) {
        this.enableHotPatch = enableHotPatch;
    }

    public void setEnableNewAccount(int enableNewAccount) {
        this.enableNewAccount = enableNewAccount;
    }

    public void setEnableUnbindAccount(int enableUnbindAccount) {
        this.enableUnbindAccount = enableUnbindAccount;
    }

    public void setFbSecretKey(String fbSecretKey) {
        this.fbSecretKey = fbSecretKey;
    }

    public void setGuestLoginBindAlert(int guestLoginBindAlert) {
        this.guestLoginBindAlert = guestLoginBindAlert;
    }

    public void setHeartBeatTime(int heartBeatTime) {
        this.heartBeatTime = heartBeatTime;
    }

    public void setHwGamePublicKey(String hwGamePublicKey) {
        this.hwGamePublicKey = hwGamePublicKey;
    }

    public void setHwPayRsaPublic(String hwPayRsaPublic) {
        this.hwPayRsaPublic = hwPayRsaPublic;
    }

    public void setIsOpenKefu(int isOpenKefu) {
        this.isOpenKefu = isOpenKefu;
    }

    public void setIsRechargeCenterPay(int isRechargeCenterPay) {
        this.isRechargeCenterPay = isRechargeCenterPay;
    }

    public void setIsTestDevice(int isTestDevice) {
        this.isTestDevice = isTestDevice;
    }

    public void setLoginRna(int loginRna) {
        this.loginRna = loginRna;
    }

    public void setPaymentReportTime(int paymentReportTime) {
        this.paymentReportTime = paymentReportTime;
    }

    public void setPaymentRna(int paymentRna) {
        this.paymentRna = paymentRna;
    }

    public void setPrivacyUpdateTime(String privacyUpdateTime) {
        this.privacyUpdateTime = privacyUpdateTime;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public void setRechargeCenterIcon(String rechargeCenterIcon) {
        this.rechargeCenterIcon = rechargeCenterIcon;
    }

    public void setReorderLimitTime(int reorderLimitTime) {
        this.reorderLimitTime = reorderLimitTime;
    }

    public void setRycadChannelId(String rycadChannelId) {
        this.rycadChannelId = rycadChannelId;
    }

    public void setUnusualOrderReport(int unusualOrderReport) {
        this.unusualOrderReport = unusualOrderReport;
    }

    public void setUploadPurchaseLog(int uploadPurchaseLog) {
        this.uploadPurchaseLog = uploadPurchaseLog;
    }

    public void setUserAgreementUrl(String userAgreementUrl) {
        this.userAgreementUrl = userAgreementUrl;
    }

    /**
     * Writes the field shared with setUserCenterStatus, so the later of the two calls wins:
     * setUserCenterStatusV2(1) followed by setUserCenterStatus(0) leaves both getters returning 0.
     */
    public void setUserCenterStatusV2(int userCenterStatusV2) {
        this.userCenterStatusV2 = userCenterStatusV2;
    }

    /**
     * Stores into userCenterStatusV2, since there is no separate userCenterStatus field.
     */
    public void setUserCenterStatus(int userCenterStatus) {
        this.userCenterStatusV2 = userCenterStatus;
    }

    public void setUserPolicyUrl(String userPolicyUrl) {
        this.userPolicyUrl = userPolicyUrl;
    }

    @Override
    public String toString() {
        // Prints every field except childPrivacyUrl and userPolicyUrl. Strings are quoted and ints
        // and booleans are printed bare; a null string prints as 'null' inside the quotes, and a
        // new field appears here only if a line is added for it.
        return "WAParameterResult{" +
                "fbSecretKey='" + fbSecretKey + '\'' +
                ", afadChannelId='" + afadChannelId + '\'' +
                ", rycadChannelId='" + rycadChannelId + '\'' +
                ", afadAppKey='" + afadAppKey + '\'' +
                ", enableExtend=" + enableExtend +
                ", enableHotPatch=" + enableHotPatch +
                ", reorderLimitTime=" + reorderLimitTime +
                ", paymentReportTime=" + paymentReportTime +
                ", heartBeatTime=" + heartBeatTime +
                ", cpsDownloadUrl='" + cpsDownloadUrl + '\'' +
                ", enableNewAccount=" + enableNewAccount +
                ", enableChangeAccount=" + enableChangeAccount +
                ", isTestDevice=" + isTestDevice +
                ", uploadPurchaseLog=" + uploadPurchaseLog +
                ", userAgreementUrl='" + userAgreementUrl + '\'' +
                ", adVideoCacheExpiredTime=" + adVideoCacheExpiredTime +
                ", adVideoCacheCount=" + adVideoCacheCount +
                ", hwGamePublicKey='" + hwGamePublicKey + '\'' +
                ", hwPayRsaPublic='" + hwPayRsaPublic + '\'' +
                ", enableBindAccount=" + enableBindAccount +
                ", enableUnbindAccount=" + enableUnbindAccount +
                ", privacyUrl='" + privacyUrl + '\'' +
                ", privacyUpdateTime='" + privacyUpdateTime + '\'' +
                ", userCenterStatusV2=" + userCenterStatusV2 +
                ", isOpenKefu=" + isOpenKefu +
                ", loginRna=" + loginRna +
                ", paymentRna=" + paymentRna +
                ", autoGuestLogin=" + autoGuestLogin +
                ", guestLoginBindAlert=" + guestLoginBindAlert +
                ", isRechargeCenterPay=" + isRechargeCenterPay +
                ", rechargeCenterIcon='" + rechargeCenterIcon + '\'' +
                ", unusualOrderReport=" + unusualOrderReport +
                '}';
    }
}
