/*
 * Supplies the Middle East variant's request steps. The local appointment fragment, with its
 * market and dealer choice, comes first, followed by the shared car and user fragments.
 */
package de.daldazo.servicenative.me.service.request;

import android.app.Fragment;

import de.daldazo.servicenative.service.request.CarFragment;
import de.daldazo.servicenative.service.request.ServiceRequestFragment;
import de.daldazo.servicenative.service.request.UserFragment;

public class ServiceRequestActivity extends de.daldazo.servicenative.service.request.ServiceRequestActivity {

    @Override
    protected ServiceRequestFragment[] createFragments() {
        // Fragment.instantiate builds each fragment through its no-argument constructor with no
        // arguments set. The returned order is appointment, car, user.
        final ServiceRequestFragment appointmentFragment = (ServiceRequestFragment) Fragment.instantiate(
                this, AppointmentFragment.class.getName());
        final ServiceRequestFragment carFragment = (ServiceRequestFragment) Fragment.instantiate(
                this, CarFragment.class.getName());
        final ServiceRequestFragment userFragment = (ServiceRequestFragment) Fragment.instantiate(
                this, UserFragment.class.getName());
        return new ServiceRequestFragment[]{appointmentFragment, carFragment, userFragment};
    }

}
