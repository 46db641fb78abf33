/*
 * Fetches key data for the device by posting the session IV from tempDataB, an inverted pay flag
 * and esamId to GetTrmKeyData.do. It then frames a fixed prefix, OutData and OutMAC as one command
 * and sends it. It leaves state unchanged, and every failure path calls resetBle.
 */
package com.aldano.parentcytransport;

import android.util.Log;

import com.welbera.payelectricitycard.ble.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class KeyUpdateTask implements Runnable {
    final CommandHandler handler;

    KeyUpdateTask(CommandHandler commandHandler) {
        handler = commandHandler;
    }

    @Override
    public void run() {
        List<NameValuePair> i = new ArrayList();
        i.add(new NameValuePair("InSessionIV", handler.owner.tempDataB));
        // A payFlag of "1" sends "0"; every other value, including "0", sends "1". payFlag must
        // not be null.
        String flags = handler.owner.payFlag.equals("1") ? "0" : "1";
        i.add(new NameValuePair("flag", flags));
        i.add(new NameValuePair("esamId", handler.owner.esamId));
        String x = HttpUtil.postForm(handler.owner.serverUrlLanya + "GetTrmKeyData.do", i);
        if (x == null) {
            handler.owner.resetBle();
        } else {
            try {
                // Unlike the session endpoints, data is read here with getJSONObject, so the
                // server must return it as a nested object rather than a JSON string.
                JSONObject objectKeyUPdate = new JSONObject(x).getJSONObject("resdata");
                if (objectKeyUPdate.optString("code").equals("0000")) {
                    JSONObject objectKeyData = objectKeyUPdate.getJSONObject("data");
                    if (objectKeyData.optString("result").equals("0")) {
                        String outData = objectKeyData.optString("OutData");
                        String outmac = objectKeyData.optString("OutMAC");
                        String APDU;
                        // The fixed 18-digit hex prefix comes first, then OutData, then OutMAC,
                        // with no separators.
                        String keydata = "000000000000000008" + outData + outmac;
                        byte[] beReset;
                        // NB mode uses buildFixedFrame with deviceNo and "3831"; otherwise
                        // HexUtil.buildFrame3831Fixed frames the same key data.
                        if (handler.owner.useNb) {
                            String resetkeydata = FdDeviceControl.buildFixedFrame(keydata, handler.owner.deviceNo, "3831");
                            Log.e(handler.owner.tag, "----------------------------skeyupdate apdu:" + resetkeydata);
                            beReset = HexUtil.hexToBytes(resetkeydata);
                            handler.owner.sendApdu(beReset);
                        } else {
                            APDU = HexUtil.buildFrame3831Fixed(keydata);
                            Log.e(handler.owner.tag, "----------------------------skeyupdate apdu:" + APDU);
                            beReset = HexUtil.hexToBytes(APDU);
                            handler.owner.sendApdu(beReset);
                        }
                        // 发指令
                    } else {
                        handler.owner.resetBle();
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
