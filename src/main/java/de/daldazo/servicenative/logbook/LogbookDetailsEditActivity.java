/*
 * Lets the user edit a trip's purpose, its private or business use, and its date and time, then
 * hands the edits back to the starting activity as its result. onCreate reads the three values
 * from the intent extras under the PRIVATE_USAGE, PURPOSE and DATE keys. The private choice
 * becomes the starting page of the pager, where page 0 means private use. The date picker writes
 * the chosen time into the same Date object in place. save, called from onBackPressed, returns
 * that date, the current page and that page's text under the same keys.
 */
package de.daldazo.servicenative.logbook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.viewpagerindicator.PageIndicator;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.logbook.utils.LogbookUtils;

import java.util.Calendar;
import java.util.Date;

import net.wissenswerft.widgets.dateslider.DateSlider;
import net.wissenswerft.widgets.dateslider.DateTimeSlider;

public class LogbookDetailsEditActivity extends BaseActivity
{
    /**
     * The same key names are used for the extras read from the starting intent and for the extras
     * written into the result intent.
     */
    public static final String PRIVATE_USAGE = "privateUsage";
    public static final String PURPOSE = "purpose";
    public static final String DATE = "date";

    @Bind(R.id.view_pager)
    ViewPager mViewPager;

    @Bind(R.id.indicator)
    PageIndicator mIndicator;

    @Bind(R.id.date)
    TextView mDateText;

    @Bind(R.id.time)
    TextView mTimeText;

    /**
     * The pager's pages come from this adapter, and save returns the text of the current page as
     * the purpose.
     */
    LogbookPurposeAdapter mAdapter;

    /**
     * Taken from the intent and then changed in place by the picker, so save returns whatever time
     * was picked last.
     */
    private Date mDate;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logbook_details_edit_activity);

        // bind has to follow setContentView, because the bound views exist only once the layout is
        // inflated.
        ButterKnife.bind(this);

        mAdapter = new LogbookPurposeAdapter(this);

        mViewPager.setAdapter(mAdapter);

        Intent intent = getIntent();

        final boolean privateUsage = intent.getBooleanExtra(PRIVATE_USAGE, false);
        final String purpose = intent.getStringExtra(PURPOSE);
        mAdapter.setPurpose(purpose);

        mDate = (Date) intent.getSerializableExtra(DATE);
        mDateText.setText(LogbookUtils.formatDateShort(mDate));
        mTimeText.setText(LogbookUtils.formatTimeShort(mDate));

        // Page 0 stands for private use and page 1 for any other use, and save maps back with
        // currentItem == 0. For example, privateUsage false opens page 1, and leaving without
        // swiping returns false.
        mIndicator.setViewPager(mViewPager, privateUsage ? 0 : 1);
    }

    void save()
    {
        Intent intent = new Intent();
        intent.putExtra(DATE, mDate);
        intent.putExtra(PRIVATE_USAGE, mViewPager.getCurrentItem() == 0);
        // Concatenating with an empty string turns the page's text into a String extra.
        intent.putExtra(PURPOSE, "" + mAdapter.getText(mViewPager.getCurrentItem()));
        setResult(RESULT_OK, intent);
    }


    @Override
    public void onBackPressed()
    {
        // The result has to be set before super finishes the activity. Back is the only path here
        // that calls save.
        save();
        super.onBackPressed();
    }


    @OnClick({R.id.date, R.id.time}) void onDateClick()
    {
        // mDate is passed as the object the picker writes into, so a picked time updates the field
        // without any reassignment.
        showDateDialog(mDateText, mTimeText, mDate);
    }


    private void showDateDialog(final TextView dateView,
                                final TextView timeView, final Date time)
    {
        Calendar cal = Calendar.getInstance();

        DateSlider.OnDateSetListener listener = new DateSlider.OnDateSetListener()
        {
            @Override
            public void onDateSet(net.wissenswerft.widgets.dateslider.DateSlider view,
                                  Calendar selectedDate)
            {
                final Date d = selectedDate.getTime();
                dateView.setText(LogbookUtils.formatDateShort(d));
                timeView.setText(LogbookUtils.formatTimeShort(d));

                // This mutates the passed Date, which is mDate, so save sees the new time.
                time.setTime(selectedDate.getTimeInMillis());
            }
        };

        DateSlider slider = new DateTimeSlider(this, listener, cal);
        // The slider is built with the current time. cal is then set to the trip's date and passed
        // to setTime, so the picker opens on the stored trip time.
        cal.setTime(time);
        slider.setTime(cal);
        slider.setCancelable(true);
        slider.show();
    }


}
