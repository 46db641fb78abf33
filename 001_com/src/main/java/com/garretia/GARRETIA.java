/*
 * Sends single-frame commands to a card reader through an AudioModem link and turns each reply
 * into a callback. openDevice or openDeviceEx must first complete a two-step handshake, which sets
 * FOpened, and every command checks that flag. Each async public method starts a new AsyncTask.
 * Its doInBackground builds a frame whose first byte is the command code, sends it, waits for one
 * reply, validates it and stores any failure code in ErrorCode. Its onPostExecute then calls the
 * matching callback through the outer instance, or onError. All commands share one link and its
 * ReadTimeout field, and results reach the caller only if setCallBack has registered a non-null
 * callback.
 */
package com.garretia;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Drives a card reader over an audio link. Each command sends one frame and waits for one reply.
 * The public async methods report back through the GARRETIACallback set with setCallBack.
 */
public class GARRETIA {
    /**
     * Shared by the handshake and every command. Each sender sets ReadTimeout just before
     * RecvPackage, because the field keeps its value on the object between calls.
     */
    AudioModem TerminalLink;
    /**
     * Set only after a handshake gets its 10-byte answer, and cleared by closeDevice. While it is
     * false, every command fails with -101.
     */
    boolean FOpened;
    /**
     * Refers back to this instance; the task classes reach the outer dispatchers through it.
     */
    GARRETIA Self;
    /**
     * May be null, in which case every dispatcher drops the result.
     */
    GARRETIACallback inf;

    /**
     * Async commands deliver through onPostExecute, which runs on the UI thread. closeDevice and
     * sendComTest call onError on the calling thread.
     */
    public interface GARRETIACallback {

    	void onApdu(byte[] respondApdu);

    	/**
    	 * -101 means not opened, -102 link not connected, -602 handshake failed, -1001 reply too
    	 * short and -1002 reply echoes a different command. Any other value is the link's
    	 * LastRecvError or the reader's status byte read as 0..255.
    	 */
    	void onError(int errorCode);

    	void onPowerOnIcc(byte[] rspAtr);

    	void onReadDeviceID(byte[] rspDeviceID);

    	void onReadVersion(byte[] rspReaderVersion);

    	void onDownloadKey();

    	void onPowerOffIcc();

    	void onSetTimeout();

    	void onWriteDeviceID();

    }
    
    // Builds the 9-byte handshake reply from the device's answer to the open request
    private byte [] add(int di, byte [] li) {
    	// Needs li to hold at least two bytes; both callers check that Common.Length(incomm) >= 2
    	// before calling.
    	byte [] ni = new byte[9];
    	int xi = (int)Math.random() * 100000;
    	// Seeds the chain with the device's second reply byte, so each of bytes 1..8 builds on the
    	// byte before it.
    	ni[0] = li[1];
    	for (int i = 1; i < 9; i++) {
    		ni[i] = (byte)(ni[i - 1] + xi * 3);
    		xi += 235;
    		xi = xi ^ 0x11ef0;
    	}
    	// Byte 0 is then replaced by the channel code; the chain above has already used the reply
    	// byte.
    	ni[0] = (byte)(di);
    	// If the reply byte equals the channel code, only bits 0x30 are kept; for example code
    	// 0x34 becomes 0x30.
    	if (li[1] == ni[0]) {
    		ni[0] = (byte)(ni[0] & 0x30);
    	}
    	// Adds 1..8 to bytes 0..7; byte 8 keeps its chained value.
    	for (int i = 1; i < 9; i++) {
    		ni[i - 1] = (byte)(ni[i - 1] + i);
    	}
    	return ni;
    }

    /**
     * These private dispatchers forward to inf only when a callback is registered. The tasks call
     * them from onPostExecute through Self.
     */
    private void onApdu(byte [] respondApdu)
    {
    	if (inf != null)
    		inf.onApdu(respondApdu);
    }

    private void onError(int errorCode)
    {
    	if (inf != null)
    		inf.onError(errorCode);
    }
    
    private void onPowerOnIcc(byte [] rspAtr)
    {
    	if (inf != null)
    		inf.onPowerOnIcc(rspAtr);
    }

    private void onReadDeviceID(byte [] rspDeviceID)
    {
    	if (inf != null)
    		inf.onReadDeviceID(rspDeviceID);
    }

