/*
 * Drives a step-by-step exchange with a card-reader adapter and the electricity meter behind it,
 * over either a BLE reply format or an NB reply format. startHandshake sends the first signed
 * frame and sets the shared static state to cmdCheck. Each reply then reaches onBlDataReceived or
 * onNbDataReceived. These check a status byte, act on the current state, send the next frame
 * through sendApdu and advance state. The power-on steps encrypt halves of deviceInfo with
 * adapterKey, setSecretKey then derives a session key from the MAC and the power reply, and later
 * meter frames are encrypted or decrypted with that key. Some steps stop and post a Message to the
 * CommandHandler instead of sending a frame, and the step that follows begins from there.
 */
package com.aldano.parentcytransport;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welbera.payelectricitycard.base.BaseApplication;
import com.welbera.payelectricitycard.util.RegexUtil;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds the per-session values gathered from replies (MAC, ESAM id, meter time, buy random,
 * consumer number, count) and the session key. Both receive methods read and write these fields as
 * the state machine moves forward.
 */
public class FdDeviceControl {
    /**
     * Meter address inserted between the two 68 bytes of the meter read frames built in the
     * cmdHezha and cmdGetElecConsNo steps.
     */
    String addressField = "";
    BleCardReader bleUtility;
    String buyRandom = "";
    /**
     * The cmd and step strings are the values of the static state field, and the receive methods
     * compare them with ==. A step only matches if state was assigned from the same field, not
     * from an equal string built elsewhere.
     */
    public String cmdCheck = "fd_check";
    private String cmdGetElecConsNo = "getelecconsno";
    private String cmdGetElecCount = "geteleccount";
    private String cmdGetElecMeter = "getelecmeter";
    private String cmdGetElecMeterSm4 = "getelecmetersm4";
    String cmdGetMac = "fd_getmac";
    String cmdGetMeterTime = "getmetertime";
    private String cmdGetSimNo = "getsimno";
    String cmdHezha = "hezha";
    String cmdMeterSafeCheck = "metersafecheck";
    String cmdPayMoney = "paymoney";
    private String cmdPower1 = "fd_power1";
    private String cmdPower2 = "fd_power2";
    String cmdSkeyUpdate = "skeyupdate";
    private String cmdWriteSn = "writesn";
    String consNo = "";
    String deviceInfo = "";
    String deviceNo = "";
    /**
     * Hex payload that the cmdPower2 step sends to the meter: encrypted with the session key on
     * the BLE path, and as it stands on the NB path.
     */
    String encryptedApdu = "";
    String esamId = "";
    String esamTalk = "esamtalk";
    String electricityCount = "";
    /**
     * Receives the Messages posted when a step needs the next action to come from the
     * CommandHandler rather than from a frame sent here.
     */
    private Handler handler = new CommandHandler(this);
    String meterProductUrl = BaseApplication.SERVER_URL + "eleccollect/meterproduct/";
    String meterTime = "";
    private String nbMacAddress = "";
    /**
     * Compared with "1" in the cmdPayMoney step. On BLE, "1" ends the flow there. On NB, "1" skips
     * cmdSkeyUpdate and goes straight to the SIM number read.
     */
    String payFlag = "0";
    String pendingA = "getsessiondata";
    String pendingB = "verifydata";
    String serverUrlLanya = BaseApplication.SERVER_URL + "lanya/fd/";
    String serverUrlTest = BaseApplication.SERVER_URL + "Elecreply/program/";
    /**
     * Session key produced by setSecretKey after the power-on steps. It stays unset until
     * cmdPower2 is reached, and every later meter frame depends on it.
     */
    private byte[] secretKey;
    // the adapters' factory key of the power-on steps and the session key
    static final byte[] adapterKey = HexUtil.hexToBytes("52515354424C34383541444150544552");
    boolean sending = false;
    final String tag = FdDeviceControl.class.getSimpleName();
    String tempDataB = "";
    String tempDataC = "";
    String macAddress = "";
    BluetoothDevice device;
    boolean useNb = false;

    /**
     * Reverses the order of the two-digit pairs, e.g. "A1B2C3" becomes "C3B2A1". A trailing odd
     * digit is dropped ("ABC" gives "AB"), and any exception, such as a null input, yields "".
     */
    static String reverseHexBytes(String hex) {
        String reversed;
        try {
            int count = hex.length() / 2;
            StringBuilder builder = new StringBuilder();
            // append the two-digit pairs from last to first
            while (--count >= 0) {
                int start = count * 2;
                builder.append(hex.substring(start, start + 2));
            }
            reversed = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            reversed = "";
        }
        return reversed;
    }

