/*
 * Binds the answer text, image, play button, video view and frame of a FAQ row to FaqViewHolder
 * fields, and routes clicks on the play button to onPlayClick.
 */
package de.daldazo.servicenative.dieselcare;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.daldazo.servicenative.R;

public class FaqViewHolder$$ViewBinder<T extends FaqViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.answer, "field 'mAnswer'");
    target.mAnswer = finder.castView(view, R.id.answer, "field 'mAnswer'");
    view = finder.findRequiredView(source, R.id.image, "field 'mImage'");
    target.mImage = finder.castView(view, R.id.image, "field 'mImage'");
    // The description names both the field and the click method because this one view serves both
    // bindings.
    view = finder.findRequiredView(source, R.id.play, "field 'mPlay' and method 'onPlayClick'");
    target.mPlay = finder.castView(view, R.id.play, "field 'mPlay'");
    // A debouncing listener drops a rapid repeat click, so a double tap starts one video-URL
    // request instead of two.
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

  /**
   * Unlike the activity binder there is no superclass to call, so only this holder's five fields
   * are cleared.
   */
  @Override public void unbind(T target) {
    target.mAnswer = null;
    target.mImage = null;
    target.mPlay = null;
    target.mVideo = null;
    target.mFrame = null;
  }
}
