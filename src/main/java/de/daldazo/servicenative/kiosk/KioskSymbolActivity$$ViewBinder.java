/*
 * Connects a KioskSymbolActivity to its layout and its buttons. bind stores the icon, the title
 * and the two description views. It also attaches click listeners to the dealer-search and contact
 * buttons that call the activity's methods. unbind clears only the four view fields. The button
 * listeners stay set on their views.
 */
package de.daldazo.servicenative.kiosk;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.daldazo.servicenative.BaseActivity$$ViewBinder;
import de.daldazo.servicenative.R;

public class KioskSymbolActivity$$ViewBinder<T extends de.daldazo.servicenative.kiosk.KioskSymbolActivity>
    extends BaseActivity$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    View view;
    // Required lookup: binding fails if the layout has no view with this id.
    view = finder.findRequiredView(source, R.id.icon, "field 'mIcon'");
    target.mIcon = finder.castView(view, R.id.icon, "field 'mIcon'");
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.short_description, "field 'mShortDescription'");
    target.mShortDescription = finder.castView(view, R.id.short_description, "field 'mShortDescription'");
    view = finder.findRequiredView(source, R.id.description, "field 'mDescription'");
    target.mDescription = finder.castView(view, R.id.description, "field 'mDescription'");
    // The button is not stored in any field. Only a listener is attached, and it forwards the
    // click to onDealerSearchClick.
    view = finder.findRequiredView(source, R.id.nearestDealerButton, "method 'onDealerSearchClick'");
    // ButterKnife's debouncing listener ignores repeated clicks that arrive before the previous
    // click has finished being handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDealerSearchClick();
      }
    });
    // Same pattern as the dealer button, forwarding the click to onContactClick.
    view = finder.findRequiredView(source, R.id.contactButton, "method 'onContactClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContactClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);
    target.mIcon = null;
    target.mTitle = null;
    target.mShortDescription = null;
    target.mDescription = null;
  }
}
