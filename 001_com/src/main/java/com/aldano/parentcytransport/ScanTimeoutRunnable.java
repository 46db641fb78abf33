/*
 * Blocks the thread running it for scanSeconds seconds, then posts the scan-stop message only if a
 * scan is still running; an interruption skips the message. The connection argument is not used.
 */
package com.aldano.parentcytransport;

import android.os.Message;

class ScanTimeoutRunnable implements Runnable {
    final BleCardReader reader;

    ScanTimeoutRunnable(BleCardReader bleCardReader, BleServiceConnection bleServiceConnection) {
        reader = bleCardReader;
    }

    @Override
    public void run() {
        try {
            Thread.sleep((long) reader.scanSeconds * 1000L);
            if (reader.scanning) {
                Message message = new Message();
                message.what = 1;
                reader.scanTimeoutHandler.sendMessage(message);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
