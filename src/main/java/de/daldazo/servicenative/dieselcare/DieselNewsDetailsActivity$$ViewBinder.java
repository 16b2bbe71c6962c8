/*
 * Binds the seven views of DieselNewsDetailsActivity's layout into its fields after the base
 * binder, casting each to the field's type. Clicks on the play view go through a debouncing
 * listener to onPlayClick. unbind nulls the same seven fields after the base unbind, and any
 * missing id makes findRequiredView fail.
 */
package de.daldazo.servicenative.dieselcare;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.daldazo.servicenative.BaseActivity$$ViewBinder;
import de.daldazo.servicenative.R;

public class DieselNewsDetailsActivity$$ViewBinder<T extends DieselNewsDetailsActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.date, "field 'mDate'");
    target.mDate = finder.castView(view, R.id.date, "field 'mDate'");
    view = finder.findRequiredView(source, R.id.header, "field 'mHeader'");
    target.mHeader = finder.castView(view, R.id.header, "field 'mHeader'");
    view = finder.findRequiredView(source, R.id.text, "field 'mText'");
    target.mText = finder.castView(view, R.id.text, "field 'mText'");
    view = finder.findRequiredView(source, R.id.image, "field 'mImage'");
    target.mImage = finder.castView(view, R.id.image, "field 'mImage'");
    // One lookup serves both the mPlay field and the click listener attached just below.
    view = finder.findRequiredView(source, R.id.play, "field 'mPlay' and method 'onPlayClick'");
    target.mPlay = finder.castView(view, R.id.play, "field 'mPlay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPlayClick();
      }
    });
    view = finder.findRequiredView(source, R.id.video, "field 'mVideo'");
    target.mVideo = finder.castView(view, R.id.video, "field 'mVideo'");
    view = finder.findRequiredView(source, R.id.frame, "field 'mFrame'");
    target.mFrame = view;
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mDate = null;
    target.mHeader = null;
    target.mText = null;
    target.mImage = null;
    target.mPlay = null;
    target.mVideo = null;
    target.mFrame = null;
  }
}
