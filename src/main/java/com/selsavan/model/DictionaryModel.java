/*
 * Pairs a numeric type id with the name shown for one dictionary entry.
 */
package com.selsavan.model;

/**
 * 字典项（举报原因、标签等）
 */
public class DictionaryModel {
	private int type_id;
	private String name;

	public int getType_id() {
		return type_id;
	}

	public void setType_id(int type_id) {
		this.type_id = type_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
