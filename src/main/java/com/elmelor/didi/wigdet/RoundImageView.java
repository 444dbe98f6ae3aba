/*
 * An ImageView that skips its normal drawing and paints its drawable as a circle. onDraw turns the
 * drawable into a bitmap and, when a thickness is set, fills the outer circle with the border
 * colour. It then paints the bitmap through a BitmapShader onto a smaller circle, inset by that
 * thickness. The shader matrix scales the bitmap so its shorter side equals the inner diameter,
 * centres it, and crops the longer side. Padding and scaleType play no part.
 */
package com.elmelor.didi.wigdet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像
 *
 * Draws its image cropped to the largest centred circle, inside a ring of setThickness pixels in
 * the colour of setColor.
 */
public class RoundImageView extends ImageView {

	/**
	 * Zero means no ring is drawn, and the image fills the whole circle.
	 */
	private int mBorderThickness = 0;// 边框宽度
	private int mBorderColor = Color.TRANSPARENT;// 边框颜色
	private Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Matrix mShaderMatrix = new Matrix();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param colorId 颜色资源 id，例如 R.color.orange
	 */
	@SuppressWarnings("deprecation")
	public void setColor(int colorId) {
		// Takes a colour resource id, which getColor resolves; a plain colour value is not what
		// this expects.
		mBorderColor = getResources().getColor(colorId);
		invalidate();
	}

	/**
	 * @param thickness 边框宽度（像素）
	 */
	public void setThickness(int thickness) {
		mBorderThickness = thickness;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth();
		int height = getHeight();
		// Nothing is drawn before layout or when there is no image.
		if (drawable == null || width == 0 || height == 0) {
			return;
		}
		Bitmap bitmap = getBitmap(drawable, width, height);
		if (bitmap == null) {
			return;
		}
		float cx = width / 2f;
		float cy = height / 2f;
		// The radius fits the shorter side: a 200x150 view gives 75.
		float outerRadius = Math.min(width, height) / 2f;
		float innerRadius = outerRadius - mBorderThickness;
		if (mBorderThickness > 0) {
			mBorderPaint.setColor(mBorderColor);
			// The border is drawn as a filled disc. The image circle drawn over it leaves only a
			// ring of the disc visible.
			canvas.drawCircle(cx, cy, outerRadius, mBorderPaint);
		}
		// A thickness at or above the radius leaves only the disc.
		if (innerRadius <= 0) {
			return;
		}
		// 图片按短边缩放到圆的直径，居中裁剪
		float scale = innerRadius * 2
				/ Math.min(bitmap.getWidth(), bitmap.getHeight());
		// With an inner radius of 70 and a 400x300 bitmap, the scale is 140/300. The width of 400
		// becomes about 187, centred, so its sides are cropped.
		mShaderMatrix.setScale(scale, scale);
		// The translation comes after the scale, so the centre of the scaled bitmap lands on the
		// view's centre.
		mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy
				- bitmap.getHeight() * scale / 2);
		// CLAMP repeats the edge pixels, which only show if the bitmap does not cover the circle.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mShaderMatrix);
		mBitmapPaint.setShader(shader);
		canvas.drawCircle(cx, cy, innerRadius, mBitmapPaint);
	}

	private Bitmap getBitmap(Drawable drawable, int width, int height) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// A drawable with no intrinsic size, such as a ColorDrawable, is drawn at the view's size.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
		// Drawables that are not bitmaps get a new bitmap on every draw.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
