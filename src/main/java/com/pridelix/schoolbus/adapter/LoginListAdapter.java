/*
 * Lists saved login choices in one row layout, in one of two modes fixed at construction: a list
 * of server strings, or a list of LoginEntity objects shown by phone number. Each row has a delete
 * button that reports the row's type, name, server and position to an optional
 * OnItemDeleteClickListener. The adapter only reports the click and leaves removing the entry to
 * the listener.
 */
package com.pridelix.schoolbus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridelix.schoolbus.R;
import com.pridelix.schoolbus.common.Contant;
import com.pridelix.schoolbus.entity.LoginEntity;

import java.util.List;

public class LoginListAdapter extends BaseAdapter {
    /**
     * Used only in server mode; stays null when the list constructor is used.
     */
    private List<String> mListServer = null;
    /**
     * Used in every mode other than server; stays null when the server constructor is used.
     */
    private List<LoginEntity> mList;

    private final Context mContext;
    private OnItemDeleteClickListener onItemDeleteClickListener;
    /**
     * Mode flag read by every accessor: ADAPTER_TYPE_SERVER reads mListServer, and any other value
     * reads mList.
     */
    private final int type;

    public void setOnItemDeleteClickListener(OnItemDeleteClickListener onItemDeleteClickListener) {
        this.onItemDeleteClickListener = onItemDeleteClickListener;
    }

    public LoginListAdapter(Context context, List<String> listServer) {
        mContext = context;
        mListServer = listServer;
        // This constructor always selects server mode.
        type = Contant.ADAPTER_TYPE_SERVER;
    }

    public LoginListAdapter(Context context,  List<LoginEntity> list ,int type){
        mContext = context;
        mList = list;
        this.type = type;
    }

    @Override
    public int getCount() {
        // Any type other than ADAPTER_TYPE_SERVER falls through to mList, so the list constructor
        // needs a non-null list.
        if(type == Contant.ADAPTER_TYPE_SERVER){
            return mListServer.size();
        }else{
            return mList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if(type == Contant.ADAPTER_TYPE_SERVER) {
            return mListServer.get(position);
        }else{
            return mList.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inf = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.login_listview_item, null);
            holder.icon = convertView.findViewById(R.id.login_listview_item_icon);
            holder.content = convertView.findViewById(R.id.login_listview_item_content);
            holder.imgbtn = convertView.findViewById(R.id.login_listview_item_imgbtn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if(type == Contant.ADAPTER_TYPE_SERVER){
            holder.icon.setImageResource(R.mipmap.server);
            holder.content.setText(mListServer.get(position));
        }else if(type == Contant.ADAPTER_TYPE_PHONE){
            holder.icon.setImageResource(R.mipmap.user);
            holder.content.setText(mList.get(position).getPhone());
        }

        holder.imgbtn.setImageResource(R.mipmap.delete);
        // The click listener is set again on each bind, so a recycled row reports the position it
        // currently shows, not the one it was created for.
        holder.imgbtn.setOnClickListener(v -> {
            if(onItemDeleteClickListener != null){
                if(type == Contant.ADAPTER_TYPE_SERVER){
                    // Server rows have no name, so an empty string is sent; phone rows send both
                    // the phone and the entity's server.
                    onItemDeleteClickListener.onClick(type,  "", mListServer.get(position), position);
                }else if(type == Contant.ADAPTER_TYPE_PHONE){
                    onItemDeleteClickListener.onClick(type, mList.get(position).getPhone(), mList.get(position).getServer(), position);
                }

            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        ImageView imgbtn;
        TextView content;
    }

    /**
     * Receives the adapter type, the phone ("" for server rows), the server and the row position.
     */
    public interface OnItemDeleteClickListener{
        void onClick(int type, String name, String server, int position);
    }
}
