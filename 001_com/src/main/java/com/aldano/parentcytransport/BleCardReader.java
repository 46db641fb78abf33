/*
 * Drives a BLE card reader from the scan to a finished card transaction. The constructor binds
 * BluetoothLeService, and connect registers this reader's EventHandler with it. Replies are
 * handled by process, processCtDes3, processMingTeSm4Data and processMidNetEsamData, which cut
 * whole frames out of receiveBuffer. While cardBusy is set, onFrame checks each reply, gives its
 * data to HexUtil.parseResponse and sends the next step through sendStep, reading the current step
 * from HexUtil.step. A read runs steps 1 to 12; a later writeCard runs steps 13 to 22 with the
 * keyData, cipher state and callback that the read left behind.
 */
package com.aldano.parentcytransport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welbera.payelectricitycard.base.BaseApplication;
import com.welbera.payelectricitycard.ble.HttpUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * BLE card reader: scans for readers by name, binds the BLE service, connects, downloads the
 * session key from the key server and runs the card read and write steps of HexUtil.
 * Reader frames: 02 | length | command | data length | data | 03 | LRC; replies carry a status
 * byte after the command (0x59 = OK). Commands: 3540 card reset, 3541 reader power, 3543 APDU
 * enciphered with the session key, 3545 plain APDU, 3845 key, 3846 SM4 key, 3933 device info.
 */
public class BleCardReader {
    CardTransportListener listener;
    WriteProgressListener callback;
    BluetoothAdapter bluetoothAdapter;
    ScanCallback scanCallback = new ScanCallback(this);
    Handler scanTimeoutHandler = new ScanTimeoutHandler(this);
    Handler eventHandler = new EventHandler(this);
    Handler responseHandler = new ResponseHandler(this);
    BleServiceConnection serviceConnection = new BleServiceConnection(this);
    boolean scanning;
    int scanSeconds;
    /**
     * Readers found in the current scan, matched by address in containsDevice; startScan resets it
     * to null, which containsDevice treats as an empty list.
     */
    ArrayList scanResults;
    String logTag = BleCardReader.class.getSimpleName();
    BluetoothLeService service;
    /**
     * Static, so openDevice can reconnect the device last given to connect, even through another
     * BleCardReader instance.
     */
    static BluetoothDevice pendingDevice;
    BluetoothDevice connectedDevice;
    boolean connected = false;
    /**
     * Picks which FdDeviceControl handler process gives a frame to: onNbDataReceived when set,
     * onBlDataReceived otherwise.
     */
    boolean nbMode = false;
    boolean is485Device = false;
    boolean sm4Enabled = false;
    static boolean useSm4Flag = false;
    String deviceType = "";
    String ctDeviceType = "";
    String mingTeDeviceType = "";
    String deviceName = "";
    String lastReceived = "";
    /**
     * Hex text of reply bytes not yet cut into frames; takeFrame removes one whole frame at a time
     * from its front.
     */
    StringBuilder receiveBuffer = new StringBuilder();
    Context context;
    FdDeviceControl fdDeviceControl;
    /**
     * Card fields that HexUtil.parseResponse collects from the replies after step 1, passed to
     * onResult when the read ends; readCard creates a new map for each read.
     */
    LinkedHashMap cardData;
    /**
     * While true, reply frames drive the card steps in onFrame; while false, they go whole to the
     * listener. It is cleared by connect, on any step failure and at the end of a read or write.
     */
    boolean cardBusy = false;
    boolean bound = false;
    /**
     * Key text from writeKey or writeSm4Key; cipherKey derives the session cipher key from it.
     */
    String keyData = "";

