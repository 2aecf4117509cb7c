/*
 * Lists the crash files found in log/crash under the app's external cache directory. It lets the
 * user delete them all and opens a tapped file's text in a CrashDetailDialog. initViews either
 * creates the adapter or empties the existing one, then loadCrashFiles refills it from disk, so
 * each new view shows a fresh listing. Listing and deleting both act only when external storage
 * reports the "mounted" state.
 */
package com.wa.sdk.wa.common.logcat.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wa.sdk.common.utils.FileUtil;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseFragment;
import com.wa.sdk.wa.common.logcat.adapter.CrashFileAdapter;
import com.wa.sdk.wa.common.logcat.ui.dialog.CrashDetailDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CrashFragment extends BaseFragment implements View.OnClickListener {

    private ListView listView;
    /**
     * Outlives the fragment's view, so initViews reuses it across view recreation after clearing
     * it.
     */
    private CrashFileAdapter adapter;

    public CrashFragment() {
    }

    private void clearCrashLogs() {
        // If storage is not mounted or the folder is absent, nothing is deleted and the list is
        // left as it is.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            File dir = new File(FileUtil.getExternalCacheDir(getLifecycleActivity()), "/log/crash");

            if (dir.exists() && dir.isDirectory()) {
                // Files on disk are removed first, then the in-memory list is emptied to match.
                FileUtil.clearDir(dir);
                if (adapter != null) {
                    adapter.clearFiles();
                }
            }
        }
    }

    private void loadCrashFiles() {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            File dir = new File(FileUtil.getExternalCacheDir(getLifecycleActivity()), "/log/crash");

            if (dir.exists() && dir.isDirectory()) {
                File[] files = dir.listFiles();
                List<File> crashFileList = new ArrayList<>();
                // Every entry is passed on, subfolders included; the adapter drops folders and
                // paths that no longer exist.
                for (File f : files) {
                    crashFileList.add(f);
                }
                if (adapter != null) {
                    adapter.addFiles(crashFileList);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the delete-all button is wired to this listener.
        if (v.getId() == R.id.wa_sdk_btn_crash_delete_all) {
            clearCrashLogs();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wa_sdk_fragment_crash, container, false);

        initViews(rootView);

        return rootView;
    }

    private void initViews(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.wa_sdk_lv_crash);

        // 删除全部
        rootView.findViewById(R.id.wa_sdk_btn_crash_delete_all).setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    File file = adapter.getItem(position);
                    FileInputStream in = null;
                    ByteArrayOutputStream out = null;
                    try {
                        in = new FileInputStream(file);
                        out = new ByteArrayOutputStream();
                        // The whole file is buffered in memory in chunks of up to 8192 bytes. For
                        // example, a 20000-byte file can take reads of 8192, 8192 and 3616 bytes
                        // before read returns -1.
                        byte[] buffer = new byte[8192];
                        int readLength;
                        while ((readLength = in.read(buffer)) != -1) {
                            out.write(buffer, 0, readLength);
                        }
                        // Decodes the bytes with the platform default charset.
                        String s = new String(out.toByteArray());
                        CrashDetailDialog dialog = new CrashDetailDialog(getLifecycleActivity());
                        dialog.setContent(s);
                        dialog.show();
                    } catch (IOException e) {
                        // On a read error no dialog opens; the failure is only printed.
                        e.printStackTrace();
                    } finally {
                        // Each stream is closed in its own try block, so a failure closing one
                        // still lets the other close.
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });

        // addFiles appends, so clearing an adapter kept from an earlier view is what stops each
        // file from being listed twice.
        if (adapter == null) {
            adapter = new CrashFileAdapter(getLifecycleActivity());
        } else {
            adapter.clearFiles();
        }
        listView.setAdapter(adapter);

        // Runs after setAdapter, so the files loaded here go straight into the list being shown.
        loadCrashFiles();
    }
}
