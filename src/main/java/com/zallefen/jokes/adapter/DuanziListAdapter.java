/*
 * Binds each joke in a list to a recycled row: avatar, text, an optional image, an optional
 * highlighted comment, and like and tread counts with their buttons. getView reads everything by
 * position from the data list, so the constructor and refreshData decide what rows show. An image
 * whose url ends in .gif shows its thumbnail while the file downloads in the background. The
 * finished file's path goes into map, and the play button reads that map to start the GIF. Like
 * and tread taps send a vote to the server, and the item and its row change only after a
 * successful reply.
 */
package com.zallefen.jokes.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.okhttp.Request;
import com.base.library.http.HttpClient;
import com.base.library.util.SpHelper;
import com.base.library.util.StringUtils;
import com.zallefen.jokes.R;
import com.zallefen.jokes.activitys.DuanziDetailActivity;
import com.zallefen.jokes.app.JokerApplication;
import com.zallefen.jokes.modle.BaseBean;
import com.zallefen.jokes.modle.DuanziListBean;
import com.zallefen.jokes.util.DRDownloadManager;
import com.zallefen.jokes.util.DRFileSystem;
import com.zallefen.jokes.util.DRUtil;
import com.zallefen.jokes.util.DownloadRunnable;
import com.zallefen.jokes.util.UniversalImageLoader;
import com.zallefen.jokes.util.http.KZSdkInfo;
import com.zallefen.jokes.view.RoundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Row adapter for the joke list. Rows are recycled through ViewHolder, and a GIF is fetched once
 * per url in the background, then played only when the user taps play.
 */
public class DuanziListAdapter extends BaseAdapter {
    /**
     * Items shown, in row order; the constructor replaces this initial empty list with the
     * caller's list.
     */
    ArrayList<DuanziListBean.Msg> data = new ArrayList<>();
    // GIF url -> local path of the downloaded GIF, so rows that change item keep no stale path
    Map<String, String> map = new HashMap<>();
    /**
     * Used to inflate rows, load images, show toasts and start the detail screen; the item click
     * casts it to Activity, so it must be one.
     */
    Context mContext;
    /**
     * The GIF drawable started most recently. It is shared by all rows.
     */
    GifDrawable gifDrawable;

    /**
     * Keeps the caller's list itself, not a copy, so later changes the caller makes to that list
     * show up once notifyDataSetChanged runs.
     */
    public DuanziListAdapter(Context mContext,ArrayList<DuanziListBean.Msg> data) {
        this.mContext = mContext;
        this.data = data;
    }

