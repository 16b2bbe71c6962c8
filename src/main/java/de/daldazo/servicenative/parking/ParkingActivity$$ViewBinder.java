/*
 * Binds ParkingActivity's layout views to its fields after the base class has bound its own, and
 * routes clicks on four of those views to the activity's one onClick method. The activity triggers
 * this through ButterKnife.bind in onCreate, after setContentView, so the lookups search the
 * inflated parking layout. unbind later drops the same field references, again after the base
 * class runs.
 */
package de.daldazo.servicenative.parking;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.daldazo.servicenative.BaseActivity$$ViewBinder;
import de.daldazo.servicenative.R;

// Generated code from Butter Knife. Do not modify!
public class ParkingActivity$$ViewBinder<T extends ParkingActivity> extends BaseActivity$$ViewBinder<T> {
  /**
   * findRequiredView fails when an id is absent, so every id here must exist in parking_memorize.
   * All four clickable views call the single onClick(View), which switches on the id.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The base class binds its fields first, so any lookup failure there surfaces before this
    // class's lookups run.
    super.bind(finder, target, source);

    View view;
    // The description string is used only in the error message; castView also checks that the
    // found view fits the field's type.
    view = finder.findRequiredView(source, R.id.memorizeForgetButton, "field 'mBtnMemorizeForget' and method 'onClick'");
    target.mBtnMemorizeForget = finder.castView(view, R.id.memorizeForgetButton, "field 'mBtnMemorizeForget'");
    // A debouncing listener ignores a second click that arrives before it re-enables itself, so a
    // double tap does not run onClick twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.parkingTimerButton, "field 'mParkingTimerButton' and method 'onClick'");
    target.mParkingTimerButton = finder.castView(view, R.id.parkingTimerButton, "field 'mParkingTimerButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // The timer text gets a field only; it takes no clicks.
    view = finder.findRequiredView(source, R.id.parkindTimerText, "field 'mTimerText'");
    target.mTimerText = finder.castView(view, R.id.parkindTimerText, "field 'mTimerText'");
    view = finder.findRequiredView(source, R.id.routeButton, "field 'mBtnRoute' and method 'onClick'");
    target.mBtnRoute = finder.castView(view, R.id.routeButton, "field 'mBtnRoute'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.parking_photo, "field 'mPhotoView'");
    target.mPhotoView = finder.castView(view, R.id.parking_photo, "field 'mPhotoView'");
    view = finder.findRequiredView(source, R.id.notes, "field 'mNotesView'");
    target.mNotesView = finder.castView(view, R.id.notes, "field 'mNotesView'");
    view = finder.findRequiredView(source, R.id.parkingLayout, "field 'mRelativeLayout'");
    target.mRelativeLayout = finder.castView(view, R.id.parkingLayout, "field 'mRelativeLayout'");
    view = finder.findRequiredView(source, R.id.scrollparking, "field 'mSnapshotScrollView'");
    target.mSnapshotScrollView = finder.castView(view, R.id.scrollparking, "field 'mSnapshotScrollView'");
    view = finder.findRequiredView(source, R.id.myLocationView, "field 'mMapImage'");
    target.mMapImage = finder.castView(view, R.id.myLocationView, "field 'mMapImage'");
    // The edit button has no field, so it is looked up only to attach the click listener, and
    // unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.editButton, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  @Override public void unbind(T target) {
    // Every field set in bind is nulled here, so the activity stops holding references to its
    // views.
    super.unbind(target);

    target.mBtnMemorizeForget = null;
    target.mParkingTimerButton = null;
    target.mTimerText = null;
    target.mBtnRoute = null;
    target.mPhotoView = null;
    target.mNotesView = null;
    target.mRelativeLayout = null;
    target.mSnapshotScrollView = null;
    target.mMapImage = null;
  }
}
