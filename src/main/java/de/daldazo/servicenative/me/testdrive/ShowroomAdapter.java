/*
 * Presents a JSON array of showroom objects as spinner entries, each labelled by the string under
 * the key named by the key_showroom resource. The closed spinner and its drop-down use different
 * layouts but share one view builder that reuses recycled text views.
 */
package de.daldazo.servicenative.me.testdrive;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.font.TypefaceUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowroomAdapter extends BaseAdapter {
    private final JSONArray mShowrooms;
    private final Context mContext;

	public ShowroomAdapter(Context context, JSONArray showrooms) {
        mShowrooms = showrooms;
		mContext = context;
	}

	@Override
	public int getCount() {
        // A reply without "stakeholderLists" gives no array and an empty list.
        return mShowrooms == null ? 0 : mShowrooms.length();
	}

	@Override
	public String getItem(int position) {
        // optString returns an empty string when the object lacks the key, so a showroom without a
        // name shows blank.
        JSONObject object = mShowrooms.optJSONObject(position);
		return object.optString(mContext.getString(R.string.key_showroom));
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent, R.layout.spinner_item);
    }

    private View getView(int position, View convertView, ViewGroup parent, int resource) {
        final TextView view;

        Log.d("", "WTF? " + position);

        // A recycled convertView is reused as is, so both layouts need a TextView as their root
        // for the casts to hold.
        if (convertView == null) {
            view = (TextView) LayoutInflater.from(mContext).inflate(resource, parent, false);
        } else {
            view = (TextView) convertView;
        }

        // Position -1 leaves the view's text unchanged instead of reading the array.
        if (position != -1) {
            TypefaceUtils.setBook(view);
            view.setText(getItem(position));
        }

        return view;
    }
}
