// Stand-in for the AMap location SDK (com.amap.api.location): error of a location or weather request.
package com.amap.api.location.core;

public class AMapLocException extends Exception {
	private final int errorCode;

	public AMapLocException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	/** 0 means success. */
	public int getErrorCode() {
		return errorCode;
	}
}
