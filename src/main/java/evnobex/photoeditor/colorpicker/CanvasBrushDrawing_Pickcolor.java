/*
 * A custom View that shows an image decoded from a fixed file under external storage, scaled to
 * fit and centered, and lets the user pick a color by touching it. onDraw paints the image and
 * then replaces mainBitmap with a copy the size of the canvas, so touch coordinates index its
 * pixels directly. onTouchEvent reads the pixel under the finger, stores it in
 * Pickcolor_fromBitmap.resultColor and shows it with its hex text in the TextView. A plus-shaped
 * marker, tinted with the picked color, is drawn at markerX/markerY. setTextView must be called
 * before any touch.
 */
package evnobex.photoeditor.colorpicker;

import evnobex.photoeditor.R;
import evnobex.photoeditor.activities.Pickcolor_fromBitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CanvasBrushDrawing_Pickcolor extends View {

	/**
	 * Color sampled under the last touch. onDraw also uses it to tint the marker. It starts as
	 * black.
	 */
	int newColorPicked = Color.BLACK;

	public static int rootviewWidth;
	public static int rootviewHeight;
	Canvas mcanvas;
	int width, height;
	RectF bitmapRect = new RectF();

	Paint paint;
	/**
	 * Top-left corner of the marker image in view coordinates. A zero in either coordinate makes
	 * onDraw reposition the marker.
	 */
	float markerX = 0, markerY = 0;
	/**
	 * Brush corners recorded on move, up and cancel. ACTION_DOWN clears the list, and because
	 * ACTION_MOVE falls through into it, the list is empty again after every move.
	 */
	private List<Vector2> mPositions = new ArrayList<Vector2>(100);

	Bitmap bitmapresult;

	TextView textView;

	private Bitmap mBitmapBrush, mBitmapBrush2, mBitmapBrush3;

	/**
	 * Size of the plus image, used to center it on the touch point.
	 */
	private Vector2 mBitmapBrushDimensions;

	private Bitmap mainBitmap;

	public CanvasBrushDrawing_Pickcolor(Context context) {
		super(context);
		paint = new Paint();

		mBitmapBrush = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.plus);
		mBitmapBrush2 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.point2);

		mBitmapBrushDimensions = new Vector2(mBitmapBrush.getWidth(),
				mBitmapBrush.getHeight());

		// decodeFile returns null when the file is missing or cannot be decoded, and the getWidth
		// call below then throws.
		mainBitmap = BitmapFactory.decodeFile(Environment
				.getExternalStorageDirectory() + "/Photoeditor_Pro/.thumb");

		setBackgroundColor(Color.TRANSPARENT);
		width = mainBitmap.getWidth();
		height = mainBitmap.getHeight();

		// the view is not laid out yet, so this rect stays empty here
		bitmapRect.right = this.getWidth();
		bitmapRect.bottom = this.getHeight();

	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		mcanvas = canvas;

		Matrix m = new Matrix();
		// CENTER keeps the aspect ratio. For example, a 1000x500 image on a 500x500 canvas is
		// scaled by 0.5 to 500x250 and shifted down by 125.
		m.setRectToRect(
				new RectF(0, 0, mainBitmap.getWidth(), mainBitmap.getHeight()),
				new RectF(0, 0, canvas.getWidth(), canvas.getHeight()),
				Matrix.ScaleToFit.CENTER);
		Paint bitmapPaint = new Paint();
		bitmapPaint.setFilterBitmap(true);
		bitmapPaint.setAntiAlias(true);
		canvas.drawBitmap(mainBitmap, m, bitmapPaint);

		// keep a canvas-sized copy so touch coordinates map directly to pixels
		Bitmap temp = Bitmap.createBitmap(canvas.getWidth(),
				canvas.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas2 = new Canvas(temp);
		canvas2.drawBitmap(mainBitmap, m, null);
		// The new bitmap is transparent wherever the image does not cover it. If the canvas size
		// stays the same, later draws map it at scale 1.
		mainBitmap = temp;

		for (Vector2 position : mPositions) {
			this.paint.setColor(newColorPicked);
			// SRC_ATOP keeps the brush's alpha shape but paints it entirely in the picked color.
			this.paint.setColorFilter(new PorterDuffColorFilter(newColorPicked,
					PorterDuff.Mode.SRC_ATOP));
			canvas.drawBitmap(mBitmapBrush, position.x, position.y, this.paint);

			RectF mx = new RectF();
			mx.set((markerX + 100f), (markerY + 100f), (markerX + 350f), (markerY + 350f));
		}

		this.paint.setColor(newColorPicked);

		RectF rect = new RectF();
		rect.set((markerX + 100f), (markerY + 100f), (markerX + 350f), (markerY + 350f));
		// With bitmapRect empty, this puts the marker at (200, 200).
		if (markerX == 0 || markerY == 0) {
			markerX = bitmapRect.right + 200f;
			markerY = (bitmapRect.top + 200f);
		}

		canvas.drawBitmap(mBitmapBrush, markerX, markerY, this.paint);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int action = event.getAction();
		int index = event.getActionIndex();
		float x, y;
		x = event.getX();
		y = event.getY();

		switch (action) {
		case MotionEvent.ACTION_MOVE:

			// Centers the brush image on the finger. With a 64-pixel-wide brush, a touch at x=300
			// gives markerX=268.
			markerX = x - mBitmapBrushDimensions.x / 2f;
			markerY = y - mBitmapBrushDimensions.y / 2f;

			mPositions.add(new Vector2(
					x - mBitmapBrushDimensions.x / 2f,
					y
							- mBitmapBrushDimensions.y
							/ 2f));

			try {
				// getPixel throws IllegalArgumentException for coordinates outside the bitmap,
				// such as a drag past the edge. The previous color is then kept.
				newColorPicked = mainBitmap.getPixel(Math.round(event.getX(index)),
						Math.round(event.getY(index)));

				Pickcolor_fromBitmap.resultColor = newColorPicked;
				textView.setBackgroundColor(newColorPicked);
				// No zero padding is added. Opaque red gives "#ffff0000", but a fully transparent
				// pixel gives "#0".
				String hexColor = "#" + Integer.toHexString(newColorPicked);
				textView.setText(hexColor);

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}

			invalidate();

			// falls through to ACTION_DOWN
		case MotionEvent.ACTION_DOWN:

			mPositions.clear();
			try {
				newColorPicked = mainBitmap.getPixel(Math.round(event.getX(index)),
						Math.round(event.getY(index)));
				Pickcolor_fromBitmap.resultColor = newColorPicked;
				textView.setBackgroundColor(newColorPicked);
				String hexColor = "#" + Integer.toHexString(newColorPicked);
				textView.setText(hexColor);

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}

			invalidate();

			break;
		case MotionEvent.ACTION_UP:

			// On release the marker stays centered on the last finger position.
			markerX = x - mBitmapBrushDimensions.x / 2f;
			markerY = y - mBitmapBrushDimensions.y / 2f;

			mPositions.add(new Vector2(
					x - mBitmapBrushDimensions.x / 2f,
					y
							- mBitmapBrushDimensions.y
							/ 2f));

			try {
				newColorPicked = mainBitmap.getPixel(Math.round(event.getX(index)),
						Math.round(event.getY(index)));
				Pickcolor_fromBitmap.resultColor = newColorPicked;
				textView.setBackgroundColor(newColorPicked);
				String hexColor = "#" + Integer.toHexString(newColorPicked);
				textView.setText(hexColor);

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}

			invalidate();

			break;
		// A cancel records the position but does not sample a color.
		case MotionEvent.ACTION_CANCEL:
			mPositions.add(new Vector2(
					x - mBitmapBrushDimensions.x / 2f,
					y
							- mBitmapBrushDimensions.y
							/ 2f));
			invalidate();
			break;
		}

		// Returning true consumes the event, so the view keeps receiving the rest of the gesture.
		invalidate();

		return true;
	}

	/**
	 * textView is used in every touch handler without a null check.
	 */
	public TextView setTextView(TextView v) {
		textView = v;
		return v;
	}

	private static final class Vector2 {
		public final float x;

		public final float y;

		public Vector2(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * Returns the canvas from the most recent onDraw, or null before the first draw.
	 */
	public Canvas getCanvas() {
		return mcanvas;
	}

}
