/*
 * bind creates an InnerUnbinder, whose constructor looks up each view in the row view source and
 * stores it in a ViewHolder field; unbind nulls those fields again. Each InnerUnbinder unbinds
 * only once, and the caller must keep it to release the views.
 */
package com.zallefen.jokes.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zallefen.jokes.R;
import com.zallefen.jokes.view.RoundImageView;

import pl.droidsonroids.gif.GifImageView;

/**
 * Binds a list row's views to its ViewHolder. Each findRequired call throws if the row layout
 * lacks the id or the view has another type.
 */
public class DuanziListAdapter$ViewHolder$$ViewBinder<T extends DuanziListAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // Each call makes a new unbinder that holds the target until unbind.
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends DuanziListAdapter.ViewHolder> implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind is detected.
     */
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // The string argument names the field in the exception message when the lookup fails.
      target.layout_shen = finder.findRequiredViewAsType(source, R.id.layout_shen, "field 'layout_shen'", LinearLayout.class);
      target.layout_item = finder.findRequiredViewAsType(source, R.id.layout_item, "field 'layout_item'", LinearLayout.class);
      target.layout_zan = finder.findRequiredViewAsType(source, R.id.layout_zan, "field 'layout_zan'", RelativeLayout.class);
      target.layout_cai = finder.findRequiredViewAsType(source, R.id.layout_cai, "field 'layout_cai'", RelativeLayout.class);
      target.image_gif = finder.findRequiredViewAsType(source, R.id.image_gif, "field 'image_gif'", GifImageView.class);
      target.layout_image = finder.findRequiredViewAsType(source, R.id.layout_image, "field 'layout_image'", RelativeLayout.class);
      target.headphoto = finder.findRequiredViewAsType(source, R.id.headphoto, "field 'headphoto'", RoundImageView.class);
      // The row layout must contain every id below, including the comment views, or binding the
      // row fails.
      target.comment_headphoto = finder.findRequiredViewAsType(source, R.id.comment_headphoto, "field 'comment_headphoto'", RoundImageView.class);
      target.image = finder.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
      target.image_zan = finder.findRequiredViewAsType(source, R.id.image_zan, "field 'image_zan'", ImageView.class);
      target.image_cai = finder.findRequiredViewAsType(source, R.id.image_cai, "field 'image_cai'", ImageView.class);
      target.play = finder.findRequiredViewAsType(source, R.id.play, "field 'play'", ImageView.class);
      target.name = finder.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
      // Field contents is bound to R.id.content and comment_contents to R.id.comment_content, so
      // renaming a field or an id means updating this line.
      target.contents = finder.findRequiredViewAsType(source, R.id.content, "field 'contents'", TextView.class);
      target.comment_name = finder.findRequiredViewAsType(source, R.id.comment_name, "field 'comment_name'", TextView.class);
      target.comment_contents = finder.findRequiredViewAsType(source, R.id.comment_content, "field 'comment_contents'", TextView.class);
      target.tv_zan = finder.findRequiredViewAsType(source, R.id.tv_zan, "field 'tv_zan'", TextView.class);
      target.tv_cai = finder.findRequiredViewAsType(source, R.id.tv_cai, "field 'tv_cai'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind on the same unbinder throws here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.layout_shen = null;
      target.layout_item = null;
      target.layout_zan = null;
      target.layout_cai = null;
      target.image_gif = null;
      target.layout_image = null;
      target.headphoto = null;
      target.comment_headphoto = null;
      target.image = null;
      target.image_zan = null;
      target.image_cai = null;
      target.play = null;
      target.name = null;
      target.contents = null;
      target.comment_name = null;
      target.comment_contents = null;
      target.tv_zan = null;
      target.tv_cai = null;

      // Drops the reference to the holder, so the holder and its views can be freed.
      this.target = null;
    }
  }
}
