/*
 * Displays one news row with date, headline and teaser copy, rendering the latter two as HTML. A
 * tap opens DieselNewsDetailsActivity with the item's URL so the details screen loads the item
 * itself. Binding stores the activity and item that the click handler later reads.
 */
package de.daldazo.servicenative.dieselcare;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.dieselcare.model.DieselNews;

public class DieselNewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	@Bind(R.id.date)
	TextView mDate;

	@Bind(R.id.header)
	TextView mHeader;

	@Bind(R.id.text)
	TextView mText;

	Activity mActivity;

	DieselNews mDieselNews;

	public DieselNewsViewHolder(View itemView) {
		super(itemView);

		// Runs in the constructor so the three TextViews are set before any bind.
		ButterKnife.bind(this, itemView);
	}

	public void onBindViewHolder(Activity activity, DieselNews dieselNews) {
		mActivity = activity;
		mDieselNews = dieselNews;

		mDate.setText(activity.getString(R.string.diesel_care_news_date_s, dieselNews.date));
		mHeader.setText(Html.fromHtml(dieselNews.teaser.headline));
		// The row always shows the teaser copy, while the details screen prefers the first content
		// block's copy.
		mText.setText(Html.fromHtml(dieselNews.teaser.copy));

		// Because onClick reads mDieselNews, a recycled holder opens the item it was bound to
		// last.
		itemView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		Intent intent = new Intent(mActivity, DieselNewsDetailsActivity.class);
		// Only the URL is passed; the details screen fetches the item again through its own
		// loader.
		intent.putExtra(DieselNewsDetailsActivity.DIESEL_NEWS_URL, mDieselNews.url);

		mActivity.startActivity(intent);
	}
}
