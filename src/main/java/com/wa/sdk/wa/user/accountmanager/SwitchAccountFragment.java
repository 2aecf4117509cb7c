/*
 * Lists the login platforms the player can switch to and starts an account switch when one is
 * tapped. When the view is created, initViews sizes the list, creates the adapter and calls
 * refreshAccountList. refreshAccountList uses the login ways already held by LoginWayManager, or
 * fetches them if there are none and the list is empty. markBoundAccounts then adds only the
 * platforms that have a registered "USR" component. A tap goes through switchToPlatform to
 * WAUserProxy.switchAccount. On success, loginCallback hands the login result back to the host
 * WAAccountActivity with result code 2 and closes it.
 */
package com.wa.sdk.wa.user.accountmanager;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseFragment;
import com.wa.sdk.wa.user.LoginWayManager;
import com.wa.sdk.wa.user.loginform.LoginTypeAdapter;
import com.wa.sdk.wa.user.logintype.LoginType;
import com.wa.sdk.wa.user.logintype.LoginTypeResult;
import com.wa.sdk.wa.user.ui.activity.WAAccountActivity;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SwitchAccountFragment extends BaseFragment {

    /**
     * Platform name to "USR" component, filled by refreshAccountList and read by markBoundAccounts
     * to filter the list; entries are only added, never removed.
     */
    private final Map<String, WAComponent> componentMap = new HashMap<>();

    private ProgressBar progressBar;

    private LoginTypeAdapter accountAdapter;
    /**
     * Shared by every switch started from this fragment. Each branch first closes the loading
     * dialog opened in switchToPlatform. Only success ends the screen, passing the WALoginResult
     * under "wa_sdk_extra_data"; an error shows a toast and leaves the list open for another try.
     */
    private WACallback<WALoginResult> loginCallback = new WACallback<WALoginResult>() {

        @Override
        public void onSuccess(int resultCode, String message, WALoginResult data) {
            dismissLoadingDialog();
            Bundle bundle = new Bundle();
            bundle.putParcelable("wa_sdk_extra_data", data);
            finishWithResult(2, bundle);
        }

        @Override
        public void onError(int resultCode, String message, WALoginResult data, Throwable throwable) {
            dismissLoadingDialog();
            showToast(R.string.wa_sdk_switch_account_login_error);
        }

        @Override
        public void onCancel() {
            dismissLoadingDialog();
        }
    };


    /**
     * Fills componentMap before the adapter check so that markBoundAccounts, which filters against
     * it, always sees the current components. It returns early when called before initViews has
     * created the adapter. Cached login ways are used directly; otherwise a network fetch runs
     * only while the list is still empty.
     */
    private void refreshAccountList() {
        componentMap.putAll(WASdkProperties.getInstance().getComponentsByModule("USR"));
        if (accountAdapter == null) {
            return;
        }
        Collection<LoginType> loginTypes = LoginWayManager.getInstance().getLoginWays();
        if (loginTypes != null && !loginTypes.isEmpty()) {
            markBoundAccounts(loginTypes);
        } else {
            // If cached ways are missing but the adapter already has rows, nothing is fetched and
            // the spinner is simply hidden. The fetch callbacks hide it on every outcome;
            // markBoundAccounts tolerates a null data list.
            if (accountAdapter.isEmpty()) {
                progressBar.setVisibility(View.VISIBLE);
                LoginWayManager.getInstance().fetchLoginWays(new WACallback<LoginTypeResult>() {
                    @Override
                    public void onSuccess(int resultCode, String message, LoginTypeResult data) {
                        markBoundAccounts(data.getData());
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCancel() {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(int resultCode, String message, LoginTypeResult data, Throwable throwable) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the header text only when the host is a WAAccountActivity; any other host is left
     * unchanged.
     */
    private void setActivityTitle() {
        FragmentActivity activity = getLifecycleActivity();
        if (activity instanceof WAAccountActivity) {
            ((WAAccountActivity) activity).setTitleText(R.string.wa_sdk_switch_account);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wa_sdk_fragment_switch_account, container, false);
        initViews(v);
        return v;
    }

    public static SwitchAccountFragment newInstance(Bundle args) {
        SwitchAccountFragment fragment = new SwitchAccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View view) {
        setActivityTitle();
        ListView listView = view.findViewById(R.id.wa_sdk_lv_change_account_list);
        progressBar = view.findViewById(R.id.pb_switch_account_loading);

        // The list is about 14 characters of level-3 text wide but keeps a 50 px margin on narrow
        // screens. For example, with 40 px text the width is 560; on a 540 px screen 540 <= 610,
        // so the width becomes 490.
        int maxLength = getResources().getDimensionPixelSize(R.dimen.wa_sdk_textSize_level3) * 14;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        if (screenWidth <= (maxLength + 50)) {
            maxLength = screenWidth - 50;
        }
        ViewGroup.LayoutParams lp = listView.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(maxLength, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            lp.width = maxLength;
        }
        listView.setLayoutParams(lp);
        // The adapter must be assigned here, before refreshAccountList runs below, because that
        // method returns early while accountAdapter is null.
        listView.setAdapter(accountAdapter = new LoginTypeAdapter(getLifecycleActivity()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LoginType loginType = accountAdapter.getItem(position);
                if (loginType == null) {
                    return;
                }
                String platform = loginType.getPlatform();
                // The guest entry is switched through the "WINGA" platform, the same key
                // markBoundAccounts uses when it keeps guest rows.
                if ("GUEST".equals(platform)) {
                    platform = "WINGA";
                }
                switchToPlatform(platform);
            }
        });
        refreshAccountList();
    }

    /**
     * "WINGA" and "GUEST" rows are kept only when the login flow type is 1, and are then checked
     * under the "WINGA" key. Every other row is kept only if its platform has a component in
     * componentMap. The adapter is notified once, after all rows are added.
     */
    private void markBoundAccounts(Collection<LoginType> loginTypes) {
        if (loginTypes == null) {
            return;
        }
        for (LoginType loginType : loginTypes) {
            String platform = loginType.getPlatform();
            if ("WINGA".equals(platform)
                    || "GUEST".equals(platform)) {
                if(1 == WASdkProperties.getInstance().getLoginFlowType()) {
                    platform = "WINGA";
                } else {
                    continue;
                }
            }
            if (componentMap.containsKey(platform)) {
                accountAdapter.addLoginType(loginType, false);
            }
        }
        accountAdapter.notifyDataSetChanged();
    }

    /**
     * The loading dialog's cancel listener is empty, so dismissing the dialog does not stop the
     * switch; loginCallback still runs when WAUserProxy reports back.
     */
    private void switchToPlatform(String platform) {
        // show loading
        showLoadingDialog(null, true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        WAUserProxy.switchAccount(getLifecycleActivity(), platform, loginCallback);
    }

    /**
     * Does nothing when the host is not a WAAccountActivity, so the result is then neither set nor
     * delivered.
     */
    private void finishWithResult(int result, Bundle bundle) {
        FragmentActivity activity = getLifecycleActivity();
        if (activity instanceof WAAccountActivity) {
            WAAccountActivity accountActivity = (WAAccountActivity) activity;
            accountActivity.setResult(result, bundle);
            accountActivity.exit();
        }
    }

    @Override
    public void onClick(View view) {

    }
}
