/*
 * Adapts a DealerList for the activity's recycler view, which replaces the whole list through
 * setDealers after each load and redraws every row. Each row's view holder is bound with its
 * dealer, the map-list view, one ShownId shared by all rows and the email content taken from the
 * launching intent. Item ids are dealer ids, and stable ids are turned on.
 */
package de.daldazo.servicenative.dealersearch;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.model.EmailContent;

import java.lang.ref.WeakReference;

public class DealerSearchAdapter extends RecyclerView.Adapter<DealerSearchViewHolder> {

    // The list to render
    private DealerList mDealers;

     private final Activity mActivity;

     private final EmailContent mEmailContent;

    // passed on to each view holder
    private final WeakReference<MapListView> mMapListView;

    /**
     * A single instance is passed to every view holder, so all rows see the same state.
     */
    private final ShownId mShownId;

    public DealerSearchAdapter(Activity activity, MapListView mapListView,
                               EmailContent emailContent) {
        mActivity = activity;
        mEmailContent = emailContent;
        // Held weakly, so onBindViewHolder passes null once the view has been collected.
        mMapListView = new WeakReference<MapListView>(mapListView);
        mShownId = new ShownId();
        setHasStableIds(true);
    }

    @Override
    public DealerSearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DealerSearchViewHolder(LayoutInflater.from(mActivity)
                .inflate(R.layout.dealer_search_list_item, parent, false), mActivity);
    }

    @Override
    public void onBindViewHolder(DealerSearchViewHolder holder, int position) {
        holder.onBindView(mDealers.get(position), mMapListView.get(), mShownId, mEmailContent);
    }

    @Override
    public int getItemCount() {
        // Zero before the first setDealers call, so nothing is bound while mDealers is null.
        return mDealers == null? 0 : mDealers.size();
    }

    public void setDealers(DealerList dealers) {
        // Set the data
        mDealers = dealers;
        // Trigger refresh
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // With stable ids on, each dealer id must be unique within one list for the recycler view
        // to track rows correctly.
        return mDealers.get(position).id;
    }
}