    private void onReadVersion(byte [] rspReaderVersion)
    {
    	if (inf != null)
    		inf.onReadVersion(rspReaderVersion);
    }
    
	private boolean save(byte [] ac, byte [] bc) {
		return true;
	}

	
    /**
     * Creates the link but does not connect it. FOpened starts false, so commands fail with -101
     * until openDevice or openDeviceEx succeeds.
     */
    public GARRETIA(Context appContext)
    {
        TerminalLink = new AudioModem(appContext);
        FOpened = false;
        inf = null;
        Self = this;
    }

    /**
     * Disconnects only when connected, so repeated calls are harmless; FOpened is left unchanged.
     */
    public void CloseAudio() {
    	if (TerminalLink.GetConnected()) {
    		TerminalLink.Disconnect();
    	}
    }

    public int GetMaxVolume() {
    	return TerminalLink.DDKOut.GetMaxVolume(TerminalLink.appContext);
    }
    
    /**
     * Closing first means the result reflects a fresh Connect. No handshake is done here, so
     * FOpened does not change.
     */
    public boolean OpenAudio() {
    	CloseAudio();
    	TerminalLink.Connect();
    	return TerminalLink.GetConnected();
    }

    public void SetVolume(int vol) {
    	TerminalLink.notSetMaxVol = true;
    	TerminalLink.DDKOut.SetVolume(TerminalLink.appContext, vol);
    }
	
    
    /**
     * Runs synchronously: sends command 0x32, waits up to 2000 for the reply and reports any
     * failure through onError.
     */
    public boolean closeDevice()
    {
    	// Without a handshake no close command is sent, but the audio link is still disconnected.
    	if (!FOpened) {
    		onError(-101);
    		TerminalLink.Disconnect();
    		return false;
    	}
    	byte [] outcomm = new byte [1];
    	outcomm[0] = 0x32;
    	TerminalLink.SendPackage(outcomm);
    	TerminalLink.ReadTimeout = 2000;
    	byte [] incomm = TerminalLink.RecvPackage();
    	// The link is disconnected and FOpened cleared before the reply is checked, so the device
    	// counts as closed even when the reply is bad.
    	TerminalLink.Disconnect();
    	FOpened = false;
    	if (Common.Length(incomm) == 0) {
    		onError(TerminalLink.LastRecvError);
    		return false;
    	}
    	if (Common.Length(incomm) < 2) {
    		onError(-1001);
    		return false;
    	}
    	// The reply must echo the command byte. A second byte of 0x59 marks success; any other
    	// value is reported unsigned, so 0xE5 gives 229.
    	if (outcomm[0] != incomm[0]) {
    		onError(-1002);
    		return false;
    	}
    	if (incomm[1] != 0x59) {
    		onError(incomm[1] & 0xFF);
    		return false;
    	}
    	return true;
    }

    /**
     * Sends command 0x4C with up to 16 key bytes in a fixed 17-byte frame. Shorter keys leave the
     * trailing bytes zero and longer ones are cut at 16. Success calls onDownloadKey with no data.
     */
    private class doDownloadKey extends AsyncTask<byte[], Void, byte[]>
    {
		private int ErrorCode;
		final GARRETIA garretia;

		private doDownloadKey( GARRETIA garretia ) {
			this.garretia = garretia;
		}
		
		/**
		 * Runs after doInBackground. A non-null result means success; otherwise the ErrorCode
		 * stored by the background step is passed to onError.
		 */
		protected void onPostExecute(byte[] result) {
			if (result != null)
				garretia.Self.onDownloadKey();
			else
				garretia.Self.onError(ErrorCode);
			super.onPostExecute(result);
		}

		private void onError(int errorCode)
		{
			this.ErrorCode = errorCode;
		}
		
