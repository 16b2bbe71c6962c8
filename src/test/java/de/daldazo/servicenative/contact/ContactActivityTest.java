/*
 * A Robolectric test of the contact screen on a phone with telephony. One app each for mailto and
 * tel intents is registered through the shadow package manager. The test clicks the call, mail and
 * dealer search controls in turn and reads each started intent from the activity's queue. The call
 * first passes through a confirmation dialog.
 */
package de.daldazo.servicenative.contact;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.dealersearch.DealerSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

    @Test
    public void callsTheHotlineMailsTheServiceAndOpensTheDealerSearch() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // Registers the handlers so that mailto and tel intents resolve to an activity on the
        // simulated device.
        install(app, Intent.ACTION_SENDTO, "mailto");
        install(app, Intent.ACTION_DIAL, "tel");
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        // no favourite dealer yet
        assertEquals(View.GONE, activity.findViewById(R.id.favorite_section).getVisibility());

        click(activity, R.id.call);
        // The call control opens a dialog fragment found by its tag, whose message names the
        // hotline number.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("HotlineDialogFragment")).getDialog();
        assertEquals("Call +974 4000 0000 now?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The looper turn lets the positive button's handling start the dial intent.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        // The number keeps its spaces in the tel URI.
        assertEquals("tel:+974 4000 0000", started.getData().toString());

        started = click(activity, R.id.mail);
        assertEquals(Intent.ACTION_SENDTO, started.getAction());
        // The recipients are an array extra holding the single service address.
        assertArrayEquals(new String[]{"service@backend.example"}, started.getStringArrayExtra(Intent.EXTRA_EMAIL));

        started = click(activity, R.id.dealersearch);
        assertEquals(DealerSearchActivity.class.getName(), started.getComponent().getClassName());
    }

    /** An app on the phone that takes the action on the scheme. */
    private static void install(Application app, String action, String scheme) {
        ComponentName component = new ComponentName("app.example", "app.example." + scheme);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * Clicks, turns the looper, and returns the next started activity, or null if none was
     * started.
     */
    private static Intent click(ContactActivity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }
}
