/*
 * Handles a JSON reply string carried in message.obj for messages with what 1. On code "0000" with
 * non-empty data it picks a key-writing routine on the reader by data length and cipher type.
 * Otherwise it reports the reply's msg as a failed result through reader.callback, and does
 * nothing when no callback is set.
 */
package com.aldano.parentcytransport;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

class ResponseHandler extends Handler {
    final BleCardReader reader;

    ResponseHandler(BleCardReader bleCardReader) {
        reader = bleCardReader;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        if (message.what == 1) {
            try {
                JSONObject json = new JSONObject((String) message.obj);
                WriteProgressListener writeProgressListener;
                StringBuilder sb;
                if (json.optString("code").equals("0000")) {
                    String data = json.optString("data");
                    if (!data.equals("")) {
                        int length = data.length();
                        // Data over 100 characters sets DES3. Names without BLGSN go to
                        // handleLongData without the data, while BLGSN names write it as a key.
                        if (length > 100) {
                            if (!reader.deviceName.contains("BLGSN")) {
                                reader.ctDeviceType = "DES3";
                                reader.handleLongData();
                                return;
                            }
                            reader.ctDeviceType = "DES3";
                            reader.writeKey(data);
                        } else if (length > 80) {
                            if (reader.ctDeviceType.equals("DES3")) {
                                reader.writeKey(data);
                            } else if (reader.ctDeviceType.equals("SM4")) {
                                reader.writeSm4Key(data);
                            }
                        } else {
                            // Data of 80 characters or fewer always goes to writeKey, whatever
                            // ctDeviceType holds.
                            reader.writeKey(data);
                        }
                        return;
                    } else {
                        String msg = json.optString("msg");
                        // The reply text "nodevice" is replaced by a fixed user message before it
                        // is reported.
                        if (msg.equals("nodevice")) {
                            msg = "无此设备";
                        }
                        if (reader.callback != null) {
                            writeProgressListener = reader.callback;
                            sb = new StringBuilder();
                            sb.append(msg);
                            sb.append("");
                        } else {
                            return;
                        }
                    }
                } else {
                    String msg = json.optString("msg");
                    if (msg.equals("nodevice")) {
                        msg = "无此设备";
                    }
                    if (reader.callback != null) {
                        writeProgressListener = reader.callback;
                        sb = new StringBuilder();
                        sb.append(msg);
                        sb.append("");
                    } else {
                        return;
                    }
                }
                writeProgressListener.onResult(null, false, sb.toString());
            } catch (JSONException e) {
                if (reader.callback != null) {
                    reader.callback.onResult(null, false, "获取数据失败，请检查网络");
                }
                e.printStackTrace();
            }
        }
    }
}
