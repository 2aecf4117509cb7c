/*
 * Base page for SDK fragments shown in a BaseActivity page stack. Many public methods are aliases
 * that lead into a few private helpers: pushPage, popPageOrExit, exitActivity, applyResult,
 * showLoading, showToastRes and showMessageDialog. Each helper first fetches the host through
 * getLifecycleActivity or getContext. When the page is detached, it returns, logs or falls back to
 * a default instead of touching the activity. The page owns at most one loading dialog, which is
 * replaced on each show and dismissed on exit and in onDestroy.
 */
package com.wa.sdk.wa.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.ToastUtils;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.widget.LoadingDialog;
import com.wa.sdk.wa.widget.MessageDialogBuilder;

/**
 * Base of the SDK pages. A page lives in a BaseActivity page stack; the helpers here act on the
 * host activity and do nothing once the page is detached from it.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    /** Longest password the server accepts. */
    private static final int PASSWORD_MAX_LENGTH = 16;

    /**
     * Set by showLoading and cleared by dismissLoadingDialog, so a second show replaces the first
     * dialog instead of stacking on it.
     */
    private LoadingDialog loadingDialog;

    @Override
    public void onDestroy() {
        // Dismissed before super so the dialog does not outlive the page that opened it.
        dismissLoadingDialog();
        super.onDestroy();
    }

    /**
     * Empty so a page overrides only the clicks it handles; views wired to this do nothing by
     * default.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * The host activity, null when the page is not attached.
     */
    public FragmentActivity getLifecycleActivity() {
        // Every helper below gets the host through this method and checks it for null.
        return getActivity();
    }

    // ======================== back ========================

    /**
     * System back and title back of some pages: pops this page, or closes the activity when this
     * is the root page.
     */
    public void onBackPressed() {
        // The keyboard is hidden first so it does not stay over the page below or over a closing
        // activity.
        hideSoftInput();
        popPageOrExit();
    }

    /**
     * Title back hook. Only hides the keyboard; the page decides where to go after super.
     */
    public void goBack() {
        // Unlike onBackPressed, this pops nothing; a page that overrides it must pop or exit
        // itself.
        hideSoftInput();
    }

    /**
     * Title back hook, see {@link #goBack()}.
     */
    public void navigateBack() {
        hideSoftInput();
    }

    /**
     * Title back hook, see {@link #goBack()}.
     */
    public void handleBack() {
        hideSoftInput();
    }

    // ======================== page stack ========================

    public void startFragment(BaseFragment fragment) {
        pushPage(fragment);
    }

    public void showFragment(BaseFragment fragment) {
        pushPage(fragment);
    }

    private void pushPage(BaseFragment fragment) {
        FragmentActivity activity = getLifecycleActivity();
        // A null activity also fails instanceof, so a detached page logs instead of pushing.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).addFragmentToStack(fragment);
        } else {
            // fragment may be null here; the message then reads null instead of throwing.
            LogUtil.e(SdkConstants.TAG, "BaseFragment--No page stack to show " + (fragment == null ? null : fragment.getClass().getSimpleName()));
        }
    }

    public void popPage() {
        popPageOrExit();
    }

    public void popBackStack() {
        popPageOrExit();
    }

    private void popPageOrExit() {
        FragmentActivity activity = getLifecycleActivity();
        if (activity == null) {
            return;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // With entries on the back stack this page sits above the root, so popping shows the page
        // below it.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            // After the state is saved, popBackStack would throw, so in that window the back
            // action is dropped.
            if (!fragmentManager.isStateSaved()) {
                fragmentManager.popBackStack();
            }
        } else {
            // Nothing under the root page: leaving it leaves the activity.
            exitActivity();
        }
    }

    // ======================== finish ========================

    public void finish() {
        exitActivity();
    }

    public void finishActivity() {
        exitActivity();
    }

    public void closePage() {
        exitActivity();
    }

    public void exit() {
        exitActivity();
    }

    public void exitFlow() {
        exitActivity();
    }

    private void exitActivity() {
        hideSoftInput();
        // Dismissed before finishing so no dialog stays on the window of the closing activity.
        dismissLoadingDialog();
        FragmentActivity activity = getLifecycleActivity();
        if (activity == null) {
            return;
        }
        // Calling BaseActivity.exit lets a subclass override of exit run; any other host is
        // finished directly.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).exit();
        } else {
            activity.finish();
        }
    }

    // ======================== result ========================

    public void setResultCode(int resultCode) {
        FragmentActivity activity = getLifecycleActivity();
        if (activity != null) {
            // Activity.setResult(int) clears any data Intent set before; use setResult with data
            // to keep one.
            activity.setResult(resultCode);
        }
    }

    public void setResult(int resultCode, Intent data) {
        applyResult(resultCode, data);
    }

    public void setResultData(int resultCode, Intent data) {
        applyResult(resultCode, data);
    }

    private void applyResult(int resultCode, Intent data) {
        FragmentActivity activity = getLifecycleActivity();
        if (activity != null) {
            activity.setResult(resultCode, data);
        }
    }

    // ======================== loading ========================

    public void showLoadingDialog(String message, DialogInterface.OnCancelListener cancelListener) {
        showLoading(message, true, false, cancelListener);
    }

    public void showCancelableLoading(String message, DialogInterface.OnCancelListener cancelListener) {
        showLoading(message, true, false, cancelListener);
    }

    public void showLoadingDialog(String message, boolean cancelable, boolean cancelOnTouchOutside,
                                  DialogInterface.OnCancelListener cancelListener) {
        showLoading(message, cancelable, cancelOnTouchOutside, cancelListener);
    }

    private void showLoading(String message, boolean cancelable, boolean cancelOnTouchOutside,
                             DialogInterface.OnCancelListener cancelListener) {
        // Any previous dialog is closed first, even when the check below then shows nothing.
        dismissLoadingDialog();
        FragmentActivity activity = getLifecycleActivity();
        // When detached or finishing, nothing is shown and loadingDialog stays null from the
        // dismiss above.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        loadingDialog = LoadingDialog.showLoadingDialog(activity, message, cancelable, cancelOnTouchOutside, cancelListener);
    }

    public void dismissLoadingDialog() {
        // Repeated calls are harmless: after the first, the field is null and this does nothing.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    public void hideLoadingView() {
        dismissLoadingDialog();
    }

    public void dismissProgress() {
        dismissLoadingDialog();
    }

    // ======================== toast and messages ========================

    public void showToast(int resId) {
        showToastRes(resId);
    }

    public void showShortToast(int resId) {
        showToastRes(resId);
    }

    private void showToastRes(int resId) {
        Context context = getContext();
        if (context != null) {
            // The application context is passed so the toast does not hold a reference to the
            // activity.
            ToastUtils.showShortToast(context.getApplicationContext(), resId);
        }
    }

    public void showToastText(String text) {
        Context context = getContext();
        // Null or empty text, as StringUtil.isEmpty judges it, shows no toast.
        if (context != null && !StringUtil.isEmpty(text)) {
            ToastUtils.showShortToast(context.getApplicationContext(), text);
        }
    }

    public void showMessage(CharSequence message) {
        showMessageDialog(message);
    }

    public void showErrorMessage(String message) {
        showMessageDialog(message);
    }

    public void showTipDialog(String message) {
        showMessageDialog(message);
    }

    public void showTipsDialog(String message) {
        showMessageDialog(message);
    }

    public void showLimitDialog(String message) {
        showMessageDialog(message);
    }

    public void showCloseDialog(String message) {
        showMessageDialog(message);
    }

    /**
     * A dialog with the (server) message and an OK button.
     */
    private void showMessageDialog(CharSequence message) {
        FragmentActivity activity = getLifecycleActivity();
        if (activity == null || activity.isFinishing()) {
            // Logged instead of shown, so the message still reaches the log.
            LogUtil.w(SdkConstants.TAG, "BaseFragment--Message not shown: " + message);
            return;
        }
        new MessageDialogBuilder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    // ======================== misc ========================

    public void cancelTask(AsyncTask<?, ?, ?> task) {
        // Cancels only a task that is not yet cancelled or finished; true lets cancel interrupt
        // the running worker thread.
        if (task != null && !task.isCancelled() && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
    }

    public void hideSoftInput() {
        FragmentActivity activity = getLifecycleActivity();
        if (activity == null) {
            return;
        }
        // The focused view carries the window token; the page's own root view is the fallback when
        // nothing has focus.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = getView();
        }
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public int getColor(int colorRes) {
        return resolveColor(colorRes);
    }

    public int getResColor(int colorRes) {
        return resolveColor(colorRes);
    }

    private int resolveColor(int colorRes) {
        Context context = getContext();
        // Returns 0, which as a colour is fully transparent, when the page has no context.
        return context == null ? 0 : ContextCompat.getColor(context, colorRes);
    }

    public void setupPasswordInput(EditText editText) {
        applyPasswordFilters(editText);
    }

    public void initPasswordInputFilters(EditText editText) {
        applyPasswordFilters(editText);
    }

    /**
     * Passwords take printable ASCII only, without spaces, at most 16 characters.
     */
    private void applyPasswordFilters(EditText editText) {
        if (editText == null) {
            return;
        }
        InputFilter charFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // kept stays null while every character passes; at the first rejected character it
                // starts with the allowed prefix before it.
                StringBuilder kept = null;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    // Allows codes 33 to 126, so spaces, control characters and all non-ASCII
                    // characters are dropped.
                    boolean allowed = c > ' ' && c < 127;
                    if (!allowed && kept == null) {
                        kept = new StringBuilder(source.subSequence(start, i));
                    } else if (allowed && kept != null) {
                        // Example: pasting "ab c" gives kept "ab" at the space and then "abc"; if
                        // every character is rejected, kept is empty and the insert is removed.
                        kept.append(c);
                    }
                }
                // null keeps the input as typed
                return kept;
            }
        };
        // The character filter runs before the length filter, so rejected characters do not count
        // toward the 16. setFilters replaces any filters set before, such as one from an XML
        // maxLength.
        editText.setFilters(new InputFilter[]{charFilter, new InputFilter.LengthFilter(PASSWORD_MAX_LENGTH)});
    }
}
