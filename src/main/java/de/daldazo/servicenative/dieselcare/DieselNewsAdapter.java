/*
 * Shows a DieselNewsList as diesel_news_item rows, binding each DieselNews to a holder together
 * with the activity so a tap can open the details screen. Until setNewsList is called the count is
 * zero; each call swaps the list and redraws every row.
 */
package de.daldazo.servicenative.dieselcare;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.dieselcare.model.DieselNewsList;

public class DieselNewsAdapter extends RecyclerView.Adapter<DieselNewsViewHolder> {

	final Activity mActivity;

	DieselNewsList mNewsList;

	public DieselNewsAdapter(Activity activity) {
		mActivity = activity;
	}

	@Override
	public DieselNewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.diesel_news_item, parent, false);
		return new DieselNewsViewHolder(view);
	}

	@Override
	public void onBindViewHolder(DieselNewsViewHolder holder, int position) {
		// Only called for positions below getItemCount, so mNewsList is non-null here.
		holder.onBindViewHolder(mActivity, mNewsList.get(position));
	}

	@Override
	public int getItemCount() {
		return mNewsList == null ? 0 : mNewsList.size();
	}

	public void setNewsList(DieselNewsList newsList) {
		mNewsList = newsList;
		notifyDataSetChanged();
	}
}
