/*
 * The parser's callbacks arrive in document order and share three pieces of state: the current
 * record map, the current child name and the text buffer. A map exists only between the start and
 * end tags of a record element, so elements outside records are skipped. getList is complete only
 * after the parse ends.
 */
package com.zennerel.nurseexam.util;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * SAX解析帮助类：每个名为elementName的元素生成一个HashMap，
 * 键为该元素的属性名和子元素名（如Name、Value），值为属性值或子元素文本
 */
public class SaxHelper extends DefaultHandler {
	private String elementName;
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private HashMap<String, String> map;
	private String childName;
	private StringBuilder text = new StringBuilder();

	public SaxHelper(String elementName) {
		this.elementName = elementName;
	}

	public List<HashMap<String, String>> getList() {
		return list;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// A parser that is not namespace-aware leaves localName empty, so qName is used instead;
		// the same fallback applies to attribute names below.
		String name = localName.length() > 0 ? localName : qName;
		if (name.equals(elementName)) {
			map = new HashMap<String, String>();
			for (int i = 0; i < attributes.getLength(); i++) {
				String key = attributes.getLocalName(i).length() > 0 ? attributes.getLocalName(i) : attributes.getQName(i);
				map.put(key, attributes.getValue(i));
			}
		} else if (map != null) {
			childName = name;
			// The buffer is cleared here because characters may arrive in several chunks for one
			// child, and stale text from the previous child must not leak in.
			text.setLength(0);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Once childName is cleared at a child's end tag, whitespace between children is no longer
		// appended.
		if (childName != null) {
			text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String name = localName.length() > 0 ? localName : qName;
		if (name.equals(elementName)) {
			// A child name repeated within one record overwrites its earlier value, since the map
			// keeps one value per key.
			list.add(map);
			map = null;
		} else if (map != null && name.equals(childName)) {
			// Trimming removes the indentation around the text, so <Item id="7"><Name> A
			// </Name></Item> yields {id=7, Name=A}.
			map.put(childName, text.toString().trim());
			childName = null;
		}
	}
}
