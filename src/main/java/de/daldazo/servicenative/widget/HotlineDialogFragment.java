package de.daldazo.servicenative.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Shows the hotline call dialog of HotlineDialogFactory; the argument "phone" may name another
 * number than the service hotline.
 */
public class HotlineDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return HotlineDialogFactory.create(getActivity(), getArguments().getString("phone"));
    }
}
