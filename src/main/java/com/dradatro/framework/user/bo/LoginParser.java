/*
 * Parses the body of the login web-service reply from an XML pull stream into the response's hash
 * map. For user, menuList and versionList start tags, parseBodyStart consumes events up to the
 * matching end tag and hands each inner start tag to a field parser. That field parser fills the
 * object currently being built. The fields menuVO and version hold that current item, so an item's
 * opening tag must come before its fields. Results are stored under failtCode, failtDesc, userVO,
 * menuList and versionMap.
 */
package com.dradatro.framework.user.bo;

import android.text.TextUtils;

import com.dradatro.framework.base.Version;
import com.dradatro.framework.iface.BaseWsResponse;
import com.dradatro.framework.iface.BaseWsResponseParser;
import com.dradatro.framework.menu.vo.MenuVO;
import com.dradatro.framework.user.vo.UserVO;
import com.dradatro.framework.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LoginParser extends BaseWsResponseParser<BaseWsResponse> {
	public LoginParser() {
		// Each parser owns its own response; the list and map fields below are created only when
		// their sections are met.
		response = new BaseWsResponse();
	}

	/**
	 * State shared between parseBodyStart and the field parsers while a section is being read.
	 */
	private List<MenuVO> menuList = null;
	private Map<String, Version> versionMap = null;
	private MenuVO menuVO = null;
	private UserVO userVO = null;
	private Version version = null;

	@Override
	public void parseBodyStart(String name, XmlPullParser parser) throws XmlPullParserException, IOException {
		// Tag names are matched ignoring case, but the loops below end only on an end tag with
		// exactly the lowercase-led name.
		if ("failtCode".equalsIgnoreCase(name)) {
			response.getHashMap().put("failtCode", parser.nextText());
		} else if ("failtDesc".equalsIgnoreCase(name)) {
			response.getHashMap().put("failtDesc", parser.nextText());
		} else if ("user".equalsIgnoreCase(name)) {
			userVO = new UserVO();
			response.getHashMap().put("userVO", userVO);
			int eventType = parser.next();
			// Loops until the user end tag; text and end tags are skipped, and nextText in the
			// field parser moves past each field's own end tag.
			while (eventType != XmlPullParser.END_TAG || !"user".equals(parser.getName())) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					parseUserField(parser.getName(), parser);
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} else if ("menuList".equalsIgnoreCase(name)) {
			menuList = new ArrayList<MenuVO>();
			response.getHashMap().put("menuList", menuList);
			int eventType = parser.next();
			while (eventType != XmlPullParser.END_TAG || !"menuList".equals(parser.getName())) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					parseMenuField(parser.getName(), parser);
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} else if ("versionList".equalsIgnoreCase(name)) {
			// A versionList with no items still stores an empty map.
			versionMap = new HashMap<String, Version>();
			response.getHashMap().put("versionMap", versionMap);
			int eventType = parser.next();
			while (eventType != XmlPullParser.END_TAG || !"versionList".equals(parser.getName())) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					parseVersionField(parser.getName(), parser);
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		}
	}

	/**
	 * Unknown user tags are ignored; the surrounding loop skips their text.
	 */
	private void parseUserField(String name, XmlPullParser parser) throws XmlPullParserException, IOException {
		if ("userId".equalsIgnoreCase(name)) {
			userVO.userId = parser.nextText();
		} else if ("userName".equalsIgnoreCase(name)) {
			userVO.userName = parser.nextText();
		} else if ("loginName".equalsIgnoreCase(name)) {
			userVO.loginName = parser.nextText();
		} else if ("postId".equalsIgnoreCase(name)) {
			userVO.postId = parser.nextText();
		} else if ("unitId".equalsIgnoreCase(name)) {
			userVO.unitId = parser.nextText();
		} else if ("unitName".equalsIgnoreCase(name)) {
			userVO.unitName = parser.nextText();
		} else if ("nativeNetId".equalsIgnoreCase(name)) {
			userVO.nativeNetId = parser.nextText();
		} else if ("mobilePhone".equalsIgnoreCase(name)) {
			userVO.mobilePhone = parser.nextText();
		} else if ("userRDN".equalsIgnoreCase(name)) {
			userVO.userRDN = parser.nextText();
		}
	}

	private void parseVersionField(String name, XmlPullParser parser) throws XmlPullParserException, IOException {
		if ("versionItem".equalsIgnoreCase(name)) {
			// versionItem only starts a new Version; it joins versionMap when softwareCode is
			// read, keyed by that code, so a later item with the same code replaces an earlier
			// one.
			version = new Version();
		} else if ("softwareCode".equalsIgnoreCase(name)) {
			version.packageName = parser.nextText();
			versionMap.put(version.packageName, version);
		} else if ("version".equalsIgnoreCase(name)) {
			// Empty text leaves the field at its default; non-numeric text makes Integer.parseInt
			// throw NumberFormatException.
			String value = parser.nextText();
			if (!TextUtils.isEmpty(value)) {
				version.version = Integer.parseInt(value);
			}
		} else if ("versionDesc".equalsIgnoreCase(name)) {
			version.versionDesc = parser.nextText();
		} else if ("compatibleVersion".equalsIgnoreCase(name)) {
			String value = parser.nextText();
			if (!TextUtils.isEmpty(value)) {
				version.compatibleVersion = Integer.parseInt(value);
			}
		}
	}

	private void parseMenuField(String name, XmlPullParser parser) throws XmlPullParserException, IOException {
		if ("menuItem".equalsIgnoreCase(name)) {
			// Unlike versions, a menu is added to the list as soon as its menuItem tag is seen, so
			// items keep document order.
			menuVO = new MenuVO();
			menuList.add(menuVO);

		} else if ("menuId".equalsIgnoreCase(name)) {
			menuVO.menuId = parser.nextText();

		} else if ("menuCode".equalsIgnoreCase(name)) {
			menuVO.menuCode = parser.nextText();

		} else if ("menuName".equalsIgnoreCase(name)) {
			menuVO.menuName = parser.nextText();

		} else if ("parentId".equalsIgnoreCase(name)) {
			// parentId is the only menu field passed through StringUtils.trimToEmpty before it is
			// stored.
			menuVO.parentId = StringUtils.trimToEmpty(parser.nextText());

		} else if ("iconName".equalsIgnoreCase(name)) {
			menuVO.iconName = parser.nextText();

		} else if ("linkUri".equalsIgnoreCase(name)) {
			menuVO.linkUri = parser.nextText();

		} else if ("linkTarget".equalsIgnoreCase(name)) {
			menuVO.linkTarget = parser.nextText();

		} else if ("parameter".equalsIgnoreCase(name)) {
			menuVO.parameter = parser.nextText();

		} else if ("onlineMode".equalsIgnoreCase(name)) {
			menuVO.onlineMode = parser.nextText();

		} else if ("isShow".equalsIgnoreCase(name)) {
			menuVO.isShow = parser.nextText();

		} else if ("linkOut".equalsIgnoreCase(name)) {
			menuVO.linkOut = parser.nextText();

		} else if ("sortOrder".equalsIgnoreCase(name)) {
			// sortOrder is handled like the version numbers: empty text keeps the default.
			String value = parser.nextText();
			if (!TextUtils.isEmpty(value)) {
				menuVO.sortOrder = Integer.parseInt(value);
			}
		} else if ("isLeaf".equalsIgnoreCase(name)) {
			menuVO.isLeaf = parser.nextText();
		} else if ("treeCode".equalsIgnoreCase(name)) {
			menuVO.treeCode = parser.nextText();
		}
	}
}
