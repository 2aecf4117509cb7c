/*
 * Shows a centered dialog that lists the payment channels offered for one product and starts
 * payment through whichever channel the user taps. The static launch keeps at most one showing
 * dialog in currentDialog and stores the order id and extra info in static fields, which the
 * grid's click handler later hands to the chosen pay component. loadChannels filters the product's
 * channels against the registered PAY components and the online parameters, and an inner
 * BaseAdapter draws them in a GridView. A tap blocks further taps for about a second, shows a
 * shared loading dialog and then picks a route by pay method. Every payment result goes through
 * resultCallback, which forwards it to the caller and then clears the tap lock and the loading
 * dialog.
 */
package com.wa.sdk.wa.pay.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.common.utils.ImageUtils;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;
import com.wa.sdk.wa.pay.PayManager;
import com.wa.sdk.wa.pay.PayReportCache;
import com.wa.sdk.wa.pay.model.Product;
import com.wa.sdk.wa.pay.paymentcenter.PaymentCenterManager;
import com.wa.sdk.wa.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Payment Channel Selection Interface
 */
public class PayFormDialog extends Dialog {

    /**
     * The dialog that launch treats as current. launch refuses to open a second dialog while this
     * one is showing, and the cancel listener and dismissCurrent set it back to null.
     */
    private static PayFormDialog currentDialog;
    /**
     * Shared by all instances. showLoading reuses it while it is still showing, and resetPayState
     * cancels it and sets it to null.
     */
    private static LoadingDialog loadingDialog;
    private PayChannelAdapter channelAdapter;
    /**
     * Set by launch just before the dialog is built and read when a method 1 or 2 channel is
     * tapped. A dialog created with the public constructor alone therefore pays with whatever
     * values the last launch stored.
     */
    private static String orderId;
    private static String extInfo;
    /**
     * True while a tap is being handled. The delayed handler message clears it after about a
     * second, and resetPayState clears it as soon as a result arrives.
     */
    private boolean clickLocked = false;
    /**
     * Bound to the main looper, so unlockClick runs on the UI thread whichever thread posts to it.
     */
    private final UnlockHandler unlockHandler = new UnlockHandler();

