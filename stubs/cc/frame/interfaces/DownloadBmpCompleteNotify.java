// Stand-in for cc.frame.interfaces.DownloadBmpCompleteNotify of the outside cc.frame image loader.
package cc.frame.interfaces;

/**
 * CCBitmap.display 加载结束后在主线程上通知，isSuccess 表示图片是否已显示。
 */
public interface DownloadBmpCompleteNotify {
	void onComplete(boolean isSuccess);
}
