package com.aldano.parentcytransport;

import com.welbera.payelectricitycard.ble.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Runs requestDeviceData for the connected device on a background thread, using the MAC address
 * without colons as the key. For a 485 adapter it fetches the adapter's device info (the two key
 * halves and the meter read command) and sends the check frame (NB adapters: startHandshake's,
 * addressed to the adapter).
 */
class ConnectThread extends Thread {
    final BleCardReader reader;
    final FdDeviceControl control;

    ConnectThread(BleCardReader bleCardReader) {
        reader = bleCardReader;
        control = null;
    }

    ConnectThread(FdDeviceControl fdDeviceControl) {
        reader = fdDeviceControl.bleUtility;
        control = fdDeviceControl;
    }

    @Override
    public void run() {
        if (control != null) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new NameValuePair("mac", control.macAddress));
            String res = HttpUtil.postForm(control.meterProductUrl + "getDeviceInfo.do", params);
            try {
                JSONObject data = new JSONObject(res).getJSONObject("data");
                control.deviceInfo = data.optString("deviceInfo");
                control.encryptedApdu = data.optString("encryptedApdu");
                if (reader.nbMode) {
                    control.startHandshake(data.optString("check"), control.macAddress);
                } else {
                    control.sendApdu(HexUtil.hexToBytes(HexUtil.buildFrame3931(data.optString("check"))));
                }
            } catch (Exception e) {
                e.printStackTrace();
                control.resetBle();
            }
        } else if (reader.connectedDevice != null) {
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
