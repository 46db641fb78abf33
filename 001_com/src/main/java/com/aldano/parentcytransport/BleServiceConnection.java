/*
 * Links the reader to its bound BLE service. On connect it takes the service from the binder,
 * initializes it, registers the reader's eventHandler and reports onServiceBound(true); on
 * disconnect it only clears reader.service.
 */
package com.aldano.parentcytransport;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class BleServiceConnection implements ServiceConnection {
    final BleCardReader reader;

    BleServiceConnection(BleCardReader bleCardReader) {
        reader = bleCardReader;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
        reader.service = ((OrderInfo2) binder).service;
        reader.service.initialize();
        reader.service.registerHandler(reader.eventHandler);
        if (reader.listener != null) {
            reader.listener.onServiceBound(true);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        reader.service = null;
    }
}
