/*
 * Parses a pull-parser stream of a web service response into a BaseWsResponse. When
 * parseNodeInStart meets the Header element, it walks the events up to the closing Header tag and
 * copies Time, ServCode, faultCode and faultDesc into the response. For the Body element it hands
 * every start tag to parseBodyStart and every end tag to parseBodyEnd until the closing Body tag.
 * Subclasses override those two hooks to build typed data, while the default stores each element's
 * trimmed text in the response map.
 */
package com.dradatro.framework.iface;

import android.text.TextUtils;

import com.dradatro.framework.base.BaseXmlParser;
import com.dradatro.framework.util.StringUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 接口响应解析基类
 */
public class BaseWsResponseParser<T extends BaseWsResponse> extends BaseXmlParser<T> {

    public BaseWsResponseParser() {
        super("utf-8");
    }

    public BaseWsResponseParser(T response) {
        super("utf-8");
        this.response = response;
    }

    @Override
    protected void parseNodeInStart(String nodeName, XmlPullParser xpc) throws XmlPullParserException, IOException {
        if ("Header".equalsIgnoreCase(nodeName)) {
            int eventType = xpc.next();
            // The loop stops only at an end tag named exactly Header; other events, including
            // text, are skipped.
            for (; !((eventType == XmlPullParser.END_TAG) && "Header".equals(xpc.getName()));) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    parseHeader(xpc.getName(), xpc); // 解析HEADER节点
                    break;
                case XmlPullParser.TEXT:
                }
                eventType = xpc.next();
            }
        }
        else if ("Body".equalsIgnoreCase(nodeName)) {
            int eventType = xpc.next();
            for (; !((eventType == XmlPullParser.END_TAG) && "Body".equals(xpc.getName()));) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    parseBodyStart(xpc.getName(), xpc); // 解析BODY节点
                    break;
                case XmlPullParser.END_TAG:
                    parseBodyEnd(xpc.getName(), xpc);// 如果在TAG结束时也需要处理的情况就实现它
                    break;
                case XmlPullParser.TEXT:
                    break;
                }
                eventType = xpc.next();
            }
        }
    }

    @Override
    protected void parseNodeInEnd(String nodeName, XmlPullParser xpc) throws XmlPullParserException, IOException {
        // do nothing
    }

    /**
     * Each value is trimmed and becomes an empty string at worst; tags other than these four are
     * ignored.
     */
    private void parseHeader(String nodeName, XmlPullParser xpc) throws XmlPullParserException, IOException {
        if ("Time".equalsIgnoreCase(nodeName)) {
            response.time = StringUtils.trimToEmpty(xpc.nextText());
        }
        else if ("ServCode".equalsIgnoreCase(nodeName)) {
            response.servCode = StringUtils.trimToEmpty(xpc.nextText());
        }
        else if ("faultCode".equalsIgnoreCase(nodeName)) {
            response.faultCode = StringUtils.trimToEmpty(xpc.nextText());
        }
        else if ("faultDesc".equalsIgnoreCase(nodeName)) {
            response.faultDesc = StringUtils.trimToEmpty(xpc.nextText());
        }

    }

    /**
     * 默认的解析Body节点的方法
     */
    public void parseBodyStart(String nodeName, XmlPullParser xpc) throws XmlPullParserException, IOException {
        try {
            // The wrapper elements are skipped, and for any other tag the text is read. So <count>
            // 5 </count> stores count as 5, blank text stores nothing, and a later tag of the same
            // name overwrites the earlier entry.
            if (!nodeName.equalsIgnoreCase("Body") && !nodeName.equalsIgnoreCase("SERVICE")) {
                String value = StringUtils.trimToEmpty(xpc.nextText());
                if (!TextUtils.isEmpty(value)) {
                    response.hashMap.put(nodeName, value);
                }
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void parseBodyEnd(String nodeName, XmlPullParser xpc) throws XmlPullParserException, IOException {
        // do nothing
    }
}
