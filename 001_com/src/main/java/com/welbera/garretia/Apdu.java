/*
 * Request of type 0x7e, command byte 0x84, whose data is the caller's APDU.
 */
package com.welbera.garretia;

public abstract class Apdu extends Command{
	
	public Apdu(byte[] data){
		type = 0x7e;
		cmd = 0xffffff84;
		this.data = data;
	}
}
