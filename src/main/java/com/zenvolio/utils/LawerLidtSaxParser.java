package com.zenvolio.utils;

import android.util.Log;

import com.zenvolio.model.LawerListModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds one LawerListModel per dict element. Relies on localName, which SAX fills only with
 * namespace processing on.
 */
public class LawerLidtSaxParser extends DefaultHandler {
	List<LawerListModel> main_Lists;

	LawerListModel model;

	String localTag;

	// Text of the current element so far, which the parser may deliver in several calls.
	String text;

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		text += new String(ch, start, length);

		// 当前的标签是什么

		// 律师姓名
		if ("lawyername".equals(localTag)) {
			// Each characters call stores the element's whole text so far, so split text is kept
			// whole; text before any dict hits a null model.
			model.setLawerName(text);
		} else {
			// url
			if ("url".equals(localTag)) {
				model.setUrl(text);

			} else {
				// lawfirm

				if ("lawfirm".equals(localTag)) {
					model.setLawfirm(text);
				} else {
					// lawaddr
					if ("lawaddr".equals(localTag)) {
						model.setLawaddr(text);
					}else
					{
						if("lawyerphone".equals(localTag))
						{
							model.setLawyerphone(text);
						}
					}
				}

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
			// The entry is added only when its dict closes.
			main_Lists.add(model);
		}

		// Cleared so whitespace between elements is not written into the last field.
		localTag = "";

	}

	public List<LawerListModel> getMain_Lists() {
		return main_Lists;
	}

	@Override
	public void startDocument() throws SAXException {
		Log.i("SAX解析", "开始解析文档");
		main_Lists = new ArrayList<LawerListModel>();

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		localTag = localName;
		text = "";

		if ("dict".equals(localTag)) {
			model = new LawerListModel();
		}

	}
}
