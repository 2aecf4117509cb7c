/*
 * Uses the freshly queried list of bound accounts to decide whether an unbind may go ahead, then
 * sends the unbind through the account manager with an UnbindCallback. An empty list fails with
 * -209, and a list that would leave too few accounts fails with -210. A pending login cancel ends
 * in onCancel. The platform and platformUserId fields name the account to remove and are reused by
 * UnbindRetryCallback.
 */
package com.wa.sdk.wa.user;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WAAccountResult;

import java.util.List;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

class UnbindCheckCallback implements WACallback<WAAccountResult> {

    final WAAccountManager accountManager;
    final WACallback callback;
    final String platform;
    final String platformUserId;

    UnbindCheckCallback(WAAccountManager accountManager, WACallback callback, String platform, String platformUserId){
        this.accountManager = accountManager;
        this.callback = callback;
        this.platform = platform;
        this.platformUserId = platformUserId;
    }

    @Override
    public void onSuccess(int code, String msg, WAAccountResult result) {

        List<WAAccount> accounts = result.getAccounts();
        if (null == accounts || accounts.isEmpty()) {
            if (null != callback) {
                callback.onError(-209, "No account bound!", null, null);
            }
            return;
        }

        SortedMap<String, WAAccount> sortedMap = new TreeMap<>();
        SortedSet<String> guestIds = new TreeSet<>();
        for (WAAccount account : accounts) {
            // Only the guest account whose id equals this device's client id is set apart; guest
            // accounts from other devices go into the map under the GUEST key like any other
            // platform.
            if ("GUEST".equals(account.getPlatform()) && account.getPlatformUserId().equals(WACoreProxy.getClientId(WASdkProperties.getInstance().getApplicationContext()))) {
                guestIds.add(account.getPlatformUserId());
            } else {
                // Keyed by platform, so several accounts on one platform count once: FACEBOOK
                // twice plus GOOGLE gives a size of 2.
                sortedMap.put(account.getPlatform(), account);
            }
        }

        // Unbinding needs at least two bound accounts, this device's guest account counting as one.
        if (sortedMap.size() > 1 || (sortedMap.size() == 1 && guestIds.contains(WASdkProperties.getInstance().getClientId()))) {

            // Checked only after the list has come back, so a cancel requested during the query
            // still stops the unbind.
            if(accountManager.loginCancelRequested){
                if (null != callback) {
                    callback.onCancel();
                }
                return;
            }

            accountManager.disbindAccount(platform, platformUserId, new UnbindCallback(this));

        } else {
            if (null != callback) {
                // Reached, for example, when the list holds only a FACEBOOK account, or when the
                // only other entry is a guest whose id differs from the client id in
                // WASdkProperties.
                callback.onError(-210, "Account not allow to unbind", null, null);
            }
        }
    }

    @Override
    public void onCancel() {
        if(null != callback){
            callback.onCancel();
        }
    }

    @Override
    public void onError(int code, String msg, WAAccountResult result, Throwable t) {
        if(null != callback){
            callback.onError(code, msg, result, t);
        }
    }
}
