/*
 * Asks the test server for the meter check command by posting the meter number with flag "1" to
 * meterAuth.do. It sends the returned data to the device framed with command "3745". The reply is
 * flat, with code and data at the top level, and state is not changed here.
 */
package com.aldano.parentcytransport;

import android.util.Log;

import com.welbera.payelectricitycard.ble.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class MeterAuthTask implements Runnable {
    final CommandHandler handler;

    MeterAuthTask(CommandHandler commandHandler) {
        handler = commandHandler;
    }

    @Override
    public void run() {
        List<NameValuePair> g = new ArrayList();
        // The meter number is addressField, stored by VerifyDataTask, passed through
        // FdDeviceControl.reverseHexBytes.
        g.add(new NameValuePair("meterNo", FdDeviceControl.reverseHexBytes(handler.owner.addressField)));
        g.add(new NameValuePair("flag", "1"));
        String v = HttpUtil.postForm(handler.owner.serverUrlTest + "meterAuth.do", g);
        if (v == null) {
            handler.owner.resetBle();
        } else {
            try {
                JSONObject objectv = new JSONObject(v);
                String code = objectv.optString("code");
                // A missing code reads as an empty string and, like any code other than "0000",
                // triggers resetBle.
                if (code.equals("0000")) {
                    String APDU;
                    String data = objectv.optString("data");
                    byte[] be;
                    // Both branches frame the same data; only NB mode adds deviceNo.
                    if (handler.owner.useNb) {
                        String serdata = FdDeviceControl.buildSignedFrame(data, handler.owner.deviceNo, "3745");
                        Log.e(handler.owner.tag, "----------------------------safecheck apdu:" + serdata);
                        be = HexUtil.hexToBytes(serdata);
                        handler.owner.sendApdu(be);
                    } else {
                        APDU = HexUtil.buildFrame3745(data);
                        Log.e(handler.owner.tag, "----------------------------safecheck apdu:" + APDU);
                        be = HexUtil.hexToBytes(APDU);
                        handler.owner.sendApdu(be);
                        //发下去
                    }
                } else {
                    handler.owner.resetBle();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                handler.owner.resetBle();
            }
        }
    }
}
