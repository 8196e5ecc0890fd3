// Stand-in for the Aliyun OSS SDK (com.alibaba.sdk.android.oss): the object store answered with an error.
package com.alibaba.sdk.android.oss;

public class ServiceException extends Exception {
	public ServiceException(String message) {
		super(message);
	}
}
