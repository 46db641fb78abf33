/*
 * Data-less request of type 0x7e with command byte 0x82.
 */
package com.welbera.garretia;

public abstract class PowerOff extends Command{
    public PowerOff(){
    	type = (byte) 0x7e;
    	cmd = (byte) 0xffffff82;
    	data = null;
    }
}
