/*
 * Shows the items of one category in a three-column grid. The items are narrowed by a Filter
 * passed as JSON in the intent. onCreate sets up the grid and the adapter and starts loader 0 with
 * the intent extras. onLoadFinished then picks either the loaded category or one of its
 * subcategories, chosen by the "categoryId" extra. An empty view appears when nothing is shown,
 * and after an import error a snackbar offers to restart the import service.
 */
package de.daldazo.servicenative.kiosk;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.model.Category;
import de.daldazo.servicenative.model.Filter;
import de.daldazo.servicenative.model.loader.CategoryForTypeLoader;
import de.daldazo.servicenative.services.ItemImportService;
import de.daldazo.servicenative.widget.DividerItemDecoration;

public class KioskSingleSectionActivity extends BaseActivity implements
                                                            LoaderManager.LoaderCallbacks<Category>,
                                                            View.OnClickListener {

    @Bind(R.id.recycler_view)
	RecyclerView mRecyclerView;
    KioskSingleSectionAdapter mAdapter;
    @Bind(R.id.empty)
    View mEmptyView;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kiosk_single_section_activity);
        ButterKnife.bind(this);

		// The "filter" extra holds a Filter serialised as JSON; Gson rebuilds it before the
		// adapter is created.
		Filter filter = new Gson().fromJson(getIntent().getStringExtra("filter"), Filter.class);

		// Three columns, scrolling vertically, not reversed.
		mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
		mRecyclerView.addItemDecoration(new DividerItemDecoration(getResources().getDimensionPixelSize(R.dimen.button_padding)));
		mAdapter = new KioskSingleSectionAdapter(this, filter);
		mRecyclerView.setAdapter(mAdapter);

        // The extras must contain "type", which onCreateLoader passes to the loader.
        getLoaderManager().initLoader(0, getIntent().getExtras(), this);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getLoaderManager().destroyLoader(0);
    }

    @Override
	public Loader<Category> onCreateLoader(int id, Bundle bundle) {
		return new CategoryForTypeLoader(this, bundle.getString("type"));
	}

	@Override
	public void onLoadFinished(Loader<Category> loader, Category category) {
        if (category != null) {
            // -1 means no "categoryId" extra was given, so the top-level category's own media are
            // shown.
            long categoryId = getIntent().getLongExtra("categoryId", -1);
            if (categoryId == -1) {
                setTitle(category.title);
                mAdapter.setItems(category.media);
            } else {
                // Each subcategory whose id matches overwrites the title and items, so the last
                // match wins. If none matches, the adapter keeps whatever it held before.
                for (Category subCategory : category.categories) {
                    if (subCategory.id == categoryId) {
                        setTitle(subCategory.title);
                        mAdapter.setItems(subCategory.media);
                    }
                }
            }
        }
        // The empty view follows the adapter's count, which also covers a null category or a
        // missing subcategory.
        mEmptyView.setVisibility(mAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        if (mAdapter.getItemCount() == 0 && ItemImportService.sError) {
            Snackbar snackbar = Snackbar.make(mEmptyView, R.string.common_no_connection, Snackbar.LENGTH_LONG).setAction(R.string.common_retry, this);
            TextView snackbarTextView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            snackbarTextView.setMaxLines(6);
            snackbar.show();
        }
	}

	@Override
	public void onLoaderReset(Loader<Category> loader) {
		// do nothing
	}

    @Override
    public void onClick(View v) {
        // Snackbar retry action: it starts the import service again.
        startService(new Intent(this, ItemImportService.class));
    }

}
