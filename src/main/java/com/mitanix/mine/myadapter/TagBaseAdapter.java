/*
 * Backs a list or grid of search tags with a list of strings, one row per string. Count, item and
 * id all come straight from the list, the position serves as the id, and each row shows its string
 * in txtTag.
 */
package com.mitanix.mine.myadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitanix.mine.R;

import java.util.List;

/**
 * 热门搜索标签：每个标签一个TextView。
 */
public class TagBaseAdapter extends BaseAdapter {

    private Context context;
    private List<String> list;

    public TagBaseAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; only a missing one is inflated, and its text is overwritten
        // below either way.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_searchtag, null);
        }
        ((TextView) convertView.findViewById(R.id.txtTag)).setText(list.get(position));
        return convertView;
    }
}
