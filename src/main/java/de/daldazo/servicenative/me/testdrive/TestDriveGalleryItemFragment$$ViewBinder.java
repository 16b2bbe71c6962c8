/*
 * Connects the inflated gallery item layout to TestDriveGalleryItemFragment. bind looks up each
 * required view by id, casts it into the fragment's field, and attaches debounced click listeners
 * that call the fragment's handlers. unbind clears those fields again. ButterKnife.bind in the
 * fragment's onViewCreated is what runs bind.
 */
package de.daldazo.servicenative.me.testdrive;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.daldazo.servicenative.R;

public class TestDriveGalleryItemFragment$$ViewBinder<T extends TestDriveGalleryItemFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws an exception naming the quoted field when the id is absent from the
    // layout, so each of these views must exist. castView reports the same text if the view has
    // the wrong type.
    view = finder.findRequiredView(source, R.id.main_image, "field 'mMainImage'");
    target.mMainImage = finder.castView(view, R.id.main_image, "field 'mMainImage'");
    view = finder.findRequiredView(source, R.id.sup_image_left, "field 'mSupImageLeft' and method 'onSecondaryImageClick'");
    target.mSupImageLeft = finder.castView(view, R.id.sup_image_left, "field 'mSupImageLeft'");
    // Both thumbnails share onSecondaryImageClick and pass the clicked view, which tells the
    // fragment which thumbnail to swap. The debouncing listener drops rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSecondaryImageClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.sup_image_right, "field 'mSupImageRight' and method 'onSecondaryImageClick'");
    target.mSupImageRight = finder.castView(view, R.id.sup_image_right, "field 'mSupImageRight'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSecondaryImageClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.text1, "field 'mEngineSpecs'");
    target.mEngineSpecs = finder.castView(view, R.id.text1, "field 'mEngineSpecs'");
    view = finder.findRequiredView(source, R.id.engine_specifications, "field 'mEngineSpecsHeader'");
    target.mEngineSpecsHeader = finder.castView(view, R.id.engine_specifications, "field 'mEngineSpecsHeader'");
    view = finder.findRequiredView(source, R.id.text2, "field 'mHighlightFeatures'");
    target.mHighlightFeatures = finder.castView(view, R.id.text2, "field 'mHighlightFeatures'");
    view = finder.findRequiredView(source, R.id.hightLight_features, "field 'mHighlightFeaturesHeader'");
    target.mHighlightFeaturesHeader = finder.castView(view, R.id.hightLight_features, "field 'mHighlightFeaturesHeader'");
    view = finder.findRequiredView(source, R.id.book_button, "field 'mBookButton' and method 'onBookClick'");
    target.mBookButton = finder.castView(view, R.id.book_button, "field 'mBookButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The book handler takes no argument, so the clicked view is not passed on.
        target.onBookClick();
      }
    });
  }

  /**
   * Only the field references are cleared; the click listeners set in bind stay attached to the
   * views.
   */
  @Override public void unbind(T target) {
    target.mMainImage = null;
    target.mSupImageLeft = null;
    target.mSupImageRight = null;
    target.mEngineSpecs = null;
    target.mEngineSpecsHeader = null;
    target.mHighlightFeatures = null;
    target.mHighlightFeaturesHeader = null;
    target.mBookButton = null;
  }
}
