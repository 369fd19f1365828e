/*
 * Fixed addresses for the app's XML data and for a geocoding query; a caller places its query
 * parameters between the two location parts.
 */
package com.zenvolio.utils;

public class StringUtil {
	
	  public static final String HEAD_URL="http://3g.lawdata.example/zenrono/xml/";
	  
	  public static final String CITY_URL="http://3g.lawdata.example/zenrono/xml/city.xml";
	  
	 
	   public static final String LOCATION_URL_FIRST="http://maps.googleapis.com/maps/api/geocode/xml?";
	   public static final String LOCATION_URL_SECOND="&sensor=true&language=ZH";

}
