/*
 * Request of type byte 0xE1, command 2, sending the caller's timeout bytes unchanged as data.
 */
package com.welbera.garretia;

public abstract class ReadMagCard extends Command {
    public ReadMagCard(byte[] timeout){
    	type = (byte) 0xffffffe1;
    	cmd  = (byte) 0x02;
    	data = timeout;
    }
}
