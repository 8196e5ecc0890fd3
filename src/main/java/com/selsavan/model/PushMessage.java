package com.selsavan.model;

/**
 * 推送的图文消息
 */
public class PushMessage {
	/**
	 * Holds the whole pushed picture-and-text message in this one string.
	 */
	private String content; // HTML

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
