/*
 * Uses ButterKnife to bind TermsFragment.mWebView to the required view R.id.web, with a cast to
 * WebView, and sets the field back to null on unbind.
 */
package de.daldazo.servicenative.wizard;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import de.daldazo.servicenative.R;

public class TermsFragment$$ViewBinder<T extends TermsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.web, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.web, "field 'mWebView'");
  }

  @Override public void unbind(T target) {
    target.mWebView = null;
  }
}
