/*
 * Writes a device ID to the terminal off the UI thread. The packet is the write command byte
 * followed by the ID bytes, sent over owner.TerminalLink with a 6000 read timeout. An empty reply,
 * a reply shorter than two bytes, a wrong echo byte or a non-'Y' status each set ErrorCode and
 * return null. onPostExecute then calls onGARRETIAError; otherwise it calls onWriteDeviceID.
 */
package com.garretia;

import android.os.AsyncTask;

class GARRETIA$doWriteDeviceID extends AsyncTask<byte[], Void, byte[]> {

	private int ErrorCode;
	final GARRETIA owner;


	/**
	 * @hide
	 */
	protected byte[] doInBackground(byte[]... DeviceID){
		// ErrorCode is set here and read later by onPostExecute on the UI thread.
		if(!owner.FOpened) {
			// device not opened
			ErrorCode = -101;
			return null;
		}
		byte[] SendData;
		byte[] RespData;

		// A zero-length ID produces a packet holding only the command byte.
		SendData = new byte[1+Common.Length(DeviceID[0])];
		// command code: write device ID
		SendData[0] = 55;
		if(Common.Length(DeviceID[0]) > 0)
			System.arraycopy(DeviceID[0], 0, SendData, 1, Common.Length(DeviceID[0]));
		owner.TerminalLink.SendPackage(SendData);
		owner.TerminalLink.ReadTimeout=6000;
		RespData = owner.TerminalLink.RecvPackage();
		if(Common.Length(RespData) == 0){
			ErrorCode = owner.TerminalLink.LastRecvError;
			return null;
		}
		if(Common.Length(RespData) < 2){
			// response too short
			ErrorCode = -1001;
			return null;
		}
		// The reply's first byte must echo the command code that was sent.
		if(SendData[0] != RespData[0]){
			// response belongs to another command
			ErrorCode = -1002;
			return null;
		}
		// 'Y' status byte means success
		if(RespData[1] != 89){
			ErrorCode = (RespData[1] & 0xff);
			return null;
		}

		byte[] result = new byte[1];
		return result;		


	}

	private void onError(int ErrCode){
		ErrorCode = ErrCode;
	}

	/**
	 * @hide
	 */
	protected void onPostExecute(byte[] RespData) {
		if(RespData != null)
			owner.Self.onWriteDeviceID();
		else
			owner.Self.onGARRETIAError(ErrorCode);
		super.onPostExecute(RespData);
	}

	
	GARRETIA$doWriteDeviceID(GARRETIA owner) {
		this.owner = owner;
	}

}
