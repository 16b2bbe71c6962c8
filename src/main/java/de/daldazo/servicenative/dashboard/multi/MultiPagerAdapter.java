/*
 * Supplies the dashboard pager with a changing list of pages, reusing four fragments that the
 * constructor creates once. setFragments rebuilds the ordered list from three flags and puts the
 * start page last. Before the first setFragments call, the start page is the only page.
 * getItemPosition makes every notifyDataSetChanged re-query all pages, and getItemId keys each
 * page by fragment class.
 */
package de.daldazo.servicenative.dashboard.multi;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MultiPagerAdapter extends FragmentPagerAdapter {
    /**
     * Sized for the four possible pages.
     */
    private final ArrayList<Fragment> mCurrentFragments = new ArrayList<>(4);
    private final Fragment mParkingFragment;
    private final Fragment mLogbookFragment;
    private final Fragment mNewsFragment;
    private final Fragment mStartFragment;

    public MultiPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mParkingFragment = Fragment.instantiate(context, MultiParkingFragment.class.getName());
        mLogbookFragment = Fragment.instantiate(context, MultiLogbookFragment.class.getName());
        mNewsFragment = Fragment.instantiate(context, MultiNewsFragment.class.getName());
        mStartFragment = Fragment.instantiate(context, MultiStartFragment.class.getName());
        mCurrentFragments.add(mStartFragment);
    }

    @Override
    public Fragment getItem(int position) {
        return mCurrentFragments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // One id per kind of page, also in a recreated dashboard, by which the pager finds the
        // page's fragment again wherever the page moves.
        return mCurrentFragments.get(position).getClass().getName().hashCode();
    }

    @Override
    public int getCount() {
        return mCurrentFragments.size();
    }

    public void setFragments(boolean parking, boolean logbook, boolean news) {
        // Pages go in the order parking, logbook, news, start. For example, parking=false,
        // logbook=true, news=true gives logbook at 0, news at 1 and start at 2.
        mCurrentFragments.clear();

        if (parking) {
            mCurrentFragments.add(mParkingFragment);
        }
        if (logbook) {
            mCurrentFragments.add(mLogbookFragment);
        }
        if (news) {
            mCurrentFragments.add(mNewsFragment);
        }

        mCurrentFragments.add(mStartFragment);

        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every current page as gone, so the pager rebuilds all pages after
        // setFragments.
        return POSITION_NONE;
    }
}
