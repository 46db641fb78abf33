/*
 * Pull-parses an XML stream into OrgNoInfo records, one per provinceList element. Both methods run
 * the same loop: a record is created at a provinceList start tag, filled from recognised child
 * tags while it exists, and handled at the provinceList end tag. The first method adds every
 * record; the second reads two more child tags and adds only records whose provinceNo text equals
 * the given string and whose orgType text is "03". Tag names match case-insensitively.
 */
package com.welbera.payelectricitycard.util;

import android.util.Log;
import android.util.Xml;

import com.welbera.payelectricitycard.entity.OrgNoInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class DataXmlParse
{

	public List parseOrgNoList(InputStream is)
	{
		List books = null;
		OrgNoInfo orgNo = null;
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		try
		{
			parser.setInput(is, "UTF-8"); // 设置输入流 并指明编码方式
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT)
			{

				switch (eventType)
				{
				case XmlPullParser.START_DOCUMENT:
					// The list is created on the initial START_DOCUMENT event, so a failure in
					// setInput returns null rather than an empty list.
					books = new ArrayList();
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equalsIgnoreCase("provinceList"))
					{
						orgNo = new OrgNoInfo();
					} else if (orgNo != null)
					{
						if (name.equalsIgnoreCase("orgNo"))
						{
							// The orgNo element's text is passed to setOrgName, and orgName's text
							// to setOrgCode.
							orgNo.setOrgName(parser.nextText());
						} else if (name.equalsIgnoreCase("orgName"))
						{
							orgNo.setOrgCode(parser.nextText());
						} 
					}
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equalsIgnoreCase("provinceList")
							&& orgNo != null)
					{
						books.add(orgNo);
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e)
		{
			Log.e("AndroidNews::PullFeedParser", e.getMessage(), e);
		}
		// Any exception is logged and the list holding the records completed so far is returned.
		return books;
	}
	
	public List parseFilteredOrgNoList(InputStream is, String orgNoStr)
	{
		List books = null;
		OrgNoInfo orgNo = null;
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		try
		{
			parser.setInput(is, "UTF-8"); // 设置输入流 并指明编码方式
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT)
			{

				switch (eventType)
				{
				case XmlPullParser.START_DOCUMENT:
					books = new ArrayList();
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equalsIgnoreCase("provinceList"))
					{
						orgNo = new OrgNoInfo();
					} else if (orgNo != null)
					{
						if (name.equalsIgnoreCase("orgNo"))
						{
							orgNo.setOrgName(parser.nextText());
						} else if (name.equalsIgnoreCase("orgName"))
						{
							orgNo.setOrgCode(parser.nextText());
						} else if (name.equalsIgnoreCase("orgType"))
						{
							// orgType's text is stored through setParentOrgNo and provinceNo's
							// through setOrgLevel; the filter at the end tag reads them back
							// through the matching getters.
							orgNo.setParentOrgNo(parser.nextText());
						}  else if (name.equalsIgnoreCase("provinceNo"))
						{
							orgNo.setOrgLevel(parser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equalsIgnoreCase("provinceList")
							&& orgNo != null)
					{
						// Both values are compared only when the record closes, so child tags may
						// come in any order; a null orgNoStr throws here and the exception is
						// logged below.
						if(orgNoStr.equals(orgNo.getOrgLevel()) && "03".equals(orgNo.getParentOrgNo()))
						{
							books.add(orgNo);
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
		return books;
	}

}
