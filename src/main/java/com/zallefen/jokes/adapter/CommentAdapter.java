/*
 * Feeds a ListView from a list of CommentBean.Msg and reuses row views. setData replaces the list
 * and addData appends to it; both refresh the list view.
 */
package com.zallefen.jokes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallefen.jokes.R;
import com.zallefen.jokes.modle.CommentBean;
import com.zallefen.jokes.util.UniversalImageLoader;
import com.zallefen.jokes.view.RoundImageView;

import java.util.ArrayList;

/**
 * Comment rows: avatar, name and text. Type 1 is the newest-comments list, whose rows show their
 * floor number.
 */
public class CommentAdapter extends BaseAdapter {
    Context mContext;
    ArrayList<CommentBean.Msg> data;
    /**
     * Defaults to 0, so floor numbers stay hidden until setTyoe(1) is called.
     */
    int type;

    public CommentAdapter(Context mContext, ArrayList<CommentBean.Msg> data) {
        this.mContext = mContext;
        this.data = data;
    }

    public void setTyoe(int type) {
        this.type = type;
    }

    public void setData(ArrayList<CommentBean.Msg> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<CommentBean.Msg> data) {
        // Appends to the current list object, which is the one the caller passed to the
        // constructor or setData, so that list grows too; data must not be null.
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when there is no row to reuse; every field is set below each time,
            // because a reused row still shows its previous values.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_comment, parent, false);
        }
        CommentBean.Msg comment = data.get(position);
        UniversalImageLoader.getInstance(mContext).displayImage(comment.avatar_url,
                (RoundImageView) convertView.findViewById(R.id.comment_headphoto), UniversalImageLoader.userface_default);
        ((TextView) convertView.findViewById(R.id.comment_name)).setText(comment.username);
        ((TextView) convertView.findViewById(R.id.comment_content)).setText(comment.content);
        TextView floor = (TextView) convertView.findViewById(R.id.floor);
        // Set on every call, because a reused row may come from a list with the other type.
        floor.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        // Position 0 shows "1楼", position 9 shows "10楼".
        floor.setText((position + 1) + "楼");
        return convertView;
    }
}
