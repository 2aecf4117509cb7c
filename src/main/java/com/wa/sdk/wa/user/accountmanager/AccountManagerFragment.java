/*
 * Shows one row per login platform that has a user component, lets the user bind or unbind an
 * account on each row, and offers buttons to create a new account or switch to another one. Once
 * the view exists, loadLoginTypes takes cached login ways or fetches them, showLoginTypes filters
 * them into the adapter, and that starts the bound-account query in loadAccounts. The accounts
 * map, keyed by platform, is the shared state: rows read it to choose between bind and unbind, and
 * the bind and unbind callbacks update it and the row views in place. Row buttons stay disabled
 * until accountsLoaded is set; after that they follow the bind and unbind switches of the online
 * client parameters. Bind and unbind outcomes, including failures and cancels, go to listeners
 * through notifyBoundAccountChanged.
 */
package com.wa.sdk.wa.user.accountmanager;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseFragment;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;
import com.wa.sdk.wa.user.LoginWayManager;
import com.wa.sdk.wa.user.WAAccountManager;
import com.wa.sdk.wa.user.logintype.LoginType;
import com.wa.sdk.wa.user.logintype.LoginTypeResult;
import com.wa.sdk.wa.user.ui.activity.WAAccountActivity;
import com.wa.sdk.wa.widget.MessageDialogBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Account manager view, show all the login types and the corresponding bound accounts.
 */
public class AccountManagerFragment extends BaseFragment {
    /**
     * User-module components keyed by platform name. A login type gets a row only if its platform
     * is a key here.
     */
    private final Map<String, WAComponent> components = new HashMap<>();
    /**
     * Bound accounts of the current user, keyed by platform, without this device's own guest
     * account. There is one entry per platform, so a later account for the same platform replaces
     * the earlier one.
     */
    private final Map<String, WAAccount> accounts = new HashMap<>();
    /**
     * Receives only platform user ids equal to this device's client id at query time.
     * onUnbindClick checks it to decide whether the last bound account may be removed after a
     * warning.
     */
    private final SortedSet<String> guestIds = new TreeSet<>();
    private AccountAdapter adapter;
    /**
     * Set only when the bound-account query returns a non-empty list. Until then every row button
     * is disabled, and showLoginTypes starts the query again on its next call.
     */
    private boolean accountsLoaded = false;
    /**
     * Shared by loadAccounts and bindAccount. Each resets it before its request, and it is set
     * when the user cancels the loading dialog, so a result that arrives afterwards is dropped
     * instead of applied.
     */
    private boolean bindCanceled = false;
    private Button createButton;
    private Button switchButton;
    private ProgressBar loadingBar;

