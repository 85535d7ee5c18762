/*
 * Robolectric tests of start-up and the Web screen: the launcher's timed hand-off, the URL that
 * Web loads, and the host-gated app bridge. bridge() calls the WebViewClient's onPageStarted
 * directly to act as a page load, then returns the registered app object so its methods can be
 * called as a page script would.
 */
package cn.net.fenmevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import cn.net.fenmevel.util.AppUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private static final String LOGIN = "http://www.insure-portal.example/app/members/login.aspx";

	private Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	private Web openWeb() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Web.class).putExtra("url", LOGIN);
		return Robolectric.buildActivity(Web.class, intent).setup().get();
	}

	private Web.AppInterface bridge(Web web, String page) {
		WebView webView = web.findViewById(R.id.webView);
		shadowOf(webView).getWebViewClient().onPageStarted(webView, page, null);
		return (Web.AppInterface) shadowOf(webView).getJavascriptInterface("app");
	}

	@Test
	public void launcherOpensLoginPage() {
		Launcher launcher = Robolectric.buildActivity(Launcher.class).create().get();
		// 2899 ms of idle time starts nothing, and one more millisecond starts the next screen, so
		// the hand-off fires at 2900 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2899));
		assertNull(next(launcher));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		Intent next = next(launcher);
		System.out.println("Launcher opened " + next.getComponent().getClassName() + " on " + next.getStringExtra("url"));
		assertEquals(Web.class.getName(), next.getComponent().getClassName());
		// With nothing stored beforehand in this test, the launcher opens Web on the login page.
		assertEquals(LOGIN, next.getStringExtra("url"));
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void webLoadsGivenUrl() {
		WebView webView = openWeb().findViewById(R.id.webView);
		assertEquals(LOGIN, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void userStoredByPortalMakesLauncherOpenGestureScreen() {
		// The login URL has the portal host, so setUser takes effect.
		bridge(openWeb(), LOGIN).setUser("u7", "张三", "http://www.insure-portal.example/u7.png");
		assertEquals("张三", AppUtil.GetPropertyValue(RuntimeEnvironment.getApplication(), "username"));
		assertEquals("http://www.insure-portal.example/u7.png", AppUtil.GetPropertyValue(RuntimeEnvironment.getApplication(), "userphoto"));
		Launcher launcher = Robolectric.buildActivity(Launcher.class).create().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		// Once a user is stored, the same 2900 ms hand-off opens the gesture screen instead.
		assertEquals(GestureVerifyActivity.class.getName(), next(launcher).getComponent().getClassName());
	}

	@Test
	public void portalOpensSetGestureMode() {
		Web web = openWeb();
		// A call from a page on another host is ignored, so no activity starts.
		bridge(web, "http://other.example/").setGesture();
		assertNull(next(web));
		bridge(web, LOGIN).setGesture();
		Intent next = next(web);
		assertEquals(GestureVerifyActivity.class.getName(), next.getComponent().getClassName());
		// type 1 is the set mode.
		assertEquals(1, next.getIntExtra("type", 0));
	}
}
