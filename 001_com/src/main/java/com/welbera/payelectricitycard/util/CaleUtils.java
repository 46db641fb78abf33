/*
 * Date-string helpers: today's date as yyyy-MM-dd, zero padding of small integers, and moving a
 * yy-MM-dd date forward by one, six or seven days, always returned as yyyy-MM-dd.
 */
package com.welbera.payelectricitycard.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class CaleUtils
{

	public static String getCurrentDate()
	{
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(c.getTime());
	}
	public static String padTwoDigits(Integer a)
	{
		// Only 1 to 9 get a leading zero, so 5 gives "05", while 0 stays "0" and -3 stays "-3"; a
		// null argument throws on unboxing.
		return (a>0 && a<10 ? "0" : "") + a;
	}

	public static String addSixDays(String dateStr)
	{
		Calendar c = Calendar.getInstance();
		Date dt = null;
		try
		{
			// A parse failure leaves dt null, and setTime then throws, so bad input never returns
			// a string.
			dt = new SimpleDateFormat("yy-MM-dd").parse(dateStr);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		c.setTime(dt);
		// Calendar is lenient by default, so days past the month's end roll over: day 28 plus 6 in
		// a 30-day month becomes day 4 of the next month.
		c.set(Calendar.DATE, c.get(Calendar.DATE)+6);
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
	    return sdf2.format(c.getTime());  
	}
	public static String addOneDay(String date)
	{
		Calendar c = Calendar.getInstance();
		Date dt = null;
		try
		{
			dt = new SimpleDateFormat("yy-MM-dd").parse(date);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		c.setTime(dt);
		c.set(Calendar.DATE, c.get(Calendar.DATE)+1);
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
		return sdf2.format(c.getTime()); 
	}

	public static String addSevenDays(String date)
	{
		Calendar c = Calendar.getInstance();
		Date dt = null;
		try
		{
			dt = new SimpleDateFormat("yy-MM-dd").parse(date);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		c.setTime(dt);
		c.set(Calendar.DATE, c.get(Calendar.DATE)+7);
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
		return sdf2.format(c.getTime()); 
	}
	
}
