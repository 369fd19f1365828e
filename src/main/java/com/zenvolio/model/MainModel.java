package com.zenvolio.model;

/**
 * Holds one city name and its url; MainSaxParser fills one of these per dict element.
 */
public class MainModel {

	String city;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	String url;

}