    /**
     * Replaces the contents in place rather than swapping the reference, so the list shared with
     * the caller stays the same object. Because clear runs before addAll, passing the very list
     * the adapter holds leaves it empty.
     */
    public void refreshData(ArrayList<DuanziListBean.Msg> data){
        this.data.clear();
        this.data.addAll(data);
        this.notifyDataSetChanged();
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
        // Every row reports id 0, so ids can't tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent; the holder is stored as the view's tag so a recycled view
            // reuses its bound fields.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_duanzi_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled view may still show another row's GIF. Hide it, and bring back play.
            holder.image_gif.setVisibility(View.GONE);
            holder.play.setVisibility(View.VISIBLE);
        }
        // Recorded so vote callbacks that finish later can tell whether this holder still shows
        // the same row.
        holder.position = position;
        UniversalImageLoader.getInstance(mContext).displayImage(data.get(position).avatar_url, holder.headphoto, UniversalImageLoader.userface_default, null);
        // Only type "2" items with at least one image get the image area, and only the first image
        // is used. content itself is read here and for its text without a null check, so it must
        // be set on every item.
        if ("2".equals(data.get(position).type)&&data.get(position).content.images!=null&&data.get(position).content.images.size()>0) {
            holder.layout_image.setVisibility(View.VISIBLE);
            // A GIF is recognised only by a url ending in lowercase .gif; a url ending in .GIF,
            // for example, takes the still-image branch.
            if (data.get(position).content.images.get(0).image.endsWith(".gif")) {
                // The still thumbnail stands in until the user taps play.
                UniversalImageLoader.getInstance(JokerApplication.getApplication()).displayImage(data.get(position).content.images.get(0).thumb, holder.image, UniversalImageLoader.duanzi_Options, null);
                holder.image.setVisibility(View.VISIBLE);
                // A path is recorded only on successful completion, so a failed or unfinished
                // download is requested again on the next bind of this GIF.
                if (map.get(data.get(position).content.images.get(0).image) == null) {
                    // The download is keyed by the full GIF url, the same key the play button
                    // later uses to look up the file.
                    DRDownloadManager.getInstance(mContext).downloadDuanziGIF(position, DRFileSystem.getDuanziGIFDirPath(), data.get(position).content.images.get(0).image, new DownloadRunnable.DownloadImgCallback() {
                        @Override
                        public void onFinish(File imgFile, String url) {

                        }

                        @Override
                        public void onFinish(File imgFile, int position, String url) {
                            Log.d("duanziFile:", imgFile.getAbsolutePath() + "url:" + url);
                            // The url is the callback's own parameter, tied to the download
                            // request, not the row being bound now. So the path lands under the
                            // GIF that asked for it.
                            map.put(url, imgFile.getAbsolutePath());
                        }

                        @Override
                        public void onFailure(int errCode, String url) {

                        }

                        @Override
                        public void onProgress(Bundle bundle) {

                        }
                    });
                }
            } else {
                // Still images load straight from their url, so the GIF view and the play button
                // are hidden.
                UniversalImageLoader.getInstance(mContext).displayImage(data.get(position).content.images.get(0).image, holder.image, UniversalImageLoader.duanzi_Options, null);
                holder.image_gif.setVisibility(View.GONE);
                holder.image.setVisibility(View.VISIBLE);
                holder.play.setVisibility(View.GONE);
            }
        } else {
            holder.layout_image.setVisibility(View.GONE);
        }
        holder.name.setText(data.get(position).username);
        // The highlighted comment block shows only when the item carries one; otherwise it is
        // hidden so a recycled row drops the previous item's comment.
        if (data.get(position).shen_comment != null) {
            holder.layout_shen.setVisibility(View.VISIBLE);
            holder.comment_name.setText(data.get(position).shen_comment.username);
            holder.comment_contents.setText(data.get(position).shen_comment.content);
            UniversalImageLoader.getInstance(mContext).displayImage(data.get(position).shen_comment.avatar_url, holder.comment_headphoto, UniversalImageLoader.userface_default, null);
        } else {
            holder.layout_shen.setVisibility(View.GONE);
        }
        holder.tv_zan.setText(data.get(position).like_number);
        holder.tv_cai.setText(data.get(position).tread_number);
        holder.layout_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,DuanziDetailActivity.class);
                // Empty flags are sent as "0", so the detail screen gets a value for each; the row
                // position goes along as pos, and the result comes back under request code 1024.
                intent.putExtra("contentId",data.get(position).id);
                intent.putExtra("is_like", StringUtils.isEmpty(data.get(position).is_like)?"0":data.get(position).is_like);
                intent.putExtra("is_tread", StringUtils.isEmpty(data.get(position).is_tread)?"0":data.get(position).is_tread);
                intent.putExtra("is_favor", StringUtils.isEmpty(data.get(position).is_favor)?"0":data.get(position).is_favor);
                intent.putExtra("pos",position);
                ((Activity)mContext).startActivityForResult(intent,1024);
            }
        });
        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               try {
                   // The path stays null until that GIF's download has finished, and until then a
                   // tap does nothing.
                   String path = map.get(data.get(position).content.images.get(0).image);
                   if (path != null) {
                       // The file is decoded on each tap; if this throws, the catch swallows it
                       // before any visibility changes, so the row stays on the thumbnail.
                       gifDrawable = new GifDrawable(path);
                       holder.image_gif.setImageDrawable(gifDrawable);
                       holder.image_gif.setVisibility(View.VISIBLE);
                       holder.image.setVisibility(View.GONE);
                       holder.play.setVisibility(View.GONE);
                   }
               }catch (Exception e){

               }
            }
        });
        holder.layout_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user gets one vote per item, either way: a like is refused with a toast if the
                // item is already liked or already trodden.
                if ("1".equals(data.get(position).is_like)) {
                    Toast.makeText(mContext, "您已经顶过了！", Toast.LENGTH_SHORT).show();
                } else if ("1".equals(data.get(position).is_tread)) {
                    Toast.makeText(mContext, "您已经踩过了！", Toast.LENGTH_SHORT).show();
                } else {
                    // The icon turns red before the server answers. If the request fails or is
                    // refused, is_like stays unchanged, so the next bind restores the plain icon.
                    holder.image_zan.setImageResource(R.mipmap.icon_ding_red);
                    // Vote kind "1" is a like here and "2" a tread in the tread handler; the user
                    // id is read by SpHelper under key userid, with an empty string as default.
                    KZSdkInfo.duanziZan(mContext, data.get(position).id, "1", SpHelper.get("userid", ""), new HttpClient.Callback<BaseBean>() {
                        @Override
                        public void onError(Request request, Exception e) {

                        }

                        @Override
                        public void onResponse(BaseBean response) {
                            if (response == null || !response.isSucced()) {
                                return;
                            }
                            // The flag and the count change only after a successful response, which
                            // keeps later rebinds and repeat taps consistent with the server. The
                            // holder shows the count only while it still shows this row.
                            data.get(position).is_like = "1";
                            data.get(position).like_number = DRUtil.setStateAdd(data.get(position).like_number);
                            if (holder.position == position)
                                holder.tv_zan.setText(data.get(position).like_number);
                        }
                    });
                }
            }
        });

        holder.layout_cai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the like handler with the two checks in reverse order; either earlier
                // vote blocks a tread.
                if ("1".equals(data.get(position).is_tread)) {
                    Toast.makeText(mContext, "您已经踩过了！", Toast.LENGTH_SHORT).show();
                }else if("1".equals(data.get(position).is_like)){
                    Toast.makeText(mContext, "您已经顶过了！", Toast.LENGTH_SHORT).show();
                } else {
                    // The red icon is shown before the reply, and the next bind resets it if the
                    // vote did not succeed.
                    holder.image_cai.setImageResource(R.mipmap.icon_cai_red);
                    KZSdkInfo.duanziZan(mContext, data.get(position).id, "2", SpHelper.get("userid", ""), new HttpClient.Callback<BaseBean>() {
                        @Override
                        public void onError(Request request, Exception e) {

                        }

                        @Override
                        public void onResponse(BaseBean response) {
                            if (response == null || !response.isSucced()) {
                                return;
                            }
                            // Same rule as for likes: flag and count change only on a successful
                            // reply, and the row text only if the holder still shows this
                            // position.
                            data.get(position).is_tread = "1";
                            data.get(position).tread_number = DRUtil.setStateAdd(data.get(position).tread_number);
                            if (holder.position == position)
                                holder.tv_cai.setText(data.get(position).tread_number);
                        }
                    });
                }
            }
        });
        // Icons are set from the flags on every bind, which both shows earlier votes and clears a
        // red icon a recycled view carried from another row or from a failed vote.
        if ("1".equals(data.get(position).is_like)) {
            holder.image_zan.setImageResource(R.mipmap.icon_ding_red);
        } else {
            holder.image_zan.setImageResource(R.mipmap.icon_ding);
        }
        if ("1".equals(data.get(position).is_tread)) {
            holder.image_cai.setImageResource(R.mipmap.icon_cai_red);
        } else {
            holder.image_cai.setImageResource(R.mipmap.icon_cai);
        }
        holder.contents.setText(data.get(position).content.text);
        return convertView;
    }

    /**
     * Holds one row's views, bound once from the ids in layout_duanzi_item, plus the position it
     * last showed.
     */
    class ViewHolder {
        @BindView(R.id.layout_shen)
        LinearLayout layout_shen;
        @BindView(R.id.layout_item)
        LinearLayout layout_item;
        @BindView(R.id.layout_zan)
        RelativeLayout layout_zan;
        @BindView(R.id.layout_cai)
        RelativeLayout layout_cai;
        @BindView(R.id.image_gif)
        GifImageView image_gif;
        @BindView(R.id.layout_image)
        RelativeLayout layout_image;
        @BindView(R.id.headphoto)
        RoundImageView headphoto;
        @BindView(R.id.comment_headphoto)
        RoundImageView comment_headphoto;
        @BindView(R.id.image)
        ImageView image;

        @BindView(R.id.image_zan)
        ImageView image_zan;
        @BindView(R.id.image_cai)
        ImageView image_cai;
        @BindView(R.id.play)
        ImageView play;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.content)
        TextView contents;
        @BindView(R.id.comment_name)
        TextView comment_name;
        @BindView(R.id.comment_content)
        TextView comment_contents;
        @BindView(R.id.tv_zan)
        TextView tv_zan;
        @BindView(R.id.tv_cai)
        TextView tv_cai;
        // The row this holder was last bound to.
        int position;

        public ViewHolder(View view) {
            // ButterKnife fills every @BindView field from the inflated row, so each id must exist
            // in that layout.
            ButterKnife.bind(this, view);
        }

    }
}
