/*
 * Opens a WebSocket to the address stored under anLiverBaseUrl when created, and on each text
 * message restarts the looping tone and raises MainActivity.mediaActive for the activity to pick
 * up. Destroying the service closes the socket and broadcasts to RestartServiceBroadcastReceiver,
 * which starts the service again.
 */
package com.garlevel.entregador.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garlevel.entregador.restarter.RestartServiceBroadcastReceiver;
import com.garlevel.entregador.ui.Activity.MainActivity;

import helpers.AppPreferences;
import media.MediaPlayerHolder;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Listens on the store's socket server (anLiverBaseUrl): each message is a new order, whose tone
 * loops in MediaPlayerHolder.player until the driver's alert stops it.
 */
public class SocketService extends Service {
    private WebSocket socket;

    @Override
    public void onCreate() {
        super.onCreate();
        // The static getters need the preferences set up first, so this runs before the URL is
        // read.
        new AppPreferences<>(this);
        Request request = new Request.Builder().url(AppPreferences.getString("anLiverBaseUrl")).build();
        socket = new OkHttpClient().newWebSocket(request, new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                // startTone releases the previous player, so a second message replaces the looping
                // tone instead of stacking another.
                MediaPlayerHolder.player = MediaPlayerHolder.startTone(SocketService.this, MediaPlayerHolder.player);
                MainActivity.mediaActive = true;
            }
        });
    }

    @Override
    public void onDestroy() {
        // 1000 is the WebSocket normal-closure status.
        socket.close(1000, null);
        sendBroadcast(new Intent("com.garlevel.entregador.RESTART_SERVICE").setClass(this, RestartServiceBroadcastReceiver.class));
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
