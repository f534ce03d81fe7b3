/*
 * ButterKnife binder for DuanziTabFragment. bind creates an InnerUnbinder, and its constructor
 * looks up the list, the empty-state layout and the RefreshLayout in source and stores them in the
 * target's fields. It also wires clicks on the refresh view to target.OnClick through a
 * DebouncingOnClickListener. unbind reverses all of this, and it may be called only once.
 */
package com.zallefen.jokes.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zallefen.jokes.R;
import com.zallefen.jokes.view.RefreshLayout;

public class DuanziTabFragment$$ViewBinder<T extends DuanziTabFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends DuanziTabFragment> implements Unbinder {
    protected T target;

    private View view;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      // Required lookups fail during binding when a view is missing, instead of leaving a field
      // null.
      target.mListView = finder.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
      target.ll_nodata = finder.findRequiredViewAsType(source, R.id.ll_nodata, "field 'll_nodata'", LinearLayout.class);
      target.mSwipeLayout = finder.findRequiredViewAsType(source, R.id.id_swipe_ly, "field 'mSwipeLayout'", RefreshLayout.class);
      // The refresh view is kept so that unbind can remove its listener later.
      view = finder.findRequiredView(source, R.id.refresh, "method 'OnClick'");
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.OnClick(clicked);
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // target is cleared at the end of unbind, so a second call reaches this check and throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mListView = null;
      target.ll_nodata = null;
      target.mSwipeLayout = null;

      view.setOnClickListener(null);
      view = null;

      this.target = null;
    }
  }
}
