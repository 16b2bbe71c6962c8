/*
 * ButterKnife binder for NavigatorHeader. bind finds the name and car title views in the source
 * and stores them in the target's fields, then attaches click listeners that call the target's
 * four navigation methods. unbind clears only the two view fields, so the click listeners stay on
 * their views.
 */
package de.daldazo.servicenative;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class NavigatorHeader$$ViewBinder<T extends NavigatorHeader> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is not found, and the quoted description names the field
    // or method in that error.
    view = finder.findRequiredView(source, R.id.name, "field 'mName'");
    target.mName = finder.castView(view, R.id.name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.car_title, "field 'mCarTitle'");
    target.mCarTitle = finder.castView(view, R.id.car_title, "field 'mCarTitle'");
    view = finder.findRequiredView(source, R.id.profile, "method 'onProfileClick'");
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // a quick double tap triggers the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onProfileClick();
      }
    });
    view = finder.findRequiredView(source, R.id.my_car, "method 'onMyCarClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onMyCarClick();
      }
    });
    view = finder.findRequiredView(source, R.id.legal, "method 'onLegalClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLegalClick();
      }
    });
    view = finder.findRequiredView(source, R.id.imprint, "method 'onImprintClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onImprintClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mName = null;
    target.mCarTitle = null;
  }
}
