package com.aldano.parentcytransport;

/**
 * Runs requestDeviceData for the connected device on a background thread, using the MAC address
 * without colons as the key.
 */
class ConnectThread extends Thread {
    final BleCardReader reader;

    ConnectThread(BleCardReader bleCardReader) {
        reader = bleCardReader;
    }

    @Override
    public void run() {
        if (reader.connectedDevice != null) {
            String address = reader.connectedDevice.getAddress().replace(":", "");
            String name = reader.connectedDevice.getName();
            // This check only skips an empty address; a null connectedDevice is already skipped
            // above.
            if (!address.equals("")) {
                reader.requestDeviceData(address, name);
            }
        }
        super.run();
    }
}
