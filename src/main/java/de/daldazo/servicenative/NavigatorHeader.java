/*
 * Holds the navigation drawer header's views and click handlers for an Activity. ButterKnife
 * binding fills the views; after that, refresh shows the saved user name and the active car model
 * from shared preferences. Every click handler starts two activities together: the dashboard with
 * CLEAR_TOP, then the chosen screen on top of it, so Back from that screen returns to the
 * dashboard.
 */
package de.daldazo.servicenative;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.Gson;

import de.daldazo.servicenative.dashboard.DashboardActivity;
import de.daldazo.servicenative.mycar.MyCarEditActivity;
import de.daldazo.servicenative.mycar.MyCarListActivity;
import de.daldazo.servicenative.mycar.Person;
import de.daldazo.servicenative.mycar.PersonalEditActivity;

/**
 * A part of the NavigatorDrawer' essential for it's operation
 */

public class NavigatorHeader {
    final Activity mActivity;

    public NavigatorHeader(Activity activity){
        mActivity = activity;
    }

    /**
     * Null until the binder runs and again after unbind, so refresh must only be called while the
     * views are bound.
     */
    @Bind(R.id.name) TextView mName;
    @Bind(R.id.car_title) TextView mCarTitle;

    @OnClick(R.id.profile) void onProfileClick(){
        Intent toDashboard = new Intent(mActivity, DashboardActivity.class);
        // CLEAR_TOP removes any activities above an existing dashboard, so the stack becomes the
        // dashboard followed by the target screen.
        toDashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        mActivity.startActivities(new Intent[]{
                toDashboard,
                new Intent(mActivity, PersonalEditActivity.class)
        });
    }

    @OnClick(R.id.my_car) void onMyCarClick(){
        Intent toDashboard = new Intent(mActivity, DashboardActivity.class);
        toDashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Any stored active car id above -1 opens the car list; with none stored, the editor opens
        // so the first car can be added.
        long activeId = mActivity.getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE)
                .getLong("SP_KEY_ACTIVE_CAR_ID", -1);
        Intent toMyCars = new Intent(mActivity,
                activeId > -1 ? MyCarListActivity.class : MyCarEditActivity.class);

        mActivity.startActivities(new Intent[]{
                toDashboard,
                toMyCars
        });
    }

    @OnClick(R.id.legal) void onLegalClick(){
        Intent toDashboard = new Intent(mActivity, DashboardActivity.class);
        toDashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        mActivity.startActivities(new Intent[]{
                toDashboard,
                new Intent(mActivity, InformationListActivity.class)
        });
    }

    @OnClick(R.id.imprint) void onImprintClick(){
        Intent toDashboard = new Intent(mActivity, DashboardActivity.class);
        toDashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent toImprint = new Intent(mActivity, InformationWebViewActivity.class);
        toImprint.putExtra("title", mActivity.getString(R.string.legal_imprint));
        toImprint.putExtra("baseFileName", "imprint");
        toImprint.putExtra("background", 0);

        mActivity.startActivities(new Intent[]{
                toDashboard,
                toImprint
        });
    }

    public void refresh(){
        SharedPreferences prefs = mActivity.getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE);

        // With nothing saved, the JSON is an empty object, so Gson builds a Person whose fields
        // all keep their defaults.
        String JSON = prefs.getString("SP_KEY_USER_DATA", "{}");
        Person person = new Gson().fromJson(JSON, Person.class);

        // A null full name leaves the current text as it is instead of clearing it.
        if(person.getFullName() != null) {
            mName.setText(person.getFullName());
        }

        String model = prefs.getString("SP_KEY_ACTIVE_CAR_MODEL", null);
        // A missing or empty model also leaves the car title unchanged.
        if(!TextUtils.isEmpty(model)) {
            mCarTitle.setText(model);
        }
    }

}
