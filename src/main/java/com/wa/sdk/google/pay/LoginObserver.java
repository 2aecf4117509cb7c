/*
 * Reacts to a successful login with code 200 by starting two lookups. A new thread runs
 * fetchFinishedProducts for the server's finished products. If the reporter is initialized, a
 * Handler on the current thread's Looper also runs queryUnconsumedPurchases 5000 ms later. Logout
 * is ignored.
 */
package com.wa.sdk.google.pay;

import android.os.Handler;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.gg.GgSdkTag;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.observer.WAUserObserver;

class LoginObserver extends WAUserObserver {
    final GooglePayReporter reporter;

    LoginObserver(GooglePayReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onLoginResult(int code, String s, WALoginResult result) {
        if (200 == code) {
            LogUtil.d(GgSdkTag.tag, "WAGGPayReporter--监听登录成功");
            //登录成功后在子线程查询需要手动消耗的商品
            new Thread(new Runnable() {
                @Override
                public void run() {
                    reporter.fetchFinishedProducts();
                }
            }).start();
            if (this.reporter.initialized) {
                // Handler with no argument binds to the calling thread's Looper, so the delayed
                // query runs on the thread that delivered the login result.
                Handler handler = new Handler();
                //登录5s之后查询未消耗的购买
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reporter.queryUnconsumedPurchases();
                    }
                }, 5000);
            }
        }
    }

    @Override
    public void onLogout() {

    }
}
