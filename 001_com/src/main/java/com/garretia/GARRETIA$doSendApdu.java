package com.garretia;

import android.os.AsyncTask;

/**
 * Sends one APDU to the terminal off the UI thread and reports the reply through the owner's Self
 * callbacks.
 */
class GARRETIA$doSendApdu extends AsyncTask<byte[], Void, byte[]> {

	private int ErrorCode;
	final GARRETIA owner;

	/**
	 * @hide
	 */
	protected byte[] doInBackground(byte[]... RequestData){
		int i;
		byte[] SendData;
		byte[] RespData;

		if(!owner.FOpened) {
			// device not opened
			ErrorCode = -101;
			return null;
		}
		int dataLen = Common.Length(RequestData[0]);
		// The payload length is sent as two bytes, high byte first; a 300-byte request
		// sends 1 then 44.
		if(dataLen > 65535) dataLen = 65535;
		SendData = new byte[3+dataLen];
		// command code: send APDU
		SendData[0] = 53;
		SendData[1] = (byte)(dataLen / 256);	
		SendData[2] = (byte)(dataLen % 256);
		for(i=0;i<dataLen;i++){//SendData[3]=data
			SendData[3+i] = RequestData[0][i];
		}
		owner.TerminalLink.SendPackage(SendData);
		// The read timeout is set after sending but before receiving, so it applies to this reply.
		owner.TerminalLink.ReadTimeout = 8000;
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
		if(Common.Length(RespData) < 4){
			ErrorCode = -1001;
			return null;
		}
		// The reply is the command echo, the status, two bytes that are skipped, then the data; a
		// 6-byte reply yields 2 data bytes.
		dataLen = Common.Length(RespData) - 4;
		if(dataLen > 0){	
			byte[] Result = new byte[dataLen];
			for(i=0;i<dataLen;i++) Result[i] = RespData[4+i];	
			return Result;
		}
		else return null;

	}

	private void onError(int ErrCode){
		ErrorCode = ErrCode;
	}


	/**
	 * @hide
	 */
	protected void onPostExecute(byte[] RapduData) {
		// This runs on the UI thread, and a null result is always reported as an error.
		if(RapduData != null)
			owner.Self.onSendApdu(RapduData);
		else
			owner.Self.onGARRETIAError(ErrorCode);
		super.onPostExecute(RapduData);
	}

	
	GARRETIA$doSendApdu(GARRETIA owner) {
		this.owner = owner;
	}

}
