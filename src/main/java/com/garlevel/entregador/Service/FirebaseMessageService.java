package com.garlevel.entregador.Service;

import android.media.MediaPlayer;
import android.media.RingtoneManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import helpers.AppPreferences;

/**
 * A push is a new order: the notification sound loops in smsTone until the driver's alert stops it.
 */
public class FirebaseMessageService extends FirebaseMessagingService {
    public static MediaPlayer smsTone;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        new AppPreferences<>(this);
        if (smsTone != null) {
            smsTone.release();
        }
        smsTone = MediaPlayer.create(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        smsTone.setLooping(true);
        smsTone.start();
        AppPreferences.put("SMS_TONE", Boolean.TRUE);
    }
}
