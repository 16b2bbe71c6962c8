/*
 * Builds a dialog of checkbox filters whose states are kept as booleans in a private preferences
 * file. onCreateDialog reads resource flags and the active brand, inflates the layout, shows the
 * two brand boxes only when nfz_enabled is set, and adds one checkbox for each entry of
 * partner_filters, tagged with its preference key. The apply button writes every shown box back
 * under its key through one editor; cancelling writes nothing.
 */
package de.daldazo.servicenative.dealersearch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.utils.Utils;

public class FilterDialogFragment extends DialogFragment implements
		DialogInterface.OnClickListener {

	/**
	 * Set in onCreateDialog and used again by onClick.
	 */
	private SharedPreferences mPrefs;

	/**
	 * Active brand code from preferences, or "" when none is stored; it only supplies the default
	 * state of the brand boxes.
	 */
	private String mBrand;

	private boolean mNfzEnabled;

	/**
	 * Preference keys for the two brand boxes, read from string resources.
	 */
	private String mFlagPkw;

	private String mFlagVwn;

    @Bind(R.id.filter_brands_pkw) CheckBox mBrandsPkw;
    @Bind(R.id.filter_brands_vwn) CheckBox mBrandsVwn;
    @Bind(R.id.splitter) View mSplitter;
    @Bind(R.id.filter_container) LinearLayout mFilterContainer;

	public FilterDialogFragment() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Resources res = getResources();

        mFlagPkw = res.getString(R.string.flag_pkw);
        mFlagVwn = res.getString(R.string.flag_vwn);

        mNfzEnabled = res.getBoolean(R.bool.nfz_enabled);

		mPrefs = getActivity().getSharedPreferences(
                "SHARED_PREFERENCE_FILE",
                Context.MODE_PRIVATE);
        mBrand = mPrefs.getString("SP_KEY_ACTIVE_CAR_BRAND", "");

        View view = Utils.getThemedInflater(getActivity()).inflate(R.layout.dealersearch_filter_dialog, null);
        ButterKnife.bind(this, view);

        // The splitter is shown first, then hidden again when the brand boxes are off or the
        // filter list is empty.
        mSplitter.setVisibility(View.VISIBLE);

        if (mNfzEnabled) {
            mBrandsPkw.setVisibility(View.VISIBLE);
            mBrandsVwn.setVisibility(View.VISIBLE);

            // A stored value wins. With nothing stored, the default follows the brand code,
            // ignoring case: "V" checks the pkw box and "C" checks the vwn box.
            mBrandsPkw.setChecked(
                    mPrefs.getBoolean(mFlagPkw, isUserBrandPKW()));
            mBrandsVwn.setChecked(
                    mPrefs.getBoolean(mFlagVwn, isUserBrandVWN()));
        } else {
            mBrandsPkw.setVisibility(View.GONE);
            mBrandsVwn.setVisibility(View.GONE);
            mSplitter.setVisibility(View.GONE);
        }

        // Each item is the id of a string array that holds a preference key and a label.
        TypedArray filters = res.obtainTypedArray(R.array.partner_filters);
        if (filters.length() > 0) {
            // this block must contain only 1x the elements
            if (0 == mFilterContainer.getChildCount()) {
                addFilters(mFilterContainer, filters);
            }
        } else {
            mSplitter.setVisibility(View.GONE);
        }
        // The typed array is returned with recycle and is not used afterwards.
        filters.recycle();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setCancelable(true);
		builder.setPositiveButton(R.string.dealers_list_filters_button_apply, this);

		AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}
	
	private boolean isUserBrandVWN() {
		return "C".equalsIgnoreCase(mBrand);
	}
	
	private boolean isUserBrandPKW() {
		return "V".equalsIgnoreCase(mBrand);
	}

    private void addFilters(LinearLayout parent, TypedArray filters) {
        for (int n = 0; n < filters.length(); n++) {
            // An entry that is not a resource yields -1.
            int resId = filters.getResourceId(n, -1);
            addFilter(parent, resId);
        }
    }

    private void addFilter(LinearLayout parent, int resId) {
        Resources res = getResources();

        // each filter array holds the preference flag and its localised label
        String[] strings = res.getStringArray(resId);
        // Each array must have at least two items, key first and label second.
        String flag = strings[0];
        String localisedText = strings[1];

        CheckBox cb = (CheckBox) getActivity().getLayoutInflater().inflate(R.layout.dealer_filter_check_box, parent, false);
        // The tag carries the preference key, which adjustFilterEnabled and saveFilter read back.
        cb.setTag(flag);
        cb.setText(localisedText);

        adjustFilterEnabled(cb);

        parent.addView(cb);
    }

    private void adjustFilterEnabled(CheckBox cb) {
        String flag = (String)cb.getTag();
        // A filter with no stored value starts unchecked.
        boolean isChecked = mPrefs.getBoolean(flag, false);
        cb.setChecked(isChecked);
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// All values go into one editor, and apply stores them together in the background.
		SharedPreferences.Editor editor = mPrefs.edit();

        // Brand values are written only when their boxes are shown.
        if (mNfzEnabled) {
            editor.putBoolean(mFlagPkw, mBrandsPkw.isChecked());
            editor.putBoolean(mFlagVwn, mBrandsVwn.isChecked());
        }

        saveFilters(mFilterContainer, editor);

        editor.apply();
	}

    private void saveFilters(LinearLayout parent, SharedPreferences.Editor editor) {
        for (int n = 0; n < parent.getChildCount(); n++) {
            // Every child of the container is cast to CheckBox, so the container must hold only
            // boxes added by addFilter.
            CheckBox cb = (CheckBox)parent.getChildAt(n);
            saveFilter(cb, editor);
        }
    }

    private void saveFilter(CheckBox cb, SharedPreferences.Editor editor) {
        String flag = (String)cb.getTag();
        editor.putBoolean(flag, cb.isChecked());
    }
}
