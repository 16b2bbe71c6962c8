/*
 * Loads dealer rows from the dealer provider on a background thread, sorted by a distance column
 * built from an optional location, and wraps them in a DealerList. The loader keeps the last
 * delivered list in mDealers. It closes every list it replaces, discards, or receives after a
 * reset. A content observer is registered after each load so that provider changes mark the loader
 * for reload, and onReset releases both the list and the observer.
 */
package de.daldazo.servicenative.model.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.location.Location;

import de.daldazo.servicenative.content.DealerProvider;
import de.daldazo.servicenative.dealersearch.DealerList;

public class SelectDealersLoader extends SerialAsyncTaskLoader<DealerList> {

	private final String mSelection;
	private final String[] mSelectionArgs;
	private final Loader<DealerList>.ForceLoadContentObserver mObserver;
	private final Location mLocation;
	private DealerList mDealers;

	public SelectDealersLoader(Context context, Location location, String selection, String[] args) {
		super(context);
		this.mLocation = location;
		this.mSelection = selection;
		this.mSelectionArgs = args;
		this.mObserver = new ForceLoadContentObserver();
	}

	public DealerList loadInBackground() {
		ContentResolver cr = getContext().getContentResolver();
		// Without a location both coordinates become NaN, and they are still passed to the
		// distance expression.
		double latitude = mLocation == null ? Double.NaN : mLocation.getLatitude();
		double longitude = mLocation == null ? Double.NaN : mLocation.getLongitude();
		String[] projection = { "partners.*", DealerProvider.buildDistanceQuery(latitude, longitude) };
		String order = "distance DESC,name";
		Cursor cursor = cr.query(DealerProvider.CONTENT_URI, projection, mSelection, mSelectionArgs, order);
		// Stays null when the query returns no cursor; deliverResult and onCanceled both accept a
		// null list.
		DealerList dealersList = null;
		if (cursor != null) {
			dealersList = new DealerList(cursor);
		}
		// Registered after each load so that later provider changes force a reload; the earlier
		// load's registration is dropped first, so it is held once. onReset unregisters it.
		cr.unregisterContentObserver(mObserver);
		getContext().getContentResolver().registerContentObserver(DealerProvider.CONTENT_URI, true, mObserver);
		return dealersList;
	}

	@Override
	public void deliverResult(DealerList dealers) {
		if (isReset()) {
			if (dealers != null) {
				dealers.close();
			}
			return;
		}
		// A list being replaced is closed unless it is the same object, which is the case when
		// onStartLoading delivers the cached list again.
		if (mDealers != null && mDealers != dealers) {
			mDealers.close();
		}
		this.mDealers = dealers;
		if (isStarted()) {
			super.deliverResult(mDealers);
		}
	}

	@Override
	protected void onStartLoading() {
		if (mDealers != null) {
			deliverResult(mDealers);
		}
		// Reloads when the observer flagged a change while the loader was stopped, or when nothing
		// is cached yet; a cached list is still delivered first.
		if (takeContentChanged() || mDealers == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		try {
			cancelLoad();
		} catch (Throwable t) {
		}
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		if (mDealers != null) {
			mDealers.close();
		}
		mDealers = null;
		getContext().getContentResolver().unregisterContentObserver(mObserver);
	}

	@Override
	public void onCanceled(DealerList dealers) {
		super.onCanceled(dealers);
		if (dealers != null) {
			dealers.close();
		}
	}
}
