/*
 * Builds nine node images in a 3×3 grid and a GestureDrawline that shares the same node list, so
 * the line layer can hit-test and recolor them. setParentView must then put both into a container
 * at the same square size, with the line layer added last so it sits on top.
 */
package cn.net.fenmevel.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.net.fenmevel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码的九个点
 */
public class GestureContentView extends ViewGroup {

	private List<ImageView> mNodes = new ArrayList<ImageView>();

	private GestureDrawline mGestureDrawline;

	public GestureContentView(Context context, boolean isVerify, String passWord, GestureDrawline.GestureCallBack callBack) {
		super(context);
		for (int i = 0; i < 9; i++) {
			ImageView node = new ImageView(context);
			node.setImageResource(R.drawable.gesture_node_normal);
			mNodes.add(node);
			addView(node);
		}
		mGestureDrawline = new GestureDrawline(context, mNodes, isVerify, passWord, callBack);
	}

	/** 每个点占一格的中间一半，3×3排列 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int block = (r - l) / 3;
		for (int i = 0; i < 9; i++) {
			// Only the width sets the grid. For example, a width of 900 gives a block of 300, and
			// the middle node (index 4) spans 375 to 525 on both axes.
			int left = i % 3 * block + block / 4, top = i / 3 * block + block / 4;
			mNodes.get(i).layout(left, top, left + block / 2, top + block / 2);
		}
	}

	/**
	 * 把点和连线层放进容器
	 */
	public void setParentView(ViewGroup parent) {
		int width = getResources().getDisplayMetrics().widthPixels;
		parent.addView(this, new LayoutParams(width, width));
		parent.addView(mGestureDrawline, new LayoutParams(width, width));
	}

	public void clearDrawlineState(long delay) {
		mGestureDrawline.clearDrawlineState(delay);
	}
}
