package de.daldazo.servicenative.model.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

/**
 * An AsyncTaskLoader that keeps its last result: a start delivers it again and loads only when
 * there is none or the content changed; a reset drops it. Subclasses write loadInBackground.
 */
public abstract class SerialAsyncTaskLoader<D> extends AsyncTaskLoader<D> {

    private D mData;

    public SerialAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(D data) {
        if (isReset()) {
            return;
        }
        mData = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        }
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        mData = null;
    }
}
