/*
 * Connects the views and click handlers of LogbookMainActivity, after the parent binder has done
 * the same for BaseActivity's members. bind looks up each view by id in the source, casts it into
 * the matching target field and, for buttons, attaches a click listener that calls the activity's
 * handler. unbind sets those fields back to null. bind needs the layout to be in place already.
 */
package de.daldazo.servicenative.logbook;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.daldazo.servicenative.BaseActivity$$ViewBinder;
import de.daldazo.servicenative.R;

public class LogbookMainActivity$$ViewBinder<T extends LogbookMainActivity> extends BaseActivity$$ViewBinder<T> {
  /**
   * findRequiredView fails with an error when the id is missing from the source. The description
   * string names the field or method, so that error points at what was being bound.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent's members are bound before this class's own.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.logbook_mileage, "field 'mMileageTextView'");
    target.mMileageTextView = finder.castView(view, R.id.logbook_mileage, "field 'mMileageTextView'");
    view = finder.findRequiredView(source, R.id.logbook_trip_information, "field 'mLogbookInformationLayout'");
    target.mLogbookInformationLayout = finder.castView(view, R.id.logbook_trip_information, "field 'mLogbookInformationLayout'");
    view = finder.findRequiredView(source, R.id.logbook_current_distance, "field 'mCurrentDistanceTextView'");
    target.mCurrentDistanceTextView = finder.castView(view, R.id.logbook_current_distance, "field 'mCurrentDistanceTextView'");
    view = finder.findRequiredView(source, R.id.logbook_all_list, "field 'mListLayout'");
    target.mListLayout = finder.castView(view, R.id.logbook_all_list, "field 'mListLayout'");
    view = finder.findRequiredView(source, R.id.logbook_start_trip_btn, "field 'mStartTripButton' and method 'onStartClick'");
    target.mStartTripButton = finder.castView(view, R.id.logbook_start_trip_btn, "field 'mStartTripButton'");
    // DebouncingOnClickListener ignores a click that arrives while an earlier click is still being
    // handled, so a quick double tap doesn't call onStartClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onStartClick();
      }
    });
    view = finder.findRequiredView(source, R.id.logbook_stop_trip_btn, "field 'mStopTripButton' and method 'onStopClick'");
    target.mStopTripButton = finder.castView(view, R.id.logbook_stop_trip_btn, "field 'mStopTripButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onStopClick();
      }
    });
    view = finder.findRequiredView(source, R.id.logbook_list_btn, "field 'mLogbookListButton' and method 'onTripListClick'");
    target.mLogbookListButton = finder.castView(view, R.id.logbook_list_btn, "field 'mLogbookListButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTripListClick();
      }
    });
    view = finder.findRequiredView(source, R.id.logbook_refuel_list_btn, "field 'mLogbookRefuelListButton' and method 'onRefuelListClick'");
    target.mLogbookRefuelListButton = finder.castView(view, R.id.logbook_refuel_list_btn, "field 'mLogbookRefuelListButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRefuelListClick();
      }
    });
    // The refuel button has no field in the activity. It is looked up only to attach its listener,
    // and unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.logbook_refuel_btn, "method 'onRefuelClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRefuelClick();
      }
    });
  }

  /**
   * Clears every field that bind assigned, after the parent has cleared its own. The listeners set
   * on the views are left in place.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.mMileageTextView = null;
    target.mLogbookInformationLayout = null;
    target.mCurrentDistanceTextView = null;
    target.mListLayout = null;
    target.mStartTripButton = null;
    target.mStopTripButton = null;
    target.mLogbookListButton = null;
    target.mLogbookRefuelListButton = null;
  }
}
