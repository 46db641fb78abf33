/*
 * Data-less request of type byte 0xB1, command 2, sent as a four-byte header.
 */
package com.welbera.garretia;

public abstract class CloseDevice extends Command{
    public CloseDevice(){		
	type = 0xffffffb1;
	cmd  = 0x02;
	data   = null;
	}	
}
