/*
 * Takes the device's reply to the meter check and cuts random2 and the meter ESAM id from fixed
 * places near its end. It posts them with the meter number and meterTime to fdhezha.do, then sends
 * the returned data to the device framed with "3745".
 */
package com.aldano.parentcytransport;

import android.util.Log;

import com.welbera.payelectricitycard.ble.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class MeterVerifyTask implements Runnable {
    final CommandHandler handler;
    final String challenge;

    MeterVerifyTask(CommandHandler commandHandler, String apdu) {
        handler = commandHandler;
        challenge = apdu;
    }

    @Override
    public void run() {
        // The reply must be at least 28 characters; a shorter one makes substring throw
        // StringIndexOutOfBoundsException, which the JSONException catch does not handle.
        int len = challenge.length();
        // Offsets count from the end: for a length of 60, random2 is characters 32 to 39 and
        // meterEsamid is 40 to 55, and the last 4 are not sent.
        String random2 = challenge.substring(len - 28, len - 20);
        String meterEsamid = challenge.substring(len - 20, len - 4);
        List<NameValuePair> f = new ArrayList();
        f.add(new NameValuePair("meterNo", FdDeviceControl.reverseHexBytes(handler.owner.addressField)));
        f.add(new NameValuePair("random2", random2));
        f.add(new NameValuePair("meterEsamid", meterEsamid));
        // meterTime is the owner's value at this moment, which CommandHandler also prints before
        // starting this task.
        f.add(new NameValuePair("meterTime", handler.owner.meterTime));
        String u = HttpUtil.postForm(handler.owner.serverUrlTest + "fdhezha.do", f);
        if (u == null) {
            handler.owner.resetBle();
        } else {
            try {
                JSONObject objectu = new JSONObject(u);
                // The reply is flat, with code and data at the top level; any code other than
                // "0000" resets.
                if (objectu.optString("code").equals("0000")) {
                    String APDU;
                    String Userdata = objectu.optString("data");
                    byte[] be;
                    if (handler.owner.useNb) {
                        String serdata = FdDeviceControl.buildSignedFrame(Userdata, handler.owner.deviceNo, "3745");
                        Log.e(handler.owner.tag, "----------------------------hezha apdu:" + serdata);
                        be = HexUtil.hexToBytes(serdata);
                        handler.owner.sendApdu(be);
                    } else {
                        APDU = HexUtil.buildFrame3745(Userdata);
                        Log.e(handler.owner.tag, "----------------------------hezha apdu:" + APDU);
                        be = HexUtil.hexToBytes(APDU);
                        handler.owner.sendApdu(be);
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
