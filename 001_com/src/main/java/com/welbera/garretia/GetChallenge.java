/*
 * Challenge request, type 0xE1 command 3, whose one data byte is the requested length.
 */
package com.welbera.garretia;

public abstract class GetChallenge extends Command {
    public GetChallenge(int length){
     	type = 0xffffffe1;
	    cmd  = 0x03;
 	    data   = new byte[]{(byte) (length)};
	}
}
