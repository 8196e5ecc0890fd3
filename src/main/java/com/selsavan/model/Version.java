/*
 * Mutable holder for the metadata of one app release: a numeric code, a display name, a
 * description, a download address, a size in megabytes, an update mode and an update time.
 */
package com.selsavan.model;

/**
 * 版本信息
 */
public class Version {
	/**
	 * version_code is kept as an int and version_name as free text, and this class does not tie
	 * the two together.
	 */
	private int version_code;
	private String version_name;
	private String version_description;
	private String download_url;
	/**
	 * A double keeps fractional megabytes, for example 12.5.
	 */
	private double size; // MB
	/**
	 * The codes of update_mode are not interpreted here.
	 */
	private int update_mode;
	/**
	 * The time unit of update_time is not fixed by this class.
	 */
	private long update_time;

	public int getVersion_code() {
		return version_code;
	}

	public void setVersion_code(int version_code) {
		this.version_code = version_code;
	}

	public String getVersion_name() {
		return version_name;
	}

	public void setVersion_name(String version_name) {
		this.version_name = version_name;
	}

	public String getVersion_description() {
		return version_description;
	}

	public void setVersion_description(String version_description) {
		this.version_description = version_description;
	}

	public String getDownload_url() {
		return download_url;
	}

	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}

	public double getSize() {
		return size;
	}

	public void setSize(double size) {
		this.size = size;
	}

	public int getUpdate_mode() {
		return update_mode;
	}

	public void setUpdate_mode(int update_mode) {
		this.update_mode = update_mode;
	}

	public long getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(long update_time) {
		this.update_time = update_time;
	}
}
