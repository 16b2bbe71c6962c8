/*
 * Feeds a RecyclerView with one diesel_faq_button row per category string, handing each holder the
 * activity, its label and its position. The list shows nothing until setCategories supplies data,
 * and each call redraws every row.
 */
package de.daldazo.servicenative.dieselcare;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.daldazo.servicenative.R;

import java.util.ArrayList;

public class DieselFaqButtonsAdapter extends RecyclerView.Adapter<DieselFaqButtonViewHolder> {

	final Activity mActivity;

	ArrayList<String> mCategories;

	public DieselFaqButtonsAdapter(Activity activity) {
		mActivity = activity;
	}

	@Override
	public DieselFaqButtonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.diesel_faq_button, parent, false);
		return new DieselFaqButtonViewHolder(view);
	}

	@Override
	public void onBindViewHolder(DieselFaqButtonViewHolder holder, int position) {
		holder.onBindViewHolder(mActivity, mCategories.get(position), position);
	}

	@Override
	public int getItemCount() {
		// A null list, as before the first setCategories call, counts as zero rows, so
		// onBindViewHolder never runs against it.
		return mCategories == null ? 0 : mCategories.size();
	}

	public void setCategories(ArrayList<String> categories) {
		// The list is kept by reference, so later changes to it only appear after another notify
		// or setCategories call.
		mCategories = categories;
		notifyDataSetChanged();
	}
}