		@Override
		protected byte[] doInBackground(byte[]... params) {
	    	if (!garretia.FOpened) {
	    		ErrorCode = -101;
	    		return null;
	    	}
	    	int i;
	    	byte [] outcomm = new byte[17];
	    	outcomm[0] = 0x4C;
	    	i = Common.Length(params[0]);
	    	if (i > 16) i = 16;
	    	for (int index = 0; index < i; index++)
	    		outcomm[index + 1] = params[0][index];
	    	garretia.TerminalLink.SendPackage(outcomm);
	    	// The key download waits up to 6000, while the handshake, close, power-off and timeout
	    	// commands wait 2000.
	    	garretia.TerminalLink.ReadTimeout = 6000;
	    	byte[] incomm = garretia.TerminalLink.RecvPackage();
	    	// Checks the reply in the same order as closeDevice: empty reply, fewer than two
	    	// bytes, wrong echo, then status other than 0x59.
	    	if (Common.Length(incomm) == 0) {
	    		ErrorCode = garretia.TerminalLink.LastRecvError;
	    		return null;
	    	}
	    	if (Common.Length(incomm) < 2){
	    		ErrorCode = -1001;
	    		return null;
	    	}
	    	if (outcomm[0] != incomm[0]){
	    		ErrorCode = -1002;
	    		return null;
	    	}
	    	if (incomm[1] != 0x59) {
	    		ErrorCode = incomm[1] & 0xFF;
	    		return null;
	    	}
	    	// Any non-null array tells onPostExecute the command succeeded; its contents are never
	    	// read.
	    	return new byte[1];
		}
    }
    
    public void downloadKey(byte[] bx)
    {
    	// A new task is created for each call, because an AsyncTask instance can execute only
    	// once.
    	new doDownloadKey( this ).execute(bx);
    }
    
    
    /**
     * Drops the link without sending the close command and without clearing FOpened.
     */
    public void free()
    {
    	TerminalLink.Disconnect();
    }

    /**
     * The tasks call these public dispatchers through Self; like the private ones, they do nothing
     * when no callback is set.
     */
    public void onDownloadKey()
    {
    	if (inf != null)
    		inf.onDownloadKey();
    }
    

    
    
    public void onPowerOffIcc()
    {
    	if (inf != null)
    		inf.onPowerOffIcc();
    }
    
    public void onSetTimeout()
    {
    	if (inf != null)
    		inf.onSetTimeout();
    }

    public void onWriteDeviceID()
    {
    	if (inf != null)
    		inf.onWriteDeviceID();
    }

	/**
	 * Tries channel codes 0x31, 0x34, 0x37, 0x3A and 0x3D in turn and stops at the first that
	 * completes the two-step handshake. Reports -102 if the link will not connect and -602 if no
	 * code succeeds.
	 */
	public boolean openDevice()
	{
		int di;
		if (!TerminalLink.GetConnected()) {
			TerminalLink.Connect();
		}
		if (TerminalLink.GetConnected()) {
			byte [] outcomm = new byte[3];
			byte [] incomm;
			byte [] pack;
			di = 0;
			// Limit 5000 applies while waiting for the first answer; it is lowered to 2000 before
			// the second step.
			TerminalLink.DDKIn.SetLowAmpLimit(5000);
			// Try each channel code until the device answers the handshake
			for (int i = 0x31; i <= 0x3F; i += 3) {
				// For i = 0x34 the frame is 0x30, 0x34, 0x31. Byte 0 keeps bits 0x30 of the code,
				// and byte 2 is byte 0 plus one.
				outcomm[1] = (byte)i;
				outcomm[0] = (byte)(outcomm[1] & 0x30);
				outcomm[2] = (byte)(outcomm[0] + 1);
				TerminalLink.SendPackage(outcomm);
				TerminalLink.ReadTimeout = 2000;
				incomm = TerminalLink.RecvPackage();
				// A reply shorter than two bytes means no device answered on this code, so the
				// loop moves to the next one.
				if (Common.Length(incomm) < 2){
					continue;
				}
				di++;
				if (di < 1) {
					continue;
				}
				// In the second step add builds the reply from the code and the device's answer.
				// The handshake counts only when the second answer is exactly 10 bytes.
				pack = add(i, incomm);
				TerminalLink.DDKIn.SetLowAmpLimit(2000);
				TerminalLink.SendPackage(pack);
				TerminalLink.ReadTimeout = 2000;
				incomm = TerminalLink.RecvPackage();
				if (Common.Length(incomm) != 10) {
					continue;
				}
				FOpened = true;
				return true;
			}
			onError(-602);
			return false;
		}
		onError(-102);
		return false;
	}


