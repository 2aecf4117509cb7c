/*
 * Displays either log lines or events from the WALogcat singleton, chosen by the "type" argument
 * (1 log, 2 event, default 1). A listener registered in onCreate and removed in onDestroy
 * refreshes the adapter on the UI thread for callbacks of this fragment's type. It also jumps to
 * the end when WALogcat's auto-scroll flag for that type is on. The toggle writes the flag back to
 * WALogcat, and the clear button empties the matching store there. Long-pressing a row copies its
 * text.
 */
package com.wa.sdk.wa.common.logcat.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseFragment;
import com.wa.sdk.wa.common.logcat.WALogcat;
import com.wa.sdk.wa.common.logcat.adapter.LogLineAdapter;
import com.wa.sdk.wa.common.logcat.observer.LogListener;

/**
 * 日志ListFragment
 */
public class LogFragment extends BaseFragment {

    /**
     * Set once in onCreate. Any value other than 1 or 2 gives an empty list, and the toggle and
     * clear button then change nothing in WALogcat.
     */
    private int logType = 1;    // 日志类型，1是log，2是事件(event)
    private LogLineAdapter adapter;
    private ListView listView;
    private ToggleButton autoScrollToggle;
    private Button clearButton;
    /**
     * Each callback makes its list update inside runOnUiThread, so the adapter and ListView are
     * only touched on the UI thread, whichever thread reports the line.
     */
    private LogListener logListener = new LogListener() {
        @Override
        public void onEvent(CharSequence log) {
            // A log fragment ignores events and an event fragment ignores logs. The adapter check
            // skips callbacks that arrive before the view has been built.
            if (2 == logType && adapter != null) {
                getLifecycleActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        if (WALogcat.getInstance().isEventAutoScroll()) {
                            // Selecting the position equal to the count, one past the last index,
                            // is how the list is moved to its bottom.
                            listView.setSelection(adapter.getCount());
                        }
                    }
                });
            }
        }

        @Override
        public void onLog(CharSequence log) {
            if (1 == logType && adapter != null) {
                getLifecycleActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        if (WALogcat.getInstance().isLogAutoScroll()) {
                            listView.setSelection(adapter.getCount());
                        }
                    }
                });
            }
        }
    };

    public LogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // If arguments are missing, or have no "type" entry, the default of 1 stays.
            logType = arguments.getInt("type", 1);
        }

        // 注册日志监听
        WALogcat.getInstance().addObserver(logListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wa_sdk_fragment_log, container, false);

        initViews(rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        WALogcat.getInstance().removeObserver(logListener);
    }

    private void initViews(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.wa_sdk_lv_log);
        // The adapter is kept across view recreation; it reads WALogcat live, so reusing it needs
        // no reload.
        if (adapter == null) {
            adapter = new LogLineAdapter(getLifecycleActivity(), logType);
        }
        listView.setAdapter(adapter);

        // 复制到剪切板
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // LogLineAdapter rows are TextViews, so the copied text is exactly what the row
                // shows.
                if (view instanceof TextView) {
                    CharSequence text = ((TextView) view).getText();
                    Context context = view.getContext();
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text", text);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, "复制成功", Toast.LENGTH_LONG).show();
                }

                // Returning true consumes the long press so that no item click follows it.
                return true;
            }
        });

        autoScrollToggle = (ToggleButton) rootView.findViewById(R.id.wa_sdk_tbtn_log_auto_scroll);
        clearButton = (Button) rootView.findViewById(R.id.wa_sdk_btn_log_clear);

        // 初始化
        switch (logType) {
            case 1:
                autoScrollToggle.setChecked(WALogcat.getInstance().isLogAutoScroll());
                if (WALogcat.getInstance().isLogAutoScroll()) {
                    listView.setSelection(adapter.getCount());
                }
                // Both types use a 1px divider.
                listView.setDividerHeight(1);
                break;
            case 2:
                autoScrollToggle.setChecked(WALogcat.getInstance().isEventAutoScroll());
                if (WALogcat.getInstance().isEventAutoScroll()) {
                    listView.setSelection(adapter.getCount());
                }
                listView.setDividerHeight(1);
                break;
        }

        autoScrollToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switch (logType) {
                    case 1:
                        WALogcat.getInstance().setLogAutoScroll(isChecked);
                        break;
                    case 2:
                        WALogcat.getInstance().setEventAutoScroll(isChecked);
                        break;
                }
                if (isChecked) {
                    // Switching auto-scroll on jumps to the end at once; switching it off leaves
                    // the position alone.
                    listView.setSelection(adapter.getCount());
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清除
                switch (logType) {
                    case 1:
                        WALogcat.getInstance().clearLogs();
                        break;
                    case 2:
                        WALogcat.getInstance().clearEvents();
                        break;
                }

                // The adapter then reads the emptied store and shows no rows.
                getLifecycleActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }
}
