/*
 * Binds the detail screen's views to fields of the activity and sends clicks on seven views to the
 * activity's single OnClick handler. bind does all its work by creating an InnerUnbinder, whose
 * constructor finds each view by id in the source through the Finder, stores it on the target and
 * attaches click listeners. For each clickable view it also keeps its own reference so the
 * listener can be detached later. unbind reverses this: it nulls the target's fields, detaches
 * every listener and drops the target, so it can succeed only once.
 */
package com.zallefen.jokes.activitys;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zallefen.jokes.R;
import com.zallefen.jokes.view.MyListView;
import com.zallefen.jokes.view.RefreshLayout;

import pl.droidsonroids.gif.GifImageView;

/**
 * The returned unbinder is the only handle for undoing these bindings, so the caller must keep it
 * to release the views.
 */
public class DuanziDetailActivity$$ViewBinder<T extends DuanziDetailActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  /**
   * Keeps the target and each clickable view, including the back, support, unsupport, top and
   * submit views, which have no field on the target, so their listeners can still be removed in
   * unbind.
   */
  protected static class InnerUnbinder<T extends DuanziDetailActivity> implements Unbinder {
    protected T target;

    private View viewCommentPanel;

    private View viewPlay;

    private View viewBack;

    private View viewSuport;

    private View viewUnsuport;

    private View viewTop;

    private View viewSubComment;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // findRequiredView throws when the id is absent from the layout; the description string
      // names the field and method for that error message.
      view = finder.findRequiredView(source, R.id.comment_panel, "field 'commentPanel' and method 'OnClick'");
      target.commentPanel = view;
      viewCommentPanel = view;
      // A DebouncingOnClickListener drops rapid repeat clicks, so a double tap reaches OnClick
      // once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.OnClick(clickedView);
        }
      });
      target.my_comment = finder.findRequiredViewAsType(source, R.id.my_comment, "field 'my_comment'", EditText.class);
      target.scrollView = finder.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
      target.hotNo = finder.findRequiredViewAsType(source, R.id.hot_nodata, "field 'hotNo'", TextView.class);
      target.newNo = finder.findRequiredViewAsType(source, R.id.new_nodata, "field 'newNo'", TextView.class);
      target.iv_zan = finder.findRequiredViewAsType(source, R.id.image_zan, "field 'iv_zan'", ImageView.class);
      target.iv_cai = finder.findRequiredViewAsType(source, R.id.image_cai, "field 'iv_cai'", ImageView.class);
      target.mSwipeLayout = finder.findRequiredViewAsType(source, R.id.id_swipe_ly, "field 'mSwipeLayout'", RefreshLayout.class);
      target.newListView = finder.findRequiredViewAsType(source, R.id.new_comment, "field 'newListView'", MyListView.class);
      view = finder.findRequiredView(source, R.id.play, "field 'play' and method 'OnClick'");
      // castView casts the view that was already found to the field's declared type instead of
      // looking it up a second time.
      target.play = finder.castView(view, R.id.play, "field 'play'");
      viewPlay = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.OnClick(clickedView);
        }
      });
      target.image_gif = finder.findRequiredViewAsType(source, R.id.image_gif, "field 'image_gif'", GifImageView.class);
      target.layout_image = finder.findRequiredViewAsType(source, R.id.layout_image, "field 'layout_image'", RelativeLayout.class);
      target.image = finder.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
      // The back button is bound only for its click; viewBack is kept solely so unbind can detach
      // the listener.
      view = finder.findRequiredView(source, R.id.imageButton_back, "method 'OnClick'");
      viewBack = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.OnClick(clickedView);
        }
      });
      view = finder.findRequiredView(source, R.id.suport, "method 'OnClick'");
      viewSuport = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.OnClick(clickedView);
        }
      });
      view = finder.findRequiredView(source, R.id.unsuport, "method 'OnClick'");
      viewUnsuport = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.OnClick(clickedView);
        }
      });
      view = finder.findRequiredView(source, R.id.top, "method 'OnClick'");
      viewTop = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.OnClick(clickedView);
        }
      });
      view = finder.findRequiredView(source, R.id.sub_comment, "method 'OnClick'");
      viewSubComment = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.OnClick(clickedView);
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Because target is cleared at the end of this method, a second call lands here and throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.commentPanel = null;
      target.my_comment = null;
      target.scrollView = null;
      target.hotNo = null;
      target.newNo = null;
      target.iv_zan = null;
      target.iv_cai = null;
      target.mSwipeLayout = null;
      target.newListView = null;
      target.play = null;
      target.image_gif = null;
      target.layout_image = null;
      target.image = null;

      // Each anonymous listener captures the final target, so removing the listeners stops the
      // views from holding the activity.
      viewCommentPanel.setOnClickListener(null);
      viewCommentPanel = null;
      viewPlay.setOnClickListener(null);
      viewPlay = null;
      viewBack.setOnClickListener(null);
      viewBack = null;
      viewSuport.setOnClickListener(null);
      viewSuport = null;
      viewUnsuport.setOnClickListener(null);
      viewUnsuport = null;
      viewTop.setOnClickListener(null);
      viewTop = null;
      viewSubComment.setOnClickListener(null);
      viewSubComment = null;

      // Clearing the target marks the bindings as released.
      this.target = null;
    }
  }
}
