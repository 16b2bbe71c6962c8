/*
 * Builds a PictureChooserDialog from the REQUEST_CODE stored in the fragment's arguments. The
 * arguments must be set before the fragment is shown, and a missing key gives request code 0.
 */
package de.daldazo.servicenative;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class PictureChooserDialogFragment extends DialogFragment {
    public static final String REQUEST_CODE = "REQUEST_CODE";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        int requestCode = arguments.getInt(REQUEST_CODE);
        return new PictureChooserDialog(getActivity(), requestCode);
    }
}
