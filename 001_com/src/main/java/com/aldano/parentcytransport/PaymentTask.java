/*
 * Sends a recharge to the meter by posting the consumer number, meter number, buyRandom, amount
 * and electricityCount to meterRecharge.do. It forwards the returned data to the device framed
 * with "3745". Reply fields are read at the top level, state is not changed, and every failure
 * path calls resetBle.
 */
package com.aldano.parentcytransport;

import android.util.Log;

import com.welbera.payelectricitycard.ble.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class PaymentTask implements Runnable {
    final CommandHandler handler;

    PaymentTask(CommandHandler commandHandler) {
        handler = commandHandler;
    }

    @Override
    public void run() {
        List<NameValuePair> j = new ArrayList();
        j.add(new NameValuePair("consNo", handler.owner.consNo));
        // The meter number has the same form as in the other test-server calls: addressField
        // passed through reverseHexBytes.
        j.add(new NameValuePair("meterNo", FdDeviceControl.reverseHexBytes(handler.owner.addressField)));
        j.add(new NameValuePair("random", handler.owner.buyRandom));
        // The amount is the fixed string "100" on every call; it is not taken from the owner.
        j.add(new NameValuePair("amt", "100"));
        j.add(new NameValuePair("count", handler.owner.electricityCount));
        String h = HttpUtil.postForm(handler.owner.serverUrlTest + "meterRecharge.do", j);
        if (h == null) {
            handler.owner.resetBle();
        } else {
            try {
                JSONObject objecth = new JSONObject(h);
                String code = objecth.optString("code");
                // Only code "0000" goes on; a missing code reads as empty and resets.
                if (code.equals("0000")) {
                    String APDU;
                    String Userdata = objecth.optString("data");
                    byte[] be;
                    // NB mode adds deviceNo via buildSignedFrame; otherwise buildFrame3745 frames
                    // the data alone.
                    if (handler.owner.useNb) {
                        String serdata = FdDeviceControl.buildSignedFrame(Userdata, handler.owner.deviceNo, "3745");
                        Log.e(handler.owner.tag, "----------------------------paymoney apdu:" + serdata);
                        be = HexUtil.hexToBytes(serdata);
                        handler.owner.sendApdu(be);
                    } else {
                        APDU = HexUtil.buildFrame3745(Userdata);
                        Log.e(handler.owner.tag, "----------------------------paymoney apdu:" + APDU);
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
