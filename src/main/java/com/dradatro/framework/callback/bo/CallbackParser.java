/*
 * Parses the callbackItem reply. Each item element in the body becomes a CallbackVO built from the
 * first recordId, targetId, targetType, className and isValid elements under it, and items with
 * any of these empty are dropped. The list is stored under the key callbackList in the response
 * map that CallbackBO reads.
 */
package com.dradatro.framework.callback.bo;

import android.text.TextUtils;

import com.dradatro.framework.callback.vo.CallbackVO;
import com.dradatro.framework.iface.BaseWsResponse;
import com.dradatro.framework.iface.DomWsResponseParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CallbackParser extends DomWsResponseParser<BaseWsResponse>
{
	public CallbackParser() 
	{
		this.response = new BaseWsResponse();
	}

	@Override
	protected void parseBody(Element bodyElement) 
	{
		NodeList itemList = bodyElement.getElementsByTagName("item");
		// Without item elements the key is not set at all, whereas items that all fail validation
		// store an empty list.
		if(itemList != null && itemList.getLength() > 0)
		{
			List<CallbackVO> callbackList = new ArrayList<CallbackVO>();
			
			for (int i = 0; i < itemList.getLength(); i++) 
			{
				CallbackVO vo = new CallbackVO();
				
				Element itemElement = (Element) itemList.item(i);
				// getElementsByTagName searches all descendants of the item, and only the first
				// match is read.
				vo.recordId 	= getNodeValue(itemElement.getElementsByTagName("recordId").item(0));
				vo.targetId 	= getNodeValue(itemElement.getElementsByTagName("targetId").item(0));
				vo.targetType 	= getNodeValue(itemElement.getElementsByTagName("targetType").item(0));
				vo.className 	= getNodeValue(itemElement.getElementsByTagName("className").item(0));
				vo.isValid 		= getNodeValue(itemElement.getElementsByTagName("isValid").item(0));
				
				if(valid(vo))
				{
					callbackList.add(vo);
				}
			}
			response.getHashMap().put("callbackList", callbackList);
		}		
	}
	
	/**
	 * 判断接口返回对象是否合格
	 * @param vo 接口返回对象
	 * @return 所有字段均非空时为true
	 */
	private boolean valid(CallbackVO vo)
	{
		// TextUtils.isEmpty treats both null and a zero-length string as empty; text made only of
		// whitespace still passes.
		if(TextUtils.isEmpty(vo.recordId))
		{
			return false;
		}
		
		if(TextUtils.isEmpty(vo.targetId))
		{
			return false;
		}
		
		if(TextUtils.isEmpty(vo.targetType))
		{
			return false;
		}
		
		if(TextUtils.isEmpty(vo.className))
		{
			return false;
		}
		
		if(TextUtils.isEmpty(vo.isValid))
		{
			return false;
		}
		
		return true;
	}
}