    /**
     * Both buttons register this fragment as their click listener in initViews. Dispatch is by
     * view id, and clicks from any other view are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.wa_sdk_btn_account_create) {
            showCreateWarning();
        } else if (v.getId() == R.id.wa_sdk_btn_account_switch) {
            openSwitchAccount();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Components are read once per fragment instance, before any view exists, so
        // showLoginTypes can filter login types against them.
        Map<String, WAComponent> modules = WASdkProperties.getInstance().getComponentsByModule("USR");
        components.putAll(modules);

        // The adapter is built here, before onCreateView attaches it to the list; loadLoginTypes
        // returns early while it is still null.
        adapter = new AccountAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.wa_sdk_fragment_account_manager, container, false);

        // Must run before onViewCreated, because loadLoginTypes uses the loadingBar that initViews
        // looks up.
        initViews(root);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadLoginTypes();
    }

    /**
     * Query the bound accounts. The guest account of this device is kept apart from the other accounts.
     */
    private void loadAccounts() {
        // Cleared before each query so that a cancel from an earlier dialog does not drop this
        // result.
        bindCanceled = false;
        showLoadingDialog(null, true, false, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                bindCanceled = true;
            }
        });
        WAAccountManager.getInstance().queryBoundAccounts(false, new WACallback<WAAccountResult>() {

            @Override
            public void onSuccess(int code, String msg, WAAccountResult data) {
                // The dialog is dismissed even after a cancel, but a canceled result leaves both
                // maps and accountsLoaded untouched.
                dismissLoadingDialog();

                if (bindCanceled) {
                    return;
                }

                List<WAAccount> list = data.getAccounts();
                if (null != list && !list.isEmpty()) {
                    for (WAAccount account : list) {
                        // Only a guest account whose platform user id equals this device's client
                        // id goes to guestIds. A guest account with any other id is stored in
                        // accounts under GUEST like any other platform.
                        if ("GUEST".equals(account.getPlatform()) && WACoreProxy.getClientId(getLifecycleActivity()).equals(account.getPlatformUserId())) {
                            guestIds.add(account.getPlatformUserId());
                        } else {
                            accounts.put(account.getPlatform(), account);
                        }
                    }

                    // A null or empty list skips this block, so accountsLoaded stays false and the
                    // row buttons stay disabled.
                    accountsLoaded = true;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancel() {
                dismissLoadingDialog();
            }

            @Override
            public void onError(int code, String msg, WAAccountResult data, Throwable e) {
                // Codes -202 and 4014 both show the need-login message, and any other code shows
                // the generic read error. The list is still redrawn, and its buttons stay disabled
                // because accountsLoaded remains false.
                if (-202 == code || 4014 == code) {
                    showToast(R.string.wa_sdk_need_login);
                } else {
                    showToast(R.string.wa_sdk_read_account_error);
                }
                adapter.notifyDataSetChanged();
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Set the fragment title.
     */
    private void setTitle() {
        FragmentActivity activity = getLifecycleActivity();
        // Only WAAccountActivity gets a title. Under any other host this does nothing, as
        // openSwitchAccount and setResultAndExit also do nothing.
        if (activity instanceof WAAccountActivity) {
            ((WAAccountActivity) activity).setTitleText(R.string.wa_sdk_account_manager);
        }
    }

    /**
     * Open switch account view.
     */
    private void openSwitchAccount() {
        FragmentActivity activity = getLifecycleActivity();
        if (activity instanceof WAAccountActivity) {
            BaseFragment fragment = SwitchAccountFragment.newInstance(null);
            ((WAAccountActivity) activity).addFragmentToStackWithAnimation(fragment);
        }
    }

    /**
     * Show a warning dialog before creating a new account.
     */
    private void showCreateWarning() {
        // The create button stays disabled while the warning is open, which prevents a second
        // dialog. Cancel paths re-enable it, and confirming leads to createAccount, whose
        // callbacks re-enable it.
        createButton.setEnabled(false);
        MessageDialogBuilder builder = new MessageDialogBuilder(getLifecycleActivity(), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                createButton.setEnabled(true);
            }
        });
        builder.setTitle(R.string.wa_sdk_warning).setMessage(R.string.wa_sdk_warning_new_account).setNegativeButton(R.string.wa_sdk_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                createButton.setEnabled(true);
                dialog.cancel();
            }
        }).setPositiveButton(R.string.wa_sdk_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The warning closes before the request starts; createAccount then shows its own
                // loading dialog.
                dialog.cancel();
                createAccount();
            }
        });
        builder.show();
    }

    /**
     * Create a new account and hand the result back to the activity.
     */
    private void createAccount() {
        showLoadingDialog(null, false, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                createButton.setEnabled(true);
            }
        });
        WAAccountManager.getInstance().createAccount(new WACallback<WALoginResult>() {
            @Override
            public void onSuccess(int code, String msg, WALoginResult data) {
                createButton.setEnabled(true);
                dismissLoadingDialog();

                // The new login result goes back to the host under wa_sdk_extra_data with result
                // code 2, and the host then exits.
                Bundle bundle = new Bundle();
                bundle.putParcelable("wa_sdk_extra_data", data);
                setResultAndExit(2, bundle);
            }

            @Override
            public void onCancel() {
                createButton.setEnabled(true);
                dismissLoadingDialog();
            }

            @Override
            public void onError(int code, String msg, WALoginResult data, Throwable e) {
                createButton.setEnabled(true);
                dismissLoadingDialog();
                showToast(R.string.wa_sdk_create_account_error);
            }
        });
    }

    /**
     * It will load the login type list firstly, and then query bound account.
     * If the login type list is empty, reload it.
     */
    private void loadLoginTypes() {
        // Guards calls made before onCreate has built the adapter.
        if (null == adapter) {
            return;
        }

        Collection<LoginType> list = LoginWayManager.getInstance().getLoginWays();
        // Cached login ways are used as they are. A fetch happens only when there are none and the
        // list is still empty; otherwise the loading bar is just hidden.
        if (null != list && !list.isEmpty()) {
            showLoginTypes(list);
        } else if (adapter.isEmpty()) {
            loadingBar.setVisibility(View.VISIBLE);
            LoginWayManager.getInstance().fetchLoginWays(new WACallback<LoginTypeResult>() {
                @Override
                public void onSuccess(int code, String msg, LoginTypeResult data) {
                    // Passes the result's own list. showLoginTypes ignores null, and it also
                    // starts the bound-account query.
                    showLoginTypes(data.getData());
                    loadingBar.setVisibility(View.GONE);
                }

                @Override
                public void onCancel() {
                    loadingBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(int code, String msg, LoginTypeResult data, Throwable e) {
                    loadingBar.setVisibility(View.GONE);
                }
            });
        } else {
            loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the platform to the current user and updates the given row views in place. It does
     * nothing if the platform already has an account. A success is dropped if the loading dialog
     * was canceled, while errors and cancels restore the button from the bind switch and notify
     * listeners.
     */
    private void bindAccount(final String platform, TextView accountIdTextView, final Button button) {
        if (accounts.containsKey(platform)) {
            return;
        }

        bindCanceled = false;
        showLoadingDialog("", true, false, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog also cancels the manager's pending tasks and marks the
                // bind as canceled, so a late onSuccess returns without recording the account.
                WAAccountManager.getInstance().cancelPendingTasks();
                bindCanceled = true;
                button.setEnabled(true);
            }
        });
        // The button stays disabled for the whole request so the row cannot start a second bind.
        button.setEnabled(false);
        WAAccountManager.getInstance().bindAccount(getLifecycleActivity(), platform, "", new WABindCallback() {
            @Override
            public void onError(int code, String msg, WABindResult data, Throwable e) {
                dismissLoadingDialog();
                boolean enable = false;
                // Codes -202 and 4014 show the need-login message and 4018 the
                // bound-to-another-user message. Code 4048 also sets the bind switch in the client
                // parameters to 0.
                if (-202 == code || 4014 == code) {
                    showToast(R.string.wa_sdk_need_login);
                } else if (4018 == code) {
                    showToast(R.string.wa_sdk_account_bound_other_user);
                } else if (4048 == code) {
                    showToast(R.string.wa_sdk_bind_account_failed);
                    WASdkOnlineParameter.getInstance().getClientParameter().setEnableBindAccount(0);
                } else {
                    showToast(R.string.wa_sdk_bind_account_error);
                }
                // For every error the button follows the bind switch. For example, after a 4048
                // the switch reads 0 and the button stays disabled.
                enable = WASdkOnlineParameter.getInstance().getClientParameter().getEnableBindAccount() == 1;
                button.setEnabled(enable);

                // Listeners get a result built from the error code, the message and the requested
                // platform; the callback's data is not used.
                WABindResult result = new WABindResult();
                result.setCode(code);
                result.setMessage(msg);
                result.setPlatform(platform);
                WAAccountManager.getInstance().notifyBoundAccountChanged(true, result);
            }

            @Override
            public void onSuccess(int code, String msg, WABindResult data) {
                dismissLoadingDialog();
                if (bindCanceled) {
                    return;
                }
                WAAccount account = new WAAccount();
                // The account is keyed by the platform the result reports, not by the requested
                // one.
                String platform = data.getPlatform();
                account.setPlatform(platform);
                account.setPlatformUserId(data.getPlatformUserId());
                accounts.put(platform, account);

                // The row changes without notifyDataSetChanged: it shows the masked id, and the
                // button turns into an unbind button that follows the unbind switch.
                accountIdTextView.setText(maskAccountId(data.getPlatformUserId()));
                button.setText(R.string.wa_sdk_unbind);
                button.setEnabled(WASdkOnlineParameter.getInstance().getClientParameter().getEnableUnbindAccount() == 1);
                showToast(R.string.wa_sdk_bind_account_success);

                WAAccountManager.getInstance().notifyBoundAccountChanged(true, data);
            }

            @Override
            public void onBindingAccount(String from, String to) {

            }

            @Override
            public void onLoginAccount(String platform) {

            }

            @Override
            public void onCancel() {
                // A cancel is reported with code -100 and the message Bind canceled. The work is
                // posted to the UI thread, and it is skipped entirely if the fragment has no
                // activity.
                Activity activity = getLifecycleActivity();
                if (null != activity) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            button.setEnabled(WASdkOnlineParameter.getInstance().getClientParameter().getEnableBindAccount() == 1);
                            dismissLoadingDialog();
                            WABindResult result = new WABindResult();
                            result.setCode(-100);
                            result.setMessage("Bind canceled");
                            WAAccountManager.getInstance().notifyBoundAccountChanged(true, result);
                        }
                    });
                }
            }
        });

    }

    /**
     * Unbind directly when more than one account is bound. With only one bound account, unbinding is
     * allowed after a warning if this device's guest account is among the bound accounts.
     */
    private void onUnbindClick(final String platform, final String accountId, final TextView accountIdTextView, final Button button) {
        // Only a platform with a recorded account can be unbound.
        if (accounts.isEmpty() || !accounts.containsKey(platform)) {
            return;
        }

        // For example, with two platforms bound, size 2 unbinds at once. With one bound, the
        // warning appears only if guestIds holds this device's client id; otherwise a dialog
        // refuses the unbind.
        if (accounts.size() > 1) {
            unbindAccount(platform, accountId, accountIdTextView, button);
        } else if (accounts.size() == 1 && guestIds.contains(WACoreProxy.getClientId(getLifecycleActivity()))) {
            MessageDialogBuilder builder = new MessageDialogBuilder(getLifecycleActivity());
            builder.setTitle(R.string.wa_sdk_warning)
                    .setMessage(R.string.wa_sdk_warning_last_account)
                    .setNegativeButton(R.string.wa_sdk_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).setPositiveButton(R.string.wa_sdk_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    unbindAccount(platform, accountId, accountIdTextView, button);
                }
            });

            builder.show();
        } else {
            MessageDialogBuilder builder = new MessageDialogBuilder(getLifecycleActivity());
            builder.setTitle(R.string.wa_sdk_unbind_account)
                    .setMessage(R.string.wa_sdk_error_not_allow_unbind)
                    .setPositiveButton(R.string.wa_sdk_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            builder.show();
        }
    }

    /**
     * Unbinds the account and turns the row back into a bind row. The result is pre-filled with
     * the platform and account id and shared by all three callbacks; on success, cancel and error
     * it is passed to notifyBoundAccountChanged with false.
     */
    private void unbindAccount(final String platform, final String accountId, final TextView accountIdTextView, final Button button) {
        final WABindResult result = new WABindResult();
        result.setPlatform(platform);
        result.setPlatformUserId(accountId);

        showLoadingDialog(null, true, false, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                button.setEnabled(true);
            }
        });
        // The button stays disabled until one of the callbacks sets its state.
        button.setEnabled(false);
        WAAccountManager.getInstance().unbindAccount(platform, accountId, new WACallback<WAResult>() {
            @Override
            public void onSuccess(int code, String msg, WAResult data) {
                // Removing the entry makes the row's click listener, which looks the platform up
                // at click time, start a bind on the next click.
                accounts.remove(platform);

                button.setTag(null);
                accountIdTextView.setText(R.string.wa_sdk_account_unbound);
                button.setText(R.string.wa_sdk_bind);
                // The button is now a bind button, so it follows the bind switch.
                button.setEnabled(WASdkOnlineParameter.getInstance().getClientParameter().getEnableBindAccount() == 1);
                dismissLoadingDialog();
                showToast(R.string.wa_sdk_unbind_account_success);

                result.setCode(code);
                result.setMessage(msg);
                WAAccountManager.getInstance().notifyBoundAccountChanged(false, result);
            }

            @Override
            public void onCancel() {
                // If the activity is already gone, nothing happens and listeners are not told.
                Activity activity = getLifecycleActivity();
                if (null == activity) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        button.setEnabled(WASdkOnlineParameter.getInstance().getClientParameter().getEnableUnbindAccount() == 1);
                        dismissLoadingDialog();
                        result.setCode(-100);
                        result.setMessage("Unbind canceled");
                        WAAccountManager.getInstance().notifyBoundAccountChanged(false, result);
                    }
                });
            }

            @Override
            public void onError(int code, String msg, WAResult data, Throwable e) {
                dismissLoadingDialog();
                // Code 4049 sets the unbind switch to 0, so the button, which still shows unbind
                // after a failure, stays disabled.
                if (-202 == code || 4014 == code) {
                    showToast(R.string.wa_sdk_need_login);
                } else if (4049 == code) {
                    WASdkOnlineParameter.getInstance().getClientParameter().setEnableUnbindAccount(0);
                    showToast(R.string.wa_sdk_unbind_account_failed);
                } else {
                    showToast(R.string.wa_sdk_unbind_account_error);
                }
                button.setEnabled(WASdkOnlineParameter.getInstance().getClientParameter().getEnableUnbindAccount() == 1);

                result.setCode(code);
                result.setMessage(msg);
                WAAccountManager.getInstance().notifyBoundAccountChanged(false, result);
            }
        });
    }

    /**
     * Create an instance of AccountManagerFragment.
     *
     * @param arguments Bundle
     * @return AccountManagerFragment
     */
    public static AccountManagerFragment newInstance(Bundle arguments) {
        AccountManagerFragment fragment = new AccountManagerFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Runs from onCreateView, so the title, listeners and button visibility are applied each time
     * the view is rebuilt.
     */
    private void initViews(View root) {
        setTitle();

        ListView accountListView = root.findViewById(R.id.wa_sdk_lv_account_list);
        accountListView.setAdapter(adapter);

        loadingBar = root.findViewById(R.id.pb_account_manager_loading);

        createButton = root.findViewById(R.id.wa_sdk_btn_account_create);
        createButton.setOnClickListener(this);

        switchButton = root.findViewById(R.id.wa_sdk_btn_account_switch);
        switchButton.setOnClickListener(this);

        WAParameterResult params = WASdkOnlineParameter.getInstance().getClientParameter();
        if (null != params) {
            // Each button is shown only when its switch is exactly 1. Without client parameters,
            // both keep the visibility set by the layout.
            createButton.setVisibility(1 == params.getEnableNewAccount() ? View.VISIBLE : View.GONE);
            switchButton.setVisibility(1 == params.getEnableChangeAccount() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Show the login types that have a user component, then query the bound accounts if not done yet.
     *
     * @param types Login types.
     */
    private void showLoginTypes(Collection<LoginType> types) {
        // A null collection leaves the current rows and the query state untouched.
        if (null == types) {
            return;
        }

        // Rows are replaced, not appended, and a single notify follows the loop.
        adapter.clearItems(false);

        for (LoginType item : types) {
            String key = item.getPlatform();
            // skip empty and guest platforms.
            if (StringUtil.isEmpty(key) || "WINGA".equals(key) || "GUEST".equals(key)) {
                continue;
            }
            // A platform with no user component gets no row, so it cannot be bound from this
            // screen.
            if (!components.containsKey(key)) {
                continue;
            }
            adapter.addItem(item, false);
        }
        adapter.notifyDataSetChanged();

        // The query runs only while no non-empty account list has been loaded; later calls just
        // rebuild the rows.
        if (!accountsLoaded) {
            loadAccounts();
        }
    }

    private void setResultAndExit(int resultCode, Bundle bundle) {
        FragmentActivity activity = getLifecycleActivity();
        if (activity instanceof WAAccountActivity) {
            ((WAAccountActivity) activity).setResult(resultCode, bundle);
            ((WAAccountActivity) activity).exit();
        }
    }

    /**
     * Masks the middle of an id with asterisks and keeps a few characters at each end, depending
     * on the length. Null and ids shorter than 3 characters are returned unchanged.
     */
    private String maskAccountId(String accountId) {
        if (null == accountId || accountId.length() < 3) {
            return accountId;
        }

        StringBuilder sb = new StringBuilder(accountId);
        int left = 1; // characters kept at the start.
        int right = 1; // characters kept at the end.
        // For example, abcd keeps 1 and 1, giving a**d, and abcdefg keeps 2 and 2, giving ab***fg.
        // Ids of 9 or more characters keep 3 at the start and 4 at the end.
        if (accountId.length() < 6) {
            left = 1;
            right = 1;
        } else if (accountId.length() < 9) {
            left = 2;
            right = 2;
        } else {
            left = 3;
            right = 4;
        }
        for (int i = left; i < sb.length() - right; i++) {
            sb.replace(i, i + 1, "*");
        }
        // Only ids longer than 11 reach this, and all of them keep 3 and 4. Deleting from index 3
        // therefore removes only asterisks: a 20-character id loses indices 3 to 11, leaving 3
        // characters, 4 asterisks and the last 4 characters.
        if (sb.length() > 11) {
            // shorten the masked id to 11 characters.
            sb.delete(3, sb.length() + 3 - 11);
        }

        return sb.toString();
    }

    /**
     * One row per login type. Each row shows the platform, then either the masked bound id or an
     * unbound label, and a single button that binds or unbinds depending on the accounts map.
     */
    private class AccountAdapter extends BaseAdapter {

        private final List<LoginType> items = new ArrayList<>();

        /**
         * Add item.
         *
         * @param item     The item object.
         * @param directly Notify datasetchanged directly or not.
         */
        public void addItem(LoginType item, boolean directly) {
            if (null == item) {
                return;
            }

            items.add(item);
            if (directly) {
                notifyDataSetChanged();
            }
        }

        /**
         * Clear all items.
         *
         * @param directly Notify datasetchanged directly or not.
         */
        public void clearItems(boolean directly) {
            items.clear();
            if (directly) {
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public LoginType getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AccountViewHolder vholder;
            if (null == convertView) {
                // Views are inflated once and then reused; the holder stored in the tag saves the
                // lookups on reuse.
                convertView = View.inflate(getLifecycleActivity(), R.layout.wa_sdk_item_bind_account, null);

                vholder = new AccountViewHolder();
                vholder.label = convertView.findViewById(R.id.wa_sdk_tv_item_bind_account_label);
                vholder.accountId = convertView.findViewById(R.id.wa_sdk_tv_item_bind_account_id);
                vholder.bindButton = convertView.findViewById(R.id.wa_sdk_btn_facebook_bind);

                convertView.setTag(vholder);
            } else {
                vholder = (AccountViewHolder) convertView.getTag();
            }

            final LoginType item = getItem(position);
            final AccountViewHolder holderRef = vholder;
            vholder.label.setText(String.format("%s: ", item.getPlatform()));

            boolean enable = false;
            // The id text and button label are set again on each call, because a reused row may
            // still show another platform's state.
            if (accounts.containsKey(item.getPlatform())) {
                WAAccount bindedAccount = accounts.get(item.getPlatform());
                if (null != bindedAccount) {
                    holderRef.accountId.setText(maskAccountId(bindedAccount.getPlatformUserId()));
                    holderRef.bindButton.setText(R.string.wa_sdk_unbind);
                }
                // A bound row follows the unbind switch, and an unbound row follows the bind
                // switch.
                enable = WASdkOnlineParameter.getInstance().getClientParameter().getEnableUnbindAccount() == 1;
            } else {
                holderRef.accountId.setText(R.string.wa_sdk_account_unbound);
                holderRef.bindButton.setText(R.string.wa_sdk_bind);
                enable = WASdkOnlineParameter.getInstance().getClientParameter().getEnableBindAccount() == 1;
            }
            vholder.bindButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The account is looked up at click time, so a bind or unbind that finished
                    // after this row was drawn is taken into account.
                    WAAccount account = accounts.get(item.getPlatform());
                    if (account == null) {
                        bindAccount(item.getPlatform(), holderRef.accountId, holderRef.bindButton);
                    } else {
                        onUnbindClick(account.getPlatform(), account.getPlatformUserId(), holderRef.accountId, holderRef.bindButton);
                    }
                }
            });
            // Until the bound-account query has succeeded, every button is disabled whatever the
            // switches say.
            vholder.bindButton.setEnabled(accountsLoaded ? enable : false);

            return convertView;
        }

        private class AccountViewHolder {

            TextView label;
            TextView accountId;
            Button bindButton;
        }
    }
}
