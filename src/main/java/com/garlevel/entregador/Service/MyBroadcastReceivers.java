package com.garlevel.entregador.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import helpers.LocationPermissionHelper;

/**
 * Registered by MainActivity for location provider changes: GPS turned off prompts its helper to
 * have it turned on.
 */
public class MyBroadcastReceivers extends BroadcastReceiver {
    /** Set by the activity's LocationPermissionHelper. */
    public LocationPermissionHelper locationHelper;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (locationHelper != null) {
            locationHelper.promptEnableGps();
        }
    }
}
