/*
 * SAX handler that builds a CityModel from a geocoding XML reply. It stores the text of status
 * elements and takes the city name from the tenth long_name text it sees. startDocument creates
 * the model, so getModel returns null until parsing starts.
 */
package com.zenvolio.utils;

import android.util.Log;

import com.zenvolio.model.CityModel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CitySaxPaerser extends DefaultHandler{
	
	//解析当前的标签
	String localTag;
	
	//存放城市的
	CityModel model;
	
	//当前的标记
	private int nowTag=0;
	

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		
		String tem=new String(ch, start, length);
		
		//当前标签是状态码
		if("status".equals(localTag))
		{
			Log.i("解析状态码内容", tem);
			model.setStatus(tem);
		}else
		{
			// nowTag counts characters callbacks inside long_name, not elements, so a long_name
			// whose text arrives in two callbacks advances it twice.
			if("long_name".equals(localTag))
			{
				//第10个long_name是城市名
				if(9==nowTag)
				{
					Log.i("解析城市", tem);
					model.setCityName(tem);
					Log.i("解析城市", "当前标记"+nowTag);
				}
				
				//标记自增
				nowTag++;
			}
		}
		
		
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Clearing the tag keeps whitespace after a closing tag from being stored as that
		// element's text.
		localTag="";
		
		
	}

	@Override
	public void startDocument() throws SAXException {
		Log.i("SAX解析", "开始解析文档");
		model=new CityModel();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		
		localTag=localName;
		
	}

	public CityModel getModel() {
		return model;
	}
	
	
	

}
