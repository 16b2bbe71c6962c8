/*
 * Uses ButterKnife to bind Wizard's required views next (cast to TextView), accept and navigation.
 * Clicks on navigation go to onNextPage through a DebouncingOnClickListener, which drops rapid
 * repeat clicks. unbind nulls the three fields but leaves the click listener on the view.
 */
package de.daldazo.servicenative.wizard;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.daldazo.servicenative.R;

public class Wizard$$ViewBinder<T extends Wizard> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.next, "field 'mNext'");
    target.mNext = finder.castView(view, R.id.next, "field 'mNext'");
    view = finder.findRequiredView(source, R.id.accept, "field 'mAccept'");
    target.mAccept = view;
    view = finder.findRequiredView(source, R.id.navigation, "field 'mNavigation' and method 'onNextPage'");
    target.mNavigation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onNextPage();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mNext = null;
    target.mAccept = null;
    target.mNavigation = null;
  }
}