    public BleCardReader(Context context, CardTransportListener listener) {
        this.context = context;
        this.listener = listener;
        this.bluetoothAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // bound records whether bindService succeeded, so close unbinds only a binding that
        // exists.
        this.bound = context.bindService(new Intent(context, BluetoothLeService.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void startScan(float seconds) {
        // The cast drops the fraction: 2.9 seconds becomes 2.
        this.scanSeconds = (int) seconds;
        this.scanResults = null;
        this.scanning = true;
        this.bluetoothAdapter.startLeScan(this.scanCallback);
        new Thread(new ScanTimeoutRunnable(this, this.serviceConnection)).start();
    }

    public void stopScan() {
        this.scanning = false;
        this.bluetoothAdapter.stopLeScan(this.scanCallback);
    }

    public void connect(BluetoothDevice device) {
        pendingDevice = device;
        // A device without a name gets "", so deviceName is never null.
        this.deviceName = device.getName() == null ? "" : device.getName();
        // The cipher type, SM4 switch, 485 flag and busy flag are reset so nothing from a previous
        // reader carries over; clear then drops any half-received frame.
        this.ctDeviceType = "";
        this.mingTeDeviceType = "";
        this.sm4Enabled = false;
        this.is485Device = false;
        this.cardBusy = false;
        clear();
        if (this.service != null) {
            // the service reports to the reader bound last: this one, from now on
            this.service.registerHandler(this.eventHandler);
            this.service.connect(device.getAddress());
        }
    }

    public void readCard(BluetoothDevice device) {
        // Only connects; the card read itself starts with readCard(WriteProgressListener) once
        // connected.
        connect(device);
    }

    public void openDevice() {
        if (pendingDevice != null) {
            // Reconnects the device last passed to connect; does nothing before any connect.
            connect(pendingDevice);
        }
    }

    public void disconnect() {
        if (this.service != null) {
            this.service.disconnect();
        }
    }

    public void close() {
        stopScan();
        if (this.bound) {
            // Cleared before teardown so a second close skips unbindService, which throws for a
            // connection that is no longer bound.
            this.bound = false;
            // The service is closed only while a connection is up.
            if (this.service != null && this.connected) {
                this.service.close();
            }
            this.context.unbindService(this.serviceConnection);
        }
    }

    /** Reads the card: key download and write (step 1), reset (2), then the APDUs of steps 3..12. */
    public void readCard(WriteProgressListener callback) {
        this.callback = callback;
        // The map must exist before replies arrive, since onFrame passes it to parseResponse from
        // step 2 on; setting cardBusy routes those replies to the step logic.
        this.cardData = new LinkedHashMap();
        this.cardBusy = true;
        HexUtil.buildApdu(1);
        new ConnectThread(this).start();
    }

    /** Writes the purchase to the card read last (steps 13..22); the result goes to onStatus. */
    public void writeCard(LinkedHashMap<String, String> map) {
        // A key missing from the map sets the matching HexUtil field to null.
        HexUtil.cardRandomNo = map.get("SKEY1");
        HexUtil.wxBillNo = map.get("SKEY2");
        HexUtil.payOrderNo = map.get("SKEY3");
        HexUtil.ef1Data = map.get("FILE1");
        HexUtil.ef2Data = map.get("FILE2");
        HexUtil.ef3Data1 = map.get("FILE31");
        HexUtil.ef3Data2 = map.get("FILE32");
        HexUtil.ef4Data1 = map.get("FILE41");
        HexUtil.ef4Data2 = map.get("FILE42");
        HexUtil.ef5Data = map.get("FILE5");
        this.cardBusy = true;
        // There is no key download here: callback, keyData and the cipher state all come from the
        // last readCard on this connection.
        sendStep(13);
    }

    public void writeKey(String key) {
        this.keyData = key;
        written("3845", key);
    }

    public void writeSm4Key(String key) {
        this.keyData = key;
        // SM4 is switched on together with the key; cipher() returns SM4 only when sm4Enabled is
        // set and the reader type also says SM4.
        this.sm4Enabled = true;
        written("3846", key);
    }

    /** Sends one reader frame: command and data as hex. */
    public boolean written(String command, String data) {
        // Returns sendApdu's result, which is false when no service is bound.
        return sendApdu(HexUtil.hexToBytes(HexUtil.appendLrc("02" + HexUtil.computeTotalLength(data) + command + HexUtil.computeLength(data) + data + "03")));
    }

    /** Sends a plain APDU to the card; the whole reply frame goes to onDataReceived. */
    public void sendCommand(String apdu) {
        written("3545", apdu);
    }

    public void sendData(String data) {
        // Sends the string's characters in the platform default charset, not decoded from hex the
        // way written() sends its frames.
        sendApdu(data.getBytes());
    }

    public boolean sendApdu(byte[] data) {
        // With null data or no bound service, nothing is sent and false is returned.
        if (data == null || this.service == null) {
            return false;
        }
        return this.service.write(data);
    }

    public void clear() {
        this.receiveBuffer.setLength(0);
        this.lastReceived = "";
    }

    public static String bytesToHex(byte[] data) {
        return com.welbera.util.Util.BytesToString(data);
    }

    /**
     * Matches by MAC address, so the same reader reported twice by the scan counts once.
     */
    boolean containsDevice(BluetoothDevice device) {
        if (this.scanResults != null) {
            for (Object found : this.scanResults) {
                if (((BluetoothDevice) found).getAddress().equals(device.getAddress())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isTargetName(String name) {
        if (name == null) {
            return false;
        }
        String[] names = {"BL-P-SN", "BLPSN16", "BP1SN171020", "BLGSN", "JLRQST-BLPSN17", "BP1SN171220", "JLRQST-BL-P201811", "JLRQST-BL-PE1", "RQST-NB485", "RQST-BL485", "RQSTNJ52", "RQSTBJ52"};
        for (String target : names) {
            // Substring match, case-sensitive: a name such as "RQST-NB485-01" matches
            // "RQST-NB485".
            if (name.contains(target)) {
                return true;
            }
        }
        return false;
    }

    /** Downloads the reader's key from the key server; the reply goes to the ResponseHandler. */
    void requestDeviceData(String mac, String name) {
        // The firmware version sent to the key server is chosen by name in this order; for
        // example, "JLRQST-BL-PE1" gives 2.1 and "RQST-BL485" keeps 1.7.
        String version = "1.7";
        if (name.contains("BP1SN171220") || name.contains("JLRQST-BL-P201811")) {
            version = "2.0";
        } else if (name.contains("BL-P-SN") || name.contains("BLPSN16")) {
            version = "1.5";
        } else if (name.contains("JLRQST-BL-PE1")) {
            version = "2.1";
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("mac", mac));
        params.add(new NameValuePair("sn", name));
        params.add(new NameValuePair("firmwire_version", version));
        // BLGSN readers use the cardmanager key path; every other reader uses the ElecService one.
        String url = BaseApplication.SERVER_URL + (name.contains("BLGSN") ? "cardmanager/keymanager/saltMD5Servlet.shtml?" : "ElecService/servlet/saltMD5Servlet?");
        String res = HttpUtil.postForm(url, params);
        // No reply: the read ends with cardBusy cleared, and the failure is posted through
        // eventHandler, so onResult runs on that handler's thread.
        if (res == null) {
            this.cardBusy = false;
            // Captured now so the Runnable reports to this read's callback even if callback is
            // replaced before it runs.
            final WriteProgressListener failed = this.callback;
            if (failed != null) {
                this.eventHandler.post(new Runnable() {
                    public void run() {
                        failed.onResult(null, false, "获取数据失败，请检查网络");
                    }
                });
            }
            return;
        }
        Message message = Message.obtain();
        // The reply text goes to responseHandler as obj, with what set to 1.
        message.what = 1;
        message.obj = res;
        this.responseHandler.sendMessage(message);
    }

    /** The reader keeps the key it was registered with: go on with the card reset. */
    void handleLongData() {
        sendStep(2);
    }

    /** 485 adapters: the meter top-up of FdDeviceControl starts with the adapter's device info. */
    void startConnect(BluetoothDevice device) {
        this.fdDeviceControl = new FdDeviceControl(this.context, this, device);
        // The state is set before the 3933 frame is written, so it is in place when the reply
        // arrives.
        FdDeviceControl.state = this.fdDeviceControl.cmdGetMac;
        written("3933", "00");
    }

    void process(byte[] data) {
        // Frames are taken from receiveBuffer even when no 485 session exists; in that case they
        // are dropped.
        String frame = takeFrame();
        if (frame != null && this.fdDeviceControl != null) {
            if (this.nbMode) {
                this.fdDeviceControl.onNbDataReceived(frame);
            } else {
                this.fdDeviceControl.onBlDataReceived(frame);
            }
        }
    }

    void processCtDes3(byte[] data) {
        // DES3 readers: onFrame deciphers 3543 replies with DES3.
        onFrame("DES3");
    }

    void processMingTeSm4Data(byte[] data) {
        onFrame("SM4");
    }

    void processMidNetEsamData(byte[] data) {
        // No cipher: the data of every reply is taken as plain.
        onFrame(null);
    }

    /** A whole frame from receiveBuffer (its length field tells its end), or null while parts are missing. */
    String takeFrame() {
        String buffer = this.receiveBuffer.toString();
        // A buffer that does not start with the 02 start byte is dropped whole, and reading starts
        // again with the next data received.
        if (!buffer.startsWith("02")) {
            clear();
            return null;
        }
        // Fewer than 6 hex characters means the two-byte length field is not complete yet.
        if (buffer.length() < 6) {
            return null;
        }
        // The length counts the bytes from the command to the end of the data; 5 more bytes are
        // 02, the two length bytes, 03 and the LRC. For example, length 0008 gives (8 + 5) * 2 =
        // 26 hex characters.
        int end = (Integer.parseInt(buffer.substring(2, 6), 16) + 5) * 2;
        if (buffer.length() < end) {
            return null;
        }
        // Only this frame is removed; bytes of a following frame stay for the next call, so one
        // call returns at most one frame.
        this.receiveBuffer.delete(0, end);
        return buffer.substring(0, end);
    }

    /** The session cipher of this reader for the card APDUs (null: plain), as the EventHandler routes replies. */
    String cipher() {
        // Only C readers use DES3. An M reader's SM4 comes from mingTeDeviceType and any other
        // type's from ctDeviceType, and SM4 also needs sm4Enabled. For example, type C with
        // ctDeviceType SM4 and sm4Enabled false gives null, so APDUs go plain as 3545.
        if (this.deviceType.equals("C") && this.ctDeviceType.equals("DES3")) {
            return "DES3";
        }
        boolean sm4 = this.deviceType.equals("M") ? this.mingTeDeviceType.equals("SM4") : this.ctDeviceType.equals("SM4");
        return sm4 && this.sm4Enabled ? "SM4" : null;
    }

    byte[] cipherKey(String cipher) {
        // keyData longer than 32 hex characters uses only the part after the first 32: a
        // 64-character key gives 16 bytes from its second half.
        byte[] key = HexUtil.hexToBytes(this.keyData.length() > 32 ? this.keyData.substring(32) : this.keyData);
        // A 16-byte DES3 key is stretched to 24 bytes as its 16 bytes followed by its first 8
        // again. A key under 16 bytes makes arraycopy throw, and crypt turns that into "".
        if (cipher.equals("DES3") && key.length < 24) {
            byte[] full = new byte[24];
            System.arraycopy(key, 0, full, 0, 16);
            System.arraycopy(key, 0, full, 16, 8);
            return full;
        }
        return key;
    }

    /** Enciphered payload: one length byte, the data, zero padding to the block. */
    String crypt(boolean encrypt, String hex, String cipher) {
        try {
            byte[] key = cipherKey(cipher);
            if (encrypt) {
                // A length byte goes first so decryption can cut off the padding: APDU "00A40000"
                // (4 bytes) becomes "0400A40000" before enciphering.
                byte[] plain = HexUtil.hexToBytes(String.format("%02X", hex.length() / 2) + hex);
                return bytesToHex(cipher.equals("SM4") ? Sm4Cipher.encrypt(plain, key) : DesEdeCipher.encrypt(plain, key));
            }
            byte[] data = HexUtil.hexToBytes(hex);
            byte[] plain = cipher.equals("SM4") ? Sm4Cipher.decrypt(data, key) : DesEdeCipher.decrypt(data, key);
            // The first plain byte gives the data length and the rest is padding; for example,
            // plain 03AABBCC0000… gives AABBCC.
            return bytesToHex(plain).substring(2, 2 + (plain[0] & 0xFF) * 2);
        } catch (Exception e) {
            // Any failure, such as a bad key length, gives the caller "" as the data.
            e.printStackTrace();
            return "";
        }
    }

    void sendStep(int step) {
        String apdu = HexUtil.buildApdu(step);
        // Step 2 is the reader's card reset, sent as command 3540 with data 00 and never
        // enciphered.
        if (step == 2) {
            written("3540", "00");
            return;
        }
        String cipher = cipher();
        // Plain APDUs go out as 3545 and enciphered ones as 3543.
        if (cipher == null) {
            written("3545", apdu);
        } else {
            written("3543", crypt(true, apdu, cipher));
        }
    }

    /** Goes on with the card read or write on a reply frame; other frames go to the listener. */
    void onFrame(String cipher) {
        String frame = takeFrame();
        // Frame incomplete: wait for more bytes; this reply is handled on a later call.
        if (frame == null) {
            return;
        }
        // Outside a card transaction, the whole frame, header and LRC included, goes to the
        // listener.
        if (!this.cardBusy) {
            if (this.listener != null) {
                this.listener.onDataReceived(this.connectedDevice, HexUtil.hexToBytes(frame));
            }
            return;
        }
        int step = HexUtil.step;
        // The data sits between the 8-byte header (02, length, command, status, data length) and
        // the closing 03 and LRC.
        String data = frame.substring(16, frame.length() - 4);
        // Only replies to enciphered 3543 frames are deciphered; reset and key replies are read as
        // they come.
        if (cipher != null && frame.startsWith("3543", 6)) {
            data = crypt(false, data, cipher);
        }
        // Step 1 is judged by the 59 status alone; later steps must also pass parseResponse, which
        // fills cardData. A failure up to step 12 ends the read through onResult; a later one ends
        // the write through onStatus.
        if (!frame.substring(10, 12).equals("59") || (step > 1 && !HexUtil.parseResponse(data, this.cardData))) {
            Log.e(this.logTag, "card step " + step + " failed: " + frame);
            this.cardBusy = false;
            if (step <= 12) {
                this.callback.onResult(null, false, "读卡失败:" + HexUtil.stepName);
            } else {
                this.callback.onStatus(false, "写卡失败:" + HexUtil.stepName);
            }
            return;
        }
        int next = HexUtil.step + 1;
        // Reaching 13 ends the read; steps 13 to 22 are sent only after writeCard.
        if (next == 13) {
            this.cardBusy = false;
            this.callback.onProgress(100);
            this.callback.onResult(this.cardData, true, "读卡成功");
        } else if (next > 22) {
            this.cardBusy = false;
            this.callback.onProgress(100);
            this.callback.onStatus(true, "写卡成功");
        } else {
            // Read progress is next * 100 / 13 (next 5 gives 38), and write progress is (next -
            // 12) * 10 (next 15 gives 30).
            this.callback.onProgress(next <= 12 ? next * 100 / 13 : (next - 12) * 10);
            sendStep(next);
        }
    }
}
