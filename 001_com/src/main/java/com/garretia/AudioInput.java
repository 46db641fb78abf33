/*
 * Captures mono 16-bit PCM from the microphone through AudioRecord and hands it out one sample at
 * a time. Open sizes and starts the recorder, discards audio already queued through Reset, and
 * opens a raw .pcm capture file if saveWaveFile is set. Read refills the shared Buffer when the
 * current chunk is used up and appends each new chunk to the capture file if one is open. Close
 * stops and releases the recorder and closes the file. Reset reads from audioRecord directly, so
 * it needs Open to have run first.
 */
package com.garretia;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AudioInput {

	public static final int audioSource = MediaRecorder.AudioSource.MIC;
	 public static final int sampleRateInHz = AudioBaudConfig.cSampFreq;
	 public static final int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	 public static final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	 private boolean FOpend;
	 private AudioRecord audioRecord = null;
	 private short[] Buffer = null;
	 private int dBufferSize= 0, iBufferIndex = 0;
	 private FileOutputStream fos_AudioIn;
	 private DataOutputStream dos_AudinIn;

	 /**
	  * Static, so one switch covers every instance; it is only checked when Open runs.
	  */
	 public static boolean saveWaveFile = false;
	 
	 public void Close(){
		if (FOpend) {
			FOpend = false;
			if (audioRecord != null) {
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;
			}	
		}				
		FreeWaveFile();
	 }

	/**
	 * Opens the file in append mode under external storage with a timestamped name; on failure
	 * both streams are left null, which makes Read skip writing.
	 */
	private void CreateWaveFile() {		
		String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		String fileName = sdcardPath + File.separator + "MT531Record" + dateFormat.format(new Date()) +".pcm";
		
		try {
			fos_AudioIn = new FileOutputStream(fileName, true);
			dos_AudinIn = new DataOutputStream(fos_AudioIn);
			Log.v("CreateWaveFile", String.format("Create File is OK! FileName = %s", fileName));
			Common.PutLog(String.format("Create File is OK! FileName = %s", fileName));
		} catch (FileNotFoundException e) {
			fos_AudioIn =null;
			dos_AudinIn = null;
			Log.e("CreateWaveFile", String.format("Create File is Error! FileName = %s", fileName));
			Common.PutLog(String.format("Create File is Error! FileName = %s", fileName));
			e.printStackTrace();
		}		
	}
	/**
	 * Closing the DataOutputStream also closes the FileOutputStream beneath it; if close throws,
	 * the field stays set.
	 */
	private void FreeWaveFile() {
		if (dos_AudinIn != null) {
			try {dos_AudinIn.close(); dos_AudinIn=null;}
			catch (IOException e) {e.printStackTrace();}		
		}	
	}
	public boolean Open(){
		FOpend = false;
	    // The minimum is reported in bytes, not samples.
	    int bufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
	    Common.PutLog("[audioRecord.open] bufferSize: "+bufferSize);
	    // three seconds of 16-bit samples, rounded up to a multiple of the minimum buffer size
	    bufferSize = bufferSize * ((sampleRateInHz*2*3 + bufferSize - 1) / bufferSize);
	    // For example, a minimum of 4096 bytes at 8000 Hz needs 48000 bytes, so the multiplier is
	    // (48000+4095)/4096 = 12 and the buffer becomes 49152 bytes.
	    Common.PutLog("[audioRecord.open] bufferSize: "+bufferSize);
	    audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig,audioFormat, bufferSize);
	    
		audioRecord.startRecording();	
		// Buffer holds shorts, so it takes half the byte size.
		Buffer = new short[bufferSize/2];	
		FOpend = true;	
		// Runs after startRecording so samples queued before this point are thrown away.
		Reset();
		PutRecordingState();    
		Common.PutLog("Begin.....");
		if(saveWaveFile)
			CreateWaveFile();
		return FOpend;
	 }
	
	public void PutRecordingState() {
		int recordingState;
		String msg;
		if (audioRecord != null) {
			recordingState = audioRecord.getRecordingState();
			Log.v("TAudioIn", "audioRecord.RecordingState = " + recordingState);
			msg = "audioRecord.RecordingState = " + recordingState;
		}else {
			Log.e("TAudioIn", "audioRecord is null");
			msg = "audioRecord.is null";
		}
		Common.PutLog(msg);			
	}
	/**
	 * dCount sets how many samples a refill asks for, clamped to Buffer.length, with zero or less
	 * meaning a full buffer. Returns 0 when closed or when the recorder yields nothing;
	 * dBufferSize then stays at or below zero, so the next call tries to refill again.
	 */
	public short Read(int dCount){		
		if(iBufferIndex>= dBufferSize){
			if(!FOpend){
				return 0;
			}
			if (dCount <= 0){
				dCount = Buffer.length;
			}else if (dCount > Buffer.length){
				dCount = Buffer.length;
			}							
			dBufferSize = audioRecord.read(Buffer, 0,dCount);
			iBufferIndex = 0;
			if(dBufferSize <= 0){
				return 0;
			}
			if (dos_AudinIn != null) {
				// Each sample is split low byte first, then high byte, giving little-endian 16-bit
				// PCM in the file.
				byte[] bytes_pkg = new byte[dBufferSize*2];  //one short = two bytes
		        for (int i = 0; i < dBufferSize; i++) {
		        	bytes_pkg[i*2] = (byte) Buffer[i];	
		        	bytes_pkg[i*2+1] = (byte) (Buffer[i] >> 8);
		        }		          
		        try {
		        	dos_AudinIn.write(bytes_pkg);
				} catch (IOException e) {
				
					e.printStackTrace();
				}		          
			}				
		}
		return Buffer[iBufferIndex++];
		 
	}
	
	/**
	 * Zeroing size and index forces the next Read to refill from the recorder.
	 */
	public void Reset(){
		dBufferSize = 0;
		iBufferIndex = 0;
		long startTime,endTime,readNextTime;		
		//Drain buffered audio in 20 ms chunks until a read blocks for the full 20 ms
		short[] Buffer20mS =  new short[(int) ((long)AudioInput.sampleRateInHz*20/1000)];
		do{
			startTime = System.currentTimeMillis();
			audioRecord.read(Buffer20mS, 0,Buffer20mS.length);
			endTime = System.currentTimeMillis();
			readNextTime=endTime-startTime;
		}while(readNextTime < 20);		
	}
	
	
	
}