    private class UnlockHandler extends Handler {
        public UnlockHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 0 is the only message posted, by lockClickTemporarily.
            if (msg.what == 0) {
                unlockClick();
            }
            super.handleMessage(msg);
        }
    }
    /**
     * Set by showWithCallback. It may be null, so every forward checks it first.
     */
    private WACallback<WAPurchaseResult> payCallback;
    // Record current payment channel
    private String selectedChannelName;
    private boolean resultPending;

    /**
     * Passed to the pay components in place of payCallback. Success, cancel and error are each
     * forwarded to the caller and then release the tap lock and the loading dialog, so a second
     * tap becomes possible only once the payment has finished.
     */
    private WACallback<WAPurchaseResult> resultCallback = new WACallback<WAPurchaseResult>() {
        @Override
        public void onSuccess(int code, String msg, WAPurchaseResult result) {
            if (payCallback != null) {
                payCallback.onSuccess(code, msg, result);
            }
            resetPayState();
        }

        @Override
        public void onCancel() {
            if (payCallback != null) {
                payCallback.onCancel();
            }
            resetPayState();
        }

        @Override
        public void onError(int code, String msg, WAPurchaseResult result, Throwable tr) {
            if (payCallback != null) {
                payCallback.onError(code, msg, result, tr);
            }
            resetPayState();
        }
    };

    public PayFormDialog(Context context, String productId) {
        // The dialog theme is found by name at runtime. If the style is missing, getIdentifier
        // returns 0 and the Dialog falls back to the theme's default dialog style.
        super(context, getResourceId(context, "WASdkPayDialogTheme", "style"));
        // The id passed here is used to look up a product in PayManager. launch passes its order
        // id.
        setUpViews(context, productId);
    }

    private static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Acts on the static currentDialog, which need not be this instance. dismiss does not fire the
     * cancel listener, so payCallback is not told.
     */
    private void dismissCurrent() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        currentDialog = null;
    }

    /**
     * Runs after every result and after each synchronous failure in the click handler. It frees
     * taps and tears down the shared loading dialog.
     */
    private void resetPayState() {
        unlockClick();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    /**
     * Lets outside code close the dialog without a callback: it clears the pay state, then
     * dismisses without cancelling.
     */
    public static void closeCurrent() {
        if (null != currentDialog) {
            currentDialog.resetPayState();
            currentDialog.dismissCurrent();
        }
    }

    /**
     * A Dialog's context is often a ContextThemeWrapper around the Activity, so one level of
     * ContextWrapper is unwrapped. Deeper nesting or a non-Activity context throws.
     */
    private Activity getActivity() {
        Context current = getContext();
        if (current instanceof Activity) {
            return (Activity) current;
        }
        if (current instanceof ContextWrapper) {
            current = ((ContextWrapper) current).getBaseContext();
            if (current instanceof Activity) {
                return (Activity) current;
            }
        }
        throw new RuntimeException("Unable to get Activity.");
    }

    /**
     * Only one unlock message is queued at a time. For example, a tap at 0 ms schedules an unlock
     * at 1000 ms; a call at 400 ms finds that message pending and does not push the deadline back.
     */
    private void lockClickTemporarily() {
        clickLocked = true;
        if (unlockHandler.hasMessages(0)) {
            return;
        }
        unlockHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * If the user cancels the loading dialog, the pay dialog is dismissed without firing its own
     * cancel listener.
     */
    private void showLoading() {
        if (null == loadingDialog || !loadingDialog.isShowing()) {
            loadingDialog = LoadingDialog.showLoadingDialog(getContext(), null, true, false, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dismissCurrent();
                }
            });
        }
    }

    private void unlockClick() {
        clickLocked = false;
    }

    /**
     * A call is ignored while a dialog is already showing; the new callback is dropped and the
     * static ids are not overwritten.
     */
    public static void launch(Activity activity, String orderId, String extInfo, WACallback<WAPurchaseResult> callback) {
        if (null != currentDialog && currentDialog.isShowing()) {
            return;
        }
        PayFormDialog.orderId = orderId;
        PayFormDialog.extInfo = extInfo;
        currentDialog = new PayFormDialog(activity, orderId);
        currentDialog.showWithCallback(callback);
    }

    public void showWithCallback(WACallback<WAPurchaseResult> callback) {
        this.payCallback = callback;
        // Taps outside are ignored, but Back still cancels the dialog through the listener set in
        // setUpViews.
        setCanceledOnTouchOutside(false);
        show();
    }

    private void setUpViews(final Context context, final String productId) {
        setContentView(R.layout.wa_sdk_layout_pay_form);
        final Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;

            window.setAttributes(layoutParams);
        }

        // bindViews must run first: loadChannels returns early while channelAdapter is still null.
        bindViews(context);
        loadChannels(productId);

        // Fired by Back, by the back view's cancel() and by other cancel paths. It clears the
        // static reference so that launch can open a new dialog, then reports a cancel.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                currentDialog = null;
                if (payCallback != null) {
                    payCallback.onCancel();
                }
            }
        });
    }

    private void bindViews(final Context context) {
        findViewById(R.id.wa_sdk_web_pay_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        TextView recharge = findViewById(R.id.wa_sdk_recharge);
        GridView channels = findViewById(R.id.wa_sdk_gv_pay_form);

        channelAdapter = new PayChannelAdapter(getContext());
        channels.setAdapter(channelAdapter);
        channels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Drops repeated taps that arrive inside the lock window or before the previous
                // payment has reported back.
                if (clickLocked) {
                    return;
                }
                lockClickTemporarily();
                showLoading();
                resultPending = false;
                WASdkPayChannel channel = channelAdapter.getItem(position);
                if (channel == null) {
                    return;
                }
                // Method 1 pays through the component named after the channel, method 2 through
                // the WEBPAY component's payUI, and method 3 is the payment-center entry that
                // loadChannels adds. Any other value is reported as error 400.
                switch (channel.getPayMethod()) {
                    case 1: {
                        String channelName = channel.getChannelName();
                        selectedChannelName = channelName;
                        // The component must be both declared supported and creatable. Either
                        // failure reports -102 through resultCallback, which already resets the
                        // state; the explicit resetPayState that follows only repeats it.
                        if (WASdkProperties.getInstance().isComponentSupported(channelName, "PAY")) {
                            WAIPay pay = (WAIPay) WAComponentFactory.createComponent(channelName, "PAY");
                            if (pay == null) {
                                if (resultCallback != null) {
                                    resultCallback.onError(-102, "Pay api not supported for " + channelName + " platform", null, null);
                                }
                                resetPayState();
                            } else {
                                // Only the WeChat channel triggers the report here
                                if ("WECHAT".equals(channelName)) {
                                    PayReportCache.getInstance().scheduleDelayedReport();
                                }
                                // The lock and the loading dialog stay in place until the
                                // component answers through resultCallback.
                                pay.pay(getActivity(), orderId, extInfo, resultCallback);
                            }
                        } else {
                            if (resultCallback != null) {
                                resultCallback.onError(-102, "Pay api not supported for " + channelName + " platform", null, null);
                            }
                            resetPayState();
                        }
                        break;
                    }
                    case 2: {
                        if (WASdkProperties.getInstance().isComponentSupported("WEBPAY", "PAY")) {
                            WAIPay pay = (WAIPay) WAComponentFactory.createComponent("WEBPAY", "PAY");
                            if (pay == null) {
                                if (resultCallback != null) {
                                    resultCallback.onError(-102, "WebPay is not supported", null, null);
                                }
                                resetPayState();
                            } else {
                                // payUI receives the channel rather than the order arguments, so
                                // the extra info travels on the channel object.
                                channel.setExtInfo(extInfo);
                                pay.payUI(getActivity(), channel, resultCallback);
                                PayReportCache.getInstance().scheduleDelayedReport();
                            }
                        } else {
                            if (resultCallback != null) {
                                resultCallback.onError(-102, "WebPay is not supported", null, null);
                            }
                            resetPayState();
                        }
                        break;
                    }
                    case 3: {
                        PaymentCenterManager centerManager = new PaymentCenterManager();
                        // The constructor's context is cast to Activity; launch always supplies
                        // one. No result comes back through resultCallback on this path, so the
                        // state is reset at once.
                        centerManager.showPaymentCenterDialog((Activity) context, channel);
                        PayReportCache.getInstance().scheduleDelayedReport();
                        resetPayState();
                        break;
                    }
                    default:
                        if (resultCallback != null) {
                            resultCallback.onError(400, "Unknown pay method", null, null);
                        }
                        resetPayState();
                        break;
                }
            }
        });
    }

    /**
     * Any early return leaves the grid empty: an adapter not yet bound, an empty id, no loaded
     * products, an unknown product or a product with no channels.
     */
    private void loadChannels(String productId) {
        if (channelAdapter == null || StringUtil.isEmpty(productId)) {
            return;
        }
        if (PayManager.getInstance().isProductsEmpty()) {
            return;
        }
        Product info = PayManager.getInstance().getProduct(productId);
        if (info == null || info.getPayChannelList().isEmpty()) {
            return;
        }
        channelAdapter.clearChannels(true);
        List<WASdkPayChannel> wasdkPayChannelList = info.getPayChannelList();
        // Keys are component names. A method 1 channel is shown only if its own name is
        // registered, and a method 2 channel only if WEBPAY is.
        Map components = WASdkProperties.getInstance().getComponentsByModule("PAY");
        for (WASdkPayChannel channel : wasdkPayChannelList) {
            switch (channel.getPayMethod()) {
                case 1: {
                    if (components.containsKey(channel.getChannelName())) {
                        channelAdapter.addChannel(channel, true);
                    }
                    break;
                }
                case 2: {
                    if (components.containsKey("WEBPAY")) {
                        channelAdapter.addChannel(channel, true);
                    }
                    break;
                }
                default:
                    break;
            }
        }

        // add payment center payment
        WAParameterResult parameterResult = WASdkOnlineParameter.getInstance().getClientParameter();
        // The payment-center tile is added last, and only when the user-center status is non-zero,
        // the recharge-center flag is 1 or 2, and the user is logged in. For example, status 1,
        // flag 2 and logged in adds the tile; flag 0 does not.
        int isRechargeCenterPay = parameterResult.getIsRechargeCenterPay();
        if (parameterResult.getUserCenterStatus() != 0) {
            if (isRechargeCenterPay == 1 || isRechargeCenterPay == 2) {
                if (WASdkProperties.getInstance().isLogin()) {
                    WASdkPayChannel channel = new WASdkPayChannel();
                    channel.setWaProductId(info.getProductId());
                    channel.setChannelName("WA_PAYMENT_CENTER");
                    channel.setPayMethod(3);
                    channel.setLogoUrl(parameterResult.getRechargeCenterIcon());
                    channelAdapter.addChannel(channel, true);
                }
            }
        }
    }

    /**
     * Holds the channels in display order and calls notifyDataSetChanged after a change when the
     * caller asks for it.
     */
    private class PayChannelAdapter extends BaseAdapter {

        private List<WASdkPayChannel> channels = new ArrayList<>();
        private Context context;

        public PayChannelAdapter(Context context) {
            this.context = context;
        }

        public void addChannel(WASdkPayChannel channel, boolean notify) {
            if (channel == null) {
                return;
            }
            channels.add(channel);
            if (notify) {
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public WASdkPayChannel getItem(int position) {
            return channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEmpty() {
            return channels.isEmpty();
        }

        /**
         * Reuses a recycled row through its ChannelViewHolder tag and inflates a new row only when
         * there is none.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ChannelViewHolder holder;
            View view;
            if (null == convertView) {
                holder = new ChannelViewHolder();
                view = View.inflate(context, R.layout.wa_sdk_item_pay_form, null);

                holder.logoView = view.findViewById(R.id.wa_web_pay_logo);
                holder.progressBar = view.findViewById(R.id.wa_web_pay_progress_bar);
                holder.nameView = view.findViewById(R.id.wa_sdk_tv_item_pay_form_name);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ChannelViewHolder) view.getTag();
            }

            final WASdkPayChannel item = getItem(position);
            String logoUrl = item.getLogoUrl();
            // With no logo URL, the default background is shown with the channel name as a text
            // label, and the spinner is hidden.
            if (StringUtil.isEmpty(logoUrl)) {
                holder.logoView.setImageResource(R.drawable.wa_sdk_shape_default_pay_bg);
                holder.nameView.setVisibility(View.VISIBLE);
                holder.nameView.setText(item.getChannelName());
                holder.progressBar.setVisibility(View.GONE);
            } else {
                // Loading is asynchronous: on success the name is hidden but keeps its layout
                // space; on failure the row falls back to the same default look as a missing URL.
                ImageUtils.loadImage(context, logoUrl, holder.logoView, new ImageUtils.ImageLoadCallback() {
                    @Override
                    public void success() {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.nameView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void fail(Exception e) {
                        holder.logoView.setImageResource(R.drawable.wa_sdk_shape_default_pay_bg);
                        holder.nameView.setVisibility(View.VISIBLE);
                        holder.nameView.setText(item.getChannelName());
                        holder.progressBar.setVisibility(View.GONE);
                    }
                });
            }

            return view;
        }

        /**
         * Called before channels are added, so reloading does not duplicate entries.
         */
        public void clearChannels(boolean notify) {
            channels.clear();
            if (notify) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Caches the row's views on its tag so that getView can skip repeated findViewById lookups.
     */
    private class ChannelViewHolder {
        ImageView logoView;
        ProgressBar progressBar;
        TextView nameView;
    }
}
