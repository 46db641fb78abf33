/*
 * Carries bytes over an audio link: DDKOut encodes bytes into tones played through the speaker,
 * and DDKIn decodes bytes from microphone samples. Connect builds and opens both sides, saves the
 * music stream volume and raises it to maximum; Disconnect restores that volume and closes both.
 * ReadBytes decodes byte by byte against a deadline renewed after each byte, and WriteBytes
 * surrounds the data with runs of idle bits before flushing it to the speaker. The static
 * Terminated flag from PacketProtocol stops reads and writes.
 */
package com.garretia;

import android.content.Context;

public class AudioModem extends PacketProtocol {
	public AudioDecoder DDKIn = null;
	public AudioEncoder DDKOut = null;
	private boolean FConnected = false;
	public Context appContext = null;
	public boolean notSetMaxVol = false;
	
	private int FCurrentVolume = 0;
	
	
	
	public AudioModem(Context context) {
		appContext = context;
	}

	@Override
	public void ClearInputBuffer() {
		DDKIn.Reset();
	}

	/**
	 * A repeat call while connected does nothing. Any exception is printed and swallowed, leaving
	 * FConnected false so GetConnected reports the failure.
	 */
	@Override
	public void Connect() {
		if (FConnected)
			return;
		try {

			DDKOut = new AudioEncoder(AudioOutput.sampleRateInHz);
			DDKIn = new AudioDecoder(AudioInput.sampleRateInHz);
			
			DDKOut.Open();
			
			FCurrentVolume = DDKOut.GetVolume(appContext);			
			
			DDKOut.SetVolumeForMax(appContext);
			
			DDKIn.Open();
			DDKIn.SetLowAmpLimit(1000);			
			// PacketProtocol also uses ReadTimeout as the overall budget for one RecvPackage.
			ReadTimeout = 3000; // 3sec		
			
			FConnected = true;
		} catch (Exception ex) {

			ex.printStackTrace();

		}
	}

	@Override
	public void Disconnect() {
		try {
			if (FConnected) {
				FConnected = false;

				// The saved volume is restored before the devices are closed.
				DDKOut.SetVolume(appContext, FCurrentVolume);
				
				DDKIn.Close();
				DDKOut.Close();

				DDKIn = null;
				DDKOut = null;

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public boolean GetConnected() {
		return FConnected;
	}

	@Override
	public byte[] ReadBytes(int ICount) {
		return ReadBytes(ICount, ReadTimeout);
	}

	/**
	 * ATimeout is the gap allowed between bytes, not a total: with a count of 3 and 3000 ms, each
	 * decoded byte pushes the deadline 3000 ms ahead. Returns null when not connected, terminated,
	 * interrupted or when nothing arrived; otherwise returns the bytes read, possibly fewer than
	 * ICount.
	 */
	@Override
	public byte[] ReadBytes(int ICount, int ATimeout) {
		long endTime = 0;
		String Str = null;
		byte[] data = null;
		if (!FConnected) {
			Str = "[ReadBytes] not Connected";
		} else {
			if (Terminated) {
				Common.PutLog("[ReadBytes] Terminated");
				return null;
			}
			int r = 0;
			if (ICount <= 0)
				ICount = 512;
			byte[] b = new byte[ICount];

			endTime = System.currentTimeMillis() + ATimeout;
			Common.PutLog("[ReadBytes] Reading....timeout:" + ATimeout
					+ ", count:" + ICount);
			try {
				while (endTime > System.currentTimeMillis()) {
					if (Terminated) {
						Common.PutLog("[ReadBytes] Terminated");
						return null;
					}
					// DecodeByte gives up after its own sample timeout; this loop then pauses 10
					// ms and retries until the deadline.
					if (!DDKIn.DecodeByte()) {
						Thread.sleep(10);
						continue;
					}
					r++;
					b[r - 1] = DDKIn.Data;
					if (r < ICount) {
						endTime = System.currentTimeMillis() + ATimeout;
					} else {
						break;
					}
					Thread.sleep(10);
				}

			} catch (InterruptedException e) {

				e.printStackTrace();

				// Restores the interrupt flag that catching the exception cleared.
				Thread.currentThread().interrupt();
				Str = "[ReadBytes] InterruptedException";
				Common.PutLog(Str);
				return null;

			}

			if (r > 0) {

				data = new byte[r];
				System.arraycopy(b, 0, data, 0, r);

				Str = "[ReadBytes] Read bytes(" + ICount + "," + r + ")";
			} else
				Str = "[ReadBytes] data is null";

		}
		Common.PutLog(Str);

		return data;
	}

	@Override
	public boolean WriteBytes(byte[] bData) {

		if (!FConnected)
			return false;
		if (Terminated)
			return false;
		if (bData != null) {
			// notSetMaxVol lets a caller keep the current volume instead of forcing maximum before
			// each send.
			if (!notSetMaxVol){
				DDKOut.SetVolumeForMax(appContext);
			}	
			// Discards unflushed samples and sets the encoder's Radian to zero so each
			// transmission starts from the same state.
			DDKOut.Reset();
			DDKOut.ResetRadian();
			int i;
			// The counts of leading and trailing idle bits depend on AudioBaudConfig.xs.
			for (i = 0; i < (AudioBaudConfig.xs == 1 ? 80 : 100); i++)
				DDKOut.EncodeBit(false);
			for (i = 0; i < bData.length; i++)
				DDKOut.Dex(bData[i]);
			for (i = 0; i < (AudioBaudConfig.xs == 1 ? 50 : 180); i++)
				DDKOut.EncodeBit(false);
			DDKOut.Flush();
		}

		// Reached for a null array as well, which still returns true.
		Common.PutLog("[WriteBytes] Writen Bytes: " + Common.ToHex(bData));

		return true;
	}

}
