package de.daldazo.servicenative.dieselcare;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import de.daldazo.servicenative.dieselcare.jar.BackendServiceHandler;
import de.daldazo.servicenative.dieselcare.jar.model.Affection;

/**
 * Keeps one affection check per VIN in a static field, so a new listener can reuse a finished or
 * running check.
 */
public class IssueTask implements Runnable {
    private static IssueTask sTask;

    private IssueListener mIssueListener;
    private Affection mAffection;
    private final String mVin;
    private boolean mError;

    public static void start(String vin, IssueListener listener) {
        if (vin != null) {
            // Starts a new check only on the first call, for a different VIN, or after an error.
            // Otherwise the listener is swapped and any existing result is redelivered.
            if (sTask == null || !vin.equals(sTask.mVin) || sTask.mError) {
                sTask = new IssueTask(vin, listener);
                new Thread(sTask).start();
            } else {
                sTask.setIssueListener(listener);
            }
        }
    }

    private IssueTask(String vin, IssueListener listener) {
        mVin = vin;
        mIssueListener = listener;
    }

    @Override
    public void run() {
        // Runs on a background thread. Listener callbacks are posted to the main looper.
        mError = false;
        final Affection affection = BackendServiceHandler.checkAffection(mVin);
        if (affection == null) {
            mError = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mIssueListener.onIssueError(mVin);
                    mIssueListener = null;
                }
            });
        } else {
            // A result with an empty vin is still delivered, but is marked as an error so the next
            // start for this VIN checks again.
            mError = TextUtils.isEmpty(affection.vin);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The result is kept on the main thread, where setIssueListener reads it.
                    mAffection = affection;
                    mIssueListener.onIssue(mVin, mAffection);
                    mIssueListener = null;
                }
            });
        }
    }

    /**
     * A result already present is delivered at once on the caller's thread. The posted callbacks
     * read mIssueListener when they run, so the newest listener receives them. A listener is not
     * kept once it has its result.
     */
    public void setIssueListener(IssueListener listener) {
        if (mAffection != null) {
            listener.onIssue(mVin, mAffection);
        } else {
            mIssueListener = listener;
        }
    }

    public interface IssueListener {
        void onIssue(String vin, Affection affection);
        void onIssueError(String vin);
    }
}
