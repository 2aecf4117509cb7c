/*
 * Supplies list rows that each show one login type, either as its logo image or as a default
 * background with the platform name. Login types can only be appended through addLoginType, and
 * the caller decides whether the list redraws at once or later. Each row starts with its progress
 * bar visible and hides it once the logo has loaded, has failed, or is found to be absent.
 */
package com.wa.sdk.wa.user.loginform;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.common.utils.ImageUtils;
import com.wa.sdk.wa.user.logintype.LoginType;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter for showing login type list.
 */
public class LoginTypeAdapter extends BaseAdapter {

    private Context context;
    /**
     * Grows only through addLoginType; nothing here removes entries.
     */
    private List<LoginType> loginTypes = new ArrayList<>();

    /**
     * Construct adapter with context.
     *
     * @param context The context used to inflate the item views.
     */
    public LoginTypeAdapter(Context context) {
        this.context = context;
    }

    /**
     * Add login type and notify the data set changed or not.
     *
     * @param loginType   The login type to be added.
     * @param notifyAtNow Notify the data set changed or not.
     */
    public void addLoginType(LoginType loginType, boolean notifyAtNow) {
        // Null entries are dropped, so getView never receives one.
        if (null == loginType) {
            return;
        }

        loginTypes.add(loginType);
        if (notifyAtNow) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return loginTypes.size();
    }

    @Override
    public boolean isEmpty() {
        return loginTypes.isEmpty();
    }

    @Override
    public LoginType getItem(int position) {
        return loginTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LoginTypeViewHolder viewHolder;
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.wa_sdk_item_login_form, null);
            viewHolder = new LoginTypeViewHolder();
            viewHolder.icon = convertView.findViewById(R.id.wa_sdk_iv_item_login_form_icon);
            viewHolder.name = convertView.findViewById(R.id.wa_sdk_tv_item_login_form_name);
            viewHolder.progress = convertView.findViewById(R.id.wa_sdk_pb_item_login_form_progress);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LoginTypeViewHolder) convertView.getTag();
        }

        final LoginType item = getItem(position);
        final LoginTypeViewHolder holder = viewHolder;

        // The progress bar is shown first and is hidden by whichever path finishes the row.
        viewHolder.progress.setVisibility(View.VISIBLE);
        if (StringUtil.isEmpty(item.getLogoUrl())) {
            // no logo: show the default background with the platform name.
            viewHolder.icon.setImageResource(R.drawable.wa_sdk_shape_default_login_bg);
            viewHolder.name.setVisibility(View.VISIBLE);
            // The platform WINGA is labelled GUEST both here and in the failed-load path below.
            String name = item.getPlatform();
            // don't show string WINGA.
            if ("WINGA".equals(name)) {
                name = "GUEST";
            }
            viewHolder.name.setText(name);
            viewHolder.progress.setVisibility(View.GONE);
        } else {
            // The callbacks work on the captured holder. Success shows the icon and hides the
            // name; failure falls back to the default background and the platform name.
            ImageUtils.loadImage(context, item.getLogoUrl(), viewHolder.icon, new ImageUtils.ImageLoadCallback() {

                @Override
                public void success() {
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.name.setVisibility(View.GONE);
                    holder.progress.setVisibility(View.GONE);
                }

                @Override
                public void fail(Exception e) {
                    holder.icon.setImageResource(R.drawable.wa_sdk_shape_default_login_bg);
                    holder.name.setVisibility(View.VISIBLE);
                    holder.name.setText("WINGA".equals(item.getPlatform()) ? "GUEST" : item.getPlatform());
                    holder.progress.setVisibility(View.GONE);
                }
            });
        }

        return convertView;
    }

    private class LoginTypeViewHolder {

        ImageView icon;
        TextView name;
        ProgressBar progress;
    }
}
