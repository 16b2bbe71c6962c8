/*
 * A dialog for picking the parking timer's duration (0 to 23 hours, minutes in five-minute steps)
 * and an optional reminder lead time, laid out on two ViewPager pages with tab labels. The pages
 * and their wheels are built when the pager instantiates them, and onPageSelected and the label
 * clicks keep labels and pages in step. On start, the dialog posts the end alarm, an optional
 * earlier reminder and a running notification through TimerManager, then writes the end time to
 * "parking_timer_millis", which ParkingActivity listens for to start its countdown.
 */
package de.daldazo.servicenative.parking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.utils.Utils;

import java.util.ArrayList;

import net.wissenswerft.widgets.wheel.WheelView;
import net.wissenswerft.widgets.wheel.adapters.ArrayWheelAdapter;
import net.wissenswerft.widgets.wheel.adapters.NumericWheelAdapter;

public class SetTimerDialog extends DialogFragment implements DialogInterface.OnClickListener, ViewPager.OnPageChangeListener, View.OnClickListener {
    private SharedPreferences mPrefs;
    private LayoutInflater mInflater;
    private PagerAdapter mAdapter;

    private ViewPager mPager;

    //UI-Elements
    private WheelView mWheelHours;
    private WheelView mWheelMinutes;
    private WheelView mWheelNotification;

    //Labels
    private View mDurationLabel;
    private View mNotificationLabel;

    //Data
    private String[] mNotificationStrings;

    /**
     * A wheel position indexes this array and onClick parses the entry back, so index 6 means "30"
     * minutes.
     */
    private final static String[] MINUTE_ITEMS = {"00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55"};
    /**
     * Reminder lead times in minutes, where 0 means none. The indexes line up with
     * mNotificationStrings and the notification wheel.
     */
    private final static int[] NOTIFICATION_ITEMS = {0, 5, 10, 15};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPrefs = getActivity().getSharedPreferences("SHARED_PREFERENCE_FILE", Activity.MODE_PRIVATE);

        // The themed inflater is used for both the dialog view and the pager pages.
        mInflater = LayoutInflater.from(Utils.getThemedContext(getActivity()));


        ArrayList<String> strings = new ArrayList<>();
        // The labels are built in NOTIFICATION_ITEMS order, so a wheel index maps straight back to
        // its minutes.
        for (int entry : NOTIFICATION_ITEMS){
            if(entry == 0){
                strings.add(getString(R.string.parking_timer_reminder_spinner_entry_none));
            } else {
                strings.add(getString(R.string.parking_timer_reminder_spinner_entry_s, entry));
            }
        }

        mNotificationStrings = strings.toArray(new String[strings.size()]);

        // The pager has exactly two pages, and each page's object is its view itself, which
        // isViewFromObject compares by identity.
        mAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v;
                if (position == 0) {
                    v = createDurationView();
                } else {
                    v = createNotificationView();
                }

                container.addView(v);
                return v;
            }
        };
    }

    private View createNotificationView() {
        View v = mInflater.inflate(R.layout.parking_timer_dialog_notification, null);

        mWheelNotification = (WheelView) v.findViewById(R.id.notification);

        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(getActivity(), mNotificationStrings);
        adapter.setItemGravity(Gravity.LEFT);
        adapter.setTextSize(20);
        adapter.setTextStyle(Typeface.NORMAL);

        mWheelNotification.setViewAdapter(adapter);

        return v;
    }

    private View createDurationView() {
        View v = mInflater.inflate(R.layout.parking_timer_dialog_duration, null);
        mWheelHours = (WheelView) v.findViewById(R.id.hour);
        mWheelHours.setViewAdapter(new NumericWheelAdapter(getActivity(), 0, 23));

        mWheelMinutes = (WheelView) v.findViewById(R.id.mins);
        mWheelMinutes.setViewAdapter(new ArrayWheelAdapter<>(getActivity(), MINUTE_ITEMS));
        // The minutes wheel starts at index 6, which is 30 minutes.
        mWheelMinutes.setCurrentItem(6);

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = mInflater.inflate(R.layout.parking_timer_dialog, null);

        mPager = (ViewPager) v.findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        // The page listener keeps the tab labels' selected state matching the visible page.
        mPager.setOnPageChangeListener(this);

        mDurationLabel = v.findViewById(R.id.tab_duration);
        mNotificationLabel = v.findViewById(R.id.tab_notification);

        mDurationLabel.setOnClickListener(this);
        mNotificationLabel.setOnClickListener(this);

        // Page 0 is the one shown first, so its label starts selected.
        mDurationLabel.setSelected(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(Utils.getThemedContext(getActivity()));
        builder.setView(v)
                .setTitle(R.string.parking_timer_set_timer)
                .setPositiveButton((R.string.parking_timer_button_start), this)
                .setNegativeButton(R.string.common_cancel, null);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The end time is now plus the hours plus the minutes: 1 hour with index 6 gives now +
        // INTERVAL_HOUR + 30 × INTERVAL_MINUTE. ViewPager's default offscreen limit of one builds
        // both pages, so all three wheels exist here.
        long futureTime = System.currentTimeMillis();

        futureTime += mWheelHours.getCurrentItem() * TimerManager.INTERVAL_HOUR;
        int minutes = Integer.parseInt(MINUTE_ITEMS[mWheelMinutes.getCurrentItem()]);
        futureTime += minutes * TimerManager.INTERVAL_MINUTE;

        if (mWheelNotification.getCurrentItem() > 0) {
            // Index 2 gives a 10-minute lead, or 600,000 ms. The reminder is posted at the end
            // time minus that lead and carries the 10 minutes.
            int notifyMillis = NOTIFICATION_ITEMS[mWheelNotification.getCurrentItem()];
            notifyMillis *= 60 * 1000;
            // A lead as long as the timer or longer would ring at once, telling of more minutes than
            // are left.
            if (futureTime - notifyMillis > System.currentTimeMillis()) {
                TimerManager.postAlarm(getActivity(), futureTime - notifyMillis, notifyMillis/(60 * 1000));
            }
        }

        // The end alarm and the running notification are posted whether or not a reminder was
        // chosen.
        TimerManager.postAlarm(getActivity(), futureTime);
        TimerManager.postRunningNotification(getActivity());

        // The end time is written last, and the change fires ParkingActivity's listener, which
        // starts the countdown.
        mPrefs.edit().putLong("parking_timer_millis", futureTime).apply();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Any page other than 0 is the notification page, so its label is selected.
        if (position == 0) {
            mDurationLabel.setSelected(true);
            mNotificationLabel.setSelected(false);
        } else {
            mDurationLabel.setSelected(false);
            mNotificationLabel.setSelected(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // Tapping a label scrolls to its page with animation, and onPageSelected then updates the
        // labels.
        switch (v.getId()){
            case R.id.tab_duration:
                mPager.setCurrentItem(0, true);
                break;
            case R.id.tab_notification:
                mPager.setCurrentItem(1, true);
                break;
        }
    }
}
