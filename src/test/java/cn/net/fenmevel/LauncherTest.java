package cn.net.fenmevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.net.fenmevel.util.AppUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void opensLoginPageWithoutUser() {
		Launcher launcher = Robolectric.buildActivity(Launcher.class).create().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2899));
		assertNull(shadowOf(launcher).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		Intent next = shadowOf(launcher).getNextStartedActivity();
		System.out.println("Launcher opened " + next.getComponent().getClassName() + " on " + next.getStringExtra("url"));
		assertEquals(Web.class.getName(), next.getComponent().getClassName());
		assertEquals("http://www.insure-portal.example/app/members/login.aspx", next.getStringExtra("url"));
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void opensGestureScreenForStoredUser() {
		AppUtil.SetPropertyValue(RuntimeEnvironment.getApplication(), "userid", "u1");
		Launcher launcher = Robolectric.setupActivity(Launcher.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertEquals(GestureVerifyActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}
}
