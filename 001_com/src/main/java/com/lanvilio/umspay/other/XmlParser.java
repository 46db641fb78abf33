/*
 * SAX-parses an XML string into a caller-supplied handler with namespace awareness on. Any parser
 * error is printed and swallowed, so callers get only what the handler collected before the
 * failure.
 */
package com.lanvilio.umspay.other;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 报文SAX解析
 */
public class XmlParser {
	/** 当前报文类型，决定ResponseXmlHandler把节点内容填入哪个对象 */
	public static String currentTag = "";

	public static void parse(String xml, DefaultHandler handler) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
