/*
 * Draws the image as a centre-cropped circle: a BitmapShader, positioned by shaderMatrix, fills a
 * circle whose diameter is the shorter side of the padded content area. An optional ring of
 * border_width pixels is drawn inside the same bounds. super.onDraw is never called, so
 * ImageView's scaleType has no effect here. getBitmap turns drawables that are not bitmaps into
 * bitmaps on every draw.
 */
package com.sybetia.pczylove.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sybetia.pczylove.R;

/**
 * 圆形头像：把图片居中裁成圆形显示，可选 border_width / border_color 描一圈边（attrs CircleImageView）。
 */
public class RoundImageView extends ImageView {

	/**
	 * In pixels, taken from border_width. 0, the default, means no ring is drawn.
	 */
	private int borderWidth;
	private int borderColor;
	private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Matrix shaderMatrix = new Matrix();

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		// Defaults to opaque white when the attribute is absent.
		borderColor = a.getColor(R.styleable.CircleImageView_border_color, 0xffffffff);
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setColor(borderColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// A zero or negative content size skips the bitmap conversion, which would otherwise need
		// a positive size.
		Bitmap bitmap = width > 0 && height > 0 ? getBitmap(getDrawable()) : null;
		if (bitmap == null) {
			return;
		}
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		float radius = Math.min(width, height) / 2f;
		// 居中裁剪：按短边缩放到直径
		float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		// CLAMP repeats the edge pixels if the circle reaches past the scaled bitmap. A new shader
		// is made on each draw, so a changed drawable is picked up.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(shaderMatrix);
		bitmapPaint.setShader(shader);
		// The image shrinks by the full border width. The ring's path sits at radius -
		// borderWidth/2, so its stroke, which is centred on the path, covers radius - borderWidth
		// to radius. With width 4 and radius 50, the image has radius 46 and the ring covers 46 to
		// 50.
		canvas.drawCircle(cx, cy, radius - borderWidth, bitmapPaint);
		if (borderWidth > 0) {
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
	}

	private Bitmap getBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// 颜色等没有固有尺寸的图按控件大小画
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(c);
		return bitmap;
	}
}
