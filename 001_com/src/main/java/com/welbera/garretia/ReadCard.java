/*
 * Request of type 0x7e, command byte 0x88, sending the caller's timeout bytes unchanged as data.
 */
package com.welbera.garretia;

public abstract class ReadCard extends Command {

	public ReadCard(byte[] timeout) {
		type = (byte) 0x7e;
		cmd = (byte) 0xffffff88;
		data = timeout;
	}

}
