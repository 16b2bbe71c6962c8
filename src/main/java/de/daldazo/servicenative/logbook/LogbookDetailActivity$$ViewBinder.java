/*
 * Connects the logbook detail screen's views to the activity's fields and routes their clicks and
 * focus changes to the activity's handlers. bind first lets the base binder do its part, then
 * looks up each required view, stores it in its field and attaches any listener. unbind clears the
 * same twelve fields after the base unbind. Start date, start time and usage all open the start
 * editor; goal date and time open the goal editor; both mileage fields report focus changes.
 */
package de.daldazo.servicenative.logbook;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.daldazo.servicenative.BaseActivity$$ViewBinder;
import de.daldazo.servicenative.R;

public class LogbookDetailActivity$$ViewBinder<T extends LogbookDetailActivity> extends BaseActivity$$ViewBinder<T> {
  /**
   * Each lookup passes a text naming the field and method it serves, so a missing view can be
   * reported by name. The lookup and the listener share the same local view, so every listener
   * must be attached before the next lookup replaces it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.logbook_detail_start_date, "field 'mStartDateTextView' and method 'onStartEditClick'");
    target.mStartDateTextView = finder.castView(view, R.id.logbook_detail_start_date, "field 'mStartDateTextView'");
    // ButterKnife's debouncing listener ignores a second click that arrives right after the first,
    // so a quick double tap does not open the editor twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onStartEditClick();
        }
      });
    view = finder.findRequiredView(source, R.id.logbook_detail_start_time, "field 'mStartTimeTextView' and method 'onStartEditClick'");
    target.mStartTimeTextView = finder.castView(view, R.id.logbook_detail_start_time, "field 'mStartTimeTextView'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onStartEditClick();
        }
      });
    view = finder.findRequiredView(source, R.id.logbook_detail_start_address, "field 'mStartAddressTextView'");
    target.mStartAddressTextView = finder.castView(view, R.id.logbook_detail_start_address, "field 'mStartAddressTextView'");
    view = finder.findRequiredView(source, R.id.logbook_detail_start_mileage, "field 'mStartMileageTextView' and method 'onFocusChange'");
    target.mStartMileageTextView = finder.castView(view, R.id.logbook_detail_start_mileage, "field 'mStartMileageTextView'");
    // Focus changes go to the activity's onFocusChange with the view checked and cast to TextView;
    // the start and goal mileage fields share that one handler.
    view.setOnFocusChangeListener(
      new View.OnFocusChangeListener() {
        @Override public void onFocusChange(
          android.view.View p0,
          boolean p1
        ) {
          target.onFocusChange(finder.<TextView>castParam(p0, "onFocusChange", 0, "onFocusChange", 0), p1);
        }
      });
    view = finder.findRequiredView(source, R.id.logbook_detail_driven_km, "field 'mDrivenKmTextView'");
    target.mDrivenKmTextView = finder.castView(view, R.id.logbook_detail_driven_km, "field 'mDrivenKmTextView'");
    view = finder.findRequiredView(source, R.id.logbook_detail_current_refuel, "field 'mRefuelTextView'");
    target.mRefuelTextView = finder.castView(view, R.id.logbook_detail_current_refuel, "field 'mRefuelTextView'");
    view = finder.findRequiredView(source, R.id.logbook_detail_goal_address, "field 'mGoalAddressTextView'");
    target.mGoalAddressTextView = finder.castView(view, R.id.logbook_detail_goal_address, "field 'mGoalAddressTextView'");
    view = finder.findRequiredView(source, R.id.logbook_detail_goal_mileage, "field 'mGoalMileageTextView' and method 'onFocusChange'");
    target.mGoalMileageTextView = finder.castView(view, R.id.logbook_detail_goal_mileage, "field 'mGoalMileageTextView'");
    view.setOnFocusChangeListener(
      new View.OnFocusChangeListener() {
        @Override public void onFocusChange(
          android.view.View p0,
          boolean p1
        ) {
          target.onFocusChange(finder.<TextView>castParam(p0, "onFocusChange", 0, "onFocusChange", 0), p1);
        }
      });
    view = finder.findRequiredView(source, R.id.logbook_detail_goal_date, "field 'mGoalDateTextView' and method 'onGoalEditClick'");
    target.mGoalDateTextView = finder.castView(view, R.id.logbook_detail_goal_date, "field 'mGoalDateTextView'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onGoalEditClick();
        }
      });
    view = finder.findRequiredView(source, R.id.logbook_detail_goal_time, "field 'mGoalTimeTextView' and method 'onGoalEditClick'");
    target.mGoalTimeTextView = finder.castView(view, R.id.logbook_detail_goal_time, "field 'mGoalTimeTextView'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onGoalEditClick();
        }
      });
    // The usage label opens the same editor as the start date and time.
    view = finder.findRequiredView(source, R.id.logbook_detail_usage, "field 'mUsage' and method 'onStartEditClick'");
    target.mUsage = finder.castView(view, R.id.logbook_detail_usage, "field 'mUsage'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onStartEditClick();
        }
      });
    // The refuel marker is used only for its visibility, so it is stored as a plain View with no
    // cast.
    view = finder.findRequiredView(source, R.id.refuel_point, "field 'mRefuelPoint'");
    target.mRefuelPoint = view;
  }

  /**
   * Only the fields are nulled; the listeners stay on the views, which are released together with
   * the activity.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.mStartDateTextView = null;
    target.mStartTimeTextView = null;
    target.mStartAddressTextView = null;
    target.mStartMileageTextView = null;
    target.mDrivenKmTextView = null;
    target.mRefuelTextView = null;
    target.mGoalAddressTextView = null;
    target.mGoalMileageTextView = null;
    target.mGoalDateTextView = null;
    target.mGoalTimeTextView = null;
    target.mUsage = null;
    target.mRefuelPoint = null;
  }
}
