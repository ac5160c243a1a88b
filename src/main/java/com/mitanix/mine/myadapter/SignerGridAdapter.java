/*
 * Feeds a grid one cell per singer in one of two styles, fixed at construction. Type 1 shows the
 * head image and nick; any other value shows the nick and signature. Cells reuse a ViewHolder
 * cached in the view tag.
 */
package com.mitanix.mine.myadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitanix.mine.R;
import com.mitanix.mine.entity.MusicUse;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 歌手页的网格：type为1时显示头像和昵称，type为2时只显示昵称和签名。
 */
public class SignerGridAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<MusicUse> signerList;
    /**
     * Only the value 1 is tested; 2 or any other number selects the signature style.
     */
    private int type;

    public SignerGridAdapter(Context context, ArrayList<MusicUse> signerList, int type) {
        this.context = context;
        this.signerList = signerList;
        this.type = type;
    }

    @Override
    public int getCount() {
        return signerList.size();
    }

    @Override
    public Object getItem(int position) {
        return signerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_signergrid, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
            viewHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            viewHolder.txtSign = (TextView) convertView.findViewById(R.id.txtSign);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MusicUse signer = signerList.get(position);
        viewHolder.txtName.setText(signer.getNick());
        // Both visibilities are set on every bind, so each cell shows exactly one of head image or
        // signature whatever the layout's defaults.
        if (type == 1) {
            viewHolder.imgHead.setVisibility(View.VISIBLE);
            viewHolder.txtSign.setVisibility(View.GONE);
            // The head image is requested only in this style, so the signature style starts no
            // image loads.
            ImageLoader.getInstance().displayImage(signer.getHead_url(), viewHolder.imgHead);
        } else {
            viewHolder.imgHead.setVisibility(View.GONE);
            viewHolder.txtSign.setVisibility(View.VISIBLE);
            viewHolder.txtSign.setText(signer.getSign());
        }
        return convertView;
    }

    /**
     * Caches the three looked-up views of one cell.
     */
    class ViewHolder {
        ImageView imgHead;
        TextView txtName;
        TextView txtSign;
    }
}