	/**
	 * Runs the handshake on one chosen code instead of a scan. id is clamped to 0..14 and added to
	 * 0x30, so id 4 gives 0x34 and id 20 gives 0x3E. A failure at either step reports -602.
	 */
	public boolean openDeviceEx(int id)
	{
		byte [] outcomm;
		byte [] incomm;
		byte [] pack;
	    int i;
		if (!TerminalLink.GetConnected()) {
			TerminalLink.Connect();
		}
		if (!TerminalLink.GetConnected()) {
    		onError(-102);
			return false;
		}
		outcomm = new byte[3];
		TerminalLink.DDKIn.SetLowAmpLimit(5000);
		i = id;
		if (i < 0) i = 0;
		if (i > 14) i = 14;
		i += 0x30;
		outcomm[1] = (byte)i;
		outcomm[0] = (byte)(outcomm[1] & 0x30);
		outcomm[2] = (byte)(outcomm[0] + 1);
		TerminalLink.SendPackage(outcomm);
		TerminalLink.ReadTimeout = 2000;
		incomm = TerminalLink.RecvPackage();
		if (Common.Length(incomm) < 2){
    		onError(-602);
			return false;
		}
		pack = add(i, incomm);
		TerminalLink.DDKIn.SetLowAmpLimit(2000);
		TerminalLink.SendPackage(pack);
		TerminalLink.ReadTimeout = 2000;
		incomm = TerminalLink.RecvPackage();
		if (Common.Length(incomm) != 10){
    		onError(-602);
			return false;
		}
		FOpened = true;
		return true;
	}
	
	/**
	 * Sends command 0x34 with no payload and calls onPowerOffIcc when the reply is acknowledged;
	 * the array passed in by powerOffIcc is never read.
	 */
	private class doPowerOffIcc extends AsyncTask<byte[], Void, byte[]>
	{
		private int ErrorCode;
		final GARRETIA garretia;

		private doPowerOffIcc( GARRETIA garretia ) {
			this.garretia = garretia;
		}
		
		protected void onPostExecute(byte[] result) {
			if (result != null)
				garretia.Self.onPowerOffIcc();
			else
				garretia.Self.onError(ErrorCode);
			super.onPostExecute(result);
		}

		private void onError(int errorCode)
		{
			this.ErrorCode = errorCode;
		}
		
		@Override
		protected byte[] doInBackground(byte[]... params) {
	    	if (!garretia.FOpened) {
	    		ErrorCode = -101;
	    		return null;
	    	}
	    	byte [] outcomm = new byte[1];
	    	outcomm[0] = 0x34;
	    	garretia.TerminalLink.SendPackage(outcomm);
	    	garretia.TerminalLink.ReadTimeout = 2000;
	    	byte[] incomm = garretia.TerminalLink.RecvPackage();
	    	if (Common.Length(incomm) == 0) {
	    		ErrorCode = garretia.TerminalLink.LastRecvError;
	    		return null;
	    	}
	    	if (Common.Length(incomm) < 2){
	    		ErrorCode = -1001;
	    		return null;
	    	}
	    	if (outcomm[0] != incomm[0]){
	    		ErrorCode = -1002;
	    		return null;
	    	}
	    	if (incomm[1] != 0x59) {
	    		ErrorCode = incomm[1] & 0xFF;
	    		return null;
	    	}
	    	return new byte[1];
		}
	}
	
	
	public void powerOffIcc() {
    	new doPowerOffIcc( this ).execute(new byte[1]);
	}
	

	
	/**
	 * Sends command 0x33 with up to 12 argument bytes in a 17-byte frame, so bytes 13..16 are
	 * always zero.
	 */
	private class doPowerOnIcc extends AsyncTask<byte[], Void, byte[]>
	{
		private int ErrorCode;
		final GARRETIA garretia;

		private doPowerOnIcc( GARRETIA garretia ) {
			this.garretia = garretia;
		}
		
		protected void onPostExecute(byte[] result) {
			if (result != null)
				garretia.Self.onPowerOnIcc(result);
			else
				garretia.Self.onError(ErrorCode);
			super.onPostExecute(result);
		}

		private void onError(int errorCode)
		{
			this.ErrorCode = errorCode;
		}
		
