/*
 * Hosts the multipurpose pager on the dashboard and decides which pages it shows. Three flags
 * track whether a parking timer is running, whether the logbook service is tracking and whether a
 * news item exists. They come from shared preferences and a timer-finished broadcast, from the
 * bound LogbookService, and from a SingleNewsLoader. Whenever one flag changes, refresh passes all
 * three to the adapter and hides the page indicator when fewer than two pages remain; scrollTo
 * lets the hosting activity move the parallax background.
 */
package de.daldazo.servicenative.dashboard.multi;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.viewpagerindicator.CirclePageIndicator;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.logbook.service.LogbookService;
import de.daldazo.servicenative.model.News;
import de.daldazo.servicenative.model.loader.SingleNewsLoader;

public class DefaultFragment extends Fragment implements ServiceConnection, LoaderManager.LoaderCallbacks<News> {
    @Bind(R.id.parallax_scrollview) HorizontalScrollView parallaxScrollview;

    @Bind(R.id.multi_viewpager) ViewPager mViewPager;
    @Bind(R.id.multi_indicator) CirclePageIndicator mIndicator;
    private MultiPagerAdapter mAdapter;

    /**
     * Set from the stored timer end time on each resume, and cleared by the timer-finished
     * broadcast while resumed.
     */
    private boolean mParkingActive;

    /**
     * Taken from isTracking once each time the service connects.
     */
    private boolean mLogbookActive;
    private LogbookService.Binder mServiceLogbook;

    /**
     * True when the loader delivered a non-null News.
     */
    private boolean mNewsActive;

    private IntentFilter mIntentFilter = new IntentFilter("de.daldazo.servicenative.PARKING_TIMER_FINISHED");
    /**
     * Receives only while resumed, since it is registered in onResume and unregistered in onPause.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mParkingActive = false;
            refresh();
        }
    };

    public DefaultFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dashboard_multi_default, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // The pager's adapter uses the hosting activity's support fragment manager, so the host
        // must be a BaseActivity.
        mAdapter = new MultiPagerAdapter(getActivity(), ((BaseActivity) getActivity()).getSupportFragmentManager());

        mViewPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mViewPager);
        // The fragment's own loader manager, so the id can't meet MultiNewsFragment's loader.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences prefs = getActivity().getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE);
        long timerEndMillis = prefs.getLong("parking_timer_millis", 0l);
        boolean oldParkingActive = mParkingActive;
        // A timer that ended while the fragment was paused is caught here, because the receiver
        // was not registered then; a stored 0 means no timer.
        mParkingActive = timerEndMillis > System.currentTimeMillis();
        // refresh runs only on a change, so a resume in the same state does not call setFragments
        // again.
        if (oldParkingActive != mParkingActive) {
            refresh();
        }

        Intent serviceIntent = new Intent(getActivity(), LogbookService.class);
        // BIND_AUTO_CREATE starts the service if needed; onServiceConnected follows
        // asynchronously.
        getActivity().bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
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
    public void onServiceConnected(ComponentName name, IBinder service) {
        mServiceLogbook = (LogbookService.Binder) service;
        boolean oldLogbookActive = mLogbookActive;
        mLogbookActive = mServiceLogbook.isTracking();
        if (oldLogbookActive != mLogbookActive) {
            refresh();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mServiceLogbook = null;
    }

    /**
     * Needs mAdapter from onViewCreated, and always passes all three flags so the adapter gets the
     * full current state.
     */
    public void refresh() {
        mAdapter.setFragments(mParkingActive, mLogbookActive, mNewsActive);
        // A count of 0 or 1 hides the indicator, since a single page has nothing to indicate.
        if (mAdapter.getCount() < 2) {
            mIndicator.setVisibility(View.GONE);
        } else {
            mIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Loader<News> onCreateLoader(int id, Bundle args) {
        return new SingleNewsLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<News> loader, News news) {
        boolean oldNewsActive = mNewsActive;
        // A null result, meaning there is no news, turns the news page off.
        mNewsActive = news != null;
        if (oldNewsActive != mNewsActive) {
            refresh();
        }
    }

    @Override
    public void onLoaderReset(Loader<News> loader) {
        // no-op
    }

    /**
     * percent is of the scroll range, the background's width less the view's, e.g. 75 with a range
     * of 400 px scrolls to 300 px.
     */
    public void scrollTo(float percent) {
        int range = parallaxScrollview.getChildAt(0).getWidth() - parallaxScrollview.getWidth();
        parallaxScrollview.smoothScrollTo((int) (range * percent / 100f), 0);
    }
}
