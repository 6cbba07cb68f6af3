/*
 * Supplies exactly one row, holding a refresh prompt. The item is null and its id is always 1.
 */
package com.zenrerel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenrerel.taoren.R;

public class InitRefreshAdapter extends BaseAdapter implements ListAdapter{
    private Context mContext;
    private LayoutInflater mInflater;
    private String info = "";

    public InitRefreshAdapter(Context context){
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public InitRefreshAdapter(Context context,String info){
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.info = info;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public long getItemId(int arg0) {
        return 1;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2) {
        // A new row is inflated on every call, ignoring the recycled view, and is forced visible.
        View convertView = mInflater.inflate(R.layout.init_refresh_layout, null);
        convertView.setVisibility(View.VISIBLE);
        TextView tView = (TextView)convertView.findViewById(R.id.refresh_tips_tv);
        // An empty info string, which is the default when the one-argument constructor is used,
        // shows the built-in pull-down-to-reload prompt. Any other text is shown as given.
        if( "".equals(info)){
            tView.setText("下拉，重新加载");
        }else{
            tView.setText(info);
        }
        return convertView;
    }
}
