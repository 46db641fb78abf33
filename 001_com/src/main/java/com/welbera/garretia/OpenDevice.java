/*
 * Data-less request of type byte 0xB1, command 1, sent as four bytes.
 */
package com.welbera.garretia;

public abstract class OpenDevice extends Command {
    public OpenDevice(){
     	type = 0xffffffb1;
	    cmd  = 0x01;
	    data = null;
	}
}
