package com.braritro.aom;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.braritro.aom.utils.Const;
import com.braritro.aom.utils.VoipHelper;

/**
 * Keeps the VoIP registration alive while the user has VoIP; the call screen reaches it through
 * Const.voipHelper.
 */
public class VoipCallService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Const.voipHelper = new VoipHelper(this);
        Const.voipHelper.onRegister();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
