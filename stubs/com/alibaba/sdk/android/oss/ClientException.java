// Stand-in for the Aliyun OSS SDK (com.alibaba.sdk.android.oss): an upload failed on the client side (network, local file).
package com.alibaba.sdk.android.oss;

public class ClientException extends Exception {
	public ClientException(String message) {
		super(message);
	}
}
