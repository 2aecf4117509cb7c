/*
 * Shows lines held by the WALogcat singleton in a list. It reads the count and each item from
 * WALogcat on every call instead of keeping a copy. The type passed in picks the stream: 1 for log
 * lines, 2 for events. The list therefore shows whatever WALogcat holds each time
 * notifyDataSetChanged runs.
 */
package com.wa.sdk.wa.common.logcat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wa.sdk.wa.common.logcat.WALogcat;

public class LogLineAdapter extends BaseAdapter {

    private Context context;
    private int type = 1;   // 1 是log， 2是事件(event)

    public LogLineAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    @Override
    public int getCount() {
        int count = 0;

        // Any type other than 1 or 2 matches no case and leaves the count at 0, so the list stays
        // empty.
        switch (type) {
            case 1:
                count = WALogcat.getInstance().getLogCount();
                break;
            case 2:
                count = WALogcat.getInstance().getEventCount();
                break;
        }

        return count;
    }

    @Override
    public CharSequence getItem(int position) {
        // Stays null for a type other than 1 or 2.
        CharSequence item = null;

        switch (type) {
            case 1:
                item = WALogcat.getInstance().getLogLine(position);
                break;
            case 2:
                item = WALogcat.getInstance().getEvent(position);
                break;
        }

        return item;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id points to whichever line currently sits at that
        // index.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        TextView tv;

        if (convertView == null) {
            // New rows get 14sp black text with 5px padding on each side. A recycled view keeps
            // that style and only has its text replaced.
            tv = new TextView(context);
            convertView = tv;

            tv.setTextColor(Color.BLACK);
            int padding = 5;
            tv.setPadding(padding, padding, padding, padding);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            tv = (TextView) convertView;
        }

        // 设置数据到控件
        tv.setText(getItem(position));

        return convertView;
    }
}
