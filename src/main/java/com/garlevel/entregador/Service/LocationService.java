/*
 * Started service that registers itself for GPS updates when created and removes them when
 * destroyed, with the static running flag marking that span for JsBridge to report. Each fix
 * becomes an asynchronous Retrofit post through MainActivity.locationClient, and this same object
 * is the call's callback. A 500 answer and a network failure are both only logged, so a lost
 * position is never retried and the next fix is posted as usual.
 */
package com.garlevel.entregador.Service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.garlevel.entregador.ui.Activity.MainActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Posts each GPS position of the driver to the store's server while it runs.
 */
public class LocationService extends Service implements LocationListener, Callback<Void> {
    private static final String TAG = "LocationService";
    /**
     * Static and not persisted, so it reads false before the first onCreate and again after
     * onDestroy.
     */
    public static boolean running;
    private LocationManager locationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            // Minimum time 10 000 ms and minimum distance 10 m, delivered on the main looper;
            // without location permission this throws SecurityException, and the service then
            // keeps running with no updates.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, this, Looper.getMainLooper());
        } catch (SecurityException e) {
            Log.w(TAG, "No location permission", e);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        MainActivity.locationClient.sendLocation(location.getLatitude(), location.getLongitude()).enqueue(this);
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        Log.d(TAG, "Location sent: " + response.code());
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        Log.w(TAG, "Location not sent", t);
    }

    @Override
    public void onDestroy() {
        // The listener is removed before running is cleared, so no post starts after the flag
        // reads false.
        locationManager.removeUpdates(this);
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
