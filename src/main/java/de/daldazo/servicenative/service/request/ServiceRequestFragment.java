package de.daldazo.servicenative.service.request;

import android.app.Fragment;
import android.os.Bundle;

/**
 * One step of the service request. ServiceRequestActivity collects every step's result when the
 * request is sent.
 */
public abstract class ServiceRequestFragment extends Fragment {

    /**
     * What the user entered in this step, under the step's keys.
     */
    public abstract Bundle getResult();
}
