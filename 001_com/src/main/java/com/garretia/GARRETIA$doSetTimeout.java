/*
 * Sends a set-timeout command to the terminal over owner.TerminalLink off the UI thread.
 * doInBackground builds a two-byte packet, waits up to 6000 for the reply and checks it, recording
 * ErrorCode on any failure. onPostExecute then calls owner.Self.onSetTimeout() for a non-null
 * result, or onGARRETIAError with that code.
 */
package com.garretia;

import android.os.AsyncTask;

class GARRETIA$doSetTimeout extends AsyncTask<Integer, Void, byte[]> {

	private int ErrorCode;
	final GARRETIA owner;

	/**
	 * @hide
	 */
	protected byte[] doInBackground(Integer ... Timeout){
		if(!owner.FOpened) {
			// device not opened
			ErrorCode = -101;
			return null;
		}
		byte[] SendData = new byte[2];
		byte[] RespData;

		// command code: set timeout
		SendData[0] = 80;
		// Only the low byte of the timeout is sent; a timeout of 300 goes out as 44.
		SendData[1] = (byte) (Timeout[0] & 0xff);
		owner.TerminalLink.SendPackage(SendData);
		owner.TerminalLink.ReadTimeout=6000;
		RespData = owner.TerminalLink.RecvPackage();
		if(Common.Length(RespData) == 0){
			// An empty reply takes its error code from the link's last receive error.
			ErrorCode = owner.TerminalLink.LastRecvError;
			return null;
		}
		if(Common.Length(RespData) < 2){
			// response too short
			ErrorCode = -1001;
			return null;
		}
		if(SendData[0] != RespData[0]){
			// response belongs to another command
			ErrorCode = -1002;
			return null;
		}
		// 'Y' status byte means success
		if(RespData[1] != 89){
			// Any status other than 'Y' is passed on as an error code from 0 to 255.
			ErrorCode = (RespData[1] & 0xff);
			return null;
		}

		// The one-byte array only signals success, since null signals failure to onPostExecute.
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
			owner.Self.onSetTimeout();
		else
			owner.Self.onGARRETIAError(ErrorCode);
		super.onPostExecute(RespData);
	}

	GARRETIA$doSetTimeout(GARRETIA owner) {
		this.owner = owner;
	}
}
