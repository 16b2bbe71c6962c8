/*
 * Shows one content type as swipeable pages, one page per filter. onCreate builds an empty pager
 * adapter and starts loader 0 with the intent extras. The loader delivers a Category, and
 * onLoadFinished turns it into page adapters and hands them to the pager. When no page results and
 * the import service has flagged an error, a retry snackbar appears, and its action starts the
 * import service again.
 */
package de.daldazo.servicenative.kiosk;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.viewpagerindicator.TitlePageIndicator;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.model.Category;
import de.daldazo.servicenative.model.Filter;
import de.daldazo.servicenative.model.Item;
import de.daldazo.servicenative.model.loader.CategoryForTypeLoader;
import de.daldazo.servicenative.services.ItemImportService;

import java.util.ArrayList;

public class KioskSectionsActivity extends BaseActivity implements
                                                        LoaderManager.LoaderCallbacks<Category>,
                                                        View.OnClickListener {

	/**
	 * Created once in onCreate; each finished load replaces the list of section adapters it holds.
	 */
	KioskViewPagerAdapter mPagerAdapter;

	@Bind(R.id.kiosk_view_pager)
	ViewPager mViewPager;
	@Bind(R.id.indicator)
	TitlePageIndicator mIndicator;
	@Bind(R.id.empty)
	View mEmptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kiosk_sections_activity);
		ButterKnife.bind(this);

		mPagerAdapter = new KioskViewPagerAdapter(this);
		mViewPager.setAdapter(mPagerAdapter);
		mIndicator.setTypeface(TypefaceUtils.getTypeface(getString(R.string.typeface_regular), this));
		mIndicator.setViewPager(mViewPager);

		// The intent extras become the loader arguments, and onCreateLoader reads "type" from
		// them. The activity must therefore be started with extras that carry that string.
		getLoaderManager().initLoader(0, getIntent().getExtras(), this);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loader id 0 matches the id used in initLoader.
        getLoaderManager().destroyLoader(0);
    }

    @Override
	public Loader<Category> onCreateLoader(int id, Bundle bundle) {
		return new CategoryForTypeLoader(this, bundle.getString("type"));
	}

	@Override
	public void onLoadFinished(Loader<Category> loader, Category category) {
        if (category != null) {
            setTitle(category.title);
            ArrayList<KioskSectionAdapter> sectionAdapters = new ArrayList<>();

            // 0 is used when the intent has no "customResourceId" extra; the chosen filters depend
            // on this value.
            int customResourceId = getIntent().getIntExtra("customResourceId", 0);
            ArrayList<Filter> filters = Filter.createFromResources(this, customResourceId);

            // Walks backwards so that removing index i does not shift entries that are still to be
            // visited.
            for (int i = filters.size() - 1; i >= 0; i--) {
                Filter filter = filters.get(i);
                // Counts the items in all subcategories that match this filter, across every
                // subcategory's media.
                int matchingCount = 0;
                for (Category subCategory : category.categories) {
                    for (Item item : subCategory.media) {
                        if (item.hasFilter(filter)) {
                            ++matchingCount;
                        }
                    }
                }

                // Filters with no matches are dropped only while more than one remains. Example:
                // [A, B, C] with no matches anywhere removes C (size 3) and B (size 2), but keeps
                // A (size 1). A non-empty list therefore never empties here.
                if (matchingCount == 0 && filters.size() > 1) {
                    filters.remove(i);
                }
            }

            for (Filter filter : filters) {
                KioskSectionAdapter sectionAdapter = new KioskSectionAdapter(this, filter, getIntent().getStringExtra("type"));
                sectionAdapter.setCategories(category.categories);

                // A filter kept above can still produce no page here, so the pager may end up with
                // zero adapters.
                if (sectionAdapter.getItemCount() > 0) {
                    sectionAdapters.add(sectionAdapter);
                }
            }
            // With zero or one page there is nothing to switch between, so the indicator is
            // hidden; a later load with more pages shows it again.
            mIndicator.setVisibility(sectionAdapters.size() <= 1 ? View.GONE : View.VISIBLE);

            mPagerAdapter.setAdapters(sectionAdapters);
        }
        // This also runs when category is null, in which case the count comes from adapters set by
        // an earlier load.
        mEmptyView.setVisibility(mPagerAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
        // sError is a static flag on ItemImportService that is read here; the snackbar's action
        // calls onClick.
        if (mPagerAdapter.getCount() == 0 && ItemImportService.sError) {
            Snackbar snackbar = Snackbar.make(mEmptyView, R.string.common_no_connection, Snackbar.LENGTH_LONG).setAction(R.string.common_retry, this);
            // Looks up the snackbar's own text view to raise its line limit, so a long message is
            // not cut short.
            TextView snackbarTextView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            snackbarTextView.setMaxLines(6);
            snackbar.show();
        }
	}

	@Override
	public void onLoaderReset(Loader<Category> loader) {
		// do nothing
	}

    /**
     * Retry action for the snackbar: it starts the import service again.
     */
    @Override
    public void onClick(View v) {
        startService(new Intent(this, ItemImportService.class));
    }
}
