/*
 * Sends form POSTs to the portal's APP path through one shared asynchronous client; a url of "X"
 * goes to BASE_URL + "X", and the handler receives the reply.
 */
package cn.net.fenmevel.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 访问门户网站接口
 */
public class RequestRestClient {
	private static final String BASE_URL = "http://www.insure-portal.example/APP/";

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(BASE_URL + url, params, responseHandler);
	}
}
