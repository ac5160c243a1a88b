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
 * Search history list. The delete icon removes an entry both from the list and from the "hirstory"
 * preference string.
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
        // The tag is reset on each bind so the click reads the position the row shows now.
        viewHolder.imgDelete.setTag(position);
        viewHolder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the entry from the in-memory list first. Its text is then looked up in
                // the stored string.
                String removed = infoList.remove(((Integer) v.getTag()).intValue());
                // History is stored as one string with entries joined by "<,>"
                String content = PreferencesUtils.getString(context, "hirstory");
                // Stored strings that hold separators are edited entry by entry. A stored value
                // with no "<,>" is the one entry, so removing it clears the history.
                if (content.contains("<,>")) {
                    String[] history = content.split("<,>");
                    for (int i = 0; i < history.length; i++) {
                        if (TextUtils.equals(removed, history[i])) {
                            StringBuffer buffet = new StringBuffer(content);
                            int no = buffet.indexOf(history[i], 0);


                            int length = history[i].length();
                            // The 3 is the length of "<,>". In "a<,>b<,>c", removing "b" gives
                            // no=4 and 4+1+3=8 < 9, so 4..8 is cut, leaving "a<,>c". For the last
                            // entry only its text is cut.
                            if (no + length + 3 < buffet.toString().length()) {
                                buffet.delete(no, no + length + 3);
                            } else {
                                buffet.delete(no, no + length);
                            }

                            PreferencesUtils.putString(context, "hirstory", buffet.toString());
                        }
                    }
                } else if (TextUtils.equals(removed, content)) {
                    PreferencesUtils.putString(context, "hirstory", "");
                }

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
