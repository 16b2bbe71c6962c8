/*
 * Shows the kilometres driven in the current logbook tracking as "<n> km". The figure comes from
 * three sources that each overwrite mDrivenKm and the text: the tracking data read when
 * LogbookService connects, NOTIFY broadcasts received while the fragment is resumed, and the value
 * saved in the instance state. A click on the logbook button opens LogbookMainActivity.
 */
package de.daldazo.servicenative.dashboard.multi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.logbook.LogbookMainActivity;
import de.daldazo.servicenative.logbook.service.LogbookService;

import org.json.JSONObject;

public class MultiLogbookFragment extends Fragment implements ServiceConnection {
    @Bind(R.id.km) TextView mKm;

    /**
     * Last shown kilometre count, kept so it can be saved and restored; e.g. 42 shows as "42 km".
     */
    private int mDrivenKm;

    private LogbookService.Binder mServiceLogbook;

    private IntentFilter mIntentFilter = new IntentFilter("de.daldazo.servicenative.NOTIFY");
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the driven_km extra shows 0 km.
            mDrivenKm = intent.getIntExtra("driven_km", 0);
            mKm.setText(mDrivenKm + " km");
        }
    };

    public MultiLogbookFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dashboard_multi_logbook, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // Restores the last count after recreation, so the previous figure shows until the service
        // or a broadcast supplies a new one.
        if (savedInstanceState != null) {
            mDrivenKm = savedInstanceState.getInt("driven_km");
            mKm.setText(mDrivenKm + " km");
        }
    }

    @OnClick(R.id.to_logbook)
    void onToLogbookClick() {
        Activity activity = getActivity();
        // Guards against a click that arrives after the fragment has been detached, when
        // getActivity returns null.
        if (activity != null) {
            activity.startActivity(new Intent(activity, LogbookMainActivity.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Intent serviceIntent = new Intent(getActivity(), LogbookService.class);
        getActivity().bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
        // Registered only while resumed, matching the unregister in onPause.
        getActivity().registerReceiver(mReceiver, mIntentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Bound in every onResume, whether or not the connection has arrived yet.
        getActivity().unbindService(this);
        getActivity().unregisterReceiver(mReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("driven_km", mDrivenKm);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mServiceLogbook = (LogbookService.Binder) service;

        JSONObject json = mServiceLogbook.getTrackingData();
        // Without tracking data the previous count stays shown; optInt gives 0 when the key is
        // missing.
        if (json != null) {
            mDrivenKm = json.optInt("driven_km");
            mKm.setText(mDrivenKm + " km");
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mServiceLogbook = null;
    }
}
