/*
 * Parses a geocoding JSON reply, logging its status and reading the results array when the status
 * is OK. Malformed JSON is caught and printed rather than thrown.
 */
package com.zenvolio.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
	
	
	public static String getLocation(String jsonStr) {
		String method_re="error";
		
		try {
			JSONObject jsonObject=new JSONObject(jsonStr);
			String status=(String) jsonObject.get("status");
			Log.i("json解析", "返回的状态码"+status);
			//如果返回的状态码是ok
			if("OK".equals(status))
			{
				JSONArray jsonArray=jsonObject.getJSONArray("results");
				
			}
			
			
		} catch (JSONException e) {
			// A JSONException, including one for a missing status key, is printed here, and the
			// method goes on to return method_re.
			e.printStackTrace();
		}
		return method_re;
	}

}
