/*
 * Sends validation codes to a mobile number and binds that number, tying each request to on-screen
 * feedback. sendValidateCode checks the number, disables the send button and starts a one-second
 * countdown tick through the caller's Handler before the request is made, then undoes the
 * countdown on cancel or error. The shared sending flag turns true only once a code has been sent,
 * and false when a send fails or is cancelled. bindMobile checks number and code, calls the bind
 * API and, on success, reports the new binding to either AccountSwitchFlow or WAAccountManager
 * depending on where the bind page was opened from.
 */
package com.wa.sdk.wa.user.cn.account2;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.Toast;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.ToastUtils;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.user.WAAccountManager;
import com.wa.sdk.wa.user.china.CnUserApi;
import com.wa.sdk.wa.user.cn.account.AccountBindFragment.ResultCallback;

import java.util.Locale;

/**
 * 验证码发送工具
 * <p>
 * 负责验证码发送相关逻辑，包括：
 * 1. 账号校验
 * 2. 验证码发送
 * 3. 发送状态管理
 * 4. 倒计时管理
 */
public class ValidateCodeSender {

    /**
     * Lazily created with double-checked locking; the class declares no constructor, so the
     * default public one remains.
     */
    private static volatile ValidateCodeSender instance;

    // 发送验证码状态
    private boolean sending = false;

    public static ValidateCodeSender getInstance() {
        if (instance == null) {
            synchronized (ValidateCodeSender.class) {
                if (instance == null) {
                    instance = new ValidateCodeSender();
                }
            }
        }
        return instance;
    }

    /**
     * 是否正在发送验证码
     */
    public boolean isSending() {
        return sending;
    }

    /**
     * 发送验证码
     *
     * @param activity 上下文
     * @param handler  Handler
     * @param button   发送验证码按钮
     * @param sendUse  发送验证码用途
     * @param account  当前账号
     * @param msgType  倒计时消息类型
     * @param seconds  倒计时秒数
     * @return 异步任务
     */
    public AsyncTask sendValidateCode(final Activity activity, final Handler handler,
                                      final Button button, int sendUse,
                                      String account, final int msgType,
                                      int seconds) {
        // Empty and malformed numbers are rejected with a toast and null is returned, so no
        // countdown starts and no request is sent; callers must handle a null task.
        if (StringUtil.isEmpty(account)) {
            ToastUtils.showShortToast(activity, R.string.wa_sdk_mobile_is_empty);
            return null;
        }
        if (!WAUtil.verifyMobile(account)) {
            Toast.makeText(activity, R.string.wa_sdk_please_enter_right_phone,
                    Toast.LENGTH_SHORT).show();
            return null;
        }
        final String requestValidateCodeNeedTime = activity.getString(
                R.string.wa_sdk_request_validate_code_need_time);

        // The button is locked and labelled before the request goes out. For example, seconds 60
        // shows the formatted text with "60", and the disabled button cannot start a second
        // request while this one runs.
        button.setEnabled(false);
        button.setText(String.format(Locale.getDefault(), requestValidateCodeNeedTime,
                String.valueOf(seconds)));
        // The first tick is posted one second ahead, with the remaining seconds in arg1 and the
        // button in obj; counting down further is left to whatever handles msgType on this
        // Handler.
        Message msg = handler.obtainMessage(msgType, seconds, 0);
        msg.obj = button;
        handler.sendMessageDelayed(msg, 1000);

        return CnUserApi.getInstance().sendValidateCode(account, sendUse, new WACallback<WAResult<String>>() {
            @Override
            public void onSuccess(int code, String msg, WAResult<String> result) {
                ToastUtils.showShortToast(activity, R.string.wa_sdk_send_validate_code_success);
                button.setFocusable(true);
                button.requestFocus();
                // Set only after the server accepted the send, not when the request starts.
                setSending(true);
            }

            @Override
            public void onCancel() {
                setSending(false);
                // Removing pending msgType messages stops the countdown, so the restored label is
                // not overwritten by a later tick.
                handler.removeMessages(msgType);
                if (null != button) {
                    button.setEnabled(true);
                    button.setText(R.string.wa_sdk_request_vaild_code);
                }
            }

            @Override
            public void onError(int code, String message, WAResult<String> result, Throwable t) {
                setSending(false);
                handler.removeMessages(msgType);
                if (null != button) {
                    button.setEnabled(true);
                    button.setText(R.string.wa_sdk_request_vaild_code);
                }
                // -402 and 500 map to fixed network and server messages; any other code shows the
                // server's message, or a fixed fallback text when that message is empty.
                switch (code) {
                    case -402: {
                        ToastUtils.showShortToast(activity, R.string.wa_sdk_network_error);
                    }
                    break;
                    case 500: {
                        ToastUtils.showShortToast(activity, R.string.wa_sdk_server_error);
                    }
                    break;
                    default: {
                        if (StringUtil.isEmpty(message)) {
                            message = "未知错误";
                        }
                        ToastUtils.showShortToast(activity, message);
                    }
                    break;
                }
            }
        });
    }

