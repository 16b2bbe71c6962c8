/*
 * Fetches vehicle data for one VIN on a background thread and delivers it to a listener on the
 * main thread. The last task is kept in a static field, so a repeated start for the same VIN
 * reuses it. run asks the backend for the vehicle, sends a HEAD request for its image to set the
 * isReal flag, then posts the outcome to the main looper. Each listener is called at most once: it
 * is cleared after the posted call, and setVehicleListener calls it directly and does not keep it
 * once the vehicle has arrived.
 */
package de.daldazo.servicenative.dieselcare;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.Headers;

import de.daldazo.servicenative.dieselcare.jar.BackendServiceHandler;
import de.daldazo.servicenative.dieselcare.jar.model.Vehicle;
import de.daldazo.servicenative.utils.BackendRequestHandler;

public class VehicleTask implements Runnable {

    /**
     * The most recently started task, whatever its VIN.
     */
    private static VehicleTask sTask = null;

    public static void start(String vin, VehicleListener vehicleListener) {
        // A null VIN starts nothing and calls no listener.
        if (vin != null) {
            // A thread starts when there is no task, the VIN differs or the last task failed.
            // Otherwise the existing task gets the new listener; for example, a second start for A
            // while A is still loading receives the first run's result.
            if (sTask == null || !vin.equals(sTask.mVin) || sTask.mError) {
                sTask = new VehicleTask(vin, vehicleListener);
                new Thread(sTask).start();
            } else {
                sTask.setVehicleListener(vehicleListener);
            }
        }
    }

    public interface VehicleListener {

        /**
         * The third argument receives the isReal flag from the image HEAD request.
         */
        void onVehicle(String vin, Vehicle vehicle, boolean hasModelImage);

        void onVehicleError(String vin);
    }

    private VehicleListener mVehicleListener;
    private final String mVin;
    /**
     * Null until the posted result runs on the main thread. setVehicleListener uses it to tell a
     * finished task from a running one.
     */
    private Vehicle mVehicle;
    /**
     * True when the backend returned no vehicle or one without a VIN; start then creates a new
     * task for the same VIN.
     */
    private boolean mError;
    private boolean mIsReal;

    private VehicleTask(String vin, VehicleListener vehicleListener) {

        mVin = vin;
        mVehicleListener = vehicleListener;
    }

    @Override
    public void run() {

        // Blocking backend call. A null result is the only path to onVehicleError.
        final Vehicle vehicle = BackendServiceHandler.vehicleInfo(mVin);
        if (vehicle == null) {
            mError = true;
            // mError is set before posting, so a later start for this VIN runs a new task.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mVehicleListener.onVehicleError(mVin);
                    mVehicleListener = null;
                }
            });
            return;
        }

        // The image is "real" when the backend reports a matching picture for this vehicle
        final Headers headers = BackendRequestHandler.headRequest(BackendServiceHandler.vehicleImageUrl(vehicle, -1, -1), new Headers.Builder().set("Authorization", Credentials.basic("preview", "PREVIEW_PASSWORD")).build());
        // Missing headers count as not real, as does any imageType other than "match".
        mIsReal = headers != null && "match".equals(headers.get("imageType"));

        // A vehicle without a VIN still goes to onVehicle, but the task is marked failed so the
        // next start tries again.
        mError = TextUtils.isEmpty(vehicle.vin);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The vehicle is kept on the main thread, where setVehicleListener reads it, and
                // only with its image flag.
                mVehicle = vehicle;
                mVehicleListener.onVehicle(mVin, mVehicle, mIsReal);
                mVehicleListener = null;
            }
        });
    }

    public void setVehicleListener(VehicleListener vehicleListener) {
        if (mVehicle != null) {
            // If the vehicle is already loaded, the listener is called at once on the calling
            // thread, and not kept.
            vehicleListener.onVehicle(mVin, mVehicle, mIsReal);
        } else {
            mVehicleListener = vehicleListener;
        }
    }

}
