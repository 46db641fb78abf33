/*
 * Pull-parses a UTF-8 stream of message elements into TipMessage objects in document order. A
 * message start tag opens a new object, code, text and level children fill it, and its end tag
 * adds it to the list. Input with no message elements gives an empty list.
 */
package com.welbera.payelectricitycard;

import com.welbera.payelectricitycard.entity.TipMessage;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析提示信息：&lt;messages&gt;&lt;message&gt;&lt;code/&gt;&lt;text/&gt;&lt;level/&gt;&lt;/message&gt;...&lt;/messages&gt;
 */
public class ParserByPULL {

	public static List<TipMessage> parseMessages(InputStream inputStream) throws Exception {
		List<TipMessage> messages = new ArrayList<TipMessage>();
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(inputStream, "UTF-8");
		TipMessage message = null;
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				// Child tags outside a message are ignored because message is null there; a
				// repeated child overwrites the earlier value.
				if ("message".equals(name)) {
					message = new TipMessage();
				} else if (message != null && "code".equals(name)) {
					// nextText leaves the parser on the child's end tag, so the next() at the
					// bottom continues after it.
					message.setTipCode(parser.nextText());
				} else if (message != null && "text".equals(name)) {
					message.setTipTextValue(parser.nextText());
				} else if (message != null && "level".equals(name)) {
					message.setTipLevel(parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG && "message".equals(parser.getName()) && message != null) {
				messages.add(message);
				message = null;
			}
			eventType = parser.next();
		}
		return messages;
	}
}
