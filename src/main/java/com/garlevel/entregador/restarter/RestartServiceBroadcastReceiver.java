package com.garlevel.entregador.restarter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garlevel.entregador.Service.SocketService;

/**
 * Starts the socket service, and starts it again when it is destroyed.
 */
public class RestartServiceBroadcastReceiver extends BroadcastReceiver {
    public static void restartService(Context context) {
        context.startService(new Intent(context, SocketService.class));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        restartService(context);
    }
}
