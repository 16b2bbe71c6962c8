package de.daldazo.servicenative.dashboard;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.CirclePageIndicator;

import de.daldazo.servicenative.R;

/**
 * The dashboard's grid of tiles: a pager of DashboardPagerAdapter's pages with its indicator.
 */
public class PagerFragment extends Fragment {

    private CirclePageIndicator mIndicator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dashboard_pager, container, false);
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(new DashboardPagerAdapter(getActivity()));
        mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        mIndicator.setViewPager(pager);
        return view;
    }

    /**
     * The indicator listens to the pager itself and hands every page change on to the listener.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mIndicator.setOnPageChangeListener(listener);
    }
}
