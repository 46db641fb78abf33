/*
 * Builds request frames and parses replies for Communicatable. onSend emits type, command, two
 * length bytes and the data. onReceive checks that the reply holds type, command, a status byte,
 * two length bytes and exactly that many data bytes before calling onSuccess. Audio errors,
 * malformed frames and nonzero status all end in onFail.
 */
package com.welbera.garretia;

import com.welbera.audio.Communicatable;
import com.welbera.util.LogUtil;
import com.welbera.util.Util;

abstract class Command implements Communicatable{
	public static final int STA_SUCCESS = 0x00;
	public static final int FRAME_INVALID = -1;
	public static final int RECEIVE_WRONG = -2;
	protected static final LogUtil log = new LogUtil(Command.class.getSimpleName(), true);
	protected byte type;
	protected byte cmd;
	protected byte[] data;
	
	protected byte[] getData(byte[] frame){
		byte[] ret = new byte[getDataLength(frame)];
		System.arraycopy(frame, 5, ret, 0, ret.length);
		return ret;
	}
	
	protected int getDataLength(byte[] frame){
		return Util.getInteger(frame[3], frame[4]);
	}
	
	public void onError(int error) {
		onFail(error);
	}
	
	public abstract void onFail(int failCode);
	
	/**
	 * An empty data section is reported as null rather than as a zero-length array.
	 */
	public void onReceive(byte[] frame) {
		log.i("onReceive frame " + Util.BytesToString(frame));
		if (!validateFrame(frame)) {
			return;
		}
		int length = getDataLength(frame);
		onSuccess(length > 0 ? getData(frame) : null);
	}
	
	public byte[] onSend() {
		byte[] ret;
		if (null != data) {
			ret = new byte[4 + data.length];
		} else {
			ret = new byte[4];
		}
		ret[0] = type;
		ret[1] = cmd;
		if (null != data) {
			ret[2] = Util.getNumHigh(data.length);
			// For example, 8 data bytes give a 12-byte frame with byte 3 equal to 8.
			ret[3] = (byte) (data.length & 0xff);
			System.arraycopy(data, 0, ret, 4, data.length);
		} else {
			ret[2] = ret[3] = 0;
		}
		log.i("onSend frame " + Util.BytesToString(ret));
		return ret;
		
	}
	
	public abstract void onSuccess(byte[] data);
	
	protected boolean validateFrame(byte[] frame){
		if (frame.length < 5) {
			onFail(FRAME_INVALID);
			return false;
		}
		if(getDataLength(frame) + 5 != frame.length){
			onFail(FRAME_INVALID);
			return false;
		}
		if ((frame[0] != type) || (frame[1] != cmd) ) {
			onFail(RECEIVE_WRONG);
			return false;
		}
		
		// Masked to 0–255, so a nonzero status reaches onFail as a positive code, apart from the
		// negative audio and frame codes.
		int sta = frame[2] & 0x00ff;
		if (sta != STA_SUCCESS) {
			onFail(sta);
			return false;
		}
		return true;
		
	}
}
