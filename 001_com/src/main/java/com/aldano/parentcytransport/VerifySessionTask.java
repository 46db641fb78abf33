/*
 * Finishes session setup and requests the meter data in two server calls, made one after the other
 * on this thread. VerifySession.do checks the device's session reply using flag, random1 from
 * tempDataC and esamId; its OutSessionIV is kept in tempDataB and state becomes pendingA.
 * GetSessionData.do then wraps the owner's encryptedApdu under that IV. After state becomes
 * pendingB, its OutData plus OutMAC go to the device framed with "3843". Every failed step, null
 * reply or JSON error calls resetBle.
 */
package com.aldano.parentcytransport;

import android.util.Log;

import com.welbera.payelectricitycard.ble.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import com.welbera.payelectricitycard.util.RegexUtil;
import org.json.JSONException;
import org.json.JSONObject;

class VerifySessionTask implements Runnable {
    final CommandHandler handler;
    final String sessionData;

    VerifySessionTask(CommandHandler commandHandler, String data) {
        handler = commandHandler;
        sessionData = data;
    }

    @Override
    public void run() {
        List<NameValuePair> li = new ArrayList();
        li.add(new NameValuePair("flag", handler.owner.payFlag));
        // tempDataC was stored by InitSessionTask from OutRand1.
        li.add(new NameValuePair("random1", handler.owner.tempDataC));
        li.add(new NameValuePair("InSessionData", RegexUtil.substringRange(sessionData, -8, 0)));
        // The MAC is the last 8 characters, so sessionData must hold at least 8, or substring
        // throws outside the JSON catch.
        li.add(new NameValuePair("InMAC", sessionData.substring(sessionData.length() - 8, sessionData.length())));
        li.add(new NameValuePair("esamId", handler.owner.esamId));
        String requstTwoB = HttpUtil.postForm(handler.owner.serverUrlLanya + "VerifySession.do", li);
        if (requstTwoB == null) {
            handler.owner.resetBle();
        } else {
            try {
                JSONObject jsonObject = new JSONObject(requstTwoB);
                JSONObject jsonObjectb = jsonObject.getJSONObject("resdata");
                if (jsonObjectb.optString("code").equals("0000")) {
                    JSONObject jsonObjectc = new JSONObject(jsonObjectb.getString("data"));
                    if (jsonObjectc.optString("result").equals("0")) {
                        // This IV is reused as InSessionIV by GetSessionData.do below, and later
                        // by VerifyDataTask and KeyUpdateTask.
                        handler.owner.tempDataB = jsonObjectc.optString("OutSessionIV");
                        FdDeviceControl.state = handler.owner.pendingA;
                        List<NameValuePair> l = new ArrayList();
                        //先请求服务端然后发送apdu给设备请求电度表
                        l.add(new NameValuePair("InSessionIV", handler.owner.tempDataB));
                        l.add(new NameValuePair("inData", handler.owner.encryptedApdu));
                        l.add(new NameValuePair("esamId", handler.owner.esamId));
                        // The second request is made only after the first one returned result "0".
                        String requstTwoC = HttpUtil.postForm(handler.owner.serverUrlLanya + "GetSessionData.do", l);
                        if (requstTwoC == null) {
                            handler.owner.resetBle();
                        } else {
                            // A JSONException from this inner parse reaches the outer catch and
                            // also resets.
                            JSONObject jsonObjectTwoC = new JSONObject(requstTwoC);
                            JSONObject jsonObjectTwoCb = jsonObjectTwoC.getJSONObject("resdata");
                            if (jsonObjectTwoCb.optString("code").equals("0000")) {
                                JSONObject jsonObjectTwoCc = new JSONObject(jsonObjectTwoCb.getString("data"));
                                if (jsonObjectTwoCc.optString("result").equals("0")) {
                                    String OutData = jsonObjectTwoCc.optString("OutData");
                                    String OutMAC = jsonObjectTwoCc.optString("OutMAC");
                                    // Set before sending, so CommandHandler routes the device's
                                    // answer to VerifyDataTask.
                                    FdDeviceControl.state = handler.owner.pendingB;
                                    String getApud;
                                    // NB mode frames with deviceNo via buildSignedFrame; otherwise
                                    // HexUtil.buildFrame3843 frames the data alone.
                                    if (handler.owner.useNb) {
                                        getApud = FdDeviceControl.buildSignedFrame(OutData + OutMAC, handler.owner.deviceNo, "3843");
                                        Log.e(handler.owner.tag, "----------------------------3843 get elecmeter apdu:" + getApud);
                                        handler.owner.sendApdu(HexUtil.hexToBytes(getApud));
                                    } else {
                                        getApud = HexUtil.buildFrame3843(OutData + OutMAC);
                                        Log.e(handler.owner.tag, "----------------------------3843 get elecmeter apdu:" + getApud);
                                        handler.owner.sendApdu(HexUtil.hexToBytes(getApud));
                                    }
                                } else {
                                    handler.owner.resetBle();
                                }
                            } else {
                                handler.owner.resetBle();
                            }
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
