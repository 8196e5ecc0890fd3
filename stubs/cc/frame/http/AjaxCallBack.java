// Stand-in for cc.frame.http.AjaxCallBack of the outside cc.frame HTTP library: the result callbacks of one request.
package cc.frame.http;

/**
 * CCHttp 在主线程上调用其中一个方法：成功时 onSuccess 收到服务器返回的内容，
 * 失败时 onFailure 收到异常、HTTP状态码（连接失败时为0）和提示。
 */
public abstract class AjaxCallBack<T> {

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
