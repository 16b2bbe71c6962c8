/*
 * Shows a themed dialog built from diesel_care_popup. Its check button closes the dialog and opens
 * VINTestActivity, and its skip button only closes it.
 */
package de.daldazo.servicenative.dieselcare;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import de.daldazo.servicenative.R;

public class DieselCarePopupFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.VolkswagenTheme_Dialog);
		dialog.setContentView(R.layout.diesel_care_popup);

		// Must follow setContentView so the click ids resolve against the dialog's inflated
		// layout.
		ButterKnife.bind(this, dialog);

		return dialog;
	}

	@OnClick(R.id.check)
	void onCheckClick() {
		dismiss();
		startActivity(new Intent(getActivity(), VINTestActivity.class));
	}

	@OnClick(R.id.skip)
	void onSkipClick() {
		dismiss();
	}
}
