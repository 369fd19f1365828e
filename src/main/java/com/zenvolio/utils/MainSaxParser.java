package com.zenvolio.utils;

import android.util.Log;

import com.zenvolio.model.MainModel;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds one MainModel per dict element, matching tags by localName, so namespace processing must
 * be on.
 */
public class MainSaxParser extends DefaultHandler {

	ArrayList<MainModel> mainModels;

	MainModel model;

	// 记录当前标签的位置
	String localTag;

	// Text of the current element so far, which the parser may deliver in several calls.
	String text;

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		text += new String(ch, start, length);

		// 当前的标签是什么

		if ("city".equals(localTag)) {
			// Each call stores the element's whole text so far, so split text is kept whole.
			model.setCity(text);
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
			mainModels.add(model);
		}

		// Cleared so whitespace between elements does not overwrite city or url.
		localTag = "";

	}

	public ArrayList<MainModel> getMain_Lists() {
		return mainModels;
	}

	@Override
	public void startDocument() throws SAXException {
		Log.i("SAX解析", "开始解析文档");
		mainModels = new ArrayList<MainModel>();

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		localTag = localName;
		text = "";

		if ("dict".equals(localTag)) {
			model = new MainModel();
		}

	}
}
