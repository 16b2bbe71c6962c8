/*
 * Page 1 is an EditText that has this adapter as its TextWatcher, so mPurpose follows every edit
 * and getText(1) returns the latest typed text without reading the view. setPurpose sets the
 * starting text and rebuilds the pages.
 */
package de.daldazo.servicenative.logbook;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.dashboard.ViewPagerAdapter;

/**
 * The two usage pages of a trip: page 0 private use, page 1 business use with an editable
 * purpose. getText gives the page's text: the private label, or the purpose typed so far.
 */
public class LogbookPurposeAdapter extends ViewPagerAdapter implements TextWatcher {

    private final Context mContext;
    private String mPurpose = "";

    public LogbookPurposeAdapter(Context context) {
        mContext = context;
    }

    public void setPurpose(String purpose) {
        // Null becomes an empty string so getText never returns null; notifyDataSetChanged lets
        // the pager rebuild the pages with the new text.
        mPurpose = purpose == null ? "" : purpose;
        notifyDataSetChanged();
    }

    public CharSequence getText(int position) {
        return position == 0 ? mContext.getString(R.string.logbook_usage_private) : mPurpose;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public View getView(int position, ViewPager container) {
        TextView page;
        if (position == 0) {
            page = new TextView(mContext);
            page.setText(getText(0));
        } else {
            page = new EditText(mContext);
            // The fixed id lets Android save and restore the edit field's state, which it does
            // only for views with an id.
            page.setId(R.id.logbook_purpose);
            page.setHint(R.string.logbook_usage_business_hint);
            page.setText(mPurpose);
            // The text is set before the listener is added, so this first setText does not go
            // through afterTextChanged.
            page.addTextChangedListener(this);
        }
        page.setGravity(Gravity.CENTER);
        return page;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only afterTextChanged records the text; the other two callbacks are left empty.
        mPurpose = s.toString();
    }
}