    /**
     * 设置发送验证码状态
     *
     * @param sending 是否正在发送验证码
     */
    public void setSending(boolean sending) {
        this.sending = sending;
    }

    /**
     * 绑定手机号
     *
     * @param activity 上下文
     * @param pageArgs      绑定页面的参数（页面来源）
     * @param account       当前账号
     * @param validateCode  验证码
     * @param sendUse       发送验证码用途
     * @param callback      绑定手机号回调
     * @return 异步任务
     */
    public AsyncTask bindMobile(final Activity activity, final Bundle pageArgs, final String account, final String validateCode,
                                final int sendUse, final ResultCallback callback) {
        // Checks run in order: number empty, number format, code empty. The first that fails shows
        // its toast, and null is returned without a request.
        if (StringUtil.isEmpty(account)) {
            ToastUtils.showShortToast(activity, R.string.wa_sdk_mobile_is_empty);
            return null;
        }
        if (!WAUtil.verifyMobile(account)) {
            Toast.makeText(activity, R.string.wa_sdk_please_enter_right_phone, Toast.LENGTH_SHORT).show();
            return null;
        }
        if (StringUtil.isEmpty(validateCode)) {
            ToastUtils.showShortToast(activity, R.string.wa_sdk_validate_code_is_empty);
            return null;
        }
        return CnUserApi.getInstance().bindMobile(account, account, "", validateCode, sendUse, true,
                new WACallback<WAResult<String>>() {
                    @Override
                    public void onSuccess(int code, String msg, WAResult<String> result) {
                        // A success without a result body is treated as a failure: a toast is
                        // shown and neither the callback nor any listener is told.
                        if (null == result) {
                            ToastUtils.showShortToast(activity, R.string.wa_sdk_bind_faild);
                            return;
                        }
                        // The success toast appears only when a callback was supplied; the bind
                        // notification below is sent either way.
                        if (null != callback) {
                            callback.onResult(200);
                            ToastUtils.showShortToast(activity, R.string.wa_sdk_bind_account_success);
                        }
                        WABindResult bindResult = new WABindResult();
                        bindResult.setPlatform("WINGA");
                        // The bind page's arguments carry its source mark; a missing bundle is
                        // replaced by an empty one, so the lookup below falls back to 2.
                        Bundle bundle = pageArgs;
                        if(null == bundle){
                            bundle = new Bundle();
                        }
                        // Mark 1 sends the change to AccountSwitchFlow's stored callback; any
                        // other value, including the default 2, goes to WAAccountManager.
                        int from = bundle.getInt("account_bind_page_from_mark", 2);
                        if (from == 1) {
                            AccountSwitchFlow.getInstance().notifyBoundAccountChanged(true, bindResult);
                        } else {
                            WAAccountManager.getInstance().notifyBoundAccountChanged(true, bindResult);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (null != callback) {
                            // Cancellation is reported as -100 and shows no toast.
                            callback.onResult(-100);
                        }
                    }

                    @Override
                    public void onError(int code, String message, WAResult<String> result, Throwable t) {
                        if (null != callback) {
                            // The callback gets the raw error code before any toast. 4031 shows a
                            // fixed already-registered text, 4033 shows the server's own message,
                            // and unlisted codes show a generic bind failure.
                            callback.onResult(code);
                        }
                        switch (code) {
                            case -402: {
                                ToastUtils.showShortToast(activity, R.string.wa_sdk_network_error);
                            }
                            break;
                            case 500: {
                                ToastUtils.showShortToast(activity, R.string.wa_sdk_server_error);
                            }
                            break;
                            case 4031: {
                                ToastUtils.showShortToast(activity, R.string.wa_sdk_mobile_registered);
                            }
                            break;
                            case 4033: {
                                ToastUtils.showShortToast(activity, message);
                            }
                            break;
                            default: {
                                ToastUtils.showShortToast(activity, R.string.wa_sdk_bind_faild);
                            }
                            break;
                        }
                    }
                });
    }
}
