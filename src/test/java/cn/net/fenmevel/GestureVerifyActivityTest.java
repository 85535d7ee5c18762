/*
 * Robolectric tests of the gesture screen, run against a portal server process started once for
 * the whole class. Each test stores a userid and opens the activity with type 0 (verify) or 1
 * (set), as the tests use them. It draws through GestureViewTest.draw and waits for background
 * replies by polling while idling the main looper. It then checks the tip text, the toasts and the
 * Web page opened on finish.
 */
package cn.net.fenmevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import cn.net.fenmevel.util.AppUtil;
import cn.net.fenmevel.view.GestureViewTest;
import cn.net.fenmevel.view.RoundImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GestureVerifyActivityTest {
	private static final String LOGIN = "http://www.insure-portal.example/app/members/login.aspx";

	private static Process sPortal;

	@BeforeClass
	public static void startPortal() throws Exception {
		// The server runs on the current JVM's java executable, and its output is logged to
		// target/portal.log.
		sPortal = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/PortalServer.java")
				.redirectErrorStream(true).redirectOutput(new File("target/portal.log")).start();
		// Port 80 is tried up to 300 times, 100 ms apart (about 30 s), and the method returns on
		// the first connection. If the port never opens, the loop just ends and the tests run
		// anyway.
		for (int i = 0; i < 300; i++) {
			try (Socket socket = new Socket("127.0.0.1", 80)) {
				return;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stopPortal() {
		sPortal.destroy();
	}

	private GestureVerifyActivity open(String userid, int type) {
		// The userid is stored before the activity is built, and the expected URLs carry it, as in
		// un=u1.
		AppUtil.SetPropertyValue(RuntimeEnvironment.getApplication(), "userid", userid);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GestureVerifyActivity.class).putExtra("type", type);
		return Robolectric.buildActivity(GestureVerifyActivity.class, intent).setup().get();
	}

	private void draw(GestureVerifyActivity activity, int... nodes) {
		GestureViewTest.draw(activity.findViewById(R.id.gesture_container), nodes);
	}

	/** 等待后台线程的结果 */
	private void await(BooleanSupplier done) throws InterruptedException {
		// Up to 200 rounds of 50 ms (about 10 s), idling the main looper each time so callbacks
		// posted from the HTTP client's thread can run. The condition must hold afterwards.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private CharSequence tip(GestureVerifyActivity activity) {
		return ((TextView) activity.findViewById(R.id.text_tip)).getText();
	}

	private void assertOpensWeb(GestureVerifyActivity activity, String url) {
		assertTrue(activity.isFinishing());
		assertEquals(url, shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
	}

	/**
	 * Native graphics mode makes draw and getPixel produce real pixels.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void headerShowsUserAndRoundPhoto() throws Exception {
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		File file = File.createTempFile("photo", ".png");
		photo.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
		AppUtil.SetPropertyValue(RuntimeEnvironment.getApplication(), "username", "张三");
		AppUtil.SetPropertyValue(RuntimeEnvironment.getApplication(), "userphoto", file.toURI().toString());
		GestureVerifyActivity activity = open("u0", 0);
		RoundImageView logo = activity.findViewById(R.id.user_logo);
		await(() -> logo.getDrawable() != null);
		assertEquals("欢迎您，张三", ((TextView) activity.findViewById(R.id.text_phone_number)).getText().toString());
		Bitmap drawn = Bitmap.createBitmap(logo.getWidth(), logo.getHeight(), Bitmap.Config.ARGB_8888);
		logo.draw(new Canvas(drawn));
		// The corner lies outside the circle and stays transparent, while the center shows the red
		// photo.
		assertEquals(Color.TRANSPARENT, drawn.getPixel(0, 0));
		assertEquals(Color.RED, drawn.getPixel(logo.getWidth() / 2, logo.getHeight() / 2));
	}

	@Test
	public void cancelAndForgotClose() {
		GestureVerifyActivity activity = open("u0", 0);
		activity.findViewById(R.id.text_cancel).performClick();
		assertTrue(activity.isFinishing());
		activity = open("u0", 0);
		activity.findViewById(R.id.text_forget_gesture).performClick();
		assertOpensWeb(activity, LOGIN);
	}

	@Test
	public void setThenVerifyOnThePortal() throws Exception {
		// hpwd holds the drawn code: nodes 1, 2, 3 and 6 give 1236.
		String handLogin = "http://www.insure-portal.example/APP/HandLogin.aspx?un=u1&hpwd=1236";
		GestureVerifyActivity set = open("u1", 1);
		// In set mode the first draw only asks for the gesture again; the second, matching draw
		// sends it.
		draw(set, 1, 2, 3, 6);
		assertEquals(set.getString(R.string.reset_gesture_code), tip(set).toString());
		draw(set, 1, 2, 3, 6);
		await(set::isFinishing);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertOpensWeb(set, handLogin);

		GestureVerifyActivity verify = open("u1", 0);
		draw(verify, 1, 2, 3, 6);
		await(verify::isFinishing);
		assertEquals("密码正确", ShadowToast.getTextOfLatestToast());
		assertOpensWeb(verify, handLogin);

		GestureVerifyActivity wrong = open("u1", 0);
		// 7896 differs from the stored 1236, so verification fails and the tip shows the portal's
		// message.
		draw(wrong, 7, 8, 9, 6);
		await(() -> "密码错误".equals(tip(wrong).toString()));
	}

	@Test
	public void setModeMismatchPostsNothing() throws Exception {
		GestureVerifyActivity set = open("u2", 1);
		draw(set, 1, 2, 3, 6);
		draw(set, 1, 4, 7, 8);
		assertEquals("两次手势密码不一致,重新绘制手势密码", tip(set).toString());
		// A one-second wait and an idle give any reply time to arrive; still, no toast and no
		// finish are expected.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());
		assertFalse(set.isFinishing());
	}
}
