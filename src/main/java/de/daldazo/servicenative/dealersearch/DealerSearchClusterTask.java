package de.daldazo.servicenative.dealersearch;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.clustering.ClusterManager;

import de.daldazo.servicenative.model.Dealer;
import de.daldazo.servicenative.utils.Utils;

import java.util.ArrayList;

/**
 * Clears and refills the cluster manager with the dealers on a background thread and works out a
 * camera update. Moving the camera and reclustering happen in onPostExecute, on the UI thread.
 */
public class DealerSearchClusterTask extends AsyncTask<Void, Void, Void> {

	private long mZoomId;
	private final boolean mZoomToNearest;
	private final Location mLastLocation;
	private final int mPadding;

	private final DealerList                      mDealers;
	private final ClusterManager<Dealer>          mClusterManager;
	private final MapListView                     mMapListView;

	private CameraUpdate mCameraUpdate;

	/**
	 * Constructor
	 * @param dealers detected dealers
	 * @param clusterManager the map clusterManager
	 * @param mapListView the map view
	 * @param dealerId the dealer id to zoom to, -1 for none
	 * @param zoomToNearest set to true to zoom to nearest dealer
	 * @param lastLocation the last location, included in the camera bounds when no dealer id is set
	 */
	public DealerSearchClusterTask(
	        final Context       context,
			final DealerList                 dealers,
			final ClusterManager<Dealer>     clusterManager,
			final MapListView                mapListView,
			final long                       dealerId,
			final boolean                    zoomToNearest,
			final Location                   lastLocation) {
	     super();

		mZoomId = dealerId;
		mZoomToNearest = zoomToNearest;
		mLastLocation = lastLocation;
		mPadding = Utils.dipToPx(context, 70);

		mDealers = dealers;
		mClusterManager = clusterManager;
		mMapListView = mapListView;
	}

	@Override
	protected Void doInBackground(Void ... params) {
        if (mClusterManager != null) {
            mClusterManager.clearItems();
            ArrayList<LatLng> positions = new ArrayList<>(mDealers.size());
            // With zoomToNearest, the first dealer of the list becomes the zoom target and
            // overrides any dealer id passed in.
            if (mZoomToNearest && (mDealers.size() > 0)) {
                mZoomId = mDealers.get(0).id;
            }

            // The user's location is part of the bounds only when no single dealer is targeted.
            if (mZoomId == -1L && mLastLocation != null) {
                positions.add(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()));
            }

            for (Dealer dealer : mDealers) {
                // Cancellation or a null entry ends the loop, so later dealers are not added to
                // the cluster manager either.
                if (isCancelled() || dealer == null) {
                    break;
                }
                // A dealer without coordinates has no place on the map.
                if (Float.isNaN(dealer.latitude) || Float.isNaN(dealer.longitude)) {
                    continue;
                }

                if (mZoomId == -1L) {
                    // limit the number of positions to include
                    if (positions.size() <= 10) {
                        positions.add(dealer.getPosition());
                    }
                }
                else if (dealer.id == mZoomId) {
                    positions.add(dealer.getPosition());
                }

                mClusterManager.addItem(dealer);
            }

            // If the target id matches no dealer, positions stays empty and the camera is left
            // where it is.
            if (!isCancelled() && positions.size() > 0) {
                // A single point has no bounds to fit, so the camera centres on it at a fixed zoom
                // of 15.
                if (positions.size() == 1) {
                    mCameraUpdate = CameraUpdateFactory.newLatLngZoom(positions.get(0),
                            15.0F);
                } else {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (LatLng marker : positions) {
                        builder.include(marker);
                    }

                    // The padding is 70 dp, converted to pixels in the constructor.
                    mCameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), mPadding);
                }
            }
	    }

	    return null;
	}

	@Override
	protected void onPostExecute(Void ignore) {
		if (mMapListView.getMap() != null && mCameraUpdate != null) {
            // the map page animates the camera, other pages move it directly
			if(mMapListView.getCurrentViewType()== MapListView.MAP_VIEW){
				mMapListView.getMap().animateCamera(mCameraUpdate);
			} else {
				mMapListView.getMap().moveCamera(mCameraUpdate);
			}
        }

        // Runs even when no camera update was made, so the markers always reflect the refilled
        // items.
        if (mClusterManager != null) {
            mClusterManager.cluster();
        }
	}
}
