package de.daldazo.servicenative;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: an AppCompatActivity whose action bar shows the custom header view
 * (R.layout.action_bar_header), so that setTitle writes into its R.id.header through
 * ActionBarHelper.
 */
public class BaseActivity extends AppCompatActivity {

    private ActionBarHelper mActionBarHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.action_bar_header);
            mActionBarHelper = new ActionBarHelper(this);
            mActionBarHelper.setTitle(getTitle());
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (mActionBarHelper != null) {
            mActionBarHelper.setTitle(title);
        }
    }
}
