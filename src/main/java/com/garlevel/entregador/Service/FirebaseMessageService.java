package com.garlevel.entregador.Service;

import android.media.MediaPlayer;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import helpers.AppPreferences;
import media.MediaPlayerHolder;

/**
 * A push is a new order: the notification sound loops in smsTone until the driver's alert stops it.
 */
public class FirebaseMessageService extends FirebaseMessagingService {
    public static MediaPlayer smsTone;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        new AppPreferences<>(this);
        smsTone = MediaPlayerHolder.startTone(this, smsTone);
        AppPreferences.put("SMS_TONE", Boolean.TRUE);
    }
}
