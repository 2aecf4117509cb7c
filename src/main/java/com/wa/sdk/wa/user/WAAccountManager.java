/*
 * Singleton that binds, unbinds and lists the platform accounts attached to the logged-in user,
 * creates guest accounts, and maps platform user ids to user ids. Each request runs in an
 * AsyncTask: doInBackground builds a signed POST with key-sorted parameters, and onPostExecute
 * turns the reply into callback calls on the main thread. Binding runs bindAccount, a
 * bound-account query, the platform login, bindPlatformAccount and BindTask. Unbinding runs
 * unbindAccount, a query, UnbindCheckCallback, disbindAccount and UnbindTask. The cancelRequested
 * and loginCancelRequested flags are shared with the package's callback classes and are reset when
 * each flow starts.
 */
package com.wa.sdk.wa.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.SdkVersion;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.cn.activity.CNAccountActivity;
import com.wa.sdk.wa.user.ui.activity.WAAccountActivity;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WAAccountManager extends WAUserManager {

    /**
     * Request code under which results from the account activities come back; the constructor
     * registers the handler for it.
     */
    private final static int REQUEST_CODE_ACCOUNT = WACallbackManagerImpl.RequestCodeOffset.AccountManager.toRequestCode();

    private static WAAccountManager instance = null;
    /**
     * Set by startAccountActivity and startCnAccountActivity, so only the most recent caller
     * receives login-account and bound-account changes.
     */
    private WAAccountCallback accountCallback = null;

    /**
     * Holds the running bind so cancelPendingTasks can stop it; it is cleared when the task
     * finishes or is cancelled.
     */
    private BindTask bindTask;
    private UnbindTask unbindTask;

    /**
     * Raised by cancelPendingTasks and cleared when a bind starts. It is checked after the
     * bound-account query, after the platform login and before the bind request, so a cancel at
     * any of those points ends in onCancel.
     */
    boolean cancelRequested = false;
    /**
     * Reset by unbindAccount and read by UnbindCheckCallback just before the unbind request is
     * sent.
     */
    boolean loginCancelRequested = false;

    private WAAccountManager() {
        // Registered once, when the singleton is created.
        registerCallback(REQUEST_CODE_ACCOUNT, new WACallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                // Only result code 2 that comes with an intent is handled; returning false reports
                // any other result as not handled here.
                if (2 == resultCode && null != data) {
                    WALoginResult loginAccountResult = data.getParcelableExtra("wa_sdk_extra_data");
                    if (null != accountCallback) {
                        accountCallback.onLoginAccountChanged(loginAccountResult);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Creates the single instance lazily under the class lock, so concurrent first calls share one
     * manager.
     */
    public static WAAccountManager getInstance(){
        synchronized (WAAccountManager.class) {
            if (null == instance) {
                instance = new WAAccountManager();
            }
            return instance;
        }
    }

    private void loginAccountPlatform(Activity activity, final String platform, final WACallback<WALoginResult> callback){
        // The component is looked up by platform name and the "USR" type; null means no login
        // module exists for that platform, and the callback gets -102.
        WAIUser accountApi = (WAIUser) WAComponentFactory.createComponent(platform, "USR");
        if(null == accountApi) {
            if(null != callback) {
                callback.onError(-102, "Login api not supported for " + platform + " platform : load api failed", null, null);
            }
        }else{
            accountApi.login(activity, true, callback, null);
        }
    }

    /**
     * Returns false only when the online switch is non-zero, a user is logged in with a session,
     * the login platform is GUEST, and the session lists no bound accounts; every other case
     * allows binding. A guest with one bound GOOGLE account, for example, may still bind.
     */
    public boolean isAccountBindingEnabled(){
        int enableSwitch = WASdkOnlineParameter.getInstance().getClientParameter().getEnableBindAccount();
        if(0 == enableSwitch){
            return true;
        }
        WASdkProperties sdkProperties = WASdkProperties.getInstance();
        if(!sdkProperties.isLogin()){
            return true;
        }
        WALoginSession session = LoginWayManager.getInstance().getLoginSession();
        if(session == null){
            return true;
        }
        String loginPlatform = session.getLoginPlatform();
        if(!loginPlatform.equals("GUEST")){
            return true;
        }
        List<WAAccount> boundAccount = session.getBoundAccount();
        return boundAccount != null && !boundAccount.isEmpty();
    }

    public void startCnAccountActivity(Activity activity, WAAccountCallback callback){
        if(null == activity){
            return;
        }

        ensureContext(activity);

        this.accountCallback = callback;

        Intent intent = new Intent(activity, CNAccountActivity.class);
        intent.putExtra("extra_page_type", 2);
        activity.startActivityForResult(intent, REQUEST_CODE_ACCOUNT);

    }

    /**
     * Stops only the bind flow: the flag ends any step still waiting, and a running BindTask is
     * cancelled after its callback gets onCancel. Unbind and query tasks keep running.
     */
    public void cancelPendingTasks(){
        cancelRequested = true;
        if(null != bindTask && !bindTask.isCancelled()){
            // cancelBinding notifies the callback itself, because a cancelled AsyncTask does not
            // deliver its result through onPostExecute.
            bindTask.cancelBinding();
        }
        bindTask = null;
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    public void startAccountActivity(Activity activity, WAAccountCallback callback){
        if(null == activity){
            return;
        }

        ensureContext(activity);

        this.accountCallback = callback;

        Intent intent = new Intent(activity, WAAccountActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE_ACCOUNT);

    }

    /**
     * Runs CreateAccountTask; on success the new account is saved as the login before the callback
     * runs.
     */
    public void createAccount(WACallback<WALoginResult> callback){
        new CreateAccountTask(callback).execute();
    }

    /**
     * Package-private entry used by UnbindCheckCallback and UnbindRetryCallback after their
     * checks; it checks nothing itself and keeps the task in unbindTask.
     */
    final void disbindAccount(String platform, String puserId, WACallback<WAResult> callback){
        unbindTask = new UnbindTask(callback);
        unbindTask.execute(platform, puserId);
    }

    /**
     * Sends one batch of platform user ids to the user list service and writes each returned user
     * id into the matching WAUser. Null or empty input returns null; otherwise the result holds
     * each distinct input id once, in HashMap order rather than input order. Users missing from
     * the reply come back without a user id, and so do all users when the HTTP or service code is
     * not 200. IO and JSON errors propagate to the caller.
     */
    private List<WAUser> queryGhwUserIds(String platform, List<WAUser> input) throws IOException, JSONException {

        if(null == input || input.isEmpty()){
            return null;
        }

        List<WAUser> resultList = new ArrayList<>();

        StringBuilder puserIdsBuilder = new StringBuilder();
        Map<String, WAUser> waUserMap = new HashMap<>();
        for(WAUser waUser : input){
            // A duplicate id keeps the last WAUser given for it, although the id is still sent
            // twice.
            waUserMap.put(waUser.getId(), waUser);
            puserIdsBuilder.append(waUser.getId());
            puserIdsBuilder.append(",");
        }
        // Drops the trailing separator: ids a and b build "a,b," and send "a,b".
        puserIdsBuilder.deleteCharAt(puserIdsBuilder.lastIndexOf(","));
        String puserIds = puserIdsBuilder.toString();

        // The signed string is app id, app key, user id, client id, SDK version, platform and the
        // joined ids, in that order; reordering them changes the signature.
        StringBuilder builder = new StringBuilder();
        builder.append(WASdkProperties.getInstance().getSdkAppId());
        builder.append(WASdkProperties.getInstance().getSdkAppKey());
        builder.append(WASdkProperties.getInstance().getUserId());
        builder.append(WASdkProperties.getInstance().getClientId());
        builder.append(SdkVersion.VERSION);
        builder.append(platform);
        builder.append(puserIds);

        String osign = null;

        try{
            osign = WAUtil.getMD5Hex(builder.toString());
        }catch(NoSuchAlgorithmException e){
            e.printStackTrace();
        }

        LogUtil.d(SdkConstants.TAG, "WAAccountManager--Query WA user id/sign:" + osign);

        // TreeMap keeps the request parameters sorted by key.
        SortedMap<String, Object> sortedMap = new TreeMap<>();

        sortedMap.put("appId", WASdkProperties.getInstance().getSdkAppId());
        sortedMap.put("clientId", WASdkProperties.getInstance().getClientId());
        sortedMap.put("os", WASdkProperties.getInstance().getOS());
        sortedMap.put("sdkVer", SdkVersion.VERSION);
        sortedMap.put("userId", WASdkProperties.getInstance().getUserId());
        sortedMap.put("platform", platform);
        sortedMap.put("puserIds", puserIds);
        sortedMap.put("osign", osign);

        HttpResult<String> result = HttpRequest.httpPostRequest(SdkConstants.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/user_list.do", sortedMap);
        String responseData = result.getResponseData();

        LogUtil.d(SdkConstants.TAG, "WAAccountManager--Query WA user id/response data:" + responseData);

        if (200 == result.getResponseCode()) {
            JSONObject dataObj = new JSONObject(responseData);
            int code = dataObj.optInt("code");
            if (200 == code) {
                JSONArray dataArray = dataObj.optJSONArray("data");
                if(null != dataArray){
                    for(int i = 0; i < dataArray.length(); i++){
                        JSONObject dataObj1 = dataArray.getJSONObject(i);
                        if(null != dataObj1){
                            String obtainedPuserId = dataObj1.optString("puserId");
                            String ghwUserId = dataObj1.optString("userId");
                            // Matched by the platform user id that the service sends back with
                            // each entry.
                            WAUser waUser = waUserMap.get(obtainedPuserId);
                            waUser.setGhwUserId(ghwUserId);
                        }
                    }
                }
            }
        }

        resultList.addAll(waUserMap.values());

        return resultList;
    }

    /**
     * Forwards to the callback of the last started account activity; does nothing when
     * accountCallback is null.
     */
    public void notifyBoundAccountChanged(boolean success, WABindResult result){
        if(null != accountCallback){
            accountCallback.onBoundAccountChanged(success, result);
        }
    }

    /**
     * Public bind entry. It checks initialisation, rejects WINGA as the target platform, and
     * requires a logged-in user id. It then chooses the previous platform and user id to send with
     * the bind, logs into the target platform and binds. Failures before the login are reported
     * through callback.onError, and nothing is thrown.
     */
    public void bindAccount(Activity activity, final String platform, final String extra, WABindCallback callback) {

        if(!initialized){
            LogUtil.e(SdkConstants.TAG, "Sdk uninitialized!");
            if(null != callback){
                callback.onError(400, "Sdk uninitialized", null, null);
            }
            return;
        }

        ensureContext(activity);

        if("WINGA".equals(platform)){
            if(null != callback){
                callback.onError(400, "The account platform WINGA is not allowed", null, null);
            }
            return;
        }

        final String userId = WASdkProperties.getInstance().getUserId();
        final String loginPlatform = loginSession.getLoginPlatform();

        if(StringUtil.isEmpty(userId)){
            if(null != callback){
                callback.onError(-202, "Not loginAccount yet", null, null);
            }
            return;
        }

        // Cleared here so a cancel left over from an earlier bind does not stop this one.
        cancelRequested = false;

        if ("WINGA".equals(loginPlatform)) {
            // For a WINGA login the current user id serves as both user and previous user, with
            // WINGA as the previous platform, so no bound-account query is needed.
            loginAndBindAccount(activity, platform, userId, userId, loginPlatform, extra, callback);
        } else {
            // queryBoundAccounts wraps this callback in BoundAccountsCallback, so an expired login
            // is refreshed and the query retried once before this callback runs.
            queryBoundAccounts(false, new WACallback<WAAccountResult>() {
                @Override
                public void onSuccess(int code, String message, WAAccountResult result) {
                    // Find last bound account for preUserId and prePlatform

                    String preUserId = userId;
                    String prePlatform = loginPlatform;
                    List<WAAccount> accounts = new ArrayList<>();

                    // Holds the bound guest account created on this device, if any; every other
                    // account, including guests of other devices, goes into accounts in server
                    // order.
                    SortedSet<String> guestUserIds = new TreeSet<>();

                    List<WAAccount> resultAccounts = result.getAccounts();
                    for (WAAccount account : resultAccounts) {
                        if("GUEST".equals(account.getPlatform()) && account.getPlatformUserId().equals(WACoreProxy.getClientId(activity))){
                            guestUserIds.add(account.getPlatformUserId());
                        }else{
                            accounts.add(account);
                        }
                    }

                    // Examples with login platform FACEBOOK: [this device's GUEST, FACEBOOK] keeps
                    // FACEBOOK and the user id; [this device's GUEST] alone switches prePlatform
                    // to GUEST; with no such guest, [GOOGLE g1, FACEBOOK f1] takes GOOGLE and g1
                    // from the first entry.
                    if(guestUserIds.contains(WASdkProperties.getInstance().getClientId())){
                        // Find the pre platform for guest
                        List<String> platforms = new ArrayList<>();
                        for(WAAccount account : accounts){
                            platforms.add(account.getPlatform());
                        }
                        if(!platforms.contains(prePlatform)){
                            prePlatform = "GUEST";
                        }
                    }else if (accounts.size() > 0) {
                        // The first entry in the server's list is taken as the latest bound
                        // account.
                        WAAccount latestAccount = accounts.get(0);
                        prePlatform = latestAccount.getPlatform();
                        preUserId = latestAccount.getPlatformUserId();
                    }

                    // A cancel made while the query ran stops the flow here, before the platform
                    // login screen opens.
                    if(cancelRequested) {
                        if (null != callback) {
                            callback.onCancel();
                        }
                        return;
                    }

                    loginAndBindAccount(activity, platform, userId, preUserId, prePlatform, extra, callback);
                }

                @Override
                public void onCancel() {
                    if (null != callback) {
                        callback.onCancel();
                    }
                }

                @Override
                public void onError(int code, String message, WAAccountResult result, Throwable t) {
                    if (null != callback) {
                        // The query result is dropped; the caller gets only the code, message and
                        // throwable.
                        callback.onError(code, message, null, t);
                    }
                }
            });
        }
    }

    /**
     * Rejects calls before initialisation, then runs QueryBoundTask with excludeGuest as its
     * parameter. The BoundAccountsCallback wrapper adds the single refresh and retry on code 4014.
     */
    public void queryBoundAccounts(boolean excludeGuest, WACallback<WAAccountResult> callback){

        if(!initialized){
            LogUtil.e(SdkConstants.TAG, "Sdk uninitialized!");
            if(null != callback){
                callback.onError(400, "Login sdk uninitialized", null, null);
            }
            return;
        }

        new QueryBoundTask(new BoundAccountsCallback(this, callback, excludeGuest)).execute(excludeGuest);
    }

    /**
     * Public unbind entry: it checks initialisation and rejects WINGA, then queries the current
     * bindings so UnbindCheckCallback can refuse to remove the last account before anything is
     * sent.
     */
    public void unbindAccount(String platform, String puserId, WACallback<WAResult> callback){

        if(!initialized){
            LogUtil.e(SdkConstants.TAG, "Sdk uninitialized!");
            if(null != callback){
                callback.onError(400, "Sdk uninitialized", null, null);
            }
            return;
        }

        if("WINGA".equals(platform)){
            if(null != callback){
                callback.onError(400, "The account platform WINGA is not allowed", null, null);
            }
            return;
        }

        loginCancelRequested = false;

        queryBoundAccounts(false, new UnbindCheckCallback(this, callback, platform, puserId));
    }

    /**
     * Sends the bind request on a background thread and reports on the main thread to the callback
     * passed to bindPlatformAccount.
     */
    private class BindTask extends android.os.AsyncTask<String, Integer, WABindResult> {
        private WABindCallback callback = null;

        public BindTask(WABindCallback callback) {
            this.callback = callback;
        }

        @Override
        protected WABindResult doInBackground(String... params) {
            WABindResult result = new WABindResult();

            // Expects, in order, userId, preUserId, prePlatform, platform, accessToken and
            // puserId, then optional extInfo and extra data, as bindPlatformAccount passes them.
            if(null == params || params.length < 5){
                result.setCode(400);
                result.setMessage("Parameters error");
                return result;
            }

            String ghwUserId = params[0];
            String prePuserId = params[1];
            String prePlatform = params[2];
            String platform = params[3];

            int loginType = loginSession.getLoginFlowType();
            // When the bind targets the platform already recorded as previous and the login flow
            // type is 2, the user id replaces the previous platform user id, and that replaced
            // value is both signed and sent.
            if(!StringUtil.isEmpty(prePlatform) && prePlatform.equals(platform) && loginType == 2){
                prePuserId = ghwUserId;
            }

            String accessToken = params[4];
            String puserId = params[5];
            String extInfo = params.length > 6 ? params[6] : "";
            String extraData = params.length > 7 ? params[7] : "";

            result.setAccessToken(accessToken);
            result.setPlatform(platform);

            // The signed string is app id, app key, token, client id, extInfo, ots, platform,
            // prePlatform, prePuserId, SDK version, user id and extra data, in that order;
            // reordering them changes the signature.
            StringBuilder builder = new StringBuilder();
            // Read once, so the signed timestamp and the sent ots are the same value.
            long ots = WAUtil.getCurrentTimestamp();
            builder.append(WASdkProperties.getInstance().getSdkAppId());
            builder.append(WASdkProperties.getInstance().getSdkAppKey());
            builder.append(accessToken);
            builder.append(WASdkProperties.getInstance().getClientId());
            builder.append(extInfo);
            builder.append(ots);
            builder.append(platform);
            builder.append(prePlatform);
            builder.append(prePuserId);
            builder.append(SdkVersion.VERSION);
            builder.append(ghwUserId);
            builder.append(extraData);

            String osign = null;

            try{
                osign = WAUtil.getMD5Hex(builder.toString());
            }catch(NoSuchAlgorithmException e){
                e.printStackTrace();
            }

            LogUtil.d(SdkConstants.TAG, "WAAccountManager--Bind account/sign:" + osign);

            SortedMap<String, Object> sortedMap = new TreeMap<>();

            sortedMap.put("appId", WASdkProperties.getInstance().getSdkAppId());
            sortedMap.put("clientId", WASdkProperties.getInstance().getClientId());
            sortedMap.put("os", WASdkProperties.getInstance().getOS());
            sortedMap.put("sdkVer", SdkVersion.VERSION);
            sortedMap.put("ots", ots);
            sortedMap.put("userId", ghwUserId);
            sortedMap.put("preUserId", prePuserId);
            sortedMap.put("prePlatform", prePlatform);
            sortedMap.put("platform", platform);
            sortedMap.put("accessToken", accessToken);
            sortedMap.put("puserId", puserId);
            sortedMap.put("extInfo", extInfo);
            sortedMap.put("extra", extraData);
            sortedMap.put("osign", osign);

            try{
                HttpResult<String> responseResult = HttpRequest.httpPostRequest(SdkConstants.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + SdkConstants.BIND_ACCOUNT_PATH, sortedMap);
                String responseData = responseResult.getResponseData();

                LogUtil.d(SdkConstants.TAG, "WAAccountManager--Bind account/response data:" + responseData);

                // With HTTP 200 the service's own code decides the outcome, so a 200 reply can
                // still fail; only code 200 records the puserId the service returns.
                if (200 == responseResult.getResponseCode()) {
                    JSONObject dataObj = new JSONObject(responseData);
                    int code = dataObj.optInt("code");
                    String msg = dataObj.optString("msg");
                    result.setCode(code);
                    if (200 == code) {
                        result.setMessage(StringUtil.isEmpty(msg) ? "Binding account success" : msg);

                        String obtainedPuserId = dataObj.optString("puserId");
                        result.setPlatformUserId(obtainedPuserId);
                    } else {
                        result.setMessage(StringUtil.isEmpty(msg) ? "Binding account failed" : msg);
                    }
                } else {
                    // A non-200 HTTP reply becomes code 400. The body is still parsed as JSON, and
                    // a body that is not JSON ends in the catch below, which also sets 400.
                    JSONObject dataObj = new JSONObject(responseData);
                    int code = dataObj.optInt("code");
                    String msg = dataObj.optString("msg");
                    result.setCode(400);
                    result.setMessage(StringUtil.isEmpty(msg) ? "Bidding account error: " + code + "--" + msg : msg);
                }
            }catch(IOException | JSONException e){
                result.setCode(400);
                result.setMessage(e.toString());
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(WABindResult result) {
            super.onPostExecute(result);
            // Returns without notifying, because cancelBinding has already sent onCancel.
            if(isCancelled()){
                bindTask = null;
                return;
            }

            // Codes 400, 4015, 4048, 4017 and 4018 reach the caller unchanged, and any other
            // failing code is reported as 400 with the service message, so callers see only these
            // values or 200.
            switch (result.getCode()) {
                case 200:
                    if(null != callback){
                        callback.onSuccess(200, result.getMessage(), result);
                    }
                    break;
                case 400:
                case 4015:
                case 4048:
                case 4017:
                case 4018:
                    if (null != callback) {
                        callback.onError(result.getCode(), result.getMessage(), null, null);
                    }
                    break;
                default:
                    if (null != callback) {
                        callback.onError(400, result.getMessage(), null, null);
                    }
                    break;
            }

            // Cleared so that cancelPendingTasks never cancels a finished task.
            bindTask = null;
        }

        /**
         * Notifies onCancel first, then cancels with interruption; the return value is
         * AsyncTask.cancel's result, which is false when the task could not be cancelled.
         */
        public boolean cancelBinding(){
            if(null != callback){
                callback.onCancel();
            }
            bindTask = null;
            return cancel(true);
        }
    }

    /**
     * Sends an unbind for one platform account. It needs the current user id and token, and fails
     * with -202 before any network use when either is empty.
     */
    private class UnbindTask extends android.os.AsyncTask<String, Integer, WAResult>{

        private WACallback<WAResult> callback = null;

        public UnbindTask(WACallback<WAResult> callback){
            this.callback = callback;
        }

        @Override
        protected WAResult doInBackground(String... params) {

            WAResult result = new WAResult();

            if(null == params || params.length < 2){
                result.setCode(400);
                result.setMessage("Parameters error");
                return result;
            }

            String platform = params[0];
            String puserId = params[1];

            String userId = WASdkProperties.getInstance().getUserId();
            String ghwToken = loginSession.getToken();

            if(StringUtil.isEmpty(userId) || StringUtil.isEmpty(ghwToken)){
                result.setCode(-202);
                result.setMessage("Not loginAccount yet");
                return result;
            }

            // The signed string is app id, app key, client id, token, platform, puserId, SDK
            // version and user id, in that order.
            StringBuilder builder = new StringBuilder();

            builder.append(WASdkProperties.getInstance().getSdkAppId());
            builder.append(WASdkProperties.getInstance().getSdkAppKey());
            builder.append(WASdkProperties.getInstance().getClientId());
            builder.append(ghwToken);
            builder.append(platform);
            builder.append(puserId);
            builder.append(SdkVersion.VERSION);
            builder.append(userId);

            String osign = null;

            try{
                osign = WAUtil.getMD5Hex(builder.toString());
            }catch(NoSuchAlgorithmException e){
                e.printStackTrace();
            }

            LogUtil.d(SdkConstants.TAG, "WAAccountManager--Unbind account/sign:" + osign);

            SortedMap<String, Object> sortedMap = new TreeMap<>();
            sortedMap.put("appId", WASdkProperties.getInstance().getSdkAppId());
            sortedMap.put("clientId", WASdkProperties.getInstance().getClientId());
            sortedMap.put("os", WASdkProperties.getInstance().getOS());
            sortedMap.put("sdkVer", SdkVersion.VERSION);
            sortedMap.put("userId", userId);
            sortedMap.put("ghwToken", ghwToken);
            sortedMap.put("platform", platform);
            sortedMap.put("pUserId", puserId);
            sortedMap.put("osign", osign);

            try{
                HttpResult<String> responseResult = HttpRequest.httpPostRequest(SdkConstants.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/disbind.do", sortedMap);
                String responseData = responseResult.getResponseData();
                LogUtil.d(SdkConstants.TAG, "WAAccountManager--Unbind account/response data:" + responseData);

                // As in BindTask, the service code decides success when HTTP is 200.
                if (200 == responseResult.getResponseCode()) {
                    JSONObject dataObj = new JSONObject(responseData);
                    int code = dataObj.optInt("code");
                    String msg = dataObj.optString("msg");
                    result.setCode(code);
                    if (200 == code) {
                        result.setMessage(StringUtil.isEmpty(msg) ? "Unbind account success" : msg);
                    } else {
                        result.setMessage(StringUtil.isEmpty(msg) ? "Unbind account failed" : msg);
                    }
                } else {
                    // A non-200 HTTP reply sets only the message, from the body's code and msg;
                    // the result code is not set here.
                    JSONObject dataObj = new JSONObject(responseData);
                    int code = dataObj.optInt("code");
                    String msg = dataObj.optString("msg");
                    result.setMessage("Unbind account error: " + code + (StringUtil.isEmpty(msg) ? "" : ("---" + msg)));
                }
            }catch(IOException | JSONException e){
                result.setCode(400);
                result.setMessage(e.toString());
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(WAResult result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                return;
            }

            switch (result.getCode()) {
                case 200:
                    if(null != callback){
                        callback.onSuccess(200, result.getMessage(), result);
                    }
                    break;
                // Only 4049 hands the result object to the caller; other failures, including 4014,
                // which UnbindCallback handles, pass their code with a null result.
                case 4049:
                    if(null != callback){
                        callback.onError(result.getCode(), result.getMessage(), result, null);
                    }
                    break;
                default:
                    if(null != callback){
                        callback.onError(result.getCode(), result.getMessage(), null, null);
                    }
                    break;
            }

            // Clears unbindTask once the request has finished.
            unbindTask = null;
        }
    }

    /**
     * Resolves any number of users by splitting the list into batches of 100 and querying each
     * batch. It never returns null and never throws. A batch whose query throws any exception is
     * added unchanged, so every input user appears in the result.
     */
    public List<WAUser> queryGhwUserIdsWithDivision(String platform, List<WAUser> input){

        List<WAUser> result = new ArrayList<>();

        if(null != input && !input.isEmpty()){
            // Query in batches of at most 100 users
            int eachSize = 100;
            if(input.size() > eachSize){
                // These are subList views. The tail is resolved first by the recursive call, which
                // splits it again, and then this call queries the first 100. With 250 users the
                // result holds users 200 to 249, then 100 to 199, then 0 to 99, each batch in
                // HashMap order.
                List<WAUser> currentInput = input.subList(0, eachSize);
                result.addAll(queryGhwUserIdsWithDivision(platform, input.subList(eachSize, input.size())));
                input = currentInput;
            }
            try{
                List<WAUser> subResults = queryGhwUserIds(platform, input);
                result.addAll(subResults);
            }catch(Exception e){
                result.addAll(input);
            }
        }

        return result;
    }

    /**
     * onLoginAccount tells the caller a platform login is starting before the login screen opens,
     * and BindLoginCallback continues with the bind once the login returns.
     */
    private void loginAndBindAccount(Activity activity, final String platform, final String userId, final String preUserId, final String prePlatform, final String extra, final WABindCallback callback){

        cancelRequested = false;

        if (null != callback) {
            callback.onLoginAccount(platform);
        }
        ensureContext(activity);
        loginAccountPlatform(activity, platform, new BindLoginCallback(this, callback, platform, userId, preUserId, prePlatform, extra));
    }

    /**
     * Called by BindLoginCallback after the platform login and by BindRetryCallback after a login
     * refresh. It checks cancelRequested, reports onBindingAccount, and starts BindTask, with
     * nulls replaced by empty strings so every value can be appended to the signed string.
     */
    final void bindPlatformAccount(String userId, String preUserId, String prePlatform, String platform, String accessToken, String puserId, String extInfo, WABindCallback callback){

        if(cancelRequested){
            if (null != callback) {
                callback.onCancel();
            }
            return;
        }

        String extraData = "";
        if (null != callback) {
            callback.onBindingAccount(accessToken, platform);
        }
        // Only GOOGLE binds carry extra data, the JSON object with googleNewAuth set to "Y"; other
        // platforms send an empty string.
        if("GOOGLE".equals(platform)){
            try {
                JSONObject extraObj = new JSONObject();
                extraObj.putOpt("googleNewAuth", "Y");
                extraData = extraObj.toString();
            } catch (JSONException e) {
                LogUtil.e(SdkConstants.TAG, LogUtil.getStackTrace(e));
            }
        }
        // Replaces any earlier task reference, so cancelPendingTasks reaches only the latest bind.
        bindTask = new BindTask(callback);
        bindTask.execute(userId, preUserId, prePlatform, platform, null == accessToken ? "" : accessToken, null == puserId ? "" : puserId, null == extInfo ? "" : extInfo, null == extraData ? "" : extraData);
    }

    /**
     * Fetches the accounts bound to the logged-in user, with the Boolean parameter acting as
     * excludeGuest. It is package-private because RetryLoginCallback creates it to rerun the
     * query.
     */
    class QueryBoundTask extends android.os.AsyncTask<Boolean, Integer, WAAccountResult> {

        private WACallback<WAAccountResult> callback = null;

        public QueryBoundTask(WACallback<WAAccountResult> callback) {
            this.callback = callback;
        }

        @Override
        protected WAAccountResult doInBackground(Boolean... params) {
            WAAccountResult result = new WAAccountResult();

            String userId = WASdkProperties.getInstance().getUserId();
            String ghwToken = loginSession.getToken();

            if(StringUtil.isEmpty(userId) || StringUtil.isEmpty(ghwToken)){
                result.setCode(-202);
                result.setMessage("Not loginAccount yet");
                return result;
            }

            boolean removeGuest = false;
            if(null != params && params.length > 0){
                // The first parameter is the excludeGuest flag; without one, guest accounts are
                // kept.
                removeGuest = params[0];
            }

            StringBuilder builder = new StringBuilder();
            builder.append(WASdkProperties.getInstance().getSdkAppId());
            builder.append(WASdkProperties.getInstance().getSdkAppKey());
            builder.append(ghwToken);
            builder.append(WASdkProperties.getInstance().getClientId());
            builder.append(SdkVersion.VERSION);
            builder.append(userId);

            String osign = null;

            try{
                osign = WAUtil.getMD5Hex(builder.toString());
            }catch(NoSuchAlgorithmException e){
                e.printStackTrace();
            }

            LogUtil.d(SdkConstants.TAG, "WAAccountManager--Query bound accounts/sign:" + osign);

            SortedMap<String, Object> sortedMap = new TreeMap<>();
            sortedMap.put("appId", WASdkProperties.getInstance().getSdkAppId());
            sortedMap.put("clientId", WASdkProperties.getInstance().getClientId());
            sortedMap.put("os", WASdkProperties.getInstance().getOS());
            sortedMap.put("sdkVer", SdkVersion.VERSION);
            sortedMap.put("userId", userId);
            sortedMap.put("ghwToken", ghwToken);
            sortedMap.put("osign", osign);

            try{
                HttpResult<String> responseResult = HttpRequest.httpPostRequest(SdkConstants.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v3/bind_list.do", sortedMap);
                String responseData = responseResult.getResponseData();
                LogUtil.d(SdkConstants.TAG, "WAAccountManager--Query bound accounts/response data:" + responseData);

                if (200 == responseResult.getResponseCode()) {
                    JSONObject dataObj = new JSONObject(responseData);
                    int code = dataObj.optInt("code");
                    String msg = dataObj.optString("msg");
                    result.setCode(code);
                    if (200 == code) {
                        result.setMessage(StringUtil.isEmpty(msg) ? "Get data success" : msg);

                        JSONArray dataArray = dataObj.optJSONArray("data");
                        if(null != dataArray){
                            for(int i = 0; i < dataArray.length(); i++){
                                WAAccount account = new WAAccount();
                                JSONObject dataObj1 = dataArray.getJSONObject(i);
                                String platform = dataObj1.optString("platform");
                                // With excludeGuest set, entries whose platform is GUEST are
                                // skipped, whichever device they belong to.
                                if(removeGuest && !StringUtil.isEmpty(platform) && "GUEST".equals(platform)){
                                    continue;
                                }
                                account.setPlatform(platform);
                                account.setPlatformUserId(dataObj1.optString("puserId"));
                                account.setMobile(dataObj1.optString("mobile"));

                                result.add(account);
                            }
                        }
                    } else {
                        result.setMessage(StringUtil.isEmpty(msg) ? "Get data failed" : msg);
                    }
                } else {
                    // A non-200 HTTP reply sets only the message, from the body's code and msg.
                    JSONObject dataObj = new JSONObject(responseData);
                    int code = dataObj.optInt("code");
                    String msg = dataObj.optString("msg");
                    result.setMessage("Query bound account error: " + code + (StringUtil.isEmpty(msg) ? "" : ("---" + msg)));
                }

            }catch(IOException | JSONException e){
                result.setCode(400);
                result.setMessage(e.toString());
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(WAAccountResult result) {
            super.onPostExecute(result);

            if (isCancelled()) {
                return;
            }

            // Any code other than 200 reaches the caller unchanged, which lets 4014 reach
            // BoundAccountsCallback.
            if (result.getCode() != 200) {
                if (null != callback) {
                    callback.onError(result.getCode(), result.getMessage(), null, null);
                }
                return;
            }

            if(null != callback){
                callback.onSuccess(200, result.getMessage(), result);
            }
        }
    }

    /**
     * Creates a new guest account on the service. The current user id and token are included when
     * both are set and left out otherwise.
     */
    private class CreateAccountTask extends android.os.AsyncTask<String, Integer, WALoginResult> {

        private WACallback<WALoginResult> callback = null;

        public CreateAccountTask(WACallback<WALoginResult> callback) {
            this.callback = callback;
        }

        @Override
        protected WALoginResult doInBackground(String... params) {
            WALoginResult result = new WALoginResult();
            StringBuilder builder = new StringBuilder();

            String userId = WASdkProperties.getInstance().getUserId();
            String ghwToken = loginSession.getToken();

            builder.append(WASdkProperties.getInstance().getSdkAppId());
            builder.append(WASdkProperties.getInstance().getSdkAppKey());
            builder.append(SdkVersion.VERSION);
            builder.append(WASdkProperties.getInstance().getClientId());
            // Token and user id are appended here, and sent below, only as a pair; if either is
            // empty neither is used, so the signature and the parameters match.
            if (!StringUtil.isEmpty(userId) && !StringUtil.isEmpty(ghwToken)) {
                builder.append(ghwToken);
                builder.append(userId);
            }

            String sign = null;
            try {
                sign = WAUtil.getMD5Hex(builder.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(SdkConstants.TAG, "WAAccountManager--Create account/Get sign string failed: " + LogUtil.getStackTrace(e));
            }

            LogUtil.d(SdkConstants.TAG, "WAAccountManager--Create account/sign:" + sign);

            SortedMap<String, Object> sortedMap = new TreeMap<>();

            sortedMap.put("appId", WASdkProperties.getInstance().getSdkAppId());
            sortedMap.put("clientId", WASdkProperties.getInstance().getClientId());
            sortedMap.put("os", WASdkProperties.getInstance().getOS());
            sortedMap.put("sdkVer", SdkVersion.VERSION);
            if (!StringUtil.isEmpty(userId) && !StringUtil.isEmpty(ghwToken)) {
                sortedMap.put("userId", userId);
                sortedMap.put("ghwToken", ghwToken);
            }
            sortedMap.put("osign", sign);

            try {
                HttpResult<String> responseResult = HttpRequest.httpPostRequest(SdkConstants.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/new_account.do", sortedMap);

                String responseData = responseResult.getResponseData();

                LogUtil.d(SdkConstants.TAG, "WAAccountManager--Create account/response data:" + responseData);

                if (200 == responseResult.getResponseCode()) {
                    JSONObject dataObj = new JSONObject(responseData);
                    int code = dataObj.optInt("code");
                    result.setCode(code);
                    String msg = dataObj.optString("msg");
                    if (200 == code) {
                        result.setMessage(StringUtil.isEmpty(msg) ? "Get data success" : msg);

                        // The new account's user id and token fill both the user fields and the
                        // platform fields, with GUEST as the platform.
                        userId = dataObj.optString("userId");
                        ghwToken = dataObj.optString("token");

                        result.setUserId(userId);
                        result.setToken(ghwToken);

                        result.setPlatformUserId(userId);
                        result.setPlatformToken(ghwToken);
                        result.setPlatform("GUEST");
                    } else {
                        // A failing service code is replaced by 400, so onPostExecute gets only
                        // 200 or 400 from this method.
                        result.setCode(400);
                        result.setMessage(null == msg ? "Http request error" : msg);
                    }
                } else {
                    JSONObject dataObj = new JSONObject(responseData);
                    int code = dataObj.optInt("code");
                    String msg = dataObj.optString("msg");
                    result.setCode(400);
                    result.setMessage(StringUtil.isEmpty(msg) ? "http request error: " + code + "--" + msg : msg);
                }
            } catch (Exception e) {
                result.setCode(400);
                result.setMessage(e.toString());
                LogUtil.e(SdkConstants.TAG, "WAAccountManager--Create account/error: " + LogUtil.getStackTrace(e));
            }

            return result;
        }

        @Override
        protected void onPostExecute(WALoginResult result) {
            super.onPostExecute(result);

            if (isCancelled()) {
                return;
            }

            switch (result.getCode()) {
                case 200:
                    // Saved before the callback runs, so the caller already sees the new account
                    // as the logged-in user.
                    loginSession.saveLoginData(result);
                    WASdkProperties.getInstance().setUserId(result.getUserId());
                    if (null != callback) {
                        callback.onSuccess(200, result.getMessage(), result);
                    }
                    break;
                case 400:
                    if (null != callback) {
                        callback.onError(result.getCode(), result.getMessage(), null, null);
                    }
                    break;
                default:
                    if (null != callback) {
                        callback.onError(400, result.getMessage(), null, null);
                    }
                    break;
            }
        }
    }

    /**
     * Registers the handler with the shared WACallbackManager under the given request code.
     */
    private void registerCallback(int requestCode, WACallbackManagerImpl.Callback callback){
        WACallbackManager.getInstance().registerCallbackImpl(requestCode, callback);
    }
}
