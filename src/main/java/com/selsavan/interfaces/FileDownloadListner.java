/*
 * Reports a download's progress, failure message with flag, or saved path.
 */
package com.selsavan.interfaces;

public interface FileDownloadListner {
	abstract void onSuccess(String filePath);

	abstract void onError(String message, int flag);

	abstract void onProgress(int progress, int total);
}
