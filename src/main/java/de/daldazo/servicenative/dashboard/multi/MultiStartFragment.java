/*
 * Dashboard page that only inflates the static start layout.
 */
package de.daldazo.servicenative.dashboard.multi;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.daldazo.servicenative.R;

public class MultiStartFragment extends Fragment {
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The pager attaches the view itself, so it is not attached here.
        return inflater.inflate(R.layout.dashboard_multi_start, container, false);
    }
}
