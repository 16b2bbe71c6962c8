/*
 * Shows the remaining parking time on the dashboard as HH:MM:SS and opens ParkingActivity on
 * click. onViewCreated binds views and opens the preferences before onResume reads the stored end
 * time. Each resume starts a fresh countdown to that time, and each pause cancels it, so ticks run
 * only while the fragment is resumed.
 */
package de.daldazo.servicenative.dashboard.multi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.parking.ParkingActivity;
import de.daldazo.servicenative.parking.TimerManager;

public class MultiParkingFragment extends Fragment {

    private SharedPreferences mPrefs;

    @Bind(R.id.time)
    TextView mTimerText;

    private CountDownTimer mCountDownTimer;
    long mEndTime;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dashboard_multi_parking, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        mPrefs = getActivity().getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is an absolute end time in epoch millis, or 0 when none is stored. It is read on
        // each resume, as a new timer may have been set on the parking screen meanwhile.
        mEndTime = mPrefs.getLong("parking_timer_millis", 0);
        // The timer's constructor reads mEndTime, so mEndTime must be set first.
        mCountDownTimer = new MyCountDownTimer();
        mCountDownTimer.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        mCountDownTimer.cancel();
    }

    @OnClick(R.id.to_parking)
    void onToParkingClick() {
        Activity activity = this.getActivity();
        if (activity != null) {
            activity.startActivity(new Intent(activity, ParkingActivity.class));
        }
    }

    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer() {
            // The duration is the time left until the end time. For example, an end time 90
            // seconds ahead gives 90000 ms. With no stored time (0) or a past time, the duration
            // is not positive, so start calls onFinish at once without any tick.
            super(mEndTime - System.currentTimeMillis(), TimerManager.INTERVAL_SECOND);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Time time = new Time(Time.TIMEZONE_UTC);
            // The remaining millis are set as a UTC time of day, so the format yields hours,
            // minutes and seconds. For example, 3725000 ms shows 01:02:05. Durations of 24 hours
            // or more wrap around.
            time.set(mEndTime - System.currentTimeMillis());
            mTimerText.setText(time.format("%H:%M:%S"));
        }

        @Override
        public void onFinish() {
        }
    }
}
