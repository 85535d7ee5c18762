/*
 * Shows a page in a WebView with JavaScript on and gives its scripts an AppInterface under the
 * name app. onPageStarted sets mPortal from the page's host. Both bridge methods return at once
 * unless it is set, so only portal pages can store the user or open the gesture screen.
 */
package cn.net.fenmevel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.net.fenmevel.util.AppUtil;

/**
 * 显示门户网站页面
 */
public class Web extends Activity {

	/** 网页 */
	private WebView mWebView;

	/** 当前页面是否门户网站的 */
	private volatile boolean mPortal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		mWebView = findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 链接在本页打开，只有门户网站的页面能调用 app
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// getHost is null for a URL with no host; equals on the constant then gives false
				// rather than throwing.
				mPortal = "www.insure-portal.example".equals(Uri.parse(url).getHost());
			}
		});
		mWebView.addJavascriptInterface(new AppInterface(), "app");
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	/**
	 * 网页调用：保存登录用户，设置手势密码
	 */
	class AppInterface {
		@JavascriptInterface
		public void setUser(String userid, String username, String userphoto) {
			// Bridge calls run on a WebView background thread, and the volatile mPortal lets them
			// see the UI thread's latest write.
			if (!mPortal) {
				return;
			}
			AppUtil.SetPropertyValue(Web.this, "userid", userid);
			AppUtil.SetPropertyValue(Web.this, "username", username);
			AppUtil.SetPropertyValue(Web.this, "userphoto", userphoto);
		}

		@JavascriptInterface
		public void setGesture() {
			if (!mPortal) {
				return;
			}
			Intent intent = new Intent(Web.this, GestureVerifyActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
		}
	}
}
