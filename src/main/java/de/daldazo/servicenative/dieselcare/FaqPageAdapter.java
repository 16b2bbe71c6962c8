/*
 * Turns each FAQ list into one pager page, a RecyclerView of that list's items, whose title the
 * indicator shows. Setting new lists drops every page so that each is rebuilt from them, and
 * destroying a page first closes the view holders still attached to it.
 */
package de.daldazo.servicenative.dieselcare;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.dashboard.ViewPagerAdapter;
import de.daldazo.servicenative.dieselcare.model.FAQItem;
import de.daldazo.servicenative.dieselcare.model.FAQList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One page per FAQ list, titled for the page indicator: a list of its questions and answers.
 */
public class FaqPageAdapter extends ViewPagerAdapter {

    private final Activity mActivity;
    /**
     * Starts empty, so getCount is 0 until setFAQLists is called.
     */
    private List<FAQList> mFAQLists = Collections.emptyList();

    public FaqPageAdapter(Activity activity) {
        mActivity = activity;
    }

    public void setFAQLists(List<FAQList> faqLists) {
        // The given list is held by reference; its size is read on every getCount.
        mFAQLists = faqLists;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFAQLists.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFAQLists.get(position).title;
    }

    @Override
    public View getView(int position, ViewPager container) {
        // Each page gets its own RecyclerView and ItemsAdapter, so pages share no view holders.
        RecyclerView page = new RecyclerView(mActivity);
        page.setLayoutManager(new LinearLayoutManager(mActivity));
        page.setAdapter(new ItemsAdapter(mFAQLists.get(position).items));
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Every page comes from getView, so every destroyed object is a RecyclerView whose
        // children are FaqViewHolder views.
        RecyclerView page = (RecyclerView) object;
        // Stops any video still playing on the page.
        for (int i = 0; i < page.getChildCount(); i++) {
            ((FaqViewHolder) page.getChildViewHolder(page.getChildAt(i))).close();
        }
        // The base class removes the page view from the pager.
        super.destroyItem(container, position, object);
    }

    /**
     * Returning POSITION_NONE makes the ViewPager destroy every existing page after
     * notifyDataSetChanged, which runs destroyItem and so closes their holders too.
     */
    @Override
    public int getItemPosition(Object object) {
        // New lists replace every page.
        return POSITION_NONE;
    }

    private class ItemsAdapter extends RecyclerView.Adapter<FaqViewHolder> {

        private final List<FAQItem> mItems;

        ItemsAdapter(ArrayList<FAQItem> items) {
            // A list without items shows an empty page instead of failing in getItemCount.
            mItems = items == null ? Collections.<FAQItem>emptyList() : items;
        }

        @Override
        public FaqViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FaqViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.diesel_faq_item, parent, false));
        }

        @Override
        public void onBindViewHolder(FaqViewHolder holder, int position) {
            FAQItem item = mItems.get(position);
            ((TextView) holder.itemView.findViewById(R.id.diesel_faq_question)).setText(item.question);
            // The question text is set here, and the holder is left to bind the rest of the item.
            holder.onBind(mActivity, item, position);
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }
}
