/*
 * Shows the title and text of a single news item delivered by a SingleNewsLoader. The view fields
 * are bound first, then the loader is started, and each non-null result fills the two text views.
 */
package de.daldazo.servicenative.dashboard.multi;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.model.News;
import de.daldazo.servicenative.model.loader.SingleNewsLoader;

public class MultiNewsFragment extends Fragment implements LoaderManager.LoaderCallbacks<News> {
    @Bind(R.id.title) TextView mTitle;
    @Bind(R.id.text) TextView mText;

    public MultiNewsFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dashboard_multi_news, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // Uses the activity's loader manager under R.id.single_news_loader; if a loader with that
        // id already exists there, initLoader reuses it and delivers its latest result instead of
        // creating a new one.
        getActivity().getLoaderManager().initLoader(R.id.single_news_loader, null, this);
    }

    @Override
    public Loader<News> onCreateLoader(int id, Bundle args) {
        return new SingleNewsLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<News> loader, News news) {
        // A null result leaves the previous texts in place.
        if (news != null) {
            mTitle.setText(news.title);
            mText.setText(news.text);
        }
    }

    @Override
    public void onLoaderReset(Loader<News> loader) {
        // no-op
    }
}
