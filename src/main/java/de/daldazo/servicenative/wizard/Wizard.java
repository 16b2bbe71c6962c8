/*
 * Activity that runs the setup pages listed by class name in R.array.wizard, showing one at a time
 * in R.id.container with slide animations. A tap on the navigation view moves forward. While that
 * view is dimmed because the terms are not accepted, the tap first fades it in, and the page
 * advances when the fade ends. Moving forward calls onSave on the current page. Going past the
 * last page opens DashboardActivity, and going back from the first page finishes the activity.
 */
package de.daldazo.servicenative.wizard;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.dashboard.DashboardActivity;

import java.util.ArrayList;
import java.util.List;

public class Wizard extends Activity implements Animator.AnimatorListener {

    @Bind(R.id.next)
    TextView mNext;
    @Bind(R.id.accept)
    View mAccept;
    @Bind(R.id.navigation)
    View mNavigation;
    /**
     * Pages are kept in array order; a class that fails to load or instantiate is skipped.
     */
    private List<WizardFragment> mPages = new ArrayList<WizardFragment>();
    /**
     * True while the fade-in runs, so taps during the fade are ignored.
     */
    private boolean mIsAnimating;

    /**
     * Index of the page shown. It becomes -1 or mPages.size() once the wizard is left.
     */
    private int mCurrentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wizard);
        ButterKnife.bind(this);

        SharedPreferences prefs = getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE);
        int termsRev = prefs.getInt(TermsFragment.SP_KEY_TERMS_REV, 0);
        // dimmed until the current terms revision has been accepted
        mNavigation.setAlpha(termsRev < getResources().getInteger(R.integer.terms_rev) ? 0.3f : 1f);

        String[] classes = getResources().getStringArray(R.array.wizard);
        for (String classname : classes) {
            addFragmentByClassName(classname);
        }
        // Passing 0 as the animation ids shows the first page without a transition.
        onPageChange(0, 0, 0);
    }

    private void addFragmentByClassName(String classname) {
        Class<?> clazz;
        try {
            clazz = Class.forName(classname);
            // Needs an accessible no-argument constructor; a class that is not a WizardFragment
            // throws ClassCastException, which these catches do not handle.
            WizardFragment instance = (WizardFragment) clazz.newInstance();
            mPages.add(instance);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.navigation)
    public void onNextPage() {
        if (!mIsAnimating) {
            // The alpha starts at only 0.3 or 1, so this tells a dimmed bar from an accepted one.
            if (mNavigation.getAlpha() < 0.99f) {
                // Since this activity is the listener, onAnimationEnd advances the page after the
                // fade. The bar then stays opaque, so later taps advance at once.
                mNavigation.animate().alpha(1f).setListener(this).start();
            } else {
                nextPage();
            }
        }
    }

    private void nextPage() {
        // Keeps the index in range after it has run past the end; e.g. with 3 pages, mCurrentPage
        // 3 gives 2.
        int currentPage = Math.min(mCurrentPage, mPages.size() - 1);
        // Saving before leaving is what makes TermsFragment record the accepted revision.
        mPages.get(currentPage).onSave();
        onPageChange(currentPage + 1, R.animator.in_from_right_wizard, R.animator.out_to_left_wizard);
    }

    @Override
    public void onBackPressed() {
        // The animations are mirrored for going back; from page 0 this gives -1, which finishes
        // the activity.
        onPageChange(mCurrentPage - 1, R.animator.in_from_left_wizard, R.animator.out_to_right_wizard);
    }

    private void onPageChange(int nextPage, int enterAnim, int exitAnim) {
        if (nextPage < 0) {
            finish();
        } else if (nextPage >= mPages.size()) {
            startActivity(new Intent(this, DashboardActivity.class));
            finish();
        } else {
            WizardFragment wizardFragment = mPages.get(nextPage);
            getFragmentManager().beginTransaction().setCustomAnimations(enterAnim, exitAnim).replace(R.id.container, wizardFragment).commit();
            refreshNavigation(wizardFragment);
        }
        // Updated even when the index is out of range, after finishing or launching the dashboard.
        mCurrentPage = nextPage;
    }

    private void refreshNavigation(WizardFragment wizardFragment) {
        // When showNavigation is true, the next label shows and accept hides; when false, it is
        // the other way round. INVISIBLE keeps the layout space.
        mNext.setVisibility(wizardFragment.showNavigation() ? View.VISIBLE : View.INVISIBLE);
        mAccept.setVisibility(wizardFragment.showNavigation() ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        mIsAnimating = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        mIsAnimating = false;
        nextPage();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Only clears the busy flag so that taps are accepted again.
        mIsAnimating = false;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

}
