/*
 * Ends a scan when a what-1 message arrives: it clears scanning, stops the LE scan and hands
 * scanResults, which can still be null, to the listener.
 */
package com.aldano.parentcytransport;

import android.os.Handler;
import android.os.Message;

class ScanTimeoutHandler extends Handler {
    final BleCardReader reader;

    ScanTimeoutHandler(BleCardReader bleCardReader) {
        reader = bleCardReader;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 1) {
            reader.scanning = false;
            reader.bluetoothAdapter.stopLeScan(reader.scanCallback);
            if (reader.listener != null) {
                reader.listener.onScanFinished(reader.scanResults);
            }
        }
        super.handleMessage(message);
    }
}
