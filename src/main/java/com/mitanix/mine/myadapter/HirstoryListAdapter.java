/*
 * Binds each search-history string to a row with a delete icon. A delete click removes that entry
 * from the same infoList the adapter reads. It then saves the remaining entries and redraws the
 * list from the shorter list.
 */
package com.mitanix.mine.myadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitanix.mine.R;
import com.mitanix.mine.common.utils.PreferencesUtils;

import java.util.ArrayList;

/**
 * Search history list. The delete icon removes an entry from the list and saves the rest as the
 * "hirstory" preference string.
 */
public class HirstoryListAdapter extends BaseAdapter {

    private ArrayList<String> infoList;
    private Context context;

    public HirstoryListAdapter(Context context, ArrayList<String> infoList) {
        this.context = context;
        this.infoList = infoList;
    }

    @Override
    public int getCount() {
        return infoList.size();
    }

    @Override
    public Object getItem(int position) {
        return infoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_searchhirstory, null);
            viewHolder = new ViewHolder();
            viewHolder.txtHirstory = (TextView) convertView.findViewById(R.id.txtContent);
            viewHolder.imgDelete = (ImageView) convertView.findViewById(R.id.imgDelete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.txtHirstory.setText(infoList.get(position));
        // The position is stored on the icon and read back in onClick. It is rewritten on each
        // bind, so a recycled icon always refers to the row it currently shows.
        viewHolder.imgDelete.setTag(position);
        viewHolder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // intValue() makes this call remove(int index) rather than remove(Object). On an
                // ArrayList<String>, remove(Object) would look for an equal Integer and remove
                // nothing.
                infoList.remove(((Integer) v.getTag()).intValue());
                // History is stored as one string with entries joined by "<,>": save what the list holds now.
                PreferencesUtils.putString(context, "hirstory", TextUtils.join("<,>", infoList));

                // Runs after the save, so the redraw and the stored string both reflect the
                // removal. For example, ["a","b","c"] minus index 1 saves "a<,>c".
                notifyDataSetChanged();
            }
        });







        return convertView;
    }

    public class ViewHolder {
        TextView txtHirstory;
        ImageView imgDelete;
    }
}
