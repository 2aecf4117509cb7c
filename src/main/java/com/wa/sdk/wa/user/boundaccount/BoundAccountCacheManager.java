/*
 * Keeps the login session's bound-account list in step with the server or with lists handed in by
 * callers. queryBoundAccounts does nothing when the online client parameters disable account
 * binding. Otherwise it asks WAUserProxy for the bound accounts and saves the returned list into
 * LoginWayManager's login session, retrying on error. The two save methods write a given map or
 * list into the same session and reset it when the input is null or empty.
 */
package com.wa.sdk.wa.user.boundaccount;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.LoginWayManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BoundAccountCacheManager {
    /**
     * Shared across every queryBoundAccounts call on this instance and never reset, so retries
     * used up by earlier failures count against later queries.
     */
    private int retryCount = 0;

    public void queryBoundAccounts() {
        if (WASdkOnlineParameter.getInstance().getClientParameter().getEnableBindAccount() == 0) {
            return;
        }
        WAUserProxy.queryBoundAccount(new WACallback<WAAccountResult>() {
            @Override
            public void onError(int resultCode, String message, WAAccountResult data, Throwable throwable) {
                // A new query is started while retryCount is 3 or less, and the counter is raised
                // after that query has been issued. Cancellation triggers no retry.
                if (retryCount > 3) {
                    return;
                }
                queryBoundAccounts();
                retryCount++;
            }

            @Override
            public void onSuccess(int resultCode, String message, WAAccountResult data) {
                LogUtil.d(SdkConstants.TAG, "WAAccountBindCacheManager-queryBoundAccount-onSuccess");
                List<WAAccount> list = data.getAccounts();
                LoginWayManager.getInstance().getLoginSession().saveBoundAccount(list);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Only the map's values are saved; the keys are dropped and the values keep the map's
     * iteration order.
     */
    public void saveBoundAccountMap(Map<String, WAAccount> boundAccounts) {
        if (boundAccounts == null || boundAccounts.isEmpty()) {
            LoginWayManager.getInstance().getLoginSession().resetBoundAccount();
            return;
        }
        List<WAAccount> list = new ArrayList<>();
        for (WAAccount account : boundAccounts.values()) {
            list.add(account);
        }
        LoginWayManager.getInstance().getLoginSession().saveBoundAccount(list);
    }

    public void saveBoundAccountList(List<WAAccount> list) {
        if (list == null || list.isEmpty()) {
            LoginWayManager.getInstance().getLoginSession().resetBoundAccount();
            return;
        }
        LoginWayManager.getInstance().getLoginSession().saveBoundAccount(list);
    }

}
