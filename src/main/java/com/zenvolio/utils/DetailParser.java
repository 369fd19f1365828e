/*
 * Downloads XML from a URL and pulls one lawyer's details into a LawerModel with an XmlPullParser.
 * Each start tag of interest sets currentstate, and the next text event stores its cleaned text in
 * the model, the picture list or the current title and description item, then resets the state to
 * -1. End tags hand over collected data: pictures when lawyerphoto closes, each item when dict
 * closes, and the item list when wai closes. Call parse before getModel.
 */
package com.zenvolio.utils;

import com.zenvolio.model.LawerModel;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class DetailParser {
	// 当前解析的标签状态
	private int currentstate = -1;
	// 是否开始解析item的标签
	private boolean isItemTAG = true;

	// 解析到姓名
	final static int lawyername = 1;
	/**
	 * Tag-state codes matched by the switch in parse; -1 means no tag is waiting for its text.
	 */
	final static int lawyerphone = 2;
	final static int lawyerphoto = 3;
	final static int pic = 4;
	final int dict = 5;
	final int htitle = 6;
	final int description = 7;
	final int zixun = 8;
	final int zhuanfa = 9;

	LawerModel model;

	ArrayList<String> picUrls;
	ArrayList<LawerModel.TitleAndDescription> titleAndDescriptions;

	/**
	 * Item under construction between a dict start tag and its end tag, where it is appended to
	 * titleAndDescriptions.
	 */
	LawerModel.TitleAndDescription titleAndDescription;

	public DetailParser() {

	}

	public LawerModel getModel() {
		return model;
	}

	public void parse(String url) throws Exception {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = factory.newPullParser();
		URL urlAddress = new URL(url);
		InputStream inputStream = urlAddress.openStream();
		xmlPullParser.setInput(inputStream, "utf-8"); // 解析URL地址

		// The first event is START_DOCUMENT, so the model and item list exist before any tag is
		// handled.
		int event = xmlPullParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {

			if (event == XmlPullParser.START_DOCUMENT) {
				System.out.println("start Document...");
				// model and the dict list are created here, so getModel returns null before
				// parse runs.
				model = new LawerModel();
				titleAndDescriptions=new ArrayList<LawerModel.TitleAndDescription>();
				

			} else if (event == XmlPullParser.END_DOCUMENT) {
				System.out.println("end Document...");
			} else if (event == XmlPullParser.START_TAG) {

				// 如果当前标签是lawyername
				if (xmlPullParser.getName().equals("lawyername")) {
					currentstate = lawyername;
					System.out.println("title");
				}

				if (xmlPullParser.getName().equals("lawyerphone")) {
					currentstate = lawyerphone;
				}

				if (xmlPullParser.getName().equals("lawyerphoto")) {
					currentstate = lawyerphoto;
					// Each lawyerphoto element starts a new list, so a second one would replace
					// the first in the model rather than extend it.
					picUrls = new ArrayList<String>();
				}

				if (xmlPullParser.getName().equals("pic")) {
					currentstate = pic;
				}

				if (xmlPullParser.getName().equals("dict")) {
					currentstate = dict;
					
					titleAndDescription=new LawerModel.TitleAndDescription();

				}

				if (xmlPullParser.getName().equals("htitle")) {
					currentstate = htitle;
				}

				if (xmlPullParser.getName().equals("description")) {
					currentstate = description;
				}

				if (xmlPullParser.getName().equals("zxcon")) {
					currentstate = zixun;
				}

				if (xmlPullParser.getName().equals("zfcon")) {
					currentstate = zhuanfa;
				}

			} else if (event == XmlPullParser.END_TAG) {

				// The list goes to the model only at the close of lawyerphoto, after its pic
				// children have added their text.
				if (xmlPullParser.getName().equals("lawyerphoto")) {
					model.setStrPics(picUrls);
				}

				// 解析到了图文解析,添加数据
				if (xmlPullParser.getName().equals("dict")) {
						titleAndDescriptions.add(titleAndDescription);
				}

				// Without a closing wai element the model's title and description list stays null.
				if (xmlPullParser.getName().equals("wai")) {
					model.setTitleAndDescriptions(titleAndDescriptions);
					System.out.println("dict 的长度"+titleAndDescriptions.size());
				}
				

			} else if (event == XmlPullParser.TEXT) {
				if (isItemTAG) {
					// Only the first text event after a tag is used, since every case resets
					// currentstate. For the container tags lawyerphoto and dict, that first text
					// is the whitespace before their children, which is dropped so it is not taken
					// as content.
					switch (currentstate) {
					case lawyername:

                        model.setLawyername(clearSpecialChar(xmlPullParser.getText()));
						
						//标记置位
						currentstate = -1;

						break;

					case lawyerphone:

                        model.setLawyerphone(clearSpecialChar(xmlPullParser.getText()));

						currentstate = -1;

						break;

					case lawyerphoto:
						currentstate = -1;
						break;

					case pic:
						
						picUrls.add(clearSpecialChar(xmlPullParser.getText()));
						
						currentstate = -1;
						break;

					case dict:

						currentstate = -1;
						break;

					case htitle:

						titleAndDescription.setTitle(clearSpecialChar(xmlPullParser.getText()));
						currentstate = -1;
						break;

					case description:

						titleAndDescription.setDesrciption(clearSpecialChar(xmlPullParser.getText()));
						
						// 标记置空
						currentstate = -1;

						break;

					case zixun:
						
						model.setZixun(clearSpecialChar(xmlPullParser.getText()));
						
						currentstate = -1;

						break;
					case zhuanfa:

						model.setZhuanfa(clearSpecialChar(xmlPullParser.getText()));
						
						currentstate = -1;

						break;

					default:
						break;
					}
				}

			}
			// next rather than nextToken is used, so comments and processing instructions are
			// skipped and the loop sees only document, tag and text events.
			xmlPullParser.next();

			event = xmlPullParser.getEventType();
		}
		inputStream.close();
	}
	
	/**
	 * Removes every whitespace character, interior ones included, so "a b\n c" becomes "abc".
	 */
	private String   clearSpecialChar(String oldString)
	{
		    Pattern p = Pattern.compile("\\s|\\r|\\n|\\t");  
		    Matcher m = p.matcher(oldString);  
		    return m.replaceAll("").trim(); 
		
	}
	

}
