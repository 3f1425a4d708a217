/*
 * Lets the user trace a freehand outline over a bitmap, then cuts the bitmap to the inside or the
 * outside of that outline. onDraw scales the bitmap from setScaleImage to fit the canvas, keeps a
 * canvas-sized copy in bitmapCrop and strokes the traced points with a tiled pattern. onTouch adds
 * a point per touch event until the outline closes near its start or the finger lifts after enough
 * points; showcropdialog then asks In or Out. The chosen option masks bitmapCrop with the path
 * into Bitmapcropped and swaps drawOldBit and drawnewBit; resetView returns to tracing.
 */
package evnobex.photoeditor.EraseImage;

import evnobex.photoeditor.R;
import evnobex.photoeditor.activities.EditActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class EraserView extends View implements View.OnTouchListener {
	private static String TAG = "SomeView";
	/**
	 * Static, so all instances share one outline. Each constructor assigns a fresh list, so the
	 * newest view's list replaces the older ones.
	 */
	public static List<Point> points;
	int DIST = 2;
	private Paint paint;
	Bitmap bitmapCrop;
	EditActivity editActivity;
	/**
	 * True while touch events are recorded. It is cleared as the outline closes, so later touches
	 * are ignored and the dialog opens once per outline.
	 */
	boolean flgPathDraw = true;
	Point mfirstpoint = null;
	boolean bfirstpoint = false;
	Point mlastpoint = null;
	int width = 0;
	int height = 0;
	int canvasWidth;
	int canvasHeight;
	/**
	 * With drawOldBit, onDraw paints the image plus outline; with drawnewBit it paints only the
	 * cut-out. The dialog handlers swap the two and resetView swaps them back.
	 */
	boolean drawnewBit = false;
	boolean drawOldBit = true;
	int leftX, rightX, upY,downY;
    private Paint mPaint;
    Bitmap Bitmapcropped;
    EraserView eraserView;
    Bitmap bitmap;
Context mContext;
	public EraserView( Context context) {
		super(context);
		this.mContext=context;
		setFocusable(true);
		setFocusableInTouchMode(true);
        Bitmapcropped=null;
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
        // Dashes of 20 px on and 20 px off. Only this constructor sets a dash effect, so a view
        // inflated from XML draws a solid outline.
        paint.setPathEffect(new DashPathEffect(new float[]{20, 20}, 0));
        paint.setStrokeWidth(7);
        Bitmap b = BitmapFactory.decodeResource(getResources(),R.drawable.patt107);
        // REPEAT tiles the pattern drawable in both directions across the stroke, so the outline's
        // colour comes from the pattern rather than from the paint colour.
        BitmapShader s = new BitmapShader(b, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paint.setShader(s);
		setOnTouchListener(this);
		points = new ArrayList<Point>();
		bfirstpoint = false;
	}

	public EraserView( Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext=context;
		setFocusable(true);
		setFocusableInTouchMode(true);
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(7);
        Bitmap b = BitmapFactory.decodeResource(getResources(),R.drawable.patt107);
        BitmapShader s = new BitmapShader(b, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paint.setShader(s);
		setOnTouchListener(this);
		points = new ArrayList<Point>();
		bfirstpoint = false;
    }

    /**
     * A null argument returns early and keeps the previous bitmap. An exception while copying is
     * printed and also keeps it.
     */
    public void setScaleImage(Bitmap bitmap2, int ww, int hh) {
		if (bitmap2 != null) {
			try {
				Bitmap copy = Bitmap.createBitmap(bitmap2);
				Matrix m = new Matrix();
				m.setRectToRect(new RectF(0, 0, copy.getWidth(),
								copy.getHeight()), new RectF(0, 0, ww, hh),
						Matrix.ScaleToFit.CENTER);
                this.bitmap=copy;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
            return;
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvasWidth = canvas.getWidth();
		canvasHeight = canvas.getHeight();
		if (drawOldBit) {
			try{
				Bitmap b = Bitmap.createBitmap(bitmap);
				Matrix m = new Matrix();
				// CENTER keeps the aspect ratio and centres the image. For example, a 2000x1000
				// bitmap on a 1080x1080 canvas scales by 0.54 to 1080x540 and is offset 270 px
				// down.
				m.setRectToRect(new RectF(0, 0, b.getWidth(),b.getHeight()),
				        new RectF(0, 0, canvas.getWidth(), canvas.getHeight()),
						Matrix.ScaleToFit.CENTER);
				canvas.drawBitmap(bitmap, m, new Paint());
			    // The copy is canvas-sized, so its pixels share coordinates with the touch points
			    // the crop uses; the bars outside the image stay transparent. Before a bitmap is
			    // set, createBitmap throws, the exception is caught, and only the outline is
			    // drawn.
			    Bitmap outBitmap = Bitmap.createBitmap((canvas.getWidth()), (canvas.getHeight()), Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(outBitmap);
				c.drawBitmap(bitmap, m, new Paint());
				bitmapCrop = outBitmap;
			} catch (Exception e) {
				e.printStackTrace();
			}

			boolean bMove = true;

			Path path = new Path();
			// Steps by two, with point i as the control point and point i+1 as the end. With five
			// points the path is moveTo p0, quadTo(p2, p3), lineTo p4, so p1 is not part of it.
			for (int i = 0; i < points.size(); i += 2) {
				Point point = points.get(i);
				if (bMove) {
					path.moveTo(point.x, point.y);
					bMove = false;
				} else {
					if (i < points.size() - 1) {
						Point next = points.get(i + 1);
						path.quadTo(point.x, point.y, next.x, next.y);
					} else {
						mlastpoint = points.get(i);
						path.lineTo(point.x, point.y);
					}
				}
			}
			canvas.drawPath(path, paint);
		}
		if (drawnewBit) {
			try{
                // Drawn at 0,0 without scaling, since the cut-out already has the canvas size.
                canvas.drawBitmap(Bitmapcropped, 0,0,null);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		Point point = new Point();
		point.x = (int) event.getX();
		point.y = (int) event.getY();

		// Each event type while tracing adds a point: down, move and up.
		if (flgPathDraw) {
			if (bfirstpoint) {
				if (comparepoint(mfirstpoint, point)) {
					points.add(mfirstpoint);
					flgPathDraw = false;
					showcropdialog();

				} else {
					points.add(point);
				}
			} else {
				points.add(point);
			}
			// The first point is added to the list and remembered as the start that later points
			// are compared against.
			if (!bfirstpoint) {
				mfirstpoint = point;
				bfirstpoint = true;
			}
		}
		invalidate();
		Log.e("Hi  ==>", "Size: " + point.x + " " + point.y);
		// On lift before closing: if there are 13 or more points and the last one is not near the
		// start, the start point is appended to close the outline and the dialog opens.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			mlastpoint = point;
			if (flgPathDraw) {
				int minPoints = 12;
				if (points.size() > minPoints && !comparepoint(mfirstpoint, mlastpoint)) {
					flgPathDraw = false;
					points.add(mfirstpoint);
					showcropdialog();
				}
			}

		}
		return true;
	}

	/**
	 * Bounds are strict, so each axis must differ by less than 3 px. Example: first (100,100) and
	 * current (102,98) give 99<100<105 and 95<100<101, which is true once 10 points exist; an
	 * offset of exactly 3 fails.
	 */
	private boolean comparepoint(Point first, Point current) {
		int left = -3, right = 3, top = -3, bottom = 3;
		left = current.x + left;
		top = current.y + top;
		right = current.x + right;
		bottom = current.y + bottom;
		if (left < first.x && first.x < right && top < first.y
				&& first.y < bottom) {
			if (points.size() >= 10) {
				return true;
			}
		} else {
			return false;
		}
		return false;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int Oldwidth() {
		return width;
	}

	public int Oldheight() {
		return height;
	}

	public Bitmap getCroppedBitmap() {
        return Bitmapcropped;
	}

	/**
	 * Appends a copy of the first point to close the outline. An empty list throws
	 * IndexOutOfBoundsException.
	 */
	public void fillinPartofPath() {
		Point point = new Point();
		point.x = points.get(0).x;
		point.y = points.get(0).y;
		points.add(point);
		invalidate();
	}

	public void resetView() {
		try {
			points.clear();
			bfirstpoint = false;
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.STROKE);
			flgPathDraw = true;
			drawnewBit = false;
			drawOldBit = true;
			invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Bitmap processingBitmap_Blur(Bitmap bmp) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		Paint paint = new Paint();
		Bitmap bitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		Bitmap extractAlpha = bmp.extractAlpha();

		paint.setColor(Color.WHITE);
		canvas.drawBitmap(extractAlpha, 0, 0, paint);

		paint.setMaskFilter(new BlurMaskFilter(30, BlurMaskFilter.Blur.NORMAL));
		canvas.drawBitmap(extractAlpha, 0, 0, paint);

		paint.setMaskFilter(new BlurMaskFilter(30, BlurMaskFilter.Blur.INNER));
		canvas.drawBitmap(bmp, 0, 0, paint);

		return bitmap;
	}

	
	private void showcropdialog() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_NEGATIVE:
                    try{
                        // The path is filled with a default opaque paint on a transparent
                        // canvas-sized bitmap. SRC_IN then keeps bitmapCrop's pixels only where
                        // the path left alpha.
                        Bitmap bmp = Bitmap.createBitmap(bitmapCrop.getWidth(),bitmapCrop.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bmp);
                        Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        Path path = new Path();
                        for (int i = 0; i < points.size(); i++) {
                            path.lineTo(points.get(i).x, points.get(i).y);
                        }
                        canvas.drawPath(path, paint);
                        // keep only the part inside the drawn path
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                        canvas.drawBitmap(bitmapCrop, 0,0,paint);
                        Bitmapcropped =bmp;
                    }catch (Exception e){
                        e.printStackTrace();
                    }finally {
                        // Runs even when the crop threw, for example with bitmapCrop still null.
                        // Bitmapcropped then keeps its previous value, and onDraw catches any
                        // failure to draw it.
                        drawnewBit=true;
                        drawOldBit=false;
                        invalidate();
                    }
					break;

				case DialogInterface.BUTTON_POSITIVE:
                    try{
                        // This copy supplies only the size and config of the output; the pixels
                        // come from bitmapCrop.
                        Bitmap bitmap1 = Bitmap.createBitmap(bitmapCrop, 0, 0, bitmapCrop.getWidth(), bitmapCrop.getHeight());
                        // Like the inside crop, the output matches bitmapCrop's canvas size, so
                        // the path in touch coordinates lines up with its pixels.
                        Bitmap bmpOut = Bitmap.createBitmap(bitmap1.getWidth(), bitmap1.getHeight(), bitmap1.getConfig());
                        Canvas canvas = new Canvas(bmpOut);
                        Paint paint = new Paint();
                        paint.setAntiAlias(true);
                         Path path = new Path();
                        for (int i = 0; i < points.size(); i++) {
                            path.lineTo(points.get(i).x, points.get(i).y);
                        }
                        canvas.drawPath(path, paint);
                        // keep only the part outside the drawn path
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
                        canvas.drawBitmap(bitmapCrop, 0, 0, paint);

                        Bitmapcropped=bmpOut;
                    }catch (Exception e){
                        e.printStackTrace();
                    }finally {
                        drawnewBit=true;
                        drawOldBit=false;
                        invalidate();
                    }
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		// The negative button is In and the positive button is Out. setCancelable(false) applies
		// to the shown dialog, so back presses and outside touches cannot dismiss it and one
		// option must be chosen.
		builder.setMessage(R.string.CropInorOut)
                .setNegativeButton(R.string.In, dialogClickListener)
                .setPositiveButton(R.string.Out, dialogClickListener).show()
                .setCancelable(false);
	}

}
