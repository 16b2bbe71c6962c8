/*
 * Lists diesel news. onCreate sets up a vertical RecyclerView backed by DieselNewsAdapter, starts
 * DieselNewsImportService and then starts loader 0, whose DieselNewsLoader results arrive in
 * onLoadFinished. Each non-null result replaces the adapter's list, and the empty view is toggled
 * from the resulting item count.
 */
package de.daldazo.servicenative.dieselcare;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.dieselcare.content.DieselNewsLoader;
import de.daldazo.servicenative.dieselcare.model.DieselNewsList;
import de.daldazo.servicenative.dieselcare.service.DieselNewsImportService;

public class DieselNewsActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks<DieselNewsList> {

	@Bind(R.id.recycler_view)
	RecyclerView mRecyclerView;

	@Bind(R.id.empty)
	View mEmptyView;

	DieselNewsAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diesel_news_activity);

		// Must follow setContentView so the bound ids exist in the layout.
		ButterKnife.bind(this);

		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

		mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				// Adds button_padding below every item, the last one included.
				outRect.bottom = getResources().getDimensionPixelSize(R.dimen.button_padding);
			}
		});

		mAdapter = new DieselNewsAdapter(this);
		mRecyclerView.setAdapter(mAdapter);

		setTitle(R.string.diesel_care_news_title);

		startService(new Intent(this, DieselNewsImportService.class));

		// With id 0 already present, as after a configuration change, initLoader reuses that
		// loader and redelivers its last result instead of creating a new one.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<DieselNewsList> onCreateLoader(int id, Bundle args) {
		return new DieselNewsLoader(this);
	}

	@Override
	public void onLoadFinished(Loader<DieselNewsList> loader, DieselNewsList dieselNewsList) {
		// A null result keeps whatever list the adapter already had.
		if (dieselNewsList != null) {
			mAdapter.setNewsList(dieselNewsList);
		}

		// Rechecked on every load, so the empty view is visible only while the adapter holds zero
		// items.
		mEmptyView.setVisibility(mAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onLoaderReset(Loader<DieselNewsList> loader) {

	}
}
