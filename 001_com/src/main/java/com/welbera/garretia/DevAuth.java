/*
 * Authentication request, type 0xE1 command 4. Its data is the low byte of mode followed by a copy
 * of random, and Garretia later overwrites that copy.
 */
package com.welbera.garretia;

public abstract class DevAuth extends Command {

	public DevAuth(int mode , byte[] random){
	
		byte[] modebyte =  new byte[]{(byte) (mode)} ;
		 
		byte[] sendata =  new byte[modebyte.length+random.length];		
				
		System.arraycopy(modebyte, 0, sendata, 0, modebyte.length);
		System.arraycopy(random, 0, sendata, 0+modebyte.length, random.length);
		
		type = 0xffffffe1;
		cmd  = 0x04;
		data = sendata;
		
	}
	
	
	

}