		@Override
		protected byte[] doInBackground(byte[]... params) {
	    	if (!garretia.FOpened) {
	    		ErrorCode = -101;
	    		return null;
	    	}
	    	int i;
	    	byte [] outcomm = new byte[17];
	    	outcomm[0] = 0x33;
	    	i = Common.Length(params[0]);
	    	if (i > 12) i = 12;
	    	for (int index = 0; index < i; index++)
	    		outcomm[index + 1] = params[0][index];
	    	garretia.TerminalLink.SendPackage(outcomm);
	    	garretia.TerminalLink.ReadTimeout = 6000;
	    	byte[] incomm = garretia.TerminalLink.RecvPackage();
	    	if (Common.Length(incomm) == 0) {
	    		ErrorCode = garretia.TerminalLink.LastRecvError;
	    		return null;
	    	}
	    	if (Common.Length(incomm) < 2){
	    		ErrorCode = -1001;
	    		return null;
	    	}
	    	if (outcomm[0] != incomm[0]){
	    		ErrorCode = -1002;
	    		return null;
	    	}
	    	if (incomm[1] != 0x59) {
	    		ErrorCode = incomm[1] & 0xFF;
	    		return null;
	    	}
	    	// The answer data starts after a 4-byte header, so a 14-byte reply yields 10 bytes for
	    	// onPowerOnIcc. A reply of exactly four bytes returns null with ErrorCode never set,
	    	// so onError receives 0.
	    	if (Common.Length(incomm) < 4){
	    		ErrorCode = -1001;
	    		return null;
	    	}
	    	i = Common.Length(incomm) - 4;
	    	if (i > 0) {
		    	byte [] response = new byte[i];
		    	for (int index = 0; index < i; index++)
		    		response[index] = incomm[index + 4];
	    		return response;
	    	}
	    	return null;
		}
	}

	
	public void powerOnIcc(byte [] bx)
	{
		new doPowerOnIcc( this ).execute(bx);
    }
	

	
	/**
	 * Uses the same exchange and reply handling as doPowerOnIcc, but with command 0x11 and no
	 * payload; it also reports through onPowerOnIcc.
	 */
	private class doPowerOnIccTest extends AsyncTask<byte[], Void, byte[]>
	{
		private int ErrorCode;
		final GARRETIA garretia;

		private doPowerOnIccTest( GARRETIA garretia ) {
			this.garretia = garretia;
		}
		
		protected void onPostExecute(byte[] result) {
			if (result != null)
				garretia.Self.onPowerOnIcc(result);
			else
				garretia.Self.onError(ErrorCode);
			super.onPostExecute(result);
		}

		private void onError(int errorCode)
		{
			this.ErrorCode = errorCode;
		}
		
		@Override
		protected byte[] doInBackground(byte[]... params) {
	    	if (!garretia.FOpened) {
	    		ErrorCode = -101;
	    		return null;
	    	}
	    	int i;
	    	byte [] outcomm = new byte[1];
	    	outcomm[0] = 0x11;
	    	garretia.TerminalLink.SendPackage(outcomm);
	    	garretia.TerminalLink.ReadTimeout = 6000;
	    	byte[] incomm = garretia.TerminalLink.RecvPackage();
	    	if (Common.Length(incomm) == 0) {
	    		ErrorCode = garretia.TerminalLink.LastRecvError;
	    		return null;
	    	}
	    	if (Common.Length(incomm) < 2){
	    		ErrorCode = -1001;
	    		return null;
	    	}
	    	if (outcomm[0] != incomm[0]){
	    		ErrorCode = -1002;
	    		return null;
	    	}
	    	if (incomm[1] != 0x59) {
	    		ErrorCode = incomm[1] & 0xFF;
	    		return null;
	    	}
	    	if (Common.Length(incomm) < 4){
	    		ErrorCode = -1001;
	    		return null;
	    	}
	    	i = Common.Length(incomm) - 4;
	    	if (i > 0) {
		    	byte [] response = new byte[i];
		    	for (int index = 0; index < i; index++)
		    		response[index] = incomm[index + 4];
	    		return response;
	    	}
	    	return null;
		}
	}
	
	
	public void powerOnIccTest()
	{
    	new doPowerOnIccTest( this ).execute(new byte[1]);
    }

	
	/**
	 * Sends command 0x38 followed by the low eight bits of the int argument, so 0x1FF is sent as
	 * 0xFF.
	 */
	private class doReadDeviceID extends AsyncTask<Integer, Void, byte[]>
	{
		private int ErrorCode;
		final GARRETIA garretia;

		private doReadDeviceID( GARRETIA garretia ) {
			this.garretia = garretia;
		}
		
		protected void onPostExecute(byte[] result) {
			if (result != null)
				garretia.Self.onReadDeviceID(result);
			else
				garretia.Self.onError(ErrorCode);
			super.onPostExecute(result);
		}
		
		private void onError(int errorCode)
		{
			this.ErrorCode = errorCode;
		}
		
