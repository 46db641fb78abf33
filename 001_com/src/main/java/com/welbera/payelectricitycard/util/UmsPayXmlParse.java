/*
 * Pull-parses an XML string into one Umspay object, created at an umspay start tag and filled from
 * six recognised child elements; null is returned when no umspay tag appears.
 */
package com.welbera.payelectricitycard.util;

import android.util.Log;
import android.util.Xml;

import com.welbera.payelectricitycard.entity.Umspay;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;

public class UmsPayXmlParse
{
	public Umspay parseUmspay(String xmlData)
	{
		Umspay umspay = null;
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		try
		{
			ByteArrayInputStream inputStream = new ByteArrayInputStream(
					xmlData.getBytes());
			// A null encoding lets the parser detect it; the bytes come from the platform default
			// charset.
			parser.setInput(inputStream, null);

			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equalsIgnoreCase("umspay"))
					{
						// A later umspay start tag replaces the object, so only the last one is
						// returned.
						umspay = new Umspay();
					} else if (umspay != null)
					{
						if (parser.getName().equalsIgnoreCase("transId"))
						{
							// Each child's text goes to a setter of another name: transId to
							// setUmsRemark, merchantId to setUmsStatus, merchantOrderId to
							// setUmsOrderNo, merchantOrderAmt to setUmsTime, respCode to
							// setUmsMerId, respDesc to setUmsSign.
							umspay.setUmsRemark(parser.nextText());
						} else if (parser.getName()
								.equalsIgnoreCase("merchantId"))
						{
							umspay.setUmsStatus(parser.nextText());
						} else if (parser.getName().equalsIgnoreCase("merchantOrderId"))
						{
							umspay.setUmsOrderNo(parser.nextText());
						} else if (parser.getName().equalsIgnoreCase("merchantOrderAmt"))
						{
							umspay.setUmsTime(parser.nextText());
						} else if (parser.getName().equalsIgnoreCase("respCode"))
						{
							umspay.setUmsMerId(parser.nextText());
						} else if (parser.getName().equalsIgnoreCase("respDesc"))
						{
							umspay.setUmsSign(parser.nextText());
						}
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e)
		{
			Log.e("AndroidNews::PullFeedParser", e.getMessage(), e);
		}
		return umspay;
	}
}
