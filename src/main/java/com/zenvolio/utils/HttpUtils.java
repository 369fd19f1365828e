package com.zenvolio.utils;

import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	/**
	 * Opens the url with HttpURLConnection, so the JVM's proxy settings apply. Returns the body's
	 * stream, or null when the request fails or the answer is not 200.
	 */
	public static InputStream getInputStreamFromUrl(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return conn.getInputStream();
			}
			Log.i("网络", "返回码" + conn.getResponseCode() + " " + url);
		} catch (Exception e) {
			Log.i("网络", "请求失败 " + url);
		}
		return null;
	}
}
