/*
 * Turns the SKU details lookup for one Google purchase into a pay report. When the lookup returns
 * OK with at least one entry, it asks the server for the purchase's last order on a WAExecutor
 * task. It builds a WAPayReportBean from that order when the code is 200, or from SDK properties
 * when the code is 4074. It attaches the purchase JSON and signature as verify info and posts the
 * report to the main thread through the GooglePayReporter singleton. Any other order result, and
 * any failed lookup, produces no report.
 */
package com.wa.sdk.google.pay;

import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.gg.GgSdkTag;
import com.wa.sdk.gg.pay.order.LastOrderQuery;
import com.wa.sdk.gg.pay.order.result.LastOrderResult;
import com.wa.sdk.pay.model.WAPayReportBean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class GooglePurchaseReporter implements SkuDetailsResponseListener {
    GooglePurchaseReporter(GooglePayReporter googlePayReporter,final Purchase purchase) {
        this.purchase=purchase;
    }

    /**
     * The purchase being reported. It is also attached to the bean as "extra_google_purchase" so
     * that GoogleReportObserver can queue it for consumption.
     */
    final Purchase purchase;

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
        int code = billingResult.getResponseCode();
        // A non-OK code, a null list or an empty list ends here with no report and no log.
        if (code == BillingClient.BillingResponseCode.OK && list != null && !list.isEmpty()) {
            // Only the first entry is used; its price in micros is the amount sent in both report
            // branches.
            final SkuDetails skuDetails = list.get(0);
            final LastOrderQuery lastOrderQuery = new LastOrderQuery();
            // queryLastOrder runs inside this executor task rather than in the billing listener
            // itself.
            WAExecutor.getInstance().addExecTask(new Runnable() {
                @Override
                public void run() {

                    LastOrderResult lastOrderResult = lastOrderQuery.queryLastOrder(purchase);
                    // Code 200 means the server matched an order. Its server id, order id, default
                    // amount, virtual coins, game user id, product name and default currency fill
                    // the bean.
                    if (lastOrderResult.getCode() == 200) {
                        String userId = WASdkProperties.getInstance().getUserId();
                        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
                        if (accountIdentifiers != null && !StringUtil.isEmpty(accountIdentifiers.getObfuscatedAccountId())) {
                            userId = AesCrypto.decrypt(AesCrypto.ACCOUNT_ID_KEY, accountIdentifiers.getObfuscatedAccountId());
                        }
                        // The paid price comes from the store's SKU details, while the default
                        // amount and the virtual coin values come from the server order.
                        final WAPayReportBean payReportBean = new WAPayReportBean(
                                "GOOGLE",
                                userId,
                                lastOrderResult.getServerId(),
                                lastOrderResult.getOrderId(),
                                lastOrderResult.getDefaultAmountMicro(),
                                skuDetails.getPriceAmountMicros(),
                                lastOrderResult.getVirtualCoinAmount(),
                                lastOrderResult.getVirtualCurrency(),
                                1
                        );
                        payReportBean.setPlatformOrderId(purchase.getOrderId());
                        payReportBean.setPlatformPayToken(purchase.getPurchaseToken());

                        payReportBean.setGameUserId(lastOrderResult.getGameUserId());
                        payReportBean.putExtra("extra_google_purchase", purchase);
                        payReportBean.setProductName(lastOrderResult.getProductName());
                        payReportBean.setDefaultCurrency(lastOrderResult.getDefaultCurrency());
                        try {
                            JSONObject extInfo = new JSONObject();
                            extInfo.putOpt("purchaseData", purchase.getOriginalJson());
                            extInfo.putOpt("dataSignature", purchase.getSignature());
                            // Only this branch adds googleAbnormal "1" to the verify info; the
                            // 4074 branch leaves it out.
                            extInfo.putOpt("googleAbnormal",  "1");
                            payReportBean.putExtra("extVerifyInfo",extInfo.toString());
                        }catch (JSONException je){
                            LogUtil.e(GgSdkTag.tag, "Google report purchase error: create extVerifyInfo error!\n" + LogUtil.getStackTrace(je));
                        }
                        // Posted to the main looper, so reportPurchaseResult runs on the UI
                        // thread. Order status 1 is set there, and GoogleReportObserver consumes a
                        // purchase on success only at that status.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                payReportBean.setOrderStatus(1);
                                GooglePayReporter.getInstance().reportPurchaseResult(payReportBean, true, null);
                            }
                        });
                    }
                    else if (lastOrderResult.getCode() == 4074) {
                        String serverId = WASdkProperties.getInstance().getServerId();
                        String userId = WASdkProperties.getInstance().getUserId();
                        String productId = purchase.getSku();
                        final WAPayReportBean payReportBean = new WAPayReportBean(
                                "GOOGLE",
                                userId,
                                serverId,
                                "",
                                0,
                                skuDetails.getPriceAmountMicros(),
                                0,
                                "",
                                1
                        );
                        payReportBean.setPlatformOrderId(purchase.getOrderId());
                        payReportBean.setPlatformPayToken(purchase.getPurchaseToken());

                        // The game user id also comes from SDK properties here, not from the order
                        // result.
                        payReportBean.setGameUserId(WASdkProperties.getInstance().getGameUserId());
                        payReportBean.putExtra("extra_google_purchase", purchase);
                        // Product name and default currency are still read from lastOrderResult in
                        // this branch.
                        payReportBean.setProductName(lastOrderResult.getProductName());
                        payReportBean.setDefaultCurrency(lastOrderResult.getDefaultCurrency());
                        // The store SKU is recorded as the channel product id, a value the 200
                        // branch does not set.
                        payReportBean.setChannelProductId(productId);
                        try {
                            JSONObject extInfo = new JSONObject();
                            extInfo.putOpt("purchaseData", purchase.getOriginalJson());
                            extInfo.putOpt("dataSignature", purchase.getSignature());
                            payReportBean.putExtra("extVerifyInfo",extInfo.toString());
                        }catch (JSONException je){
                            LogUtil.e(GgSdkTag.tag, "Google report purchase error: create extVerifyInfo error!\n" + LogUtil.getStackTrace(je));
                        }
                        LogUtil.d(GgSdkTag.tag, "WAGoogleIab---查询不到最近一笔订单，--开始兑换码流程" + payReportBean);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                payReportBean.setOrderStatus(1);
                                GooglePayReporter.getInstance().reportPurchaseResult(payReportBean, true, null);
                            }
                        });
                    } else {
                        // Any other code is only logged, and the purchase gets no report from this
                        // object.
                        LogUtil.e(GgSdkTag.tag, "WAGGPayReporter--Get Last order error " + lastOrderResult.getMessage());

                    }
                }
            });
        }
    }
}
