package com.zenvolio.model;

/**
 * Result of reverse geocoding, filled by CitySaxPaerser. Both fields start as 未知, so a city that
 * the answer does not name keeps that placeholder.
 */
public class CityModel {

	String status = "未知";
	String cityName = "未知";

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

}
