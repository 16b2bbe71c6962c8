/*
 * Wraps every subclass layout in a navigation drawer. Both setContentView overloads swap the
 * activity content for the drawer layout and put the screen's own views into its navigator_content
 * container. The drawer toggle built there then receives configuration changes and options-item
 * clicks, and back presses check the drawer first. onCreate sets up the custom action bar header
 * before a subclass calls setContentView. The drawer fields stay null until setContentView runs,
 * so each lifecycle override checks them first.
 */
package de.daldazo.servicenative;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

/**
 * Base of the app's screens: an AppCompatActivity whose action bar shows the custom header view
 * (R.layout.action_bar_header), so that setTitle writes into its R.id.header through
 * ActionBarHelper; and whose layout sits in the navigation drawer, with the NavigatorHeader
 * (user, active car, profile, my car, legal, imprint) refreshed whenever it is shown.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Stays null when the theme gives no support action bar; onTitleChanged then leaves the title
     * alone.
     */
    private ActionBarHelper mActionBarHelper;
    private DrawerLayout mDrawer;
    private ActionBarDrawerToggle mDrawerToggle;
    private NavigatorHeader mNavigatorHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null for themes without an action bar, in which case no custom header is set up and
        // titles go nowhere visible.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.action_bar_header);
            mActionBarHelper = new ActionBarHelper(this);
            // Puts the current title into the header right away; later setTitle calls arrive
            // through onTitleChanged.
            mActionBarHelper.setTitle(getTitle());
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        ViewGroup content = setUpDrawer();
        // attachToRoot true adds the inflated views straight into the drawer's content container,
        // with layout params resolved against it.
        getLayoutInflater().inflate(layoutResID, content, true);
    }

    @Override
    public void setContentView(View view) {
        // The view gets the container's default layout params, as none are passed.
        setUpDrawer().addView(view);
    }

    /** Shows the drawer with its header and returns the place for the screen's own layout. */
    private ViewGroup setUpDrawer() {
        // Inflated without a parent; its root is then made the whole content view, so its size
        // comes from the window.
        mDrawer = (DrawerLayout) getLayoutInflater().inflate(R.layout.navigator_drawer, null);
        // super is needed here: this class's own setContentView overloads would call setUpDrawer
        // again.
        super.setContentView(mDrawer);
        mNavigatorHeader = new NavigatorHeader(this);
        // Binds the header's views from the drawer just inflated, so it must follow the inflate
        // above.
        ButterKnife.bind(mNavigatorHeader, mDrawer.findViewById(R.id.navigator_header));
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawer, R.string.navigator_open, R.string.navigator_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Refreshes on every opening so the header shows data changed on other screens
                // since the last open.
                mNavigatorHeader.refresh();
            }
        };
        mDrawer.addDrawerListener(mDrawerToggle);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Matches the toolbar indicator to the drawer's current open or closed state after the
        // listener is attached.
        mDrawerToggle.syncState();
        return (ViewGroup) mDrawer.findViewById(R.id.navigator_content);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null on screens that never called setContentView.
        if (mNavigatorHeader != null) {
            mNavigatorHeader.refresh();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer; all other items fall
        // through to super.
        return (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A back press first closes an open drawer; only the next press leaves the screen.
        if (mDrawer != null && mDrawer.isDrawerOpen(GravityCompat.START)) {
            mDrawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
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
