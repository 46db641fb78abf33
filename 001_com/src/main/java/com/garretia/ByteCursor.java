/*
 * Holds a byte array with a read position; isNull is true once Index reaches the size
 * Common.Length reports. Compress is always true.
 */
package com.garretia;

public class ByteCursor{
	public byte[] Bytes;
	public int Index;
	public final boolean Compress;
	public ByteCursor(byte[] iData){
		Compress = true;
		Bytes = iData;
		Index = 0;
	}
	public int getPosition() {
		return Index;
	}
	public int getSize() {
		return Common.Length(Bytes);
	}
	public boolean isNull() {
		return (getPosition() >= getSize());
	}
}
