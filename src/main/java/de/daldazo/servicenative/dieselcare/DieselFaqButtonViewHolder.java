/*
 * Holds one FAQ category button in a list. Binding sets the label and remembers the activity and
 * position, and a tap opens FaqActivity with that position as the "category" extra.
 */
package de.daldazo.servicenative.dieselcare;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class DieselFaqButtonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	Activity mActivity;

	int mIndex;

	public DieselFaqButtonViewHolder(View itemView) {
		super(itemView);

		ButterKnife.bind(this, itemView);
	}

	/**
	 * Must run before any tap, since onClick reads mActivity and mIndex; the item view itself must
	 * be a TextView for the cast below.
	 */
	public void onBindViewHolder(Activity activity, String category, int index) {

		mActivity = activity;
		mIndex = index;

		itemView.setOnClickListener(this);

		((TextView) itemView).setText(category);
	}

	@Override
	public void onClick(View v) {

		Intent intent = new Intent(mActivity, FaqActivity.class);
		// The list position, not the label text, is what FaqActivity receives as the category.
		intent.putExtra("category", mIndex);
		mActivity.startActivity(intent);
	}
}
