/*
 * onCreate builds the page list, binds one tab button per page, registers the close receiver, and
 * then selects the saved or the first page. selectPage finds each page's fragment by a tag built
 * from its index, so fragments the FragmentManager restores after re-creation are reused rather
 * than added twice. currentPage is set by selectPage, saved in onSaveInstanceState and read back
 * in onCreate. The opened broadcast goes out only on a fresh start and the closed one only when
 * finishing, so a rotation sends neither.
 */
package com.wa.sdk.wa.common.logcat.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.common.logcat.fragment.CrashFragment;
import com.wa.sdk.wa.common.logcat.fragment.DeviceInfoFragment;
import com.wa.sdk.wa.common.logcat.fragment.LogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Debug logcat screen opened from the floating LOG button (WALogcat). Tabs switch between the
 * pages; the close button or the ACTION_CLOSE_LOGCAT broadcast finishes it, and WALogcat hears
 * ACTION_LOGCAT_OPENED / ACTION_LOGCAT_CLOSED.
 */
public class LogcatActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Same action string that WASdkCommon.disableLogcat sends; the two must match for the close to
     * work.
     */
    private static final String ACTION_CLOSE_LOGCAT = "com.ghw.sdk.ACTION_CLOSE_LOGCAT";
    private static final String ACTION_LOGCAT_OPENED = "com.ghw.sdk.ACTION_LOGCAT_OPENED";
    private static final String ACTION_LOGCAT_CLOSED = "com.ghw.sdk.ACTION_LOGCAT_CLOSED";

    private static final String STATE_CURRENT_PAGE = "wa_sdk_state_logcat_page";
    /**
     * A fragment's tag is this prefix plus the page index, so reordering registerPages changes
     * which restored fragment a tab finds.
     */
    private static final String PAGE_TAG_PREFIX = "wa_sdk_logcat_page_";

    /** Tab buttons of the layout, one per page in order. */
    private static final int[] TAB_IDS = {
            R.id.wa_sdk_btn_logcat_tab_1,
            R.id.wa_sdk_btn_logcat_tab_2,
            R.id.wa_sdk_btn_logcat_tab_3,
            R.id.wa_sdk_btn_logcat_tab_4,
    };

    /**
     * ARGB values, applied as the tab background in selectPage.
     */
    private static final int TAB_COLOR_SELECTED = Color.parseColor("#FF1E88E5");
    private static final int TAB_COLOR_NORMAL = Color.parseColor("#FF424242");

    private final List<Page> pages = new ArrayList<>();
    private final List<Button> tabs = new ArrayList<>();
    private int currentPage = 0;

    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered for this action alone; the check still ignores null or
            // other intents.
            if (intent != null && ACTION_CLOSE_LOGCAT.equals(intent.getAction())) {
                finish();
            }
        }
    };

    /**
     * The pages, in tab order. A page is one line here (and a tab button in the layout).
     */
    private void registerPages() {
        // Both log tabs use LogFragment and differ only by the type argument; their distinct index
        // tags keep them as separate instances.
        addPage(R.string.wa_sdk_widget_logcat_log, LogFragment.class, logTypeArguments(1));
        addPage(R.string.wa_sdk_widget_logcat_event, LogFragment.class, logTypeArguments(2));
        addPage(R.string.wa_sdk_widget_logcat_crash, CrashFragment.class, null);
        addPage(R.string.wa_sdk_widget_logcat_device, DeviceInfoFragment.class, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is added, so this
        // precedes setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wa_sdk_activity_logcat);

        // Must run before initTabs, which decides from pages.size() which tab buttons to show.
        registerPages();
        initTabs();
        findViewById(R.id.wa_sdk_btn_logcat_close).setOnClickListener(this);

        IntentFilter filter = new IntentFilter(ACTION_CLOSE_LOGCAT);
        // RECEIVER_NOT_EXPORTED exists from API 33; with it, only broadcasts from this app reach
        // the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(closeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeReceiver, filter);
        }

        if (savedInstanceState != null) {
            // Re-creation restores the page and skips the opened broadcast, which already went out
            // on the first start.
            currentPage = savedInstanceState.getInt(STATE_CURRENT_PAGE, 0);
        } else {
            sendLocalBroadcast(ACTION_LOGCAT_OPENED);
        }
        selectPage(currentPage);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CURRENT_PAGE, currentPage);
    }

    @Override
    protected void onDestroy() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch logs it so destroy still completes.
            unregisterReceiver(closeReceiver);
        } catch (Exception e) {
            LogUtil.e(SdkConstants.TAG, "LogcatActivity--" + LogUtil.getStackTrace(e));
        }
        // A re-creation (rotation) is not a close.
        if (isFinishing()) {
            sendLocalBroadcast(ACTION_LOGCAT_CLOSED);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.wa_sdk_btn_logcat_close) {
            finish();
            return;
        }
        for (int i = 0; i < tabs.size(); i++) {
            // Tabs were added in page order, so the matching list position is also the page index.
            if (tabs.get(i).getId() == id) {
                selectPage(i);
                return;
            }
        }
    }

    private void addPage(int titleRes, Class<? extends Fragment> fragmentClass, Bundle arguments) {
        pages.add(new Page(titleRes, fragmentClass, arguments));
    }

    private static Bundle logTypeArguments(int type) {
        Bundle args = new Bundle();
        // LogFragment: 1 log lines, 2 events
        args.putInt("type", type);
        return args;
    }

    private void initTabs() {
        for (int i = 0; i < TAB_IDS.length; i++) {
            Button tab = (Button) findViewById(TAB_IDS[i]);
            // With 4 tab ids and 3 pages the fourth button is hidden. With 5 pages only the first
            // four get tabs, and the warning below is logged.
            if (i < pages.size()) {
                tab.setText(pages.get(i).titleRes);
                tab.setVisibility(View.VISIBLE);
                tab.setOnClickListener(this);
                tabs.add(tab);
            } else {
                tab.setVisibility(View.GONE);
            }
        }
        if (pages.size() > TAB_IDS.length) {
            LogUtil.e(SdkConstants.TAG, "LogcatActivity--More pages than tabs, only " + TAB_IDS.length + " shown");
        }
    }

    /**
     * Shows one page and hides the others; a page is created the first time it is shown and kept
     * afterwards, so its list and scroll position survive switching.
     */
    private void selectPage(int index) {
        // An out-of-range index falls back to the first page, for example a saved index of 3 when
        // only 3 tabs exist.
        if (index < 0 || index >= tabs.size()) {
            index = 0;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A commit after the state is saved throws IllegalStateException, so the method returns
        // with currentPage and the tab colors unchanged.
        if (fragmentManager.isStateSaved()) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < tabs.size(); i++) {
            Fragment fragment = fragmentManager.findFragmentByTag(PAGE_TAG_PREFIX + i);
            if (i == index) {
                if (fragment == null) {
                    Page page = pages.get(i);
                    // Created through the FragmentFactory, the same route the FragmentManager uses
                    // when it restores fragments.
                    fragment = fragmentManager.getFragmentFactory().instantiate(getClassLoader(), page.fragmentClass.getName());
                    if (page.arguments != null) {
                        // A copy is passed, so the Page's own Bundle never becomes the fragment's
                        // arguments object.
                        fragment.setArguments(new Bundle(page.arguments));
                    }
                    transaction.add(R.id.wa_sdk_fl_logcat_container, fragment, PAGE_TAG_PREFIX + i);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        transaction.commit();

        currentPage = index;
        for (int i = 0; i < tabs.size(); i++) {
            Button tab = tabs.get(i);
            tab.setSelected(i == index);
            tab.setBackgroundColor(i == index ? TAB_COLOR_SELECTED : TAB_COLOR_NORMAL);
        }
    }

    private void sendLocalBroadcast(String action) {
        Intent intent = new Intent(action);
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Describes one page: its tab title, fragment class and optional arguments.
     */
    private static class Page {
        final int titleRes;
        final Class<? extends Fragment> fragmentClass;
        final Bundle arguments;

        Page(int titleRes, Class<? extends Fragment> fragmentClass, Bundle arguments) {
            this.titleRes = titleRes;
            this.fragmentClass = fragmentClass;
            this.arguments = arguments;
        }
    }
}
