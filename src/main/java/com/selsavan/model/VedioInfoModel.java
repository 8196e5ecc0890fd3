/*
 * Serializable holder for one video stored on the device: its name, file path, length and size.
 */
package com.selsavan.model;

import java.io.Serializable;

/**
 * 本机视频
 */
public class VedioInfoModel implements Serializable {
	private String name;
	/**
	 * This class does not check that the file at this path exists.
	 */
	private String vedioPath;
	private long time; // 时长（毫秒）
	private long size; // 大小（字节）

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVedioPath() {
		return vedioPath;
	}

	public void setVedioPath(String vedioPath) {
		this.vedioPath = vedioPath;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
