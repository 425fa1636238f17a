package com.norveria.android.olumokyanusu.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.norveria.android.olumokyanusu.R;

/**
 * Plays the background music in a loop while the service runs. startService starts it (again
 * while playing does nothing), stopService stops and releases it.
 */
public class BackgroundSoundService extends Service {

    private MediaPlayer player;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = MediaPlayer.create(this, R.raw.background_music);
        player.setLooping(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        player.start(); //müzik başlıyor
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        player.stop(); //müzik duruyor
        player.release();
        super.onDestroy();
    }
}
