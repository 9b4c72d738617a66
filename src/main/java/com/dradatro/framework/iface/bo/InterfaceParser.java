/*
 * Builds InterfaceVO objects from XML pull-parser events: an item start tag creates a new object,
 * the child tags fill its fields, and the item end tag appends it to the list. When the service
 * end tag closes, the list is put into the response map under "interfaceList", where
 * InterfaceBO.upgrade reads it.
 */
package com.dradatro.framework.iface.bo;

import com.dradatro.framework.iface.BaseWsResponse;
import com.dradatro.framework.iface.BaseWsResponseParser;
import com.dradatro.framework.iface.vo.InterfaceVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class InterfaceParser extends
		BaseWsResponseParser<BaseWsResponse> {

	private List<InterfaceVO> interfaceList = new ArrayList<InterfaceVO>();
	private InterfaceVO vo = null;

	public InterfaceParser() {
		response = new BaseWsResponse();
	}

	@Override
	public void parseBodyStart(String nodeName, XmlPullParser xmlPullParser)
			throws XmlPullParserException, IOException {

		if ("item".equalsIgnoreCase(nodeName)) {
			vo = new InterfaceVO();
		} else if ("interfaceCode".equalsIgnoreCase(nodeName)) {
			// Child tags assume an item tag has already started; before the first item vo is still
			// null.
			vo.code = xmlPullParser.nextText();
		} else if ("isValid".equalsIgnoreCase(nodeName)) {
			vo.isValid = xmlPullParser.nextText();
		} else if ("protocol".equalsIgnoreCase(nodeName)) {
			vo.protocol = xmlPullParser.nextText();
		} else if ("timeOut".equalsIgnoreCase(nodeName)) {
			// A non-numeric timeOut text throws NumberFormatException and stops parsing.
			vo.timeOut = Integer.parseInt(xmlPullParser.nextText());
		} else if ("parameterTmp".equalsIgnoreCase(nodeName)) {
			vo.parameterTmp = xmlPullParser.nextText();
		}
	}

	@Override
	public void parseBodyEnd(String nodeName, XmlPullParser xmlPullParser)
			throws XmlPullParserException, IOException {

		if ("item".equalsIgnoreCase(nodeName)) {
			interfaceList.add(vo);
		} else if ("service".equalsIgnoreCase(nodeName)) {
			// The list becomes visible to callers only once the service end tag is reached.
			response.getHashMap().put("interfaceList", interfaceList);
		}
	}
}
