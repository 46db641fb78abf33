/*
 * Reports a headset as plugged when the kernel switch state file holds a positive integer; a
 * missing file gives false.
 */
package com.welbera.payelectricitycard.util;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class HeadsetPlugInterface
{

	public static boolean isHeadsetPlugged()
	{
		// 1说明插入了耳机，0说明没有插入耳机
		int pluged = 0;
		try
		{
			FileReader reader = new FileReader("/sys/class/switch/h2w/state");
			char[] buffer = new char[1024];
			int size = 0;
			try
			{
				size = reader.read(buffer, 0, 1024);
			} catch (IOException e)
			{
			}
			// Empty or non-numeric text makes Integer.valueOf throw NumberFormatException, which
			// is not caught.
			pluged = Integer.valueOf(new String(buffer, 0, size).trim());
		} catch (FileNotFoundException e)
		{
		}
		return (pluged > 0);
	}
}
