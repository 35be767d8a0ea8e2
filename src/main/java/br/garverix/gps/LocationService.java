/*
 * Keeps a location listener registered with the system while the service runs and writes each fix
 * it receives to preferences. onStartCommand registers for GPS and network updates once, then
 * pushes the best last known fix through onLocationChanged so a value can exist before the first
 * update arrives. onDestroy unregisters the listener. The locationManager field is the shared
 * state: once it is non-null, registration has been attempted and later starts skip it.
 */
package br.garverix.gps;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

import br.garverix.preferences.PreferenceStore;

/**
 * Background service started by Checkin and stopped at logout. While it runs it keeps the device's
 * last known position in the "coordinates" preference as "latitude,longitude" (cleared by
 * AppUtils.clearPreferences). Without the location permission it records nothing.
 */
public class LocationService extends Service implements LocationListener {

    /**
     * Minimum time between updates in milliseconds: 5 * 60 * 1000 = 300000, which is five minutes.
     */
    private static final long INTERVALO = 5 * 60 * 1000;
    /**
     * Minimum distance in meters, passed to requestLocationUpdates together with INTERVALO.
     */
    private static final float DISTANCIA = 100;

    private LocationManager locationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            try {
                // Registration happens once per service instance, and repeated start commands only
                // refresh the last known fix. Only providers enabled at that moment are
                // registered, and one enabled later is not added because onProviderEnabled does
                // nothing.
                if (locationManager == null) {
                    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                    for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                        if (locationManager.isProviderEnabled(provider)) {
                            locationManager.requestLocationUpdates(provider, INTERVALO, DISTANCIA, this);
                        }
                    }
                }

                // A GPS fix is preferred and the network fix is the fallback. When both are null,
                // nothing is written until an update arrives.
                Location ultima = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (ultima == null) {
                    ultima = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                if (ultima != null) {
                    onLocationChanged(ultima);
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // Permission withdrawn or provider missing: nothing is recorded.
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again. The intent argument is not read here.
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored with Double's default text form, so -23.5 and -46.6 give "-23.5,-46.6". Each
        // update overwrites the previous value.
        new PreferenceStore(this).putValue("coordinates", location.getLatitude() + "," + location.getLongitude());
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

    @Override
    public void onDestroy() {
        // Still null when the service never started with the permission, so there is nothing to
        // unregister.
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(this);
            } catch (SecurityException e) {
                // nothing to remove
            }
        }
        super.onDestroy();
    }
}
