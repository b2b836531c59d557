package com.prilano.systems.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;

/**
 * Started by SplashAct on launches after the first: marks the rate-the-app popup as due, so that
 * the next launch offers it, and stops.
 */
public class RatingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Written with commit(), so the flag is on disk before the service stops itself.
        Utils.setSharedPreferences(this, Constants.KEY_IS_SHOW_LOVE_POPUP, true);
        stopSelf();
        // Not sticky: if the process dies, the service is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