		@Override
		protected byte[] doInBackground(Integer... params) {
	    	if (!garretia.FOpened) {
	    		ErrorCode = -101;
	    		return null;
	    	}
	    	int i;
	    	byte [] outcomm = new byte[2];
	    	outcomm[0] = (byte)0x38;
	    	outcomm[1] = (byte)(params[0] & 0xFF);
	    	garretia.TerminalLink.SendPackage(outcomm);
	    	garretia.TerminalLink.ReadTimeout = 6000;
	    	byte[] incomm = garretia.TerminalLink.RecvPackage();
	    	if (Common.Length(incomm) == 0) {
	    		ErrorCode = garretia.TerminalLink.LastRecvError;
	    		return null;
	    	}
	    	if (Common.Length(incomm) < 2){
	    		ErrorCode = -1001;
	    		return null;
	    	}
	    	if (outcomm[0] != incomm[0]){
	    		ErrorCode = -1002;
	    		return null;
	    	}
	    	if (incomm[1] != 0x59) {
	    		ErrorCode = incomm[1] & 0xFF;
	    		return null;
	    	}
	    	
	    	// Here the data starts after only the two-byte echo and status. A two-byte reply
	    	// returns null, and onError receives 0.
	    	i = Common.Length(incomm) - 2;
	    	if (i > 0) {
		    	byte [] response = new byte[i];
		    	for (int index = 0; index < i; index++)
		    		response[index] = incomm[index + 2];
	    		return response;
	    	}
	    	return null;
		}
	}
	
	
	public void readDeviceID(int i)
	{
    	new doReadDeviceID( this ).execute(i);
	}

	
	/**
	 * Sends command 0x39 with no payload; the version bytes follow a 4-byte header, as in
	 * doPowerOnIcc.
	 */
	private class doReadVersion extends AsyncTask<byte[], Void, byte[]>
	{
		private int ErrorCode;
		final GARRETIA garretia;

		private doReadVersion( GARRETIA garretia ) {
			this.garretia = garretia;
		}
		
		protected void onPostExecute(byte[] result) {
			if (result != null)
				garretia.Self.onReadVersion(result);
			else
				garretia.Self.onError(ErrorCode);
			super.onPostExecute(result);
		}
		
		private void onError(int errorCode)
		{
			this.ErrorCode = errorCode;
		}
		
		@Override
		protected byte[] doInBackground(byte[]... params) {
	    	if (!garretia.FOpened) {
	    		ErrorCode = -101;
	    		return null;
	    	}
	    	int i;
	    	byte [] outcomm = new byte[1];
	    	outcomm[0] = 0x39;
	    	garretia.TerminalLink.SendPackage(outcomm);
	    	garretia.TerminalLink.ReadTimeout = 6000;
	    	byte[] incomm = garretia.TerminalLink.RecvPackage();
	    	if (Common.Length(incomm) == 0) {
	    		ErrorCode = garretia.TerminalLink.LastRecvError;
	    		return null;
	    	}
	    	if (Common.Length(incomm) < 2){
	    		ErrorCode = -1001;
	    		return null;
	    	}
	    	if (outcomm[0] != incomm[0]){
	    		ErrorCode = -1002;
	    		return null;
	    	}
	    	if (incomm[1] != 0x59) {
	    		ErrorCode = incomm[1] & 0xFF;
	    		return null;
	    	}
	    	if (Common.Length(incomm) < 4){
	    		ErrorCode = -1001;
	    		return null;
	    	}
	    	i = Common.Length(incomm) - 4;
	    	if (i > 0) {
		    	byte [] response = new byte[i];
		    	for (int index = 0; index < i; index++)
		    		response[index] = incomm[index + 4];
	    		return response;
	    	}
	    	return null;
		}
	}
	
	
	public void readVersion()
	{
		new doReadVersion( this ).execute(new byte[1]);
	}

	
	/**
	 * Frames the APDU as 0x41, length high byte, length low byte, then the data, so a 300-byte
	 * APDU gets the header 0x41, 0x01, 0x2C.
	 */
	private class doSendApdu extends AsyncTask<byte[], Void, byte[]>
	{
		private int ErrorCode;
		final GARRETIA garretia;

		private doSendApdu( GARRETIA garretia ) {
			this.garretia = garretia;
		}
		
