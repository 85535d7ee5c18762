/*
 * Robolectric tests of the gesture pad alone. pad() puts a GestureContentView into a FrameLayout
 * in a bare activity, with password "1235" and a callback that records each call in mCalls. The
 * public draw() is also used by GestureVerifyActivityTest: it sends DOWN, then one MOVE per node,
 * then UP, each at a node's center.
 */
package cn.net.fenmevel.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GestureViewTest {
	private List<String> mCalls = new ArrayList<String>();

	private FrameLayout pad(boolean isVerify) {
		Activity activity = Robolectric.setupActivity(Activity.class);
		FrameLayout container = new FrameLayout(activity);
		activity.setContentView(container);
		GestureContentView pad = new GestureContentView(container.getContext(), isVerify, "1235", new GestureDrawline.GestureCallBack() {
			public void onGestureCodeInput(String inputCode) { mCalls.add(inputCode); }
			public void checkedSuccess() { mCalls.add("success"); }
			public void checkedFail() { mCalls.add("fail"); }
		});
		pad.setParentView(container);
		// Idling runs the layout pass, so the nodes have bounds before any touch is hit-tested.
		shadowOf(Looper.getMainLooper()).idle();
		return container;
	}

	/** 手指依次划过各点（点号1-9） */
	public static void draw(FrameLayout container, int... nodes) {
		touch(container, MotionEvent.ACTION_DOWN, nodes[0]);
		for (int node : nodes) {
			touch(container, MotionEvent.ACTION_MOVE, node);
		}
		touch(container, MotionEvent.ACTION_UP, nodes[nodes.length - 1]);
	}

	private static void touch(FrameLayout container, int action, int node) {
		View n = node(container, node);
		// Events go to child 1, the line layer, at the center of a node taken from child 0, the
		// node view. Both start at the FrameLayout's origin, so the coordinates line up.
		container.getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (n.getLeft() + n.getRight()) / 2f, (n.getTop() + n.getBottom()) / 2f, 0));
	}

	private static View node(FrameLayout container, int node) {
		// Node numbers 1 to 9 map to child indexes 0 to 8.
		return ((ViewGroup) container.getChildAt(0)).getChildAt(node - 1);
	}

	private int color(FrameLayout container, int node) {
		return ((ColorDrawable) ((ImageView) node(container, node)).getDrawable()).getColor();
	}

	@Test
	public void dragGivesTouchedNodesInOrderOnce() {
		FrameLayout container = pad(false);
		// Going back to 5 adds nothing, so one callback receives 15963.
		draw(container, 1, 5, 9, 5, 6, 3);
		assertEquals(List.of("15963"), mCalls);
	}

	@Test
	public void clearWithDelayShowsWrongStateThenResets() {
		FrameLayout container = pad(false);
		draw(container, 1, 2, 3);
		((GestureContentView) container.getChildAt(0)).clearDrawlineState(1300L);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1299));
		// At 1299 ms, drawn node 2 still shows the wrong-state color used by the locked line, and
		// untouched node 4 keeps the normal one. At 1300 ms the reset gives node 2 the normal
		// color again.
		assertEquals(0xffc70c1e, color(container, 2));
		assertEquals(0xff999999, color(container, 4));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(0xff999999, color(container, 2));
	}

	@Test
	public void verifyComparesWithPassWord() {
		FrameLayout container = pad(true);
		// 1, 2, 3, 5 matches "1235" and 1, 2, 3, 6 does not, giving success and then fail.
		draw(container, 1, 2, 3, 5);
		draw(container, 1, 2, 3, 6);
		assertEquals(List.of("success", "fail"), mCalls);
	}
}
