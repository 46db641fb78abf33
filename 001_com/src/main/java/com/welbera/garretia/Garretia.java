/*
 * Drives a card reader through AudioController, with one Command per exchange, and reports results
 * through GarretiaCallBack. A card read is a three-step chain in which each success starts the
 * next exchange: getChallenge asks for 8 bytes, devAuth sends them back after its mode byte, and
 * cmdRead, set by autoCheck or readMagCard, does the read. A failure at any step goes to
 * onReturnReadCard. openDevice and closeDevice block their caller on lock until the reply arrives;
 * the other methods return at once.
 */
package com.welbera.garretia;

import android.content.Context;

import com.welbera.audio.AudioController;
import com.welbera.util.LogUtil;

import java.util.Arrays;

public class Garretia {
		
	private static final LogUtil log = new LogUtil(
			Garretia.class.getSimpleName(), false); 
	public static String GetVersion(){
		AudioController.SetLibrary("SYD_AudioComm");
		return "Welbera_Vi208_AnkangDianLi_API_1.00, using " + AudioController.GetVersion();
	}
	
	public interface GarretiaCallBack {
	    
		public void onReturnPowerOnIcc(int ret ,byte[] outATR);
		public void onReturnAdpu (int ret ,byte[] outATR);
		public void onReturnPowerOffIcc(int ret);
		public void onReturnReadCard(int ret, byte[] track);
		
	}
	
	AudioController audioController;
	Command cmdRead;
	GarretiaCallBack callback;	
    
	boolean isOpen = false;
	
	Object lock = new Object();
    /**
     * The last challenge; getChallenge copies it into what devAuth sends, after the mode byte.
     */
    byte[] random = new byte[8];
	
    /**
     * Sets the library name before the AudioController constructor loads it.
     */
    public Garretia(Context context,GarretiaCallBack garretiaCallBack){
    	AudioController.SetLibrary("SYD_AudioComm");
    	callback = garretiaCallBack;
    	audioController = new AudioController(context);
    }
    public void autoCheck(byte[] timeout){

    	cmdRead = new ReadCard(timeout){

			@Override
			public void onFail(int ret) {
				callback.onReturnReadCard(ret, null);
			}

			@Override
			public void onSuccess(byte[] track) {
				callback.onReturnReadCard(0, track);
			}			  		
  		};
  		// cmdRead must be assigned before the chain starts, since devAuth's success callback runs
  		// it.
  		audioController.run(getChallenge);  		
    }

    private Command getChallenge = new GetChallenge(8){

		@Override
		public void onFail(int ret) {
			callback.onReturnReadCard(ret, null);
			
		}

		@Override
		public void onSuccess(byte[] data) {
			// devAuth.data holds its own copy, made in the DevAuth constructor, so the challenge
			// is copied in explicitly after the mode byte at index 0.
			System.arraycopy(data, 0, random, 0, random.length);
			System.arraycopy(random, 0, devAuth.data, 1, random.length);
			
			// Accepted as not busy, because AudioComm.run clears the busy flag before calling this
			// callback.
			audioController.run(devAuth);
			
		}    	
    };
    
    Command devAuth = new DevAuth(1,random){

		@Override
		public void onFail(int ret) {
		
			callback.onReturnReadCard(ret, null);	
		}
		

		@Override
		public void onSuccess(byte[] data) {
		 
			audioController.run(cmdRead);	
		}
    	
    	
    };
       
   
    
    public boolean closeDevice(){
		
  	    // run is issued while lock is held, and the callbacks need lock to notify, so the
  	    // notification cannot arrive before wait releases the monitor.
  	    synchronized(lock){
  		audioController.run(
      			new CloseDevice(){

					@Override
					public void onFail(int ret) {
						// isOpen is left unchanged here, so a failed close returns whatever the
						// previous open set.
						synchronized(lock){
						   lock.notifyAll();
					    }
					}

					@Override
					public void onSuccess(byte[] data) {
						isOpen = false;		
						synchronized(lock){
							lock.notify();
						}
					}      		
      	});
  		
		    try {
			    lock.wait();
		    }catch (InterruptedException e) {
			    e.printStackTrace();
		    }
		}
	    
  	    return !isOpen;  		

  	}
    
    /**
     * Succeeds only when the reply data equals the bytes of "welbera".
     */
    public boolean openDevice(){
      	   
	    synchronized(lock){
    	audioController.run(
    			new OpenDevice(){

					@Override
					public void onFail(int ret) {
						isOpen = false;
						synchronized(lock){
                            lock.notifyAll();
						}
					}

					@Override
					public void onSuccess(byte[] data) {
						isOpen = Arrays.equals(data,"welbera".getBytes());					
						synchronized(lock){
							lock.notify();
						}
					}

		});
    	
		    try {
			    lock.wait();
		    }catch (InterruptedException e) {
			    e.printStackTrace();
		    }
		}	    
    	
    	return isOpen;
    }
	
    
    public void powerOffIcc() {
		
  		audioController.run(
        			new PowerOff(){
        				
        				@Override
  	                    public void onFail(int ret){
        				    callback.onReturnPowerOffIcc(ret);
        				}

						@Override
						public void onSuccess(byte[] data) {
							callback.onReturnPowerOffIcc(0);
						}
  		
        	});
  	}

    public void powerOnIcc() {
		
   		audioController.run(
         			new PowerOn(){
         				
         				@Override
   	                    public void onFail(int ret){
         				   // data is the command's own field, which PowerOn leaves null.
         				   callback.onReturnPowerOnIcc(ret, data);
         				}

						@Override
						public void onSuccess(byte[] atr) {
							callback.onReturnPowerOnIcc(0, atr);						   
						}
   		
         	});
   	}
    
    public void readMagCard(byte[] timeout){
  		
    	cmdRead = new ReadMagCard(timeout){

			@Override
			public void onFail(int ret) {
				callback.onReturnReadCard(ret, null);
			}

			@Override
			public void onSuccess(byte[] track) {
				callback.onReturnReadCard(0,track);
			}
  			
  		};
  		audioController.run(getChallenge);  		

  	}
    
    public void sendApdu(byte[] cmd){
    	audioController.run(new Apdu(cmd){

			@Override
			public void onFail(int sta) {
				callback.onReturnAdpu(sta, null);
			}

			@Override
			public void onSuccess(byte[] answer) {
				callback.onReturnAdpu(0, answer);		
			}
    		
    		
    		
    	});
    }
        
	public void stop(){
		// Has no effect unless an exchange is running.
		audioController.stop();	
	}
	
	
}
