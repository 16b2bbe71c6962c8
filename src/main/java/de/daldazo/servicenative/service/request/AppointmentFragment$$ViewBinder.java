/*
 * Connects the appointment form's views to an AppointmentFragment. bind looks up each view by id
 * in the source and stores the four date and time fields on the target. It also attaches click
 * listeners that forward taps to the fragment's handlers, with the tapped view cast to TextView;
 * the "next" button calls onProceed. unbind sets the four stored fields back to null.
 */
package de.daldazo.servicenative.service.request;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.daldazo.servicenative.R;

public class AppointmentFragment$$ViewBinder<T extends de.daldazo.servicenative.service.request.AppointmentFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the layout lacks the id, and the quoted text names the field and
    // method in the error. Because of this, layout ids and fragment members must stay in step.
    view = finder.findRequiredView(source, R.id.preferredBookingDate, "field 'preferredBookingDate' and method 'onPreferredBookingDateClick'");
    target.preferredBookingDate = finder.castView(view, R.id.preferredBookingDate, "field 'preferredBookingDate'");
    // The debouncing listener lets only the first of several rapid taps through, so a double tap
    // does not open two pickers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        // castParam casts the tapped view to TextView for the handler's first parameter; the names
        // passed with it only serve the error message if the cast fails.
        target.onPreferredBookingDateClick(
          finder.<TextView>castParam(p0, "doClick", 0, "onPreferredBookingDateClick", 0)
        );
      }
    });
    view = finder.findRequiredView(source, R.id.preferredBookingTime, "field 'preferredBookingTime' and method 'onPreferredBookingTimeClick'");
    target.preferredBookingTime = finder.castView(view, R.id.preferredBookingTime, "field 'preferredBookingTime'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onPreferredBookingTimeClick(
          finder.<TextView>castParam(p0, "doClick", 0, "onPreferredBookingTimeClick", 0)
        );
      }
    });
    view = finder.findRequiredView(source, R.id.altBookingDate, "field 'altBookingDate' and method 'onAlternativeBookingDateClick'");
    target.altBookingDate = finder.castView(view, R.id.altBookingDate, "field 'altBookingDate'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onAlternativeBookingDateClick(
          finder.<TextView>castParam(p0, "doClick", 0, "onAlternativeBookingDateClick", 0)
        );
      }
    });
    view = finder.findRequiredView(source, R.id.altBookingTime, "field 'altBookingTime' and method 'onAlternativeBookingTimeClick'");
    target.altBookingTime = finder.castView(view, R.id.altBookingTime, "field 'altBookingTime'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onAlternativeBookingTimeClick(
          finder.<TextView>castParam(p0, "doClick", 0, "onAlternativeBookingTimeClick", 0)
        );
      }
    });
    // The next button is looked up only to attach its listener and is not stored on the target, so
    // unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.next, "method 'onProceed'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onProceed();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Once this has run, the fragment's four fields read null until bind runs again.
    target.preferredBookingDate = null;
    target.preferredBookingTime = null;
    target.altBookingDate = null;
    target.altBookingTime = null;
  }
}
