package ops.hungerbox.com.hungerboxops.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

/**
 * Takes location fixes from the device's GPS and network providers and hands each one to the
 * callback on the main thread, until {@link #destroyLocationUpdater()}. Works from any Context,
 * a receiver's included.
 */
public class LocationService {

    private static final String TAG = "LocationService";
    private LocationManager locationManager;
    private LocationCallback locationCallback;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (locationCallback != null) {
                locationCallback.onLocationReceived(location.getLatitude(), location.getLongitude());
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public void setupLocationManager(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The callback for the next fixes; null drops them.
     */
    public void setLocationCallbackListener(LocationCallback locationCallback) {
        this.locationCallback = locationCallback;
    }

    /**
     * Starts updates from the GPS and network providers. Without the location permission no fix
     * comes.
     */
    public void startLocationServiceForLocation(Context context) {
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.getAllProviders().contains(provider)) {
                    locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            Log.e(TAG, "no location permission", e);
        }
    }

    public void destroyLocationUpdater() {
        locationManager.removeUpdates(locationListener);
    }

    /**
     * True when the GPS or the network provider is switched on.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public interface LocationCallback {
        void onLocationReceived(double latitude, double longitude);
    }
}
