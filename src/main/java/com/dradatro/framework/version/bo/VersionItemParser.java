/*
 * Turns the body of the versionItem service reply into VersionItemVO objects. Each item element's
 * seven child values are copied into a VO, and only items with all seven non-empty are kept. The
 * result is stored in the response's hash map under "versionItemList", the key VersionItemBO
 * reads; with no item elements the key is never set.
 */
package com.dradatro.framework.version.bo;

import android.text.TextUtils;

import com.dradatro.framework.iface.BaseWsResponse;
import com.dradatro.framework.iface.DomWsResponseParser;
import com.dradatro.framework.version.vo.VersionItemVO;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VersionItemParser extends DomWsResponseParser<BaseWsResponse> {

	public VersionItemParser() {
		response = new BaseWsResponse();
	}

	@Override
	protected void parseBody(Element element) {
		// 解析数据项
		NodeList nodeList = element.getElementsByTagName("item");
		if(nodeList != null && nodeList.getLength() > 0) {
			List<VersionItemVO> versionItemList = new ArrayList<VersionItemVO>();

			Element itemElement;
			for(int i = 0, len = nodeList.getLength(); i < len; i++) {
				VersionItemVO itemVO = new VersionItemVO();
				itemElement = (Element)nodeList.item(i);

				// item(0) takes the first matching descendant, so a repeated child tag uses its
				// first occurrence.
				itemVO.itemId = getNodeValue(itemElement.getElementsByTagName("itemId").item(0));
				itemVO.itemCode = getNodeValue(itemElement.getElementsByTagName("itemCode").item(0));
				itemVO.itemName = getNodeValue(itemElement.getElementsByTagName("itemName").item(0));
				itemVO.isPrivate = getNodeValue(itemElement.getElementsByTagName("isPrivate").item(0));
				itemVO.className = getNodeValue(itemElement.getElementsByTagName("className").item(0));
				itemVO.isValid = getNodeValue(itemElement.getElementsByTagName("isValid").item(0));
				itemVO.isSystem = getNodeValue(itemElement.getElementsByTagName("isSystem").item(0));

				if(valid(itemVO)) {
					versionItemList.add(itemVO);
				}
			}

			// Stored even when every item was rejected, giving an empty list that VersionItemBO
			// treats as nothing to update.
			response.getHashMap().put("versionItemList", versionItemList);
		}
	}

	/**
	 * Any one empty field drops the item; for example an item with a blank className is skipped
	 * without notice.
	 */
	private boolean valid(VersionItemVO itemVO) {
		if(TextUtils.isEmpty(itemVO.itemId)) {
			return false;
		}
		if(TextUtils.isEmpty(itemVO.itemCode)) {
			return false;
		}
		if(TextUtils.isEmpty(itemVO.itemName)) {
			return false;
		}
		if(TextUtils.isEmpty(itemVO.isPrivate)) {
			return false;
		}
		if(TextUtils.isEmpty(itemVO.isSystem)) {
			return false;
		}
		if(TextUtils.isEmpty(itemVO.isValid)) {
			return false;
		}
		if(TextUtils.isEmpty(itemVO.className)) {
			return false;
		}

		return true;
	}

}
