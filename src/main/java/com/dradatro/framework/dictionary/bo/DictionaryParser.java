/*
 * Turns the dictionary service's body into a list of DictionaryVO objects. Each item start tag
 * creates a new VO and appends it to itemList, and the field tags that follow fill that most
 * recent VO from their element text. When the service end tag is reached, the whole list is stored
 * under itemList in the response map, where DictionaryBO reads it.
 */
package com.dradatro.framework.dictionary.bo;

import com.dradatro.framework.dictionary.vo.DictionaryVO;
import com.dradatro.framework.iface.BaseWsResponse;
import com.dradatro.framework.iface.BaseWsResponseParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 字典解析器
 */
public class DictionaryParser extends BaseWsResponseParser<BaseWsResponse> {

    private List<DictionaryVO> itemList = new ArrayList<DictionaryVO>();

    /**
     * The item currently being filled; it is replaced at each item start tag.
     */
    private DictionaryVO vo = null;

    public DictionaryParser() {
        super();
        response = new BaseWsResponse();
    }

    @Override
    public void parseBodyStart(String nodeName, XmlPullParser xpc) throws XmlPullParserException, IOException {
        // Tag names match case-insensitively, and any other tag is ignored, so unlike the base
        // parser nothing else goes into the response map.
        if ("item".equalsIgnoreCase(nodeName)) {
            vo = new DictionaryVO();
            itemList.add(vo);
        }
        else if ("itemId".equalsIgnoreCase(nodeName)) {
            vo.itemId = xpc.nextText();
        }
        else if ("itemCode".equalsIgnoreCase(nodeName)) {
            vo.itemCode = xpc.nextText();
        }
        else if ("itemValue".equalsIgnoreCase(nodeName)) {
            vo.itemValue = xpc.nextText();
        }
        else if ("sortOrder".equalsIgnoreCase(nodeName)) {
            vo.sortOrder = xpc.nextText();
        }
        else if ("internalCode".equalsIgnoreCase(nodeName)) {
            vo.internalCode = xpc.nextText();
        }
        else if ("dictionaryCode".equalsIgnoreCase(nodeName)) {
            vo.dictionaryCode = xpc.nextText();
        }
        else if ("isLeaf".equalsIgnoreCase(nodeName)) {
            vo.isLeaf = xpc.nextText();
        }
        else if ("parentItemId".equalsIgnoreCase(nodeName)) {
            // The service sends parentItemId, but the VO and the table call it parentId.
            vo.parentId = xpc.nextText();
        }
    }

    @Override
    public void parseBodyEnd(String nodeName, XmlPullParser xpc) throws XmlPullParserException, IOException {
        if ("service".equalsIgnoreCase(nodeName)) {
            response.getHashMap().put("itemList", itemList);
        }
    }
}
