package de.daldazo.servicenative.service.request;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The service request: its steps (createFragments) are shown one at a time; proceed() moves on,
 * and after the last step the request goes by e-mail to the appointment step's addresses. The
 * optional extra "location" names the dealer the request was started from.
 */
public class ServiceRequestActivity extends BaseActivity {

    public static final String EXTRA_LOCATION = "location";
    private static final String STEP = "step";

    private ServiceRequestFragment[] mSteps;
    private int mStep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_request);
        setTitle(R.string.service_request_title);

        mSteps = createFragments();
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < mSteps.length; i++) {
            // After a restart the manager brings back the steps it had, with what was entered.
            Fragment restored = manager.findFragmentByTag(STEP + i);
            if (restored != null) {
                mSteps[i] = (ServiceRequestFragment) restored;
            } else {
                transaction.add(R.id.service_request_container, mSteps[i], STEP + i);
            }
        }
        transaction.commit();
        mStep = savedInstanceState == null ? 0 : savedInstanceState.getInt(STEP);
        showStep();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STEP, mStep);
    }

    protected ServiceRequestFragment[] createFragments() {
        return new ServiceRequestFragment[]{
                (ServiceRequestFragment) Fragment.instantiate(this, CarFragment.class.getName()),
                (ServiceRequestFragment) Fragment.instantiate(this, AppointmentFragment.class.getName()),
                (ServiceRequestFragment) Fragment.instantiate(this, UserFragment.class.getName())};
    }

    /**
     * Shows the next step, or sends the request after the last one.
     */
    public void proceed() {
        if (mStep < mSteps.length - 1) {
            mStep++;
            showStep();
        } else {
            send();
        }
    }

    @Override
    public void onBackPressed() {
        if (mStep > 0) {
            mStep--;
            showStep();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Every step stays added, so what was entered stays; only the current one is shown.
     */
    private void showStep() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        for (int i = 0; i < mSteps.length; i++) {
            if (i == mStep) {
                transaction.show(mSteps[i]);
            } else {
                transaction.hide(mSteps[i]);
            }
        }
        transaction.commit();
    }

    private void send() {
        String[] emails = {};
        String[] bccs = {};
        // One line per entry, in step order; a step's "location" replaces the started-from one.
        Map<String, String> entries = new LinkedHashMap<>();
        String location = getIntent().getStringExtra(EXTRA_LOCATION);
        if (location != null) {
            entries.put(EXTRA_LOCATION, location);
        }
        for (ServiceRequestFragment step : mSteps) {
            Bundle result = step.getResult();
            for (String key : result.keySet()) {
                entries.put(key, result.getString(key));
            }
            if (step instanceof AppointmentFragment) {
                emails = ((AppointmentFragment) step).getEmails();
                bccs = ((AppointmentFragment) step).getEmailBCCs();
            }
        }
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            body.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
        }

        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        mail.putExtra(Intent.EXTRA_EMAIL, emails);
        mail.putExtra(Intent.EXTRA_BCC, bccs);
        mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.service_request_mail_subject));
        mail.putExtra(Intent.EXTRA_TEXT, body.toString());
        startActivity(Intent.createChooser(mail, getString(R.string.service_request_send_title)));
    }
}
