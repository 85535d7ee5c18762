/*
 * Tracks one finger over the nine node views and draws connecting lines on a layer above them.
 * Each node is added to mPassed the first time it is hit and switched to the pressed image. On
 * lift, that order becomes a digit string, which is either handed to the callback or compared with
 * passWord. clearDrawlineState can show a locked wrong state before reset restores the nodes.
 */
package cn.net.fenmevel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.net.fenmevel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码的连线层
 */
public class GestureDrawline extends View {

	/** 九个点 */
	private List<ImageView> mNodes;

	/** 划过的点 */
	private List<ImageView> mPassed = new ArrayList<ImageView>();

	/** 手指当前位置 */
	private float mFingerX, mFingerY;

	/** 手指是否按下 */
	private boolean mTouching;

	/** 显示错误状态时不接受手势 */
	private boolean mLocked;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** 是否校验密码 */
	private boolean isVerify;

	private String passWord;

	private GestureCallBack callBack;

	public GestureDrawline(Context context, List<ImageView> nodes, boolean isVerify, String passWord, GestureCallBack callBack) {
		super(context);
		this.mNodes = nodes;
		this.isVerify = isVerify;
		this.passWord = passWord;
		this.callBack = callBack;
		mPaint.setStrokeWidth(6);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the event unconsumed, so no gesture starts until reset clears the
		// lock.
		if (mLocked) {
			return false;
		}
		mFingerX = event.getX();
		mFingerY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// There is no break here: DOWN falls through to MOVE, so the node under the first
			// touch is recorded.
			reset(); // 新的手势从头开始
		case MotionEvent.ACTION_MOVE:
			mTouching = true;
			for (ImageView node : mNodes) {
				// The contains check keeps each node once, in first-touch order. Node bounds are
				// compared directly because this layer overlays the node view at the same origin
				// and size.
				if (!mPassed.contains(node) && mFingerX >= node.getLeft() && mFingerX < node.getRight()
						&& mFingerY >= node.getTop() && mFingerY < node.getBottom()) {
					node.setImageResource(R.drawable.gesture_node_pressed);
					mPassed.add(node);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			mTouching = false;
			// A lift that touched no node calls no callback.
			if (!mPassed.isEmpty()) {
				StringBuilder code = new StringBuilder();
				for (ImageView node : mPassed) {
					// The index plus one gives digits 1 to 9 row by row. For example, the top row
					// and then the middle-right node gives "1236".
					code.append(mNodes.indexOf(node) + 1);
				}
				if (!isVerify) {
					callBack.onGestureCodeInput(code.toString());
				} else if (code.toString().equals(passWord)) {
					callBack.checkedSuccess();
				} else {
					callBack.checkedFail();
				}
			}
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 错误状态时连线为红色
		mPaint.setColor(mLocked ? 0xffc70c1e : 0xff2b8ef0);
		// Each passed node connects to the next one; only the last node gets a segment to the
		// finger, and only while it is down.
		for (int i = 0; i < mPassed.size(); i++) {
			float x = centerX(mPassed.get(i)), y = centerY(mPassed.get(i));
			if (i + 1 < mPassed.size()) {
				canvas.drawLine(x, y, centerX(mPassed.get(i + 1)), centerY(mPassed.get(i + 1)), mPaint);
			} else if (mTouching) {
				canvas.drawLine(x, y, mFingerX, mFingerY, mPaint);
			}
		}
	}

	private float centerX(View node) {
		return (node.getLeft() + node.getRight()) / 2f;
	}

	private float centerY(View node) {
		return (node.getTop() + node.getBottom()) / 2f;
	}

	/**
	 * 清除连线，delay大于0时先显示错误状态delay毫秒
	 */
	public void clearDrawlineState(long delay) {
		// A delay of 0 or less resets at once, with no wrong state.
		if (delay <= 0) {
			reset();
			return;
		}
		mLocked = true;
		for (ImageView node : mPassed) {
			node.setImageResource(R.drawable.gesture_node_wrong);
		}
		invalidate();
		postDelayed(new Runnable() {
			@Override
			public void run() {
				reset();
			}
		}, delay);
	}

	private void reset() {
		mLocked = false;
		for (ImageView node : mPassed) {
			node.setImageResource(R.drawable.gesture_node_normal);
		}
		mPassed.clear();
		invalidate();
	}

	public interface GestureCallBack {
		/** 手势输入完成 */
		void onGestureCodeInput(String inputCode);

		/** 密码正确 */
		void checkedSuccess();

		/** 密码错误 */
		void checkedFail();
	}
}
