/*
 * Holds one message entry: an int type, a creation time, a count and an untyped obj payload.
 * Callers must cast obj back to whatever type they stored in it.
 */
package com.selsavan.model;

public class ContactorMessage {
	private int msgType;
	private long create_time;
	private Object obj;
	private int msgCount;
	
	public int getMsgType() {
		return msgType;
	}
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	public long getCreate_time() {
		return create_time;
	}
	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}
	
	public Object getObj() {
		return obj;
	}
	public void setObj(Object obj) {
		this.obj = obj;
	}
	public int getMsgCount() {
		return msgCount;
	}
	public void setMsgCount(int msgCount) {
		this.msgCount = msgCount;
	}
	
}
