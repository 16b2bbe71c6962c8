/*
 * Binds the fragment's annotated view fields after the parent binder has bound its own fields, and
 * clears them again on unbind. findRequiredView fails when an id is missing from the layout, and
 * the quoted field name appears in the failure message. castView converts the found view to the
 * field's TextView type.
 */
package de.daldazo.servicenative.assistance;

import android.view.View;

import butterknife.ButterKnife;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.location.ExtLocationFragment$$ViewBinder;

public class BreakExtLocationFragment$$ViewBinder<T extends BreakExtLocationFragment> extends ExtLocationFragment$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.transmit, "field 'mTransmit'");
    target.mTransmit = view;
    view = finder.findRequiredView(source, R.id.phone, "field 'mPhone'");
    target.mPhone = finder.castView(view, R.id.phone, "field 'mPhone'");
    view = finder.findRequiredView(source, R.id.vin, "field 'mVin'");
    target.mVin = finder.castView(view, R.id.vin, "field 'mVin'");
    view = finder.findRequiredView(source, R.id.top_section, "field 'mTopSection'");
    target.mTopSection = view;
    view = finder.findRequiredView(source, R.id.bottom_section, "field 'mBottomSection'");
    target.mBottomSection = view;
  }

  /**
   * Drops the fragment's references to the views once the parent has unbound its own fields.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.mTransmit = null;
    target.mPhone = null;
    target.mVin = null;
    target.mTopSection = null;
    target.mBottomSection = null;
  }
}
