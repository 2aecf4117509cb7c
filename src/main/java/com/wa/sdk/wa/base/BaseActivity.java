package com.wa.sdk.wa.base;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.ToastUtils;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.widget.LoadingDialog;
import com.wa.sdk.wa.widget.MessageDialogBuilder;

/**
 * Base activity of the SDK pages. It holds a stack of BaseFragment pages in containerId: the first
 * page is the root, every later page goes onto the back stack.
 */
public class BaseActivity extends FragmentActivity {

    private static final String STATE_ROOT_PAGE_ADDED = "wa_sdk_state_root_page_added";

    /**
     * Container of the pages. Without a container set by the subclass the pages go to the content
     * root, on top of the layout.
     */
    protected int containerId = android.R.id.content;

    private LoadingDialog loadingDialog;
    /**
     * Set once the root page is committed, so a second page added before the first transaction
     * has run still goes onto the back stack.
     */
    private boolean rootPageAdded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            rootPageAdded = savedInstanceState.getBoolean(STATE_ROOT_PAGE_ADDED, false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_ROOT_PAGE_ADDED, rootPageAdded);
    }

    @Override
    protected void onDestroy() {
        dismissLoadingDialog();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        handleBackPressedByTopFragment();
    }

    /**
     * Push a page.
     */
    public void addFragmentToStack(BaseFragment fragment) {
        addPage(fragment, false);
    }

    /**
     * Push a page with the page animations.
     */
    public void addFragmentToStackWithAnimation(BaseFragment fragment) {
        addPage(fragment, true);
    }

    private void addPage(BaseFragment fragment, boolean animated) {
        if (fragment == null) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (isFinishing() || fragmentManager.isDestroyed()) {
            LogUtil.w(SdkConstants.TAG, "BaseActivity--Activity is finishing, page not added: " + fragment.getClass().getSimpleName());
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (animated) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                    android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        if (!rootPageAdded && fragmentManager.findFragmentById(containerId) == null) {
            transaction.add(containerId, fragment);
            rootPageAdded = true;
        } else {
            transaction.replace(containerId, fragment);
            transaction.addToBackStack(fragment.getClass().getName());
        }
        // Pages are often pushed from network callbacks, which can arrive after onSaveInstanceState.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Give the back key to the page on top; its onBackPressed pops it, or closes this activity
     * when it is the root page.
     */
    public void handleBackPressedByTopFragment() {
        Fragment top = getSupportFragmentManager().findFragmentById(containerId);
        if (top instanceof BaseFragment && top.isAdded()) {
            ((BaseFragment) top).onBackPressed();
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0 && !fragmentManager.isStateSaved()) {
            fragmentManager.popBackStack();
        } else {
            exit();
        }
    }

    public void popBack() {
        handleBackPressedByTopFragment();
    }

    /**
     * Close the activity; the result set before is kept.
     */
    public void exit() {
        finish();
    }

    public void showLoadingDialog(String message, DialogInterface.OnCancelListener cancelListener) {
        showLoadingDialog(message, true, false, cancelListener);
    }

    public void showLoadingDialog(String message, boolean cancelable, boolean cancelOnTouchOutside,
                                  DialogInterface.OnCancelListener cancelListener) {
        dismissLoadingDialog();
        if (isFinishing()) {
            return;
        }
        loadingDialog = LoadingDialog.showLoadingDialog(this, message, cancelable, cancelOnTouchOutside, cancelListener);
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    public void cancelTask(AsyncTask<?, ?, ?> task) {
        if (task != null && !task.isCancelled() && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
    }

    public void showToast(int resId) {
        ToastUtils.showShortToast(getApplicationContext(), resId);
    }

    public void showErrorToast(int resId) {
        showToast(resId);
    }

    public void showErrorToast(String text) {
        if (StringUtil.isEmpty(text)) {
            return;
        }
        ToastUtils.showShortToast(getApplicationContext(), text);
    }

    /**
     * Message dialog with an OK button.
     */
    public void showMessage(String message) {
        if (isFinishing()) {
            return;
        }
        new MessageDialogBuilder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
