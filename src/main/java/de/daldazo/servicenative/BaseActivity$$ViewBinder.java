package de.daldazo.servicenative;

import butterknife.ButterKnife;

/**
 * The base binder that the screens' binders extend. BaseActivity binds no views of its own, so
 * it asks nothing of their layouts.
 */
public class BaseActivity$$ViewBinder<T extends BaseActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
  }

  @Override public void unbind(T target) {
  }
}
