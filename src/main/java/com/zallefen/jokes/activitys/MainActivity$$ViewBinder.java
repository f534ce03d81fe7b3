/*
 * Binds MainActivity's view fields and tab click handlers from a layout source, and undoes that
 * binding later. bind creates an InnerUnbinder, whose constructor looks up each required view
 * through the Finder and assigns it to the target. It also attaches debounced click listeners that
 * forward to target.OnClick. unbind clears the same fields and listeners, and it can run only
 * once.
 */
package com.zallefen.jokes.activitys;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zallefen.jokes.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  /**
   * Holds the target and the three clickable tab views, so unbind can detach exactly the listeners
   * set here.
   */
  protected static class InnerUnbinder<T extends MainActivity> implements Unbinder {
    protected T target;

    /**
     * Kept only so unbind can remove its click listener; the two fields below serve the same
     * purpose.
     */
    private View view2131558625;

    private View view2131558628;

    private View view2131558631;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      // A required lookup fails when the id is missing or the view has another type, and the
      // quoted text names the field in that failure; the layout must therefore be set before
      // binding.
      target.viewPager = finder.findRequiredViewAsType(source, R.id.vp_usual_question, "field 'viewPager'", ViewPager.class);
      target.imb_apprentice = finder.findRequiredViewAsType(source, R.id.imb_apprentice, "field 'imb_apprentice'", ImageView.class);
      target.imb_exchange = finder.findRequiredViewAsType(source, R.id.imb_exchange, "field 'imb_exchange'", ImageView.class);
      target.imb_incoming = finder.findRequiredViewAsType(source, R.id.imb_incoming, "field 'imb_incoming'", ImageView.class);
      target.tv_apprentice = finder.findRequiredViewAsType(source, R.id.tv_apprentice, "field 'tv_apprentice'", TextView.class);
      target.tv_exchange = finder.findRequiredViewAsType(source, R.id.tv_exchange, "field 'tv_exchange'", TextView.class);
      target.tv_incoming = finder.findRequiredViewAsType(source, R.id.tv_incoming, "field 'tv_incoming'", TextView.class);
      // All three tabs call the same OnClick, which tells them apart by view id; the debouncing
      // listener drops a click that arrives right after another one.
      view2131558625 = finder.findRequiredView(source, R.id.tab_incoming, "method 'OnClick'");
      view2131558625.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.OnClick(view);
        }
      });
      view2131558628 = finder.findRequiredView(source, R.id.tab_apprentice, "method 'OnClick'");
      view2131558628.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.OnClick(view);
        }
      });
      view2131558631 = finder.findRequiredView(source, R.id.tab_exchange, "method 'OnClick'");
      view2131558631.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.OnClick(view);
        }
      });
    }

    @Override public void unbind() {
      T target = this.target;
      // A second call throws here, because the first call ends by nulling target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      
      target.viewPager = null;
      target.imb_apprentice = null;
      target.imb_exchange = null;
      target.imb_incoming = null;
      target.tv_apprentice = null;
      target.tv_exchange = null;
      target.tv_incoming = null;

      view2131558625.setOnClickListener(null);
      view2131558625 = null;
      view2131558628.setOnClickListener(null);
      view2131558628 = null;
      view2131558631.setOnClickListener(null);
      view2131558631 = null;

      this.target = null;
    }
  }
}
