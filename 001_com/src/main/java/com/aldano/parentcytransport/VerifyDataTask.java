/*
 * Handles the device's encrypted meter reply by sending its data part and trailing MAC, with the
 * session IV, esamId and payFlag, to VerifyData.do. It checks that the returned OutData looks like
 * a meter frame. If so, it takes the meter address from it, keeps it in addressField, moves state
 * to cmdGetMeterTime, builds a read frame with a checksum and sends it. Any failed check, null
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

class VerifyDataTask implements Runnable {
    final CommandHandler handler;
    final String dataPayload;

    VerifyDataTask(CommandHandler commandHandler, String data) {
        handler = commandHandler;
        dataPayload = data;
    }

    @Override
    public void run() {
        List<NameValuePair> c = new ArrayList();
        c.add(new NameValuePair("InSessionIV", handler.owner.tempDataB));
        c.add(new NameValuePair("inData", RegexUtil.substringRange(dataPayload, -8, 0)));
        // The MAC is the last 8 characters of the payload, so the payload must hold at least 8, or
        // substring throws outside the JSON catch.
        c.add(new NameValuePair("inMAC", dataPayload.substring(dataPayload.length() - 8, dataPayload.length())));
        c.add(new NameValuePair("esamId", handler.owner.esamId));
        c.add(new NameValuePair("flag", handler.owner.payFlag));
        String w = HttpUtil.postForm(handler.owner.serverUrlLanya + "VerifyData.do", c);
        if (w == null) {
            handler.owner.resetBle();
        } else {
            try {
                JSONObject objectData = new JSONObject(w).getJSONObject("resdata");
                if (objectData.optString("code").equals("0000")) {
                    JSONObject objectJsonData = new JSONObject(objectData.getString("data"));
                    if (objectJsonData.optString("result").equals("0")) {
                        String OutData = objectJsonData.optString("OutData");
                        System.out.println("--------------------------mingwen--elecmeter:" + OutData);
                        // Only text starting with "FE", "fe" or "68" is accepted, so leading FE
                        // bytes before the frame are allowed.
                        if (OutData.startsWith("FE") || OutData.startsWith("fe") || OutData.startsWith("68")) {
                            String APDU;
                            // State is set before sending, so it is already current when the
                            // device answers.
                            FdDeviceControl.state = handler.owner.cmdGetMeterTime;
                            //获取电表通讯地址
                            String AA = OutData.substring(OutData.indexOf("68") + 2, OutData.indexOf("68") + 2 + 12);
                            // MeterAuthTask, MeterVerifyTask and PaymentTask read this address as
                            // their meter number.
                            handler.owner.addressField = AA;
                            System.out.println("----------------------meterNo:" + handler.owner.addressField);
                            // The address is placed between two "68" strings and followed by a
                            // fixed hex tail; the checksum of that whole string and then "16" are
                            // appended.
                            AA = "68" + AA + "6811043F343337";
                            String right = handler.owner.computeChecksum(AA);//16进制检验和
                            right = AA + right + "16";
                            if (handler.owner.useNb) {
                                APDU = FdDeviceControl.buildSignedFrame(right, handler.owner.deviceNo, "3745");
                                Log.e(handler.owner.tag, "----------------------------getelecmetertime apdu:" + APDU);
                                byte[] be = HexUtil.hexToBytes(APDU);
                                handler.owner.sendApdu(be);
                            } else {
                                APDU = HexUtil.buildFrame3745(right);
                                Log.e(handler.owner.tag, "----------------------------getelecmetertime apdu:" + APDU);
                                byte[] be = HexUtil.hexToBytes(APDU);
                                handler.owner.sendApdu(be);
                            }
                        } else {
                            handler.owner.resetBle();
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
