package de.daldazo.servicenative;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class ActionBarHelper {

    private final TextView mHeaderText;

    public ActionBarHelper(Activity activity) {
        // Any Activity that is not an AppCompatActivity throws ClassCastException here.
        android.support.v7.app.ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar == null) {
            mHeaderText = null;
        } else {
            // The custom action bar view must contain R.id.header.
            mHeaderText = ((TextView)actionBar.getCustomView().findViewById(R.id.header));
        }
    }

    public void setTitle(int title) {
        // The argument is a string resource id, not a literal number. Without an action bar there
        // is no header to write into.
        if (mHeaderText != null) mHeaderText.setText(title);
    }

    public void setTitle(CharSequence title) {
        if (mHeaderText != null) mHeaderText.setText(title);
    }
}
