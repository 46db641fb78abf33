/*
 * Starts the server session for a device reply by posting the reply string and the owner's payFlag
 * to InitSession.do. On success it saves OutRand1, moves state to esamTalk and sends
 * OutSessionData plus OutMAC to the device as a framed hex command. A null reply, a code other
 * than "0000", a result other than "0" or a JSONException each end in resetBle.
 */
package com.aldano.parentcytransport;

import android.util.Log;

import com.welbera.payelectricitycard.ble.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class InitSessionTask implements Runnable {
    final CommandHandler handler;
    final String esanData;

    InitSessionTask(CommandHandler commandHandler, String esan) {
        handler = commandHandler;
        esanData = esan;
    }

    @Override
    public void run() {
        List<NameValuePair> p = new ArrayList();
        p.add(new NameValuePair("esanData", esanData));
        System.out.println("------------nbmiyaoflag:" + handler.owner.payFlag);
        p.add(new NameValuePair("flag", handler.owner.payFlag));
        String a = HttpUtil.postForm(handler.owner.serverUrlLanya + "InitSession.do", p);
        if (a == null) {
            handler.owner.resetBle();
        } else {
            try {
                JSONObject jsonObject = new JSONObject(a);
                JSONObject resdata = jsonObject.getJSONObject("resdata");
                // optString yields an empty string for a missing key, so an absent code falls
                // through to resetBle instead of throwing.
                if (resdata.optString("code").equals("0000")) {
                    // The data field is JSON text inside a string and is parsed a second time; if
                    // it is missing, getString throws and the catch resets.
                    JSONObject ddata = new JSONObject(resdata.getString("data"));
                    if (ddata.optString("result").equals("0")) {
                        String OutSessionData = ddata.optString("OutSessionData");
                        String OutMAC = ddata.optString("OutMAC");
                        String seapdu = OutSessionData + OutMAC;
                        // VerifySessionTask sends this value back as random1.
                        handler.owner.tempDataC = ddata.optString("OutRand1");
                        // State changes before sendApdu so it is already esamTalk when the device
                        // answers, which routes that answer to VerifySessionTask.
                        FdDeviceControl.state = handler.owner.esamTalk;
                        //生成apdu
                        String APDU;
                        // useNb picks buildSignedFrame, which also takes deviceNo and the command
                        // code, over HexUtil.buildFrame3830.
                        if (handler.owner.useNb) {
                            APDU = FdDeviceControl.buildSignedFrame(seapdu, handler.owner.deviceNo, "3830");
                            Log.e(handler.owner.tag, "-----------------------------esamtalk apdu:" + APDU);
                            handler.owner.sendApdu(HexUtil.hexToBytes(APDU));
                        } else {
                            APDU = HexUtil.buildFrame3830(seapdu);
                            Log.e(handler.owner.tag, "-----------------------------esamtalk apdu:" + APDU);
                            handler.owner.sendApdu(HexUtil.hexToBytes(APDU));
                        }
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
