package com.zenvolio.utils;

import android.util.Log;

import com.zenvolio.model.BusinessModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds one BusinessModel per dict element, matching tags by localName, so namespace processing
 * must be on.
 */
public class SecSaxParser extends DefaultHandler {

	List<BusinessModel> main_Lists;

	BusinessModel model;

	// 记录当前标签的位置
	String localTag;

	// Text of the current element so far, which the parser may deliver in several calls.
	String text;

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		text += new String(ch, start, length);

		// 当前的标签是什么

		if ("business".equals(localTag)) {
			// Each call stores the element's whole text so far, so split text is kept whole.
			model.setBusiness(text);
		} else {
			if ("url".equals(localTag)) {
				model.setUrl(text);

			}
		}

	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		if ("dict".equals(localName)) {
			main_Lists.add(model);
		}

		// Cleared so whitespace between elements does not overwrite business or url.
		localTag = "";

	}

	public List<BusinessModel> getMain_Lists() {
		return main_Lists;
	}

	@Override
	public void startDocument() throws SAXException {
		Log.i("SAX解析", "开始解析文档");
		main_Lists = new ArrayList<BusinessModel>();

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		localTag = localName;
		text = "";

		if ("dict".equals(localTag)) {
			model = new BusinessModel();
		}

	}
}
