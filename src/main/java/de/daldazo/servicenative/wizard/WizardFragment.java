package de.daldazo.servicenative.wizard;

import android.app.Fragment;

/**
 * A page of the wizard. Wizard instantiates pages by class name, so each needs a public
 * no-argument constructor.
 */
public abstract class WizardFragment extends Fragment {

    /**
     * True shows the wizard's "next" control, false its "accept" control instead.
     */
    public boolean showNavigation() {
        return true;
    }

    /**
     * Called when the user leaves this page forward.
     */
    public void onSave() {
    }
}
