/*
 * An ImageView that crops its normal rendering to a circle or a rounded rectangle, as chosen by
 * the type attribute (circle by default).
 */
package cn.net.fenmevel.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.net.fenmevel.R;

/**
 * 圆形或圆角的图片
 */
public class RoundImageView extends ImageView {
	public static final int TYPE_CIRCLE = 0;
	public static final int TYPE_ROUND = 1;

	/** 图片类型：圆形或圆角 */
	private int mType;

	/** 圆角大小 */
	private float mBorderRadius;

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
		mType = a.getInt(R.styleable.RoundImageView_type, TYPE_CIRCLE);
		// The default radius is 10 dp in pixels, e.g. 20 px at density 2.
		mBorderRadius = a.getDimension(R.styleable.RoundImageView_borderRadius, 10 * getResources().getDisplayMetrics().density);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Bitmap.createBitmap throws for a zero size, so an unmeasured or empty view draws
		// nothing.
		if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// 先画到位图上，再按形状裁剪
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		// The offscreen image becomes the paint's shader, so only the shape drawn below shows it
		// and the pixels outside stay untouched.
		super.onDraw(new Canvas(bitmap));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		if (mType == TYPE_CIRCLE) {
			// The radius is half the shorter side; for example, 100×60 gives radius 30 at (50,
			// 30).
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
		} else {
			canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), mBorderRadius, mBorderRadius, paint);
		}
	}
}
