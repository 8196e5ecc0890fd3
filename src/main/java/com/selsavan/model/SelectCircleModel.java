/*
 * Holds a circle's id, name and icon for the circle picker shown when posting; the id is a long
 * and reads 0 until set.
 */
package com.selsavan.model;

/**
 * 发帖时可选的圈子
 */
public class SelectCircleModel {
	private long circle_id;
	private String name;
	private String headicon;

	public long getCircle_id() {
		return circle_id;
	}

	public void setCircle_id(long circle_id) {
		this.circle_id = circle_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadicon() {
		return headicon;
	}

	public void setHeadicon(String headicon) {
		this.headicon = headicon;
	}
}
