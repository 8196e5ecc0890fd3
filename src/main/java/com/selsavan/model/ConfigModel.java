/*
 * Three boolean flags, each read with an is-getter and written with a setter. All start false on a
 * new instance, and nothing in this class sets them.
 */
package com.selsavan.model;

public class ConfigModel {
	private boolean hasFirst;
	private boolean hasGard;
	private boolean hasJpush;
	public boolean isHasFirst() {
		return hasFirst;
	}
	public void setHasFirst(boolean hasFirst) {
		this.hasFirst = hasFirst;
	}
	public boolean isHasGard() {
		return hasGard;
	}
	public void setHasGard(boolean hasGard) {
		this.hasGard = hasGard;
	}
	public boolean isHasJpush() {
		return hasJpush;
	}
	public void setHasJpush(boolean hasJpush) {
		this.hasJpush = hasJpush;
	}
	
}