    /**
     * Handles a BLE-format reply, with an 8-byte header (16 hex digits) before the payload. It
     * acts on the current state, usually sends the next frame and moves state one step on. Replies
     * that fail a guard return without changing state, so the same step waits for the next reply.
     */
    public void onBlDataReceived(String hexTemp) {
        // Status byte 59 sits at hex digits 10–11, the sixth byte of the reply. Shorter replies or
        // any other status are ignored for every state.
        if (hexTemp.length() >= 16 && hexTemp.substring(10, 12).equals("59")) {
            if (state == this.cmdGetMac) {
                // The MAC is cut out of the reply, upper-cased and kept in macAddress.
                // setSecretKey later uses it to derive the session key.
                String mac = RegexUtil.slice(hexTemp, -4, hexTemp.length() - 16);
                this.macAddress = mac.toUpperCase();
                System.out.println("------------------BL mac:" + mac);
                state = this.cmdCheck;
                // State is set to cmdCheck before the thread starts, so the thread's reply lands
                // in the cmdCheck branch.
                new ConnectThread(this).start();
            } else if (state == this.cmdCheck) {
                state = this.cmdPower1;
                String temp1 = this.deviceInfo;
                // The first power-on step uses the first half of deviceInfo. The cmdPower1 step
                // uses the second half.
                String sjkey = temp1.substring(0, temp1.length() / 2);
                this.useNb = false;
                resetBle();
                HexUtil.mode = 2;
                // Eight bytes of 11 are appended to the half key before it is passed with
                // adapterKey to Sm4Cipher.encrypt.
                byte[] secretKey1 = HexUtil.hexToBytes(sjkey + "1111111111111111");
                try {
                    byte[] result = Sm4Cipher.encrypt(secretKey1, adapterKey);
                    // Turns the cipher output into lowercase hex. Masking with 255 makes each byte
                    // unsigned and values 0–15 get a leading zero, so -1 becomes "ff" and 10
                    // becomes "0a". Every byte always yields two digits.
                    StringBuilder sb = new StringBuilder();
                    for (byte b : result) {
                        int t = b & 255;
                        if (t <= 15) {
                            sb.append("0");
                        }
                        sb.append(Integer.toHexString(t));
                    }
                    // The same eight bytes of 11 are sent in clear ahead of the encrypted block,
                    // inside the frame built by HexUtil.buildFrame3740. cmdPower1 uses
                    // buildFrame3741.
                    sendApdu(HexUtil.hexToBytes(HexUtil.buildFrame3740("1111111111111111" + ((Object) sb))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (state == this.cmdPower1) {
                state = this.cmdPower2;
                String temp2 = this.deviceInfo;
                String sjkey2 = temp2.substring(temp2.length() / 2, this.deviceInfo.length());
                resetBle();
                HexUtil.mode = 2;
                byte[] secretKey2 = HexUtil.hexToBytes(sjkey2 + "1111111111111111");
                try {
                    byte[] result2 = Sm4Cipher.encrypt(secretKey2, adapterKey);
                    StringBuilder sb2 = new StringBuilder();
                    for (byte b2 : result2) {
                        int t2 = b2 & 255;
                        if (t2 <= 15) {
                            sb2.append("0");
                        }
                        sb2.append(Integer.toHexString(t2));
                    }
                    sendApdu(HexUtil.hexToBytes(HexUtil.buildFrame3741("1111111111111111" + ((Object) sb2))));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } else if (state == this.cmdPower2) {
                // The power reply, minus its last 4 digits and the cut described by the slice
                // offsets, becomes the second input to the session key.
                String powerBack = RegexUtil.slice(hexTemp, -4, hexTemp.length() - 12);
                // The key must be set before encryptedApdu is encrypted below, because that step
                // uses this.secretKey.
                setSecretKey(this.macAddress, powerBack);
                state = this.cmdGetElecMeter;
                this.useNb = false;
                byte[] secretKey3 = HexUtil.hexToBytes(this.encryptedApdu);
                try {
                    byte[] result3 = Sm4Cipher.encrypt(secretKey3, this.secretKey);
                    StringBuilder sb3 = new StringBuilder();
                    for (byte b3 : result3) {
                        int t3 = b3 & 255;
                        if (t3 <= 15) {
                            sb3.append("0");
                        }
                        sb3.append(Integer.toHexString(t3));
                    }
                    String elecMeterApdu = HexUtil.buildFrame3743Fixed(sb3.toString());
                    Log.e(this.tag, "-------------getElecMeter..sm4  too:" + elecMeterApdu);
                    sendApdu(HexUtil.hexToBytes(elecMeterApdu));
                    state = this.cmdGetElecMeter;
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            } else if (state == this.cmdGetElecMeter) {
                String elecDecyptStr = "";
                try {
                    System.out.println("-----------1111----elecDecyptStr:" + hexTemp);
                    // Drops the 16-digit header and the 4-digit tail. A payload under 18 digits is
                    // treated as not yet complete and the state stays cmdGetElecMeter.
                    elecDecyptStr = hexTemp.substring(16, hexTemp.length() - 4);
                    if (elecDecyptStr.length() < 18) {
                        return;
                    }
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
                // The meter reply is decrypted with the session key from setSecretKey and turned
                // back into lowercase hex by the loop below.
                byte[] result5 = Sm4Cipher.decrypt(HexUtil.hexToBytes(elecDecyptStr), this.secretKey);
                StringBuilder sb4 = new StringBuilder();
                for (byte b4 : result5) {
                    int t4 = b4 & 255;
                    if (t4 <= 15) {
                        sb4.append("0");
                    }
                    sb4.append(Integer.toHexString(t4));
                }
                System.out.println("---------------elecmeter mingwen:" + ((Object) sb4));
                resetBle();
                String meterString = sb4.toString();
                // The hex loop only produces lowercase digits, so "fe" is enough here. The NB path
                // also accepts "FE".
                if (meterString.startsWith("68") || meterString.startsWith("fe")) {
                    state = this.stepEsam;
                    System.out.println("-------------------get esam:02 00 0a 38 30 00 06 80 36 00 FF 00 00 03 4c");
                    // Asks for the ESAM data and moves to stepEsam, where the reply is parsed.
                    sendApdu(HexUtil.hexToBytes(HexUtil.buildFrame3830("803600FF0000")));
                }
            } else if (state == this.stepEsam) {
                // Replies of 27 hex digits or fewer are too short to hold the ESAM id and are
                // skipped.
                if (hexTemp.length() <= 27) {
                    return;
                }
                String esamBack = RegexUtil.slice(hexTemp, -4, 16);
                // The ESAM id is the 16 hex digits (8 bytes) at offsets 10–25 of the payload.
                this.esamId = esamBack.substring(10, 26);
                System.out.println("-------------------esamID:" + this.esamId);
                Message esamMsg = Message.obtain();
                esamMsg.obj = esamBack;
                // The full payload is posted to the CommandHandler. State is not changed here.
                this.handler.sendMessage(esamMsg);
            } else if (state == this.esamTalk) {
                // esamTalk and pendingB replies are forwarded to the CommandHandler only when the
                // status byte is 59.
                if (!hexTemp.substring(10, 12).equals("59")) {
                    return;
                }
                Message dasbMsg = Message.obtain();
                dasbMsg.obj = RegexUtil.slice(hexTemp, -4, 16);
                this.handler.sendMessage(dasbMsg);
            } else if (state == this.pendingB) {
                if (!hexTemp.substring(10, 12).equals("59")) {
                    return;
                }
                Message dasbMsg2 = Message.obtain();
                dasbMsg2.obj = RegexUtil.slice(hexTemp, -4, 16);
                this.handler.sendMessage(dasbMsg2);
            } else if (state == this.cmdGetMeterTime) {
                this.meterTime = RegexUtil.slice(hexTemp, -4, 16);
                System.out.println("--------------------metertime:" + this.meterTime);
                // Looks four digits in, 14 digits past the first 68 of the meter frame, and
                // requires 6891 there. Other replies are ignored.
                if (!this.meterTime.substring(this.meterTime.indexOf("68") + 14, this.meterTime.indexOf("68") + 18).equals("6891")) {
                    return;
                }
                // Keeps the 14 digits that end 4 digits before the end of the payload as the meter
                // time.
                this.meterTime = this.meterTime.substring(this.meterTime.length() - 18, this.meterTime.length() - 4);
                state = this.cmdMeterSafeCheck;
                Message metermsg = Message.obtain();
                metermsg.obj = this.meterTime;
                this.handler.sendMessage(metermsg);
            } else if (state == this.cmdMeterSafeCheck) {
                String safecheckBack = RegexUtil.slice(hexTemp, -4, 16);
                if (!safecheckBack.substring(safecheckBack.indexOf("68") + 14, safecheckBack.indexOf("68") + 18).equals("6883")) {
                    return;
                }
                // buyRandom is cut from the safety-check reply. The whole reply is still posted to
                // the CommandHandler for the next step.
                this.buyRandom = RegexUtil.slice(safecheckBack, -20, safecheckBack.length() - 28);
                safecheckBack.substring(safecheckBack.length() - 20, safecheckBack.length() - 4);
                System.out.println("-----------------------buy random:" + this.buyRandom);
                state = this.cmdHezha;
                Message metermsg2 = Message.obtain();
                metermsg2.obj = safecheckBack;
                this.handler.sendMessage(metermsg2);
            } else if (state == this.cmdHezha) {
                String hebackTemp = RegexUtil.slice(hexTemp, -4, 16);
                // Here the code is matched near the end: digits length−10 to length−6 of the
                // payload must be 689C, compared ignoring case.
                if (!hebackTemp.substring(hebackTemp.length() - 10, hebackTemp.length() - 6).equalsIgnoreCase("689C")) {
                    return;
                }
                state = this.cmdGetElecConsNo;
                // Meter read frame: 68, addressField, 68, 11, then length byte 04 matching the
                // four data bytes that follow.
                String geteleccosnoApdu = "68" + this.addressField + "681104" + "41373337";
                // The checksum covers the frame from the first 68 up to the data, before 16 is
                // appended and before the FE preamble is added.
                String checksum = computeChecksum(geteleccosnoApdu);
                String geteleccosnoApdu2 = geteleccosnoApdu + checksum + "16";
                // Four FE bytes are put in front of the checked frame, and the result is wrapped
                // by HexUtil.buildFrame3745.
                String geteleccosnoApdu3 = "FEFEFEFE" + geteleccosnoApdu2;
                String geteleccosnoApdu4 = HexUtil.buildFrame3745(geteleccosnoApdu3);
                Log.e(this.tag, "----------------------------geteleccosno apdu:" + geteleccosnoApdu4);
                sendApdu(HexUtil.hexToBytes(geteleccosnoApdu4));
            } else if (state == this.cmdGetElecConsNo) {
                String geteleccosnoBack = RegexUtil.slice(hexTemp, -4, 16);
                if (!geteleccosnoBack.substring(geteleccosnoBack.indexOf("68") + 14, geteleccosnoBack.indexOf("68") + 18).equals("6891")) {
                    return;
                }
                // Stores the consumer number from the reply, then reads the count with the same
                // frame layout and different data bytes.
                this.consNo = RegexUtil.slice(geteleccosnoBack, -4, geteleccosnoBack.length() - 16);
                Log.e(this.tag, "----------------------------consNoback:" + this.consNo + ":consNo:" + this.consNo);
                state = this.cmdGetElecCount;
                String geteleccountApdu = "68" + this.addressField + "681104" + "34356636";
                String geteleccountChecksum = computeChecksum(geteleccountApdu);
                String geteleccountApdu2 = geteleccountApdu + geteleccountChecksum + "16";
                String geteleccountApdu3 = "FEFEFEFE" + geteleccountApdu2;
                String geteleccountApdu4 = HexUtil.buildFrame3745(geteleccountApdu3);
                Log.e(this.tag, "----------------------------geteleccount apdu:" + geteleccountApdu4);
                sendApdu(HexUtil.hexToBytes(geteleccountApdu4));
            } else if (state == this.cmdGetElecCount) {
                String eleccountback = RegexUtil.slice(hexTemp, -4, 16);
                if (!eleccountback.substring(eleccountback.indexOf("68") + 14, eleccountback.indexOf("68") + 18).equals("6891")) {
                    return;
                }
                // Keeps the count, then posts an empty Message so the CommandHandler can start the
                // payment step.
                this.electricityCount = RegexUtil.slice(eleccountback, -4, eleccountback.length() - 8);
                Log.e(this.tag, "--------------------------eleccount:" + this.electricityCount);
                state = this.cmdPayMoney;
                Message metermsg3 = Message.obtain();
                this.handler.sendMessage(metermsg3);
            } else if (state == this.cmdPayMoney) {
                String paybackTemp = RegexUtil.slice(hexTemp, -4, 16);
                if (!paybackTemp.substring(paybackTemp.indexOf("68") + 14, paybackTemp.indexOf("68") + 18).equals("6883")) {
                    return;
                }
                System.out.println("" + this.payFlag);
                // With payFlag "1" the BLE flow ends here and state stays cmdPayMoney.
                if (this.payFlag.equals("1")) {
                    return;
                }
                state = this.cmdSkeyUpdate;
                Message metermsg4 = Message.obtain();
                this.handler.sendMessage(metermsg4);
            } else if (state == this.cmdSkeyUpdate) {
                hexTemp.substring(10, 12).equals("59");
            } else if (state == this.cmdWriteSn) {
                hexTemp.substring(10, 12).equals("59");
            }
        }
    }

    /**
     * Handles an NB-format reply, whose header is 24 bytes (48 hex digits). The steps match the
     * BLE ones, but frames go through buildSignedFrame or buildFrameWithCmd. A cmdGetElecMeterSm4
     * step sits before cmdGetElecMeter, and cmdSkeyUpdate leads to a SIM number read.
     */
    public void onNbDataReceived(String hexTemp) {
        if (hexTemp.length() >= 48) {
            // The status byte is at hex digits 42–43. Any value other than 59 ends handling for
            // every state.
            String status = hexTemp.substring(42, 44);
            System.out.println("----------------status:" + status);
            if (!status.equals("59")) {
                return;
            }
            if (state == this.cmdGetMac) {
                String mac = RegexUtil.slice(hexTemp, -4, hexTemp.length() - 16);
                this.macAddress = mac.toUpperCase();
                System.out.println("------------------NB mac:" + mac);
                state = this.cmdCheck;
                new ConnectThread(this).start();
            } else if (state == this.cmdCheck) {
                state = this.cmdPower1;
                String temp1 = this.deviceInfo;
                String sjkey = temp1.substring(0, temp1.length() / 2);
                // On the NB path the MAC read earlier is used as the device code of the power-on
                // frames.
                String nbSendAddress = this.macAddress;
                this.useNb = true;
                resetBle();
                HexUtil.mode = 2;
                byte[] secretKey1 = HexUtil.hexToBytes(sjkey + "1111111111111111");
                try {
                    byte[] result = Sm4Cipher.encrypt(secretKey1, adapterKey);
                    StringBuilder sb = new StringBuilder();
                    for (byte b : result) {
                        int t = b & 255;
                        if (t <= 15) {
                            sb.append("0");
                        }
                        sb.append(Integer.toHexString(t));
                    }
                    // Wrapped with method code 3740, and with 3741 in the cmdPower1 step below.
                    String encApdu = buildSignedFrame("1111111111111111" + ((Object) sb), nbSendAddress, "3740");
                    sendApdu(HexUtil.hexToBytes(encApdu));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (state == this.cmdPower1) {
                state = this.cmdPower2;
                String temp2 = this.deviceInfo;
                String sjkey2 = temp2.substring(temp2.length() / 2, this.deviceInfo.length());
                String nbSendAddress2 = this.macAddress;
                resetBle();
                HexUtil.mode = 2;
                byte[] secretKey2 = HexUtil.hexToBytes(sjkey2 + "1111111111111111");
                try {
                    byte[] result2 = Sm4Cipher.encrypt(secretKey2, adapterKey);
                    StringBuilder sb2 = new StringBuilder();
                    for (byte b2 : result2) {
                        int t2 = b2 & 255;
                        if (t2 <= 15) {
                            sb2.append("0");
                        }
                        sb2.append(Integer.toHexString(t2));
                    }
                    sendApdu(HexUtil.hexToBytes(buildSignedFrame("1111111111111111" + ((Object) sb2), nbSendAddress2, "3741")));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } else if (state == this.cmdPower2) {
                String powerBack = RegexUtil.slice(hexTemp, -4, hexTemp.length() - 12);
                setSecretKey(this.macAddress, powerBack);
                // After the key is set, the NB path sends encryptedApdu unencrypted with deviceNo
                // as device code. It reads the meter number before the encrypted meter request.
                state = this.cmdGetElecMeterSm4;
                String nbSendAddress3 = this.macAddress;
                this.useNb = true;
                this.nbMacAddress = nbSendAddress3;
                Sm4Cipher.encrypt(HexUtil.hexToBytes(RegexUtil.concatThree(nbSendAddress3, nbSendAddress3, powerBack)), adapterKey);
                try {
                    String aPDU = buildSignedFrame(this.encryptedApdu, this.deviceNo, "3745");
                    System.out.println("-----------------0000-------get meterNo:" + aPDU);
                    sendApdu(HexUtil.hexToBytes(aPDU));
                    state = this.cmdGetElecMeterSm4;
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            } else if (state == this.cmdGetElecMeterSm4) {
                // Only replies over 50 hex digits can carry a payload after the 48-digit header.
                if (hexTemp.length() > 50) {
                    String meterNo = RegexUtil.slice(hexTemp, -4, hexTemp.length() - 48);
                    System.out.println("" + hexTemp);
                    System.out.println("------------elecmeterno:" + meterNo);
                    // The payload is checked for a meter frame start, 68 or the FE preamble in
                    // either case, before the encrypted request is sent.
                    if (meterNo.startsWith("68") || meterNo.startsWith("FE") || meterNo.startsWith("fe")) {
                        String nbSendAddress4 = this.nbMacAddress;
                        this.useNb = true;
                        this.nbMacAddress = nbSendAddress4;
                        byte[] result3 = HexUtil.hexToBytes(this.encryptedApdu);
                        try {
                            byte[] result4 = Sm4Cipher.encrypt(result3, this.secretKey);
                            StringBuilder sb3 = new StringBuilder();
                            for (byte b3 : result4) {
                                int t3 = b3 & 255;
                                if (t3 <= 15) {
                                    sb3.append("0");
                                }
                                sb3.append(Integer.toHexString(t3));
                            }
                            // The encrypted request goes out with method code 3743 and the fixed
                            // 0014 field of buildFrameWithCmd, and state moves to cmdGetElecMeter.
                            String ss = buildFrameWithCmd(sb3.toString(), nbSendAddress4, "3743");
                            Log.e(this.tag, "---------NB----getElecMeter---sm4 too:" + ss);
                            sendApdu(HexUtil.hexToBytes(ss));
                            state = this.cmdGetElecMeter;
                        } catch (Exception e4) {
                            e4.printStackTrace();
                        }
                    }
                }
            } else if (state == this.cmdGetElecMeter) {
                // Strips the 48-digit NB header and the 4-digit tail before decrypting with the
                // session key.
                String ss2 = hexTemp.substring(48, hexTemp.length() - 4);
                byte[] result5 = Sm4Cipher.decrypt(HexUtil.hexToBytes(ss2), this.secretKey);
                StringBuilder sb4 = new StringBuilder();
                for (byte b4 : result5) {
                    int t4 = b4 & 255;
                    if (t4 <= 15) {
                        sb4.append("0");
                    }
                    sb4.append(Integer.toHexString(t4));
                }
                System.out.println("---------------elecmeter mingwen:" + ((Object) sb4));
                resetBle();
                String ss3 = sb4.toString();
                if (ss3.startsWith("68") || ss3.startsWith("FE") || ss3.startsWith("fe")) {
                    // The meter number is taken as the 12 digits starting at the first 68 of the
                    // decrypted frame.
                    String meterNo2 = ss3.substring(ss3.indexOf("68"), ss3.indexOf("68") + 12);
                    System.out.println("---------------meterNo:" + meterNo2);
                    state = this.stepEsam;
                    // Example: the 12-digit payload 803600FF0000 is 6 bytes, so computeLengthHex
                    // gives 16+6+4 = 26, written as "001a".
                    String aPDU2 = buildSignedFrame("803600FF0000", this.nbMacAddress, "3830");
                    Log.e(this.tag, "-------------------get esam:" + aPDU2);
                    sendApdu(HexUtil.hexToBytes(aPDU2));
                }
            } else if (state == this.stepEsam) {
                // The ESAM id lies at digits 58–73, so shorter replies are skipped.
                if (hexTemp.length() < 74) {
                    return;
                }
                String esamBack = RegexUtil.slice(hexTemp, -4, 48);
                // 58 is the 48-digit header plus the same offset 10 used on the BLE path, which
                // makes this the same 16 digits as esamBack.substring(10, 26).
                this.esamId = hexTemp.substring(58, 74);
                Log.e(this.tag, "------------------esamID:" + this.esamId);
                Message esamMsg = Message.obtain();
                esamMsg.obj = esamBack;
                this.handler.sendMessage(esamMsg);
            } else if (state == this.esamTalk) {
                String esamBack2 = RegexUtil.slice(hexTemp, -4, 48);
                Message dasbMsg = Message.obtain();
                dasbMsg.obj = esamBack2;
                this.handler.sendMessage(dasbMsg);
            } else if (state == this.pendingB) {
                String proxyBack = RegexUtil.slice(hexTemp, -4, 48);
                System.out.println("------------------------decypt:" + proxyBack);
                Message metermsg = Message.obtain();
                metermsg.obj = proxyBack;
                this.handler.sendMessage(metermsg);
            } else if (state == this.cmdGetMeterTime) {
                this.meterTime = RegexUtil.slice(hexTemp, -4, 48);
                System.out.println("--------------------metertime:" + this.meterTime);
                if (!this.meterTime.substring(this.meterTime.indexOf("68") + 14, this.meterTime.indexOf("68") + 18).equals("6891")) {
                    return;
                }
                this.meterTime = this.meterTime.substring(this.meterTime.length() - 18, this.meterTime.length() - 4);
                state = this.cmdMeterSafeCheck;
                Message metermsg2 = Message.obtain();
                metermsg2.obj = this.meterTime;
                this.handler.sendMessage(metermsg2);
            } else if (state == this.cmdMeterSafeCheck) {
                String safecheckBack = RegexUtil.slice(hexTemp, -4, 48);
                if (!safecheckBack.substring(safecheckBack.indexOf("68") + 14, safecheckBack.indexOf("68") + 18).equals("6883")) {
                    return;
                }
                this.buyRandom = RegexUtil.slice(safecheckBack, -20, safecheckBack.length() - 28);
                safecheckBack.substring(safecheckBack.length() - 20, safecheckBack.length() - 4);
                System.out.println("-----------------------buy random:" + this.buyRandom);
                state = this.cmdHezha;
                Message metermsg3 = Message.obtain();
                metermsg3.obj = safecheckBack;
                this.handler.sendMessage(metermsg3);
            } else if (state == this.cmdHezha) {
                String hebackTemp = RegexUtil.slice(hexTemp, -4, 48);
                if (!hebackTemp.substring(hebackTemp.length() - 10, hebackTemp.length() - 6).equalsIgnoreCase("689C")) {
                    return;
                }
                state = this.cmdGetElecConsNo;
                String geteleccosnoApdu = "68" + this.addressField + "681104" + "41373337";
                String checksum = computeChecksum(geteleccosnoApdu);
                // Unlike the BLE path, the FE preamble is placed before the whole frame here and
                // the result is signed with deviceNo and method code 3745.
                String geteleccosnoApdu2 = "FEFEFEFE" + geteleccosnoApdu + checksum + "16";
                String geteleccosnoApdu3 = buildSignedFrame(geteleccosnoApdu2, this.deviceNo, "3745");
                Log.e(this.tag, "----------------------------geteleccosno apdu:" + geteleccosnoApdu3);
                sendApdu(HexUtil.hexToBytes(geteleccosnoApdu3));
            } else if (state == this.cmdGetElecConsNo) {
                String geteleccosnoBack = RegexUtil.slice(hexTemp, -4, 48);
                if (!geteleccosnoBack.substring(geteleccosnoBack.indexOf("68") + 14, geteleccosnoBack.indexOf("68") + 18).equals("6891")) {
                    return;
                }
                this.consNo = RegexUtil.slice(geteleccosnoBack, -4, geteleccosnoBack.length() - 16);
                Log.e(this.tag, "----------------------------consNoback:" + this.consNo + ":consNo:" + this.consNo);
                state = this.cmdGetElecCount;
                String geteleccountApdu = "68" + this.addressField + "681104" + "34356636";
                String geteleccountChecksum = computeChecksum(geteleccountApdu);
                String geteleccountApdu2 = "FEFEFEFE" + geteleccountApdu + geteleccountChecksum + "16";
                String cssj = buildSignedFrame(geteleccountApdu2, this.deviceNo, "3745");
                Log.e(this.tag, "----------------------------geteleccount apdu:" + cssj);
                sendApdu(HexUtil.hexToBytes(cssj));
            } else if (state == this.cmdGetElecCount) {
                String eleccountback = RegexUtil.slice(hexTemp, -4, 48);
                if (!eleccountback.substring(eleccountback.indexOf("68") + 14, eleccountback.indexOf("68") + 18).equals("6891")) {
                    return;
                }
                this.electricityCount = RegexUtil.slice(eleccountback, -4, eleccountback.length() - 8);
                Log.e(this.tag, "--------------------------eleccount:" + this.electricityCount);
                state = this.cmdPayMoney;
                Message metermsg4 = Message.obtain();
                this.handler.sendMessage(metermsg4);
            } else if (state == this.cmdPayMoney) {
                String paybackTemp = RegexUtil.slice(hexTemp, -4, 48);
                if (!paybackTemp.substring(paybackTemp.indexOf("68") + 14, paybackTemp.indexOf("68") + 18).equals("6883")) {
                    return;
                }
                System.out.println("" + this.payFlag);
                // With payFlag "1" the NB path skips the key update and asks for the SIM number
                // directly.
                if (this.payFlag.equals("1")) {
                    state = this.cmdGetSimNo;
                    // The SIM number request carries no payload, so buildReadFrame is used with
                    // method code 4249.
                    String aPDU3 = buildReadFrame(this.deviceNo, "4249");
                    Log.e(this.tag, "----------------------------getsimno apdu:" + aPDU3);
                    sendApdu(HexUtil.hexToBytes(aPDU3));
                    return;
                }
                state = this.cmdSkeyUpdate;
                Message metermsg5 = Message.obtain();
                this.handler.sendMessage(metermsg5);
            } else if (state == this.cmdSkeyUpdate) {
                // A successful key update reply (status 59) leads to the same SIM number request.
                if (hexTemp.substring(42, 44).equals("59")) {
                    state = this.cmdGetSimNo;
                    String getsimnoApdu = buildReadFrame(this.deviceNo, "4249");
                    Log.e(this.tag, "----------------------------getsimno apdu:" + getsimnoApdu);
                    sendApdu(HexUtil.hexToBytes(getsimnoApdu));
                }
            } else if (state == this.cmdGetSimNo) {
                if (hexTemp.substring(42, 44).equals("59")) {
                    try {
                        // The SIM number is the 40 hex digits (20 bytes) before the 4-digit tail,
                        // decoded as UTF-8. Java always supports UTF-8, so the catch is not
                        // reached in practice.
                        String simno = new String(HexUtil.hexToBytes(hexTemp.substring(hexTemp.length() - 44, hexTemp.length() - 4)), "utf-8");
                        System.out.println("------------------simNo:" + simno);
                    } catch (UnsupportedEncodingException e5) {
                        e5.printStackTrace();
                    }
                }
            } else if (state == this.cmdWriteSn) {
                hexTemp.substring(42, 44).equals("59");
            }
        }
    }

    /**
     * Sum of all bytes modulo 256 as two lowercase hex digits. "6811" gives 0x68+0x11 = 0x79, so
     * "79". "FF02" gives 257 % 256 = 1, so "01".
     */
    public String computeChecksum(String content) {
        // Null or empty input returns "00" instead of a checksum.
        if (content == null || content.equals("")) {
            return "00";
        }
        // Spaces are removed first, so "68 11" and "6811" give the same result.
        String content2 = content.replaceAll(" ", "");
        int length = content2.length();
        // An odd digit count cannot be split into bytes and returns "00".
        if (length % 2 != 0) {
            return "00";
        }
        int code = 0;
        for (int i = 0; i < length; i += 2) {
            // A non-hex pair makes Integer.parseInt throw NumberFormatException, which is not
            // caught here.
            code += Integer.parseInt(content2.substring(i, i + 2), 16);
        }
        int carry = code / 256;
        String hex = Integer.toHexString(code % 256);
        if (hex.length() < 2) {
            return "0" + hex;
        }
        return hex;
    }

    /**
     * Builds a frame of the form 02, length, 000000, device code, timestamp, method code, fixed
     * 0101, payload, 03, then HexUtil.appendLrc. Null or empty input gives null.
     */
    static String buildFixedFrame(String sourceString, String deviceCode, String wrReMethod) {
        String frame;
        if (sourceString != null && sourceString.length() != 0) {
            HexUtil.computeLength(sourceString);
            String lengthHex = computeLengthHex(sourceString);
            StringBuilder appendBuilder = new StringBuilder();
            appendBuilder.append("02");
            appendBuilder.append(lengthHex);
            appendBuilder.append("000000");
            appendBuilder.append(deviceCode);
            RegexUtil.appendAll(appendBuilder, getNowString(), wrReMethod, "0101", sourceString);
            frame = HexUtil.appendLrc(appendBuilder.append("03").toString());
        } else {
            frame = null;
        }
        return frame;
    }

    /**
     * Static, so every FdDeviceControl instance shares one current step. Starting a second session
     * changes the step of the first.
     */
    public static String state = "";
    String stepEsam = "stepesam";

    /**
     * Clears the reader before a new frame is sent. The power steps, setSecretKey and the meter
     * decrypt steps call it. Without a reader it only prints a message.
     */
    void resetBle() {
        BleCardReader bleCardReader = this.bleUtility;
        if (bleCardReader != null) {
            bleCardReader.clear();
            return;
        }
        System.out.println("------------mBleUtility is null, clear failed");
    }

    /**
     * Local time as 14 digits, year to second. It fills the 7-byte timestamp field of every frame
     * built here.
     */
    static String getNowString() {
        String ns = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        System.out.println("------------dateNowStr:" + ns);
        return ns;
    }

    static void noOp(FdDeviceControl control) {
    }

    /**
     * Payload-free frame: 02, a fixed length 0012, 000000, device id, timestamp, method code and
     * 03, then the LRC from HexUtil.appendLrc.
     */
    private static String buildReadFrame(String deviceId, String wrReMethod) {
        return HexUtil.appendLrc(((("02" + "0012" + "000000") + deviceId) + getNowString()) + wrReMethod + "03");
    }

    /**
     * Frames a payload as 02, length from computeLengthHex, 000000, device code, timestamp, method
     * code, the HexUtil.computeLength value, payload and 03, then HexUtil.appendLrc. Null or empty
     * payload returns null, and passing that null on to HexUtil.hexToBytes is left to the caller.
     */
    static String buildSignedFrame(String sourceString, String deviceCode, String wrReMethod) {
        if (sourceString == null || sourceString.length() == 0) {
            return null;
        }
        String sourceString2 = HexUtil.computeLength(sourceString);
        String lengthHex = computeLengthHex(sourceString);
        StringBuilder appendBuilder = new StringBuilder();
        appendBuilder.append("02");
        appendBuilder.append(lengthHex);
        appendBuilder.append("000000");
        appendBuilder.append(deviceCode);
        RegexUtil.appendAll(appendBuilder, getNowString(), wrReMethod, sourceString2, sourceString);
        return HexUtil.appendLrc(appendBuilder.append("03").toString());
    }

    /**
     * Same layout as buildSignedFrame, but a fixed 0014 stands where buildSignedFrame puts the
     * computeLength value.
     */
    private static String buildFrameWithCmd(String sourceString, String deviceCode, String wrReMethod) {
        if (sourceString == null || sourceString.length() == 0) {
            return null;
        }
        String jck = HexUtil.computeLength(sourceString);
        String lengthHex = computeLengthHex(sourceString);
        StringBuilder appendBuilder = new StringBuilder();
        appendBuilder.append("02");
        appendBuilder.append(lengthHex);
        appendBuilder.append("000000");
        appendBuilder.append(deviceCode);
        RegexUtil.appendAll(appendBuilder, getNowString(), wrReMethod, "0014", sourceString);
        return HexUtil.appendLrc(appendBuilder.append("03").toString());
    }

    /**
     * Gives the payload's byte count, rounding an odd digit up, plus 20, as four hex digits.
     * "1234" gives 2+20 = 22, so "0016", and "123" also counts as 2 bytes.
     */
    protected static String computeLengthHex(String commandStr) {
        int total;
        if (commandStr.length() % 2 == 1) {
            total = (commandStr.length() / 2) + 1;
        } else {
            total = commandStr.length() / 2;
        }
        String hexStr = Integer.toHexString(16 + total + 4);
        // Left-pads with zeros to four digits. This only works while the total stays within four
        // hex digits; a longer hexStr makes the substring bound negative and throws.
        return "0000".substring(0, 4 - hexStr.length()) + hexStr;
    }

    /**
     * The Context is not stored. The reader may be null, in which case resetBle and sendApdu only
     * print a message.
     */
    public FdDeviceControl(Context mContext, BleCardReader mBleUtility, BluetoothDevice mDevice) {
        this.bleUtility = mBleUtility;
        this.device = mDevice;
        System.out.println("-------------FDDeviceControl  init ------------");
    }

    /**
     * Session key: the hex of jckTemp twice followed by tzcccs, passed with adapterKey to
     * Sm4Cipher.encrypt. If encryption throws, secretKey keeps its previous value.
     */
    public void setSecretKey(String jckTemp, String tzcccs) {
        resetBle();
        byte[] secretBytes = HexUtil.hexToBytes(jckTemp + jckTemp + tzcccs);
        try {
            this.secretKey = Sm4Cipher.encrypt(secretBytes, adapterKey);
            System.out.println("------------secretkey byte length:" + this.secretKey.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the reader's result, or false when no reader was given.
     */
    public boolean sendApdu(byte[] apduBytes) {
        BleCardReader bleCardReader = this.bleUtility;
        if (bleCardReader != null) {
            return bleCardReader.sendApdu(apduBytes);
        }
        System.out.println("------------mBleUtility is null, sendApdu error");
        return false;
    }

    /**
     * Starts the exchange. It stores pcctxs as deviceNo for later signed frames and sends jckTemp
     * with method code 3931, and the reply is handled in the cmdCheck step.
     */
    public void startHandshake(String jckTemp, String pcctxs) {
        this.deviceNo = pcctxs;
        // State is set before the length check, so a rejected jckTemp still leaves state at
        // cmdCheck with nothing sent.
        state = this.cmdCheck;
        // jckTemp must be at least 26 hex digits. HexUtil.mode is set to 1 here, and the power
        // steps later set it to 2.
        if (jckTemp != null && jckTemp.length() >= 26) {
            HexUtil.mode = 1;
            sendApdu(HexUtil.hexToBytes(buildSignedFrame(jckTemp, pcctxs, "3931")));
            return;
        }
        Log.e(this.tag, "secretKey too short...:");
    }
}
