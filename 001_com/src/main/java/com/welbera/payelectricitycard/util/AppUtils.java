/*
 * Returns the current time as whole seconds since the epoch, as a decimal string, by formatting
 * now to second precision and parsing it back; a parse failure yields "0".
 */
package com.welbera.payelectricitycard.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class AppUtils
{
	public static String getCurrentTimestamp(){

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sdf.format(new Date(System.currentTimeMillis()));
		long timeStamp = 0;
		try {
			timeStamp = sdf.parse(date).getTime()/1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}  
		return timeStamp + "";
	}
}
