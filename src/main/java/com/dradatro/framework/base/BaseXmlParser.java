/*
 * Drives an XmlPullParser over an XML string and hands each start and end tag to subclass
 * callbacks, which fill the shared response field that getResponse(String) returns after parsing.
 * The loop starts at the current event and stops at END_DOCUMENT. Each callback gets the parser
 * itself, so it can read attributes or text. Any exception, checked or not, is rethrown wrapped in
 * BaseException.
 */
package com.dradatro.framework.base;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * xml解析
 */
public abstract class BaseXmlParser<T>{
	
	protected String encoding =null;
	
	protected T response =null;
	
	public BaseXmlParser(String encoding){
		this.encoding =encoding;
	}
	
	/**
	 *功能简述：获取解析结果
	 *返回:T类型数据
	 */
	public T getResponse() {
		return response;
	}
	
	/**
	 *功能简述：解析xml
	 *@param xml
	 *返回:T类型数据
	 */
	public T getResponse(String xml) {
		// response is not reset before parsing, so a callback must assign it; otherwise the value
		// left by an earlier parse is returned.
		parse(xml);
		return response;
	}
	

	private void parse(String xml) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			// getBytes() encodes with the platform default charset, while encoding only tells the
			// parser how to decode those bytes.
			parser.setInput(new ByteArrayInputStream((xml).getBytes()), encoding);
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType= parser.next()) {
				switch(eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						parseNodeInStart(parser.getName(),parser);
						break;
					case XmlPullParser.END_TAG:
						parseNodeInEnd(parser.getName(),parser);
						break;
				}
			}
		} catch (Exception e) {
			throw new BaseException("XML解析异常", e);
		}
	}
	
	/**
	 *功能简述：解析xml开始标签
	 *@param tagName
	 *@param parser
	 *@throws XmlPullParserException
	 *@throws IOException
	 *返回:void
	 */
	protected abstract void parseNodeInStart(String tagName, XmlPullParser parser) throws XmlPullParserException, IOException;
	
	
	/**
	 *功能简述：解析xml结束标签
	 *@param tagName
	 *@param parser
	 *@throws XmlPullParserException
	 *@throws IOException
	 *返回:void
	 */
	protected abstract void parseNodeInEnd(String tagName, XmlPullParser parser) throws XmlPullParserException, IOException;
	
}
