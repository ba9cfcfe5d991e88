/*
 * Draws the ImageView's picture cropped to a circle, inside up to two filled rings. The
 * constructor reads the ring sizes and colours from attributes. onDraw paints the rings as
 * shrinking discs, then fills the remaining circle with the picture through a BitmapShader.
 * toBitmap supplies that picture.
 */
package com.bellarix.UI.ui.widget;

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

import com.xlt.bbg.library.R;

/**
 * An ImageView that shows its picture in a circle (centre-cropped), e.g. an avatar, with two
 * optional rings around it: an outer one (border_outside_thickness, border_outside_color) and an
 * inner one (border_inside_thickness, border_inside_color). The rings are off by default.
 */
public class RoundImageView extends ImageView {

	/**
	 * The ring thicknesses default to 0 (no ring). The one-argument constructor never reads
	 * attributes, so it leaves both rings off.
	 */
	private int outsideThickness;

	private int outsideColor;

	private int insideThickness;

	private int insideColor;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	private final Matrix matrix = new Matrix();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.bbg, defStyle, 0);
		outsideThickness = a.getDimensionPixelSize(R.styleable.bbg_border_outside_thickness, 0);
		outsideColor = a.getColor(R.styleable.bbg_border_outside_color, 0);
		insideThickness = a.getDimensionPixelSize(R.styleable.bbg_border_inside_thickness, 0);
		insideColor = a.getColor(R.styleable.bbg_border_inside_color, 0);
		// The TypedArray must be recycled once the four values are read.
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Nothing is drawn without a drawable or with no room inside the padding.
		if (drawable == null || width <= 0 || height <= 0) {
			return;
		}
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		float radius = Math.min(width, height) / 2f;

		// The one paint is shared by the rings and the picture, so its shader is cleared before
		// the rings are drawn.
		paint.setShader(null);
		paint.setStyle(Paint.Style.FILL);
		if (outsideThickness > 0) {
			paint.setColor(outsideColor);
			canvas.drawCircle(cx, cy, radius, paint);
			// Each ring is a full disc that the next disc covers, so only an edge shows. For
			// example, radius 50, outer 4 and inner 2 give an outer disc of 50, an inner disc of
			// 46 and a picture of 44.
			radius -= outsideThickness;
		}
		if (insideThickness > 0 && radius > 0) {
			paint.setColor(insideColor);
			canvas.drawCircle(cx, cy, radius, paint);
			radius -= insideThickness;
		}
		// Rings as thick as the view leave no room for the picture.
		if (radius <= 0) {
			return;
		}

		// Bitmaps made for drawables without a size are diameter by diameter. A new bitmap is made
		// on every draw for any drawable that is not a BitmapDrawable.
		Bitmap bitmap = toBitmap(drawable, (int) (radius * 2));
		if (bitmap == null) {
			return;
		}
		// Centre-crop the picture into the circle.
		float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
		// For example, a 200x100 bitmap with radius 44 gets scale max(0.44, 0.88) = 0.88, giving
		// 176x88. Centred, the height just fills the circle and the sides are cut off.
		matrix.setScale(scale, scale);
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setShader(null);
	}

	/**
	 * The drawable's bitmap, or the drawable drawn into a bitmap (at its own size, or size by size
	 * when it has none, e.g. a colour).
	 */
	private static Bitmap toBitmap(Drawable drawable, int size) {
		// A missing or recycled bitmap gives null, and onDraw then draws no picture.
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				return bitmap;
			}
			return null;
		}
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : size;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : size;
		if (w <= 0 || h <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
