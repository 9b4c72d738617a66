/*
 * Turns the body of the menu web-service reply into MenuVO objects for MenuBO.upgrade. The
 * parseBody override fills the response created in the constructor: each "menu" element becomes
 * one MenuVO, whose fields are the texts of same-named child elements read through getNodeValue.
 * The finished list is stored in the response's hash map under "menuList", the key MenuBO reads
 * back.
 */
package com.dradatro.framework.menu.bo;

import android.text.TextUtils;

import com.dradatro.framework.iface.BaseWsResponse;
import com.dradatro.framework.iface.DomWsResponseParser;
import com.dradatro.framework.menu.vo.MenuVO;
import com.dradatro.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** 
 * 更新时NodeXML解析器 
 */
public class MenuParser extends DomWsResponseParser<BaseWsResponse> {
  /**
   * 构造方法 
   */
  public MenuParser() {
    // The object that parseBody fills and MenuBO later reads.
    this.response = new BaseWsResponse();
  }

  @Override
  protected void parseBody(Element bodyElement) {
    // getElementsByTagName matches descendants at any depth, so menu elements nested inside other
    // elements are collected too.
    NodeList itemList = bodyElement.getElementsByTagName("menu");

    // With no menu elements the "menuList" key is never put, which MenuBO treats as nothing to
    // update.
    if (itemList != null && itemList.getLength() > 0) {
      List<MenuVO> menuList = new ArrayList<MenuVO>();

      for (int i = 0; i < itemList.getLength(); i++) {
        MenuVO vo = new MenuVO();
        Element itemElement = (Element) itemList.item(i);

        // item(0) takes only the first matching child; any further same-named children are
        // ignored.
        vo.menuId = getNodeValue(itemElement.getElementsByTagName("menuId").item(0));
        vo.menuCode = getNodeValue(itemElement.getElementsByTagName("menuCode").item(0));

        vo.menuName = getNodeValue(itemElement.getElementsByTagName("menuName").item(0));
        // Only parentId goes through StringUtils.trimToEmpty, because MenuDAO.finTop finds
        // top-level rows by comparing parentId to an empty string.
        vo.parentId = StringUtils.trimToEmpty(getNodeValue(itemElement.getElementsByTagName("parentId").item(0)));
        vo.iconName = getNodeValue(itemElement.getElementsByTagName("iconName").item(0));
        vo.linkUri = getNodeValue(itemElement.getElementsByTagName("linkUri").item(0));

        vo.parameter = getNodeValue(itemElement.getElementsByTagName("parameter").item(0));
        vo.onlineMode = getNodeValue(itemElement.getElementsByTagName("onlineMode").item(0));
        vo.isShow = getNodeValue(itemElement.getElementsByTagName("isShow").item(0));
        vo.linkOut = getNodeValue(itemElement.getElementsByTagName("linkOut").item(0));

        // An empty sortOrder keeps 0; a non-numeric one throws NumberFormatException and stops
        // parsing of the whole reply.
        String sortOrder = getNodeValue(itemElement.getElementsByTagName("sortOrder").item(0));
        if (!TextUtils.isEmpty(sortOrder)) {
          vo.sortOrder = Integer.parseInt(sortOrder);
        }
        vo.isLeaf = getNodeValue(itemElement.getElementsByTagName("isLeaf").item(0));
        vo.treeCode = getNodeValue(itemElement.getElementsByTagName("treeCode").item(0));
        vo.linkTarget = getNodeValue(itemElement.getElementsByTagName("linkTarget").item(0));

        menuList.add(vo);
      }

      // Stored once, after every menu element has been read.
      response.getHashMap().put("menuList", menuList);
    }
  }
}
