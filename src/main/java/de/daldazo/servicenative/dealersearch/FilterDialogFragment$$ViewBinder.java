/*
 * Binds FilterDialogFragment's two brand checkboxes, splitter view and filter container from the
 * dialog layout by id, casting the checkboxes and the container to their field types. unbind sets
 * those four fields back to null. bind has to run before onCreateDialog uses the fields.
 */
package de.daldazo.servicenative.dealersearch;

import android.view.View;

import butterknife.ButterKnife;

import de.daldazo.servicenative.R;

public class FilterDialogFragment$$ViewBinder<T extends de.daldazo.servicenative.dealersearch.FilterDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.filter_brands_pkw, "field 'mBrandsPkw'");
    target.mBrandsPkw = finder.castView(view, R.id.filter_brands_pkw, "field 'mBrandsPkw'");
    view = finder.findRequiredView(source, R.id.filter_brands_vwn, "field 'mBrandsVwn'");
    target.mBrandsVwn = finder.castView(view, R.id.filter_brands_vwn, "field 'mBrandsVwn'");
    // The splitter is a plain View field and needs no cast.
    view = finder.findRequiredView(source, R.id.splitter, "field 'mSplitter'");
    target.mSplitter = view;
    view = finder.findRequiredView(source, R.id.filter_container, "field 'mFilterContainer'");
    target.mFilterContainer = finder.castView(view, R.id.filter_container, "field 'mFilterContainer'");
  }

  @Override
  public void unbind(T target) {
    target.mBrandsPkw = null;
    target.mBrandsVwn = null;
    target.mSplitter = null;
    target.mFilterContainer = null;
  }
}
