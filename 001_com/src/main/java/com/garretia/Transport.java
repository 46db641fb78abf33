/*
 * Declares a byte transport: connect and disconnect, clearing pending input, reads with optional
 * timeout and writes, plus timeout fields shared by subclasses.
 */
package com.garretia;

public abstract class Transport {
	public abstract boolean GetConnected();
	public abstract void Connect();
	public abstract void Disconnect();
	public abstract void ClearInputBuffer();
	public abstract byte[] ReadBytes(int Dcount);
	public abstract byte[] ReadBytes(int Dcount, int ITimeout);
	public abstract boolean WriteBytes(byte[] bBytes);
	public int	ConnectTimeout, ReadTimeout;
}
