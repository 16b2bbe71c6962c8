/*
 * Loads the FAQ on loader 0 and shows only the category titles, in stored order, in a list. While
 * there are no categories, it shows an empty view instead.
 */
package de.daldazo.servicenative.dieselcare;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.dieselcare.content.DieselFaqLoader;
import de.daldazo.servicenative.dieselcare.model.FAQList;

import java.util.ArrayList;

/**
 * Lists the FAQ categories; a category opens FaqActivity at its page.
 */
public class FaqIntroActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<ArrayList<FAQList>> {

    private DieselFaqButtonsAdapter mAdapter;
    private View mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the news layout, which must hold both the empty view and the recycler view looked
        // up below.
        setContentView(R.layout.diesel_news_activity);
        setTitle(R.string.diesel_care_faq_title);
        mEmptyView = findViewById(R.id.empty);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new DieselFaqButtonsAdapter(this);
        recyclerView.setAdapter(mAdapter);
        // initLoader keeps the same loader across configuration changes and hands its last result
        // straight to onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<ArrayList<FAQList>> onCreateLoader(int id, Bundle args) {
        return new DieselFaqLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<FAQList>> loader, ArrayList<FAQList> data) {
        ArrayList<String> categories = new ArrayList<>();
        // The loader gives null when no FAQ is stored or it cannot be read, which leads to the
        // empty view.
        if (data != null) {
            for (FAQList faqList : data) {
                categories.add(faqList.title);
            }
        }
        mAdapter.setCategories(categories);
        // Example: two stored lists give two titles, so the empty view is hidden; none gives zero
        // titles, so it is shown.
        mEmptyView.setVisibility(categories.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<FAQList>> loader) {
    }
}