		protected void onPostExecute(byte[] result) {
			if (result != null)
				garretia.Self.onApdu(result);
			else
				garretia.Self.onError(ErrorCode);
			super.onPostExecute(result);
		}

		private void onError(int errorCode)
		{
			this.ErrorCode = errorCode;
		}
		
		@Override
		protected byte[] doInBackground(byte[]... params) {
	    	if (!garretia.FOpened) {
	    		ErrorCode = -101;
	    		return null;
	    	}
	    	int i;
	    	i = Common.Length(params[0]);
	    	byte [] outcomm = new byte[i + 3];
	    	outcomm[0] = (byte)0x41;
	    	outcomm[1] = (byte)(i / 256);
	    	outcomm[2] = (byte)i;
	    	for (int index = 0; index < i; index++)
	    		outcomm[index + 3] = params[0][index];
	    	garretia.TerminalLink.SendPackage(outcomm);
	    	garretia.TerminalLink.ReadTimeout = 6000;
	    	byte[] incomm = garretia.TerminalLink.RecvPackage();
	    	if (Common.Length(incomm) == 0) {
	    		ErrorCode = garretia.TerminalLink.LastRecvError;
	    		return null;
	    	}
	    	if (Common.Length(incomm) < 2){
	    		ErrorCode = -1001;
	    		return null;
	    	}
	    	if (outcomm[0] != incomm[0]){
	    		ErrorCode = -1002;
	    		return null;
	    	}
	    	if (incomm[1] != 0x59) {
	    		ErrorCode = incomm[1] & 0xFF;
	    		return null;
	    	}
	    	// The body starts at byte 4. A reply of four bytes or fewer returns null, which
	    	// onPostExecute reports through onError with ErrorCode still 0.
	    	i = Common.Length(incomm) - 4;
	    	if (i > 0) {
		    	byte [] response = new byte[i];
		    	for (int index = 0; index < i; index++)
		    		response[index] = incomm[index + 4];
	    		return response;
	    	}
	    	return null;
		}
	}
	
	
	public void sendApdu(byte [] bx)
	{
		new doSendApdu( this ).execute(bx);
	}
	
	
	
	/**
	 * Synchronous form of the APDU frame, using command 0x45 and a read timeout chosen by the
	 * caller. Returns the body after the 4-byte header, or null. Errors go to onError on the
	 * calling thread, except the not-opened case, which returns null without a callback.
	 */
	public byte [] sendComTest(byte [] bx, int time)
	{
		if (!FOpened) return null;
		int xi = Common.Length(bx);
    	byte [] outcomm = new byte[xi + 3];
    	outcomm[0] = (byte)0x45;
    	outcomm[1] = (byte)(xi / 256);
    	outcomm[2] = (byte)xi;
    	for (int index = 0; index < xi; index++)
    		outcomm[index + 3] = bx[index];
    	TerminalLink.SendPackage(outcomm);
    	TerminalLink.ReadTimeout = time;
    	byte[] incomm = TerminalLink.RecvPackage();
    	if (Common.Length(incomm) == 0) {
    		onError(TerminalLink.LastRecvError);
    		return null;
    	}
    	if (Common.Length(incomm) < 2){
    		onError(-1001);
    		return null;
    	}
    	if (outcomm[0] != incomm[0]){
    		onError(-1002);
    		return null;
    	}
    	if (incomm[1] != 0x59) {
    		onError(incomm[1] & 0xFF);
    		return null;
    	}
    	if (Common.Length(incomm) < 4){
    		onError(-1001);
    		return null;
    	}
    	xi = Common.Length(incomm) - 4;
    	if (xi > 0) {
	    	byte [] response = new byte[xi];
	    	for (int index = 0; index < xi; index++)
	    		response[index] = incomm[index + 4];
    		return response;
    	}
    	return null;
	}
	
	
	/**
	 * Results are delivered only if a callback is set by the time onPostExecute runs; passing null
	 * silences all of them.
	 */
	public void setCallBack(GARRETIACallback infc) {

        inf = infc;

    }

