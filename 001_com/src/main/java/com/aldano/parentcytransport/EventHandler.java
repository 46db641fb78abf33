/*
 * Routes BLE service events to the reader on the handler's thread. Disconnect and failed-connect
 * events notify the listener and clear connected. A successful connect records the device and
 * picks cipher types from its name. Data events are turned into hex, buffered and passed to one
 * processing routine. Every event is ignored while reader.listener is null, so data is not even
 * buffered without a listener. The types set on connect decide how later data is routed, so a
 * connect event must precede data from that device.
 */
package com.aldano.parentcytransport;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.PrintStream;

class EventHandler extends Handler {
    final BleCardReader reader;

    EventHandler(BleCardReader bleCardReader) {
        reader = bleCardReader;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        Log.e(reader.logTag, "-------------EventHandler got a message.flag is " + message.what);
        if (reader.listener != null) {
            switch (message.what) {
                case 2:
                    reader.listener.onDeviceDisconnected(BleCardReader.pendingDevice);
                    break;
                case 4:
                    // The listener hears success before connectedDevice is set, so code run inside
                    // onConnectResult still sees the previous connectedDevice.
                    reader.connected = true;
                    reader.deviceType = reader.service.getDeviceType();
                    reader.listener.onConnectResult(BleCardReader.pendingDevice, true);
                    reader.connectedDevice = BleCardReader.pendingDevice;
                    String name = BleCardReader.pendingDevice.getName();
                    if (name != null) {
                        // A device without a name keeps its previous cipher types. Within this
                        // chain BLPSN16 wins over BL-P-SN, and a name matching no pattern leaves
                        // ctDeviceType unchanged.
                        if (name.contains("BL-P-SN") || name.contains("BLPSN16")) {
                            if (name.contains("BLPSN16")) {
                                reader.ctDeviceType = "DES3";
                            } else {
                                reader.ctDeviceType = "MD5";
                            }
                        } else if (name.contains("BP1SN171020") || name.contains("BLGSN") || name.contains("JLRQST-BLPSN17")) {
                            reader.ctDeviceType = "DES3";
                        } else if (name.contains("BP1SN171220")) {
                            reader.ctDeviceType = "SM4";
                            BleCardReader.useSm4Flag = true;
                        }
                        // These checks run after the chain above, so a match here overrides the
                        // ctDeviceType and useSm4Flag it set.
                        if (name.contains("JLRQST-BL-P201811")) {
                            reader.ctDeviceType = "SM4";
                            BleCardReader.useSm4Flag = false;
                        }
                        if (name.contains("JLRQST-BL-PE1")) {
                            reader.mingTeDeviceType = "SM4";
                            BleCardReader.useSm4Flag = false;
                        }
                        System.out.println("-----------------deviceName:" + name);
                        // nbMode is set before startConnect is called and is485Device only after
                        // it returns; ConnectThread reads nbMode to choose startHandshake over a
                        // 3931 frame.
                        if (name.contains("RQST-NB485") || name.contains("RQST-BL485") || name.contains("RQSTNJ52") || name.contains("RQSTBJ52")) {
                            if (name.contains("RQST-NB485") || name.contains("RQSTNJ52")) {
                                reader.nbMode = true;
                            } else if (name.contains("RQST-BL485") || name.contains("RQSTBJ52")) {
                                reader.nbMode = false;
                            }
                            reader.startConnect(reader.connectedDevice);
                            reader.is485Device = true;
                        }
                    }
                    PrintStream printStream = System.out;
                    printStream.println("----------------devicetype:" + reader.deviceType + ":mCtDeviceType:" + reader.ctDeviceType + ":mingTeDeviceType:" + reader.mingTeDeviceType);
                    return;
                case 5:
                    // The bytes come from the bundle key EXTRA_DATA, and their hex form is kept in
                    // lastReceived and appended to receiveBuffer before any routing.
                    byte[] byteArray = message.getData().getByteArray("EXTRA_DATA");
                    reader.lastReceived = BleCardReader.bytesToHex(byteArray);
                    reader.receiveBuffer.append(reader.lastReceived);
                    // 485 adapters skip the deviceType routing entirely.
                    if (reader.is485Device) {
                        reader.process(byteArray);
                        return;
                    } else if (reader.deviceType.equals("M")) {
                        // For "M" devices of type ESAM or any other non-SM4 type, the handler
                        // returns here. Only SM4 with sm4Enabled off falls through to
                        // processMidNetEsamData.
                        if (!reader.mingTeDeviceType.equals("SM4")) {
                            if (reader.mingTeDeviceType.equals("ESAM")) {
                                reader.processMidNetEsamData(byteArray);
                            }
                            return;
                        } else if (reader.sm4Enabled) {
                            reader.processMingTeSm4Data(byteArray);
                            return;
                        }
                    } else if (!reader.deviceType.equals("C")) {
                        return;
                    } else if (reader.ctDeviceType.equals("DES3")) {
                        reader.processCtDes3(byteArray);
                        return;
                    } else if (!reader.ctDeviceType.equals("SM4")) {
                        if (reader.ctDeviceType.equals("ESAM")) {
                            reader.processMidNetEsamData(byteArray);
                            return;
                        }
                    } else if (reader.sm4Enabled) {
                        reader.processMingTeSm4Data(byteArray);
                        return;
                    }
                    reader.processMidNetEsamData(byteArray);
                    return;
                case 10:
                    reader.listener.onConnectResult(BleCardReader.pendingDevice, false);
                    break;
                default:
                    return;
            }
            // Only cases 2 and 10 break out of the switch, so only disconnect and failed connect
            // clear connected.
            reader.connected = false;
        }
    }
}
