/*
 * Shows diesel-care FAQ lists as pages in a ViewPager with a title indicator on top. If the intent
 * carries a VIN, IssueTask fetches that vehicle's affection and its single FAQ list is shown.
 * Otherwise loader 0 with DieselFaqLoader supplies all lists, and the pager opens at the page
 * given by the category extra. FaqImportService is started on every create, whichever path runs.
 * The empty view is shown whenever the adapter has no pages.
 */
package de.daldazo.servicenative.dieselcare;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.viewpagerindicator.TitlePageIndicator;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.dieselcare.content.DieselFaqLoader;
import de.daldazo.servicenative.dieselcare.jar.model.Affection;
import de.daldazo.servicenative.dieselcare.model.FAQList;
import de.daldazo.servicenative.dieselcare.service.FaqImportService;
import de.daldazo.servicenative.font.TypefaceUtils;

import java.util.ArrayList;
import java.util.Collections;

public class FaqActivity extends BaseActivity implements IssueTask.IssueListener, LoaderManager.LoaderCallbacks<ArrayList<FAQList>> {

    public static final String VIN = "vin";
    public static final String CATEGORY = "category";

    @Bind(R.id.viewPager) ViewPager mViewPager;
    @Bind(R.id.indicator) TitlePageIndicator mIndicator;
    @Bind(R.id.empty) View mEmptyView;

    /**
     * One adapter serves both the VIN path and the loader path; each result replaces its lists
     * through setFAQLists.
     */
    FaqPageAdapter mAdapter;
    private String mVin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diesel_care_faq_activity);
        // Binding must come before any use of mViewPager, mIndicator or mEmptyView below.
        ButterKnife.bind(this);
        setTitle(R.string.diesel_care_faq_title);
        mVin = getIntent().getStringExtra(VIN);
        mAdapter = new FaqPageAdapter(this);
        mViewPager.setAdapter(mAdapter);
        mIndicator.setTypeface(TypefaceUtils.getTypeface(getString(R.string.typeface_regular), this));
        mIndicator.setViewPager(mViewPager);

        startService(new Intent(this, FaqImportService.class));
        if (mVin != null) {
            // A new task runs unless one for the same VIN already exists without error; in that
            // case this listener is attached to it and gets any stored result at once.
            IssueTask.start(mVin, this);
        } else {
            getLoaderManager().initLoader(0, null, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Id 0 matches the loader started in onCreate; on the VIN path no loader exists under that
        // id.
        getLoaderManager().destroyLoader(0);
    }

    @Override
    public void onIssue(String vin, Affection affection) {
        // Wrapping in a singleton list gives the adapter exactly one page, so the indicator is
        // hidden.
        mAdapter.setFAQLists(Collections.singletonList(affection.affectionContent.faq));
        mIndicator.setVisibility(View.GONE);
        mEmptyView.setVisibility(mAdapter.getCount() <= 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onIssueError(String vin) {

    }

    @Override
    public Loader<ArrayList<FAQList>> onCreateLoader(int id, Bundle args) {
        return new DieselFaqLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<FAQList>> loader, ArrayList<FAQList> data) {
        // On null data the adapter keeps its earlier lists, but the visibilities below are still
        // recomputed from it.
        if (data != null) {
            mAdapter.setFAQLists(data);
            // The category extra is a page index that defaults to 0; for example, category 2 opens
            // the third list. Passing false jumps there without a scroll animation.
            mViewPager.setCurrentItem(getIntent().getIntExtra(CATEGORY, 0), false);
        }
        // The indicator appears only when there are at least two pages; one list hides it and zero
        // lists show the empty view instead.
        mIndicator.setVisibility(mAdapter.getCount() > 1 ? View.VISIBLE : View.GONE);
        mEmptyView.setVisibility(mAdapter.getCount() <= 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<FAQList>> loader) {

    }
}
