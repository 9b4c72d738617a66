/*
 * Collects key/value data in a hapax TemplateDictionary and renders a hapax template against it.
 * Single values go in through putString and section rows through putList. renderToString parses
 * the template text again on each call.
 */
package com.dradatro.framework.base;

import com.dradatro.framework.util.StringUtils;
import com.xfltr.hapax.Template;
import com.xfltr.hapax.TemplateDictionary;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 模板引擎数据对象包装类。
 * 
 */
public class TemplateData {
	protected TemplateDictionary dictionary = null;

	public TemplateData() {
		dictionary = TemplateDictionary.create();
	}

	/*
	 * 简单字符串
	 */
	public void putString(String key, String value) {
		// The value is trimmed with trimToEmpty and then passed through XMLCharTransfer before it
		// is stored.
		dictionary.put(key, StringUtils.XMLCharTransfer(StringUtils.trimToEmpty(value)));
	}

	/**
	 * 取回值
	 * 
	 * @param key
	 * @return
	 */
	public String get(String key) {
		return dictionary.get(key);
	}

	/*
	 * list 
	 */
	public void putList(String sectionName, HashMap<String, String> sectionMap) {
		TemplateDictionary subDic = dictionary.addChildDictAndShowSection(sectionName);
		Iterator<Map.Entry<String, String>> iterator = sectionMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			// Section values are only trimmed, without the XMLCharTransfer step that putString
			// applies.
			subDic.put(entry.getKey(), StringUtils.trimToEmpty(entry.getValue()));
		}
	}

	/**
	 * 按模板与数据（本身）呈现数据
	 * @param template
	 * @return
	 * @throws Exception
	 */
	public String renderToString(String template) throws Exception {
		Template tmpl = Template.parse(template);
		return tmpl.renderToString(dictionary);
	}

}
