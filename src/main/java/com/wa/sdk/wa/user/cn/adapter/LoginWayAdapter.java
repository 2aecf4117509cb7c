/*
 * Lists the login ways a player may use, showing one name per row. Only WINGA, GUEST, WECHAT and
 * QQ entries are accepted, each with a name string loaded once in the constructor, and rows reuse
 * their inflated view through a ViewHolder kept in the view tag.
 */
package com.wa.sdk.wa.user.cn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.user.logintype.LoginType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 玩家能够使用的登录方式列表适配器
 */
public class LoginWayAdapter extends BaseAdapter {

    /**
     * 登录方式列表
     */
    private List<LoginType> loginWays = new ArrayList<>();

    /**
     * 登录方式的名称
     */
    private HashMap<String, String> loginNames = new HashMap<>();

    /**
     * 构造一个登录方法列表适配器
     *
     * @param context context
     */
    public LoginWayAdapter(Context context) {
        this.context = context;

        loginNames.put("WINGA", context.getString(R.string.wa_sdk_mobile_login));
        loginNames.put("GUEST", context.getString(R.string.wa_sdk_visitor_login));
        loginNames.put("WECHAT", context.getString(R.string.wa_sdk_visitor_wx));
        loginNames.put("QQ", context.getString(R.string.wa_sdk_visitor_qq));
    }

    /**
     * 添加一项
     *
     * @param item item
     */
    public void addItem(LoginType item, boolean isRefresh) {
        // Null items and platforms without a name are dropped, while duplicates are kept. With
        // isRefresh false the list changes without notifying, so the caller has to notify before
        // the list view reads it again.
        if (item == null || !loginNames.containsKey(item.getPlatform())) {
            return;
        }
        loginWays.add(item);
        if (isRefresh) {
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean isEmpty() {
        return loginWays.isEmpty();
    }

    @Override
    public int getCount() {
        return loginWays.size();
    }

    @Override
    public LoginType getItem(int i) {
        return loginWays.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so ids shift when items are added.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A recycled view keeps its holder in the tag, so findViewById runs only when a row is
        // first inflated.
        if (view == null) {
            view = View.inflate(context, R.layout.wa_sdk_item_cn_login_way, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.tv_login_way_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        LoginType loginType = getItem(i);
        String name = loginNames.get(loginType.getPlatform());
        holder.nameView.setText(StringUtil.isEmpty(name) ? "" : name);

        return view;
    }

    /**
     * 用户正在使用的上下文
     */
    private Context context;

    /**
     * 登录方式列表中每一项的view
     */
    private class ViewHolder {
        TextView nameView;
    }
}
