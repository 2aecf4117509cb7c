/*
 * Backs a list with crash log files, showing one row per file with the file's name as its text.
 * Files are appended by addFiles and removed by clearFiles. Both, along with the count and item
 * lookups, lock the same list, so size and contents stay consistent across threads. Each change
 * calls notifyDataSetChanged so any attached list redraws.
 */
package com.wa.sdk.wa.common.logcat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Crash文件
 */
public class CrashFileAdapter extends BaseAdapter {

    /**
     * Guarded by its own monitor. It keeps files in insertion order, and a file added twice
     * appears twice.
     */
    private final List<File> mCrashFiles = new ArrayList<>();
    private Context mContext;

    public CrashFileAdapter(Context context) {
        // Keeps the application context rather than the caller's, and every row view is built with
        // it.
        mContext = context.getApplicationContext();
    }

    public void addFiles(Collection<File> files) {
        synchronized (mCrashFiles) {
            if (files != null && !files.isEmpty()) {
                for (File f : files) {
                    // Skips nulls, paths that no longer exist and folders; for example, a
                    // collection of one file, one null and one folder adds just the file.
                    if (f != null && f.exists() && !f.isDirectory()) {
                        mCrashFiles.add(f);
                    }
                }
                // Runs whenever the collection was non-empty, even if every entry was skipped.
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getCount() {
        synchronized (mCrashFiles) {
            return mCrashFiles.size();
        }
    }

    @Override
    public File getItem(int position) {
        synchronized (mCrashFiles) {
            return mCrashFiles.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        synchronized (mCrashFiles) {
            return position;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv;

        if (convertView == null) {
            // A row is built only when there is no recycled view: 18sp black text, 8px side
            // padding and 12px top and bottom padding. Recycled rows keep that style and only get
            // new text.
            tv = new TextView(mContext);
            convertView = tv;

            tv.setTextColor(Color.BLACK);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            int padding = 8;
            tv.setPadding(padding, padding + 4, padding, padding + 4);
        } else {
            tv = (TextView) convertView;
        }

        // 设置数据到控件
        tv.setText(getItem(position).getName());

        return convertView;
    }

    public void clearFiles() {
        synchronized (mCrashFiles) {
            mCrashFiles.clear();
            notifyDataSetChanged();
        }
    }
}
