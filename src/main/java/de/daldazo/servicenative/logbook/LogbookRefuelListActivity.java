/*
 * Activity that shows the refuel list under its title by placing a LogbookRefuelListFragment in
 * the content view.
 */
package de.daldazo.servicenative.logbook;

import android.os.Bundle;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.R;

/**
 * Hosts LogbookRefuelListFragment, which uses this activity's loader id 0.
 */
public class LogbookRefuelListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.logbook_refuel_list_title);
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new LogbookRefuelListFragment())
                    .commit();
        }
    }
}
