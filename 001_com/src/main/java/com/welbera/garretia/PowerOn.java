/*
 * Data-less request of type 0x7e with command byte 0x80; its reply data goes to
 * onReturnPowerOnIcc.
 */
package com.welbera.garretia;

public abstract class PowerOn extends Command{
    public PowerOn(){
    	type = (byte) 0x7e;
    	cmd = (byte) 0xffffff80;
    	data = null;
    }
}
