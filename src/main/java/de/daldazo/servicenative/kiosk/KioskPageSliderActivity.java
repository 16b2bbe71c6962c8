/*
 * Shows a title and a swipeable series of page images passed in through the launching Intent, with
 * a circle indicator tied to the pager. The page list comes from the KEY_PAGE_URLS extra that
 * KioskSectionViewHolderItem fills, and the indicator is hidden when there is at most one page.
 */
package de.daldazo.servicenative.kiosk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.viewpagerindicator.CirclePageIndicator;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.R;

import java.util.ArrayList;

public class KioskPageSliderActivity extends BaseActivity {

    @Bind(R.id.viewPager)
    ViewPager mViewPager;

    @Bind(R.id.indicator)
    CirclePageIndicator mIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kiosk_pdf_slider);
        // Binding must follow setContentView, because the views are looked up in the layout set
        // there. mViewPager and mIndicator stay null until this call.
        ButterKnife.bind(this);
        Intent intent = getIntent();

        KioskPageSliderViewPagerAdapter adapter = new KioskPageSliderViewPagerAdapter(this);
        mViewPager.setAdapter(adapter);
        mIndicator.setViewPager(mViewPager);

        setTitle(intent.getStringExtra(KioskSectionViewHolderItem.KEY_TITLE));


        ArrayList<String> pngs = intent.getStringArrayListExtra(KioskSectionViewHolderItem.KEY_PAGE_URLS);
        adapter.setValues(pngs);
        // getCount returns 0 when the extra is missing, so a missing list also hides the
        // indicator.
        if(adapter.getCount()<=1) {
            mIndicator.setVisibility(View.GONE);
        }
    }

}