	/**
	 * Passes 1 to AudioBaudConfig.setxs for slow mode and 2 otherwise. When a device is open, the
	 * link is disconnected and reconnected; FOpened stays true and no new handshake is sent.
	 */
	public void setSlowMode(boolean val)
	{
		 if (val)
 			AudioBaudConfig.setxs(1);
		 else
 			AudioBaudConfig.setxs(2);
		 if (FOpened) {
	    	TerminalLink.Disconnect();
	    	TerminalLink.Connect();
		 }
	}

	
	/**
	 * Divides the argument by 512 and clamps the result to 1..255, so 5000 gives 9, 100 gives 1
	 * and 200000 gives 255. The value is sent as one byte after command 0x53.
	 */
	private class doSetTimeout extends AsyncTask<Integer, Void, byte[]>
	{
		private int ErrorCode;
		final GARRETIA garretia;

		private doSetTimeout( GARRETIA garretia ) {
			this.garretia = garretia;
		}
		
		protected void onPostExecute(byte[] result) {
			if (result != null)
				garretia.Self.onSetTimeout();
			else
				garretia.Self.onError(ErrorCode);
			super.onPostExecute(result);
		}

		private void onError(int errorCode)
		{
			this.ErrorCode = errorCode;
		}
		
		@Override
		protected byte[] doInBackground(Integer... params)  {
	    	if (!garretia.FOpened) {
	    		ErrorCode = -101;
	    		return null;
	    	}
	    	int i;
	    	byte [] outcomm = new byte[2];
	    	int timeout = params[0] / 512;
	    	if (timeout > 255) timeout = 255;
	    	if (timeout < 1) timeout = 1;
	    	outcomm[0] = (byte)0x53;
	    	outcomm[1] = (byte)(timeout);
	    	garretia.TerminalLink.SendPackage(outcomm);
	    	garretia.TerminalLink.ReadTimeout = 2000;
	    	byte[] incomm = garretia.TerminalLink.RecvPackage();
	    	if (Common.Length(incomm) == 0) {
	    		ErrorCode = garretia.TerminalLink.LastRecvError;
	    		return null;
	    	}
	    	if (Common.Length(incomm) < 2){
	    		ErrorCode = -1001;
	    		return null;
	    	}
	    	if (outcomm[0] != incomm[0]){
	    		ErrorCode = -1002;
	    		return null;
	    	}
	    	if (incomm[1] != 0x59) {
	    		ErrorCode = incomm[1] & 0xFF;
	    		return null;
	    	}
	    	return new byte[1];
		}
	}
	
	
	public void setTimeout(int time)
	{
		new doSetTimeout( this ).execute(time);
	}

	
	/**
	 * Sends 0x57, a one-byte length, then the ID bytes; the length byte keeps only the low eight
	 * bits of the array length.
	 */
	private class doWriteDeviceID extends AsyncTask<byte[], Void, byte[]>
	{
		private int ErrorCode;
		final GARRETIA garretia;

		private doWriteDeviceID( GARRETIA garretia ) {
			this.garretia = garretia;
		}
		
		protected void onPostExecute(byte[] result) {
			if (result != null)
				garretia.Self.onWriteDeviceID();
			else
				garretia.Self.onError(ErrorCode);
			super.onPostExecute(result);
		}

		private void onError(int errorCode)
		{
			this.ErrorCode = errorCode;
		}
		
		@Override
		protected byte[] doInBackground(byte[]... params) {
	    	if (!garretia.FOpened) {
	    		ErrorCode = -101;
	    		return null;
	    	}
	    	int i;
	    	i = Common.Length(params[0]);
	    	byte [] outcomm = new byte[i + 2];
	    	outcomm[0] = (byte)0x57;
	    	outcomm[1] = (byte)(i);
	    	for (int index = 0; index < i; index++)
	    		outcomm[index + 2] = params[0][index];
	    	garretia.TerminalLink.SendPackage(outcomm);
	    	garretia.TerminalLink.ReadTimeout = 6000;
	    	byte[] incomm = garretia.TerminalLink.RecvPackage();
	    	if (Common.Length(incomm) == 0) {
	    		ErrorCode = garretia.TerminalLink.LastRecvError;
	    		return null;
	    	}
	    	if (Common.Length(incomm) < 2){
	    		ErrorCode = -1001;
	    		return null;
	    	}
	    	if (outcomm[0] != incomm[0]){
	    		ErrorCode = -1002;
	    		return null;
	    	}
	    	if (incomm[1] != 0x59) {
	    		ErrorCode = incomm[1] & 0xFF;
	    		return null;
	    	}
	    	return new byte[1];
		}
	}
	
	
	public void writeDeviceID(byte [] bx) 
	{
		new doWriteDeviceID( this ).execute(bx);
	}
}
