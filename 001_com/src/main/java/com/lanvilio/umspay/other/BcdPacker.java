/*
 * Packs a digit string into a fixed 8-byte block: the string length, then two hex digits per byte,
 * with unused trailing bytes set to 0xFF.
 */
package com.lanvilio.umspay.other;

public class BcdPacker
{
	public static byte[] packBcd(String str)
	{
		int length = str.length();
		byte[] bytes = new byte[8];
		try
		{
			Integer byteLen = new Integer(length);
			// The first byte holds the character count, not the number of packed bytes.
			bytes[0] = (byte) Integer.parseInt(byteLen.toString(),10);
			int pos = 1;
			if(length%2 == 0)
			{
				for(int i=0 ; i<length ; i+=2,pos+=1)
				{
					// Each pair of characters is read as one hex byte, so "12" becomes 0x12 and
					// "12" then "34" fill bytes 1 and 2.
					bytes[pos] = (byte) Integer.parseInt(str.substring(i,i+2),16);
					if(i == length-2 && pos<7)
					{
						for(int k=pos+1;k<8;k++)
						{
							bytes[k] = (byte)0xff;
						}
					}
				}
			}
			else
			{
				for(int i=0 ; i<length-1 ; i+=2,pos+=1)
				{
					bytes[pos] = (byte) Integer.parseInt(str.substring(i,i+2),16);
					if(i == length-3)
					{
						// An odd final digit takes F as its low nibble, so "12345" ends in 0x5F
						// and the whole block is 05 12 34 5F FF FF FF FF.
						String subStr = new StringBuilder(str.substring(i+2)).append("F").toString();
						bytes[pos+1] = (byte) Integer.parseInt(subStr,16);
						if(pos+1<7)
						{
							for(int k=pos+2;k<8;k++)
							{
								bytes[k] = (byte)0xff;
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
		}
		// Any parse or index error, such as a non-hex character or more than 14 characters, stops
		// packing and returns the bytes written so far.
		return bytes;
	}
}
