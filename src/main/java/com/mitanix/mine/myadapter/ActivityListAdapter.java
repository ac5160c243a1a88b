/*
 * Feeds a list widget one row per activity entry, showing only its name. Rows are inflated from
 * adapter_activity and reused when the list offers an old view.
 */
package com.mitanix.mine.myadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitanix.mine.R;
import com.mitanix.mine.entity.ActivityBean;

import java.util.List;

/**
 * 活动列表：每行一个活动名称。
 */
public class ActivityListAdapter extends BaseAdapter {

    private Context context;
    private List<ActivityBean.ActivityInfo> list;

    public ActivityListAdapter(Context context, List<ActivityBean.ActivityInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list is held by reference, so later changes show only after the owner calls
        // notifyDataSetChanged.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_activity, null);
        }
        ((TextView) convertView.findViewById(R.id.txtName)).setText(list.get(position).getName());
        return convertView;
    }
}
