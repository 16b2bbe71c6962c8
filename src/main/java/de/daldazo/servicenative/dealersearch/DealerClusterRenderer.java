/*
 * Draws dealers on a Google map through the clustering library, leaving cluster rendering to
 * DefaultClusterRenderer. Each single dealer marker gets the dealer's name as title, its
 * coordinates as position and one shared icon.
 */
package de.daldazo.servicenative.dealersearch;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.model.Dealer;

public class DealerClusterRenderer extends DefaultClusterRenderer<Dealer> {

    /**
     * Loaded once per renderer and shared by all dealer markers.
     */
    private BitmapDescriptor mBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.dealer_map_indicator);

    public DealerClusterRenderer(Context context, GoogleMap map, ClusterManager<Dealer> clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    protected void onBeforeClusterItemRendered(Dealer dealer, MarkerOptions markerOptions) {
        // Runs before each unclustered dealer's marker is added, so the options set here decide
        // how that marker looks.
        markerOptions.title(dealer.name).position(new LatLng(dealer.latitude, dealer.longitude)).icon(mBitmapDescriptor);
    }
}
