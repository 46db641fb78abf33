/*
 * Collects 16-bit mono samples in a growable array and plays them as one AudioTrack stream on
 * Flush, at twice AudioBaudConfig.cSampFreq. Write appends samples, growing the array 1024 at a
 * time; Flush pads with silence up to the platform minimum, builds a fresh track sized to the
 * data, writes it all and empties the buffer. Open only marks the output usable, and no track
 * exists until the first Flush. The volume helpers act on the music stream through AudioManager.
 */
package com.garretia;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioOutput implements AudioTrack.OnPlaybackPositionUpdateListener{
	 public static final int streamType = AudioManager.STREAM_MUSIC;
	 public static final int sampleRateInHz = AudioBaudConfig.cSampFreq*2;
	 public static final int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	 public static final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	 private boolean FOpend;
	 private AudioTrack audioTrack = null;
	 private short[] Buffer = null;
	 private int dBufferSize= 0, iBufferIndex = 0;
	 
	 public void Close(){
		 if (FOpend) {
			 FOpend = false;
			 if (audioTrack != null) {
				 audioTrack.stop();
				 audioTrack.release();
				 audioTrack = null;
			 }
		 }	
	 }
	 /**
	  * Any track from an earlier Flush is released before a new one is built; Reset runs even when
	  * nothing was buffered.
	  */
	 public void Flush(){
		 if(FOpend & iBufferIndex > 0){
			 if (audioTrack != null) {
				 audioTrack.stop();
				 audioTrack.release();
				 audioTrack = null;
			 }
			 int minBufferSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
			 int tmBufLen = iBufferIndex;
			 // The minimum is in bytes and each sample is two, so zero samples are added until the
			 // data reaches it: for a 2048-byte minimum and 300 samples, 724 zeros bring it to
			 // 1024 samples.
			 while(2*iBufferIndex < minBufferSize){
				 this.Write(0);
			 }
			 
			 // The track buffer equals the data size, so one write fills it.
			 this.audioTrack = new AudioTrack(streamType, sampleRateInHz, channelConfig, audioFormat, 2*iBufferIndex, AudioTrack.MODE_STREAM);			 
			 this.audioTrack.play();
			 this.audioTrack.write(Buffer, 0, iBufferIndex);
			 audioTrack.setPlaybackPositionUpdateListener(this);
			 // The marker at the last sample fires onMarkerReached, which only logs.
			 audioTrack.setNotificationMarkerPosition(iBufferIndex);
		 }
		 Reset();
	 }
	 
	 public int GetMaxVolume(Context context){
		 // Returns -1 when no context is given; GetVolume does the same.
		 if(context == null) return -1;
		 AudioManager mAM = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		    int result = mAM.getStreamMaxVolume(AudioManager.STREAM_MUSIC);			
		return result;
	 }
	 
	 public int GetVolume(Context context){
		 if(context == null) return -1;
		 AudioManager mAM = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		 int result = mAM.getStreamVolume(AudioManager.STREAM_MUSIC);		
		
		return result;
	 }
	 
	 /**
	  * Always returns true; no device is opened here.
	  */
	 public boolean Open(){
		 FOpend = false;
		 int minBufferSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);

			FOpend = true;
			Reset();
			return FOpend;
	 }
	 
	 public void Reset(){
		 SetBufferSize(0);
		 iBufferIndex = 0;
	 }
	 
	/**
	 * dBufferSize tracks capacity while iBufferIndex counts samples written. The first min(old,
	 * new) samples are copied; a size of zero or less drops the array.
	 */
	public void SetBufferSize(int dNewSize){
		 int i;
		 if(dNewSize <= 0){
			 Buffer = null;
			 dBufferSize = 0;
			 return;
		 }
		 
		 short[] newBuffer = new short[dNewSize];
		 if(Buffer != null){
			 for(i=0 ; i < Buffer.length ; i++){
				 if(i < dNewSize){
					newBuffer[i] = Buffer[i];
				 }
			 }
		 }
		 Buffer = newBuffer;
		 dBufferSize = dNewSize;
	 }
	 
	 public void SetVolume(Context context, int iVolume){
		 if(context == null) return;
		 AudioManager mAM = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		 // Flags of 0 change the volume without showing any system volume UI.
		 mAM.setStreamVolume(AudioManager.STREAM_MUSIC, iVolume, 0);
	 }
	 
	 public void SetVolumeForMax(Context context){
		 SetVolume(context, GetMaxVolume(context));
	 }
	 
	 public void Write(int iAmptl){
		 Write((short)iAmptl);
	 }
	 public void Write(short iAmptl){
		 // For example, writing the 1025th sample grows capacity from 1024 to 2048, copying the
		 // first 1024.
		 if(iBufferIndex + 1 > dBufferSize){
			 SetBufferSize(dBufferSize+1024);
		 }
		 Buffer[iBufferIndex++] = iAmptl;
		 
	 }
	 @Override
	public void onMarkerReached(AudioTrack track) {
		 Common.PutLog("[onMarkerReached] stopping audioTrack");
	} 
	 
	
	@Override
	public void onPeriodicNotification(AudioTrack track) {
		Common.PutLog("[onPeriodicNotification]");		
		
	}
	 
}
