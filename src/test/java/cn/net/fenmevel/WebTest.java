package cn.net.fenmevel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
public class WebTest {
	private static final String LOGIN = "http://www.insure-portal.example/app/members/login.aspx";

	private Web open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Web.class).putExtra("url", LOGIN);
		return Robolectric.buildActivity(Web.class, intent).setup().get();
	}

	private Web.AppInterface bridge(Web web) {
		return (Web.AppInterface) shadowOf((WebView) web.findViewById(R.id.webView)).getJavascriptInterface("app");
	}

	@Test
	public void loadsGivenUrl() {
		WebView webView = open().findViewById(R.id.webView);
		assertEquals(LOGIN, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void storedUserMakesLauncherOpenGestureScreen() {
		bridge(open()).setUser("u7", "张三", "http://www.insure-portal.example/u7.png");
		assertEquals("张三", AppUtil.GetPropertyValue(RuntimeEnvironment.getApplication(), "username"));
		assertEquals("http://www.insure-portal.example/u7.png", AppUtil.GetPropertyValue(RuntimeEnvironment.getApplication(), "userphoto"));
		Launcher launcher = Robolectric.buildActivity(Launcher.class).create().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertEquals(GestureVerifyActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void setGestureOpensSetMode() {
		Web web = open();
		bridge(web).setGesture();
		Intent next = shadowOf(web).getNextStartedActivity();
		assertEquals(GestureVerifyActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("type", 0));
	}
}
