/*
 * Base for the device's framed request/response commands, driven through the Communicatable
 * callbacks. onSend builds an outgoing frame of type, cmd, a two-byte data length and the data.
 * onReceive passes the reply through validateFrame, which reports any problem to onFail, and hands
 * a valid reply's data to onSuccess. Subclasses set type, cmd and data in their constructors and
 * supply both result callbacks.
 */
package com.welbera.ipos;

import com.welbera.audio.Communicatable;
import com.welbera.util.LogUtil;
import com.welbera.util.Util;

/**
 * The base class of command
 */
abstract class Command implements Communicatable {
    protected static final LogUtil log = new LogUtil(Command.class.getSimpleName(), false);

    //data frame, role number
    protected byte type;

    //instruction code
    protected byte cmd;

    //data parameter
    protected byte[] data;


    /**
     * Local failure codes go to onFail alongside the device's own status bytes. The device
     * statuses are always 1 to 255, so they never collide with these negative values.
     */
    public static final int FRAME_INVALID = -1;
    public static final int RECEIVE_WRONG = -2;
    public static final int STA_SUCCESS = 0;

    /**
     * Copies the payload that starts at byte 5 of a reply. It relies on validateFrame having
     * checked that the declared length fits the frame.
     */
    protected byte[] getData(byte[] value) {
        byte[] data = new byte[getDataLength(value)];
        System.arraycopy(value, 5, data, 0, data.length);

        return data;
    }

    /**
     * In a reply, bytes 3 and 4 hold the payload length, combined by Util.getInteger.
     */
    protected int getDataLength(byte[] value) {
        return Util.getInteger(value[3], value[4]);
    }

    /**
     * Transport-level errors are routed to the same onFail path as frame and status failures.
     */
    @Override
    public void onError(int status) {
        onFail(status);
    }

    /**
     * Call back failed
     *
     * @param status response error code
     */
    public abstract void onFail(int status);

    @Override
    public void onReceive(byte[] value) {
        log.i("onReceive frame " + Util.BytesToString(value));

        if (!validateFrame(value)) {
            return;
        }

        // A reply with zero declared length gives onSuccess null, not an empty array.
        byte[] data = null;

        if (getDataLength(value) > 0) {
            data = getData(value);
        }

        onSuccess(data);
    }

    @Override
    public byte[] onSend() {
        // The header is 4 bytes. For example, data {0x02} gives the frame type, cmd, 0, 1, 0x02.
        byte[] frame = new byte[4 + (data != null ? data.length : 0)];

        frame[0] = type;
        frame[1] = cmd;

        if (data != null) {
            frame[2] = Util.getNumHigh(data.length);
            frame[3] = (byte) (data.length & 0xff);
            System.arraycopy(data, 0, frame, 4, data.length);
        } else {
            frame[2] = 0;
            frame[3] = 0;
        }

        log.i("onSend frame " + Util.BytesToString(frame));

        return frame;
    }

    public abstract void onSuccess(byte[] value);

    /**
     * Check if the frame is valid
     *
     * @param data response data
     * @return whether the frame is valid
     */
    protected boolean validateFrame(byte[] data) {
        // Each check that fails calls onFail exactly once, and the break skips the later checks.
        boolean result;

        do {
            if (data.length < 5) {
                onFail(FRAME_INVALID);
                result = false;
                break;
            }

            //validate the frame length against the declared data length
            if (getDataLength(data) + 5 != data.length) {
                onFail(FRAME_INVALID);
                result = false;
                break;
            }

            // The reply must echo the request's type and cmd bytes.
            if (data[0] != type || data[1] != cmd) {
                onFail(RECEIVE_WRONG);
                result = false;
                break;
            }

            // Byte 2 of a reply is the device status, read as unsigned 0..255.
            int status = data[2] & 0xff;

            if (status != STA_SUCCESS) {
                onFail(status);
                result = false;
                break;
            }

            result = true;
        } while (false);

        return result;
    }
}
