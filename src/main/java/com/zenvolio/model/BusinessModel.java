/*
 * Holds one business entry's name and link URL, filled for each dict element by SecSaxParser.
 */
package com.zenvolio.model;

public class BusinessModel {

	
	String business;

	public String getBusiness() {
		return business;
	}

	public void setBusiness(String business) {
		this.business = business;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	
	String url; 
	

}
