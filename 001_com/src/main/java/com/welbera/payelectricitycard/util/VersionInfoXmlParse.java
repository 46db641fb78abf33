/*
 * Pull-parses an XML string into an AppInfo, created at an android start tag and filled from three
 * child elements; returns null if that tag never appears.
 */
package com.welbera.payelectricitycard.util;

import android.util.Log;
import android.util.Xml;

import com.welbera.payelectricitycard.entity.AppInfo;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;

public class VersionInfoXmlParse
{
	public static AppInfo parseAppInfo(String xmlData)
	{
		AppInfo appInfo = null;
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		try
		{
			ByteArrayInputStream inputStream = new ByteArrayInputStream(xmlData.getBytes());
			parser.setInput(inputStream, null);
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equalsIgnoreCase("android"))
					{
						appInfo = new AppInfo();
					}
					else if (appInfo != null)
					{
						if (parser.getName().equalsIgnoreCase("VersionNo"))
						{
							// VersionNo's text goes to setAppId, SetupUrl's to setAppKey and
							// autoupdate's to setAppSecret; tag names match case-insensitively.
							appInfo.setAppId(parser.nextText());
						}
						else if (parser.getName().equalsIgnoreCase("SetupUrl"))
						{
							appInfo.setAppKey(parser.nextText());
						}
						else if (parser.getName().equalsIgnoreCase("autoupdate"))
						{
							appInfo.setAppSecret(parser.nextText());
						}
					}
					break;
				}
				eventType = parser.next();
			}
		}
		catch (Exception e)
		{
			// Errors are logged and printed, and the object built so far, or null, is returned.
			Log.e("AndroidNews::PullFeedParser", e.getMessage(), e);
			e.printStackTrace();
		}
		return appInfo;
	}
}
