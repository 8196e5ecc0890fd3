/*
 * Holder for a suggested place whose values are fixed at construction; only the city code and
 * place name have getters.
 */
package com.selsavan.model;

/**
 * 输入提示中的一个地点
 */
public class AddressModel {
	private String provice;
	private String city;
	private String cityCode;
	private String poiName;

	public AddressModel(String provice, String city, String cityCode, String poiName) {
		this.provice = provice;
		this.city = city;
		this.cityCode = cityCode;
		this.poiName = poiName;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getPoiName() {
		return poiName;
	}
}
