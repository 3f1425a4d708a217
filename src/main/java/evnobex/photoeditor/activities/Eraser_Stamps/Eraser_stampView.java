/*
 * Implements an eraser view: each finger's stroke is drawn with a CLEAR-mode paint into the
 * offscreen bitmap mBitmap, which removes pixels instead of painting them. Touch events bind each
 * pointer to a LinePath from a fixed pool; when the finger lifts, the path is committed to mCanvas
 * and a copy of it is stored with a copy of its paint for undo and redo. In circle mode no stroke
 * is drawn; lifting the last finger erases one circle of DrawCircle_radius at the cursor. onDraw
 * stacks the background, the committed bitmap, any strokes still in progress and a cursor ring.
 * Eraser_Stamp.size must be set before construction, and drawonbitmap and Matrixdrawonbitmap must
 * be set before undo is called while DrawBitmap is true.
 */
package evnobex.photoeditor.activities.Eraser_Stamps;

import evnobex.photoeditor.R;
import evnobex.photoeditor.activities.Eraser_Stamp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class Eraser_stampView extends View {
    /**
     * Sets both the starting stroke width of mPaint and the cursor ring, whose radius is half of
     * it with integer division, so 30 gives 15. It is static, so it is shared by every instance.
     */
    public static int DEFAULT_BRUSH_SIZE = 30;
    /**
     * Radius of the circle erased in circle mode, also used for the guide ring; the inner white
     * ring is 10 smaller, so 100 gives 90.
     */
    public static int DrawCircle_radius = 100;
    private static final int CHOOSE_IMAGE = 0;

    /**
     * Static switch between freehand erasing and erasing one circle when the finger lifts; a
     * change made anywhere affects every instance.
     */
    public static boolean drawCircle;
    float cirX;
    float cirY;
    Eraser_stampView contentView;
    Eraser_Stamp eraser_stamp;
    /**
     * addallPath and pathPaint are parallel lists, so the path at index i is replayed with the
     * paint at index i; every add and remove touches both so their sizes stay equal.
     */
    ArrayList<Path> addallPath = new ArrayList<Path>();
    ArrayList<Paint> pathPaint = new ArrayList<Paint>();

    /**
     * Stack of steps taken off by undo; the last element is the next one redo restores. Committing
     * a new step empties it.
     */
    ArrayList<Path> UndoneAllPath = new ArrayList<Path>();
    ArrayList<Paint> UndonePathPaint = new ArrayList<Paint>();
    boolean DrawBitmap=true;
    public Bitmap mBitmap;
    /**
     * Base image and its placement matrix; undo redraws them before replaying the steps that are
     * kept.
     */
    public static Bitmap drawonbitmap;
    public static Matrix Matrixdrawonbitmap;
    private Bitmap mBitmapBackground;
    private Canvas mCanvas;
    private Paint mBitmapPaint;
    private boolean doubleBackToExitPressedOnce = false;
    private boolean waitingForBackgroundColor = false;
    private boolean extractingColor = false;
    /**
     * The shared eraser paint; it holds the CLEAR mode between operations, and undo and redo set
     * it back to CLEAR once they finish.
     */
    static public Paint mPaint;
    /**
     * A value of 0 counts as unset, so onDraw moves the cursor away from the origin. A touch
     * exactly on x 0 or y 0 is therefore treated as unset too.
     */
    public float realX = 0;
    public float realY = 0;
    RectF bitmapRect = new RectF();
    int BrushColor = Color.BLACK;
    int BrushColor2 = Color.WHITE;
    /**
     * Used for the outer cursor ring in place of BrushColor2 when mPaint is white, so the ring
     * still contrasts.
     */
    int BrushColor2setBlack = Color.BLACK;
    Paint paintBrush ;
    Paint paintBrush2 ;
    Paint paintcircle ;
    Paint paintcircle2 ;

    public Canvas getCanvas() {
        return mCanvas;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Hides the cursor by setting its colors to transparent, so onDraw still draws the rings but
     * they show nothing.
     */
    public void hideBrush() {
        BrushColor = Color.TRANSPARENT;
        BrushColor2 = Color.TRANSPARENT;
        BrushColor2setBlack = Color.TRANSPARENT;
        if (drawCircle)
            hideBrushCircle();
        invalidate();
    }

    public void showBrush() {
        BrushColor = Color.BLACK;
        BrushColor2 = Color.WHITE;
        BrushColor2setBlack = Color.BLACK;
        if (drawCircle)
            showBrushCircle();
        invalidate();
    }

    int BrushCircleColor;
    int BrushCircleColor2;

    public void hideBrushCircle() {
        BrushCircleColor = Color.TRANSPARENT;
        BrushCircleColor2 = Color.TRANSPARENT;
        invalidate();
    }

    public void showBrushCircle() {
        BrushCircleColor = Color.parseColor("#66000000");
        BrushCircleColor2 = Color.WHITE;
        invalidate();
    }

    //Undo Redo

    public void undo() {

            if(addallPath.size()>0) {
                // CLEAR strokes cannot be reversed in place, so the bitmap is wiped and rebuilt
                // from the base image plus every step that is kept.
                mBitmap.eraseColor(Color.TRANSPARENT);
                showBrush();
                mPaint.setXfermode(null);
                mPaint.setAlpha(255);
                if(DrawBitmap) {
                    // The base image is drawn through the same matrix each time, so it lands where
                    // it was first placed.
                    Bitmap baseCopy = Bitmap.createBitmap(drawonbitmap);
                    mCanvas.drawBitmap(baseCopy, Matrixdrawonbitmap, null);
                }
                int i;
                // The last step moves to the undone stacks before the replay. With three steps,
                // step 3 is moved and steps 1 and 2 are replayed.
                UndoneAllPath.add(addallPath.get(addallPath.size() - 1));
                UndonePathPaint.add(pathPaint.get(pathPaint.size() - 1));
                addallPath.remove(addallPath.size() - 1);
                pathPaint.remove(pathPaint.size() - 1);
                // Steps are replayed in their original order, each with its own saved paint copy,
                // so the result matches the state before the removed step.
                for (i = 0; i < addallPath.size(); i++) {
                    mCanvas.drawPath(addallPath.get(i), pathPaint.get(i));

                }
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                invalidate();
            }
            invalidate();

    }
/**
 * Resets every pooled path, dropping strokes that are still in progress. Committed steps and the
 * bitmap stay as they are, and the view is not invalidated here.
 */
public void clearPaths(){
for (LinePath linePath : multiLinePathManager.superMultiPaths) linePath.clearPath();
}
    /**
     * Draws only the most recently undone step on top of the current bitmap rather than rebuilding
     * it. After two undos the undone stack holds step 3 and then step 2, so redo brings back step
     * 2 first.
     */
    public void redo() {
        mPaint.setXfermode(null);
        mPaint.setAlpha(255);
        if (UndoneAllPath.size() > 0) {
            mCanvas.drawPath(UndoneAllPath.get(UndoneAllPath.size() - 1), UndonePathPaint.get(UndonePathPaint.size() - 1));
            addallPath.add(UndoneAllPath.get(UndoneAllPath.size() - 1));
            pathPaint.add(UndonePathPaint.get(UndonePathPaint.size() - 1));
            UndoneAllPath.remove(UndoneAllPath.size() - 1);
            UndonePathPaint.remove(UndonePathPaint.size() - 1);
        }
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        invalidate();

    }


    @SuppressLint("NewApi")
    public Eraser_stampView(Context c) {
        super(c);
        addallPath = new ArrayList<>();
        paintBrush = new Paint();
        paintBrush2 = new Paint();
        paintBrush.setAntiAlias(true);
        paintBrush2.setAntiAlias(true);
        mPaint = new Paint();
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(DEFAULT_BRUSH_SIZE);
        paintcircle = new Paint();
        paintcircle2 = new Paint();
        BrushCircleColor = Color.parseColor("#66000000");
        BrushCircleColor2 = Color.WHITE;

        // The view size is read when the constructor runs, and onDraw places the first cursor
        // position relative to this rectangle.
        bitmapRect.right = getWidth();
        bitmapRect.bottom = getHeight();
        this.setId(R.id.CanvasId);
        // Both bitmaps take Eraser_Stamp.size x and y as their width and height.
        if (evnobex.photoeditor.activities.Eraser_Stamp.size != null) {
            mBitmapBackground = Bitmap.createBitmap(evnobex.photoeditor.activities.Eraser_Stamp.size.x, evnobex.photoeditor.activities.Eraser_Stamp.size.y, Bitmap.Config.ARGB_8888);
            mBitmap = Bitmap.createBitmap(evnobex.photoeditor.activities.Eraser_Stamp.size.x, evnobex.photoeditor.activities.Eraser_Stamp.size.y, Bitmap.Config.ARGB_8888);
        }
        mCanvas = new Canvas(mBitmap);
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        // The pool of per-finger paths is built once and reused for the life of the view.
        multiLinePathManager = new MultiLinePathManager(MAX_POINTERS);

    }


    private MultiLinePathManager multiLinePathManager;

    /**
     * Fixed pool of paths, one per active pointer. Lookups scan the whole array, and a path is
     * free while it has no pointer id.
     */
    private class MultiLinePathManager {
        public LinePath[] superMultiPaths;

        MultiLinePathManager(int maxPointers) {
            superMultiPaths = new LinePath[maxPointers];
            for (int i = 0; i < maxPointers; i++) {
                superMultiPaths[i] = new LinePath();
            }
        }

        /**
         * Returns null when no path holds this pointer, for example when that finger found the
         * pool full as it went down.
         */
        public LinePath findLinePathFromPointer(int pointer) {
            for (LinePath linePath : superMultiPaths) {
                if (linePath.isAssociatedToPointer(pointer)) {
                    return linePath;
                }
            }
            return null;
        }


        /**
         * Binds the pointer to the first free path, or returns null when all MAX_POINTERS paths
         * are in use.
         */
        public LinePath addLinePathWithPointer(int pointer) {
            for (LinePath linePath : superMultiPaths) {
                if (linePath.isDisassociatedFromPointer()) {
                    linePath.associateToPointer(pointer);
                    return linePath;
                }
            }
            return null;
        }


    }


    /**
     * A Path that also records the pointer id it belongs to and the last point it accepted.
     */
    private class LinePath extends Path {

        private Integer idPointer = null;

        public float getLastX() {
            return lastX;
        }

        public float getLastY() {
            return lastY;
        }

        private float lastX;
        private float lastY;

        public void touchStart(float x, float y) {

            reset();

            moveTo(x, y);
            lastX = x;
            lastY = y;
        }

        /**
         * Movements under TOUCH_TOLERANCE on both axes are ignored. Otherwise the curve runs to
         * the midpoint, using the previous point as its control. From (10,10) to (20,14), dx is
         * 10, so the curve ends at (15,12).
         */
        public void touchMove(float x, float y) {
            float dx = Math.abs(x - lastX);
            float dy = Math.abs(y - lastY);

            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {

                // Use quadTo() for smooth points
                quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);

                lastX = x;
                lastY = y;
            }
        }


        public boolean isDisassociatedFromPointer() {
            return idPointer == null;
        }

        public boolean isAssociatedToPointer(int pointer) {
            // idPointer is an Integer; comparing it with an int unboxes it, so this compares
            // values.
            return idPointer != null && idPointer == pointer;
        }

        public void disassociateFromPointer() {
            idPointer = null;
        }

        public void associateToPointer(int pointer) {
            idPointer = pointer;
        }

        public void clearPath() {
            reset();
        }
    }


    private static final float TOUCH_TOLERANCE = 4;


    private static int MAX_POINTERS = 10;


    /**
     * Draws in layers from bottom to top: background, committed bitmap, live strokes drawn with
     * mPaint, and then the cursor rings.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setAntiAlias(true);

        canvas.drawBitmap(mBitmapBackground, 0, 0, new Paint());
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        for (int i=0; i< multiLinePathManager.superMultiPaths.length; i++) {
            canvas.drawPath(multiLinePathManager.superMultiPaths[i], mPaint);
        }
        paintBrush.setColor(BrushColor);
        paintBrush.setStyle(Paint.Style.STROKE);
        paintBrush.setStrokeWidth(5);

        paintBrush2.setStrokeWidth(3);
        paintBrush2.setStyle(Paint.Style.STROKE);
        // With bitmapRect at 0,0 this puts the cursor at (200, 200).
        if (realX == 0 || realY == 0) {
            realX = bitmapRect.right + 200;
            realY = bitmapRect.top + 200;
        }
        if (mPaint.getColor() == Color.WHITE)
        paintBrush2.setColor(BrushColor2setBlack);
        else
           paintBrush2.setColor(BrushColor2);
        // The outer ring has a stroke of 3 and the inner one a stroke of 5, three pixels smaller.
        // A brush size of 30 gives radii of 15 and 12.
        canvas.drawCircle(realX, realY, DEFAULT_BRUSH_SIZE / 2, paintBrush2);
        canvas.drawCircle(realX, realY, DEFAULT_BRUSH_SIZE / 2 - 3, paintBrush);
        paintcircle.setColor(BrushCircleColor);
        paintcircle.setStyle(Paint.Style.STROKE);
        // The guide rings take the current stroke width, so they thicken as the brush grows.
        paintcircle.setStrokeWidth(mPaint.getStrokeWidth());
        paintcircle2.setColor(BrushCircleColor2);
        paintcircle2.setStyle(Paint.Style.STROKE);
        paintcircle2.setStrokeWidth(mPaint.getStrokeWidth());
        if (drawCircle) {
            canvas.drawCircle(realX, realY, DrawCircle_radius, paintcircle);
            canvas.drawCircle(realX, realY, DrawCircle_radius - (10), paintcircle2);
        }

    }



    private MaskFilter mEmboss;
    private MaskFilter mBlur;

    /**
     * Returns true for every action, so the view receives the rest of each gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getActionMasked();

        switch (action) {
            // No break here: the first finger falls through to POINTER_DOWN and gets a path like
            // any other pointer.
            case MotionEvent.ACTION_DOWN:
                cirX = event.getX();
                cirY = event.getY();
                realX = event.getX();
                realY = event.getY();
                invalidate();
            case MotionEvent.ACTION_POINTER_DOWN: {
                //we have a new pointer. lets add it to the list of pointers
                int pointerIndex = event.getActionIndex();
                int pointId = event.getPointerId(pointerIndex);
                LinePath pathNew = multiLinePathManager.addLinePathWithPointer(pointId);
                if (pathNew != null) {
                    pathNew.touchStart(event.getX(pointerIndex), event.getY(pointerIndex));
                } else {
                    Log.e("anupam", "Too many fingers!");
                }
                break;
            }
            // Falls through to the POINTER_UP case. In circle mode this block has already freed
            // the path, so the lookup there finds nothing. In stroke mode that case commits the
            // last finger's stroke.
            case MotionEvent.ACTION_UP: {
                // in circle mode, erase a circle at the last position and record it
                if(drawCircle){
                int pointerIndex = event.getActionIndex();
                int pointId = event.getPointerId(pointerIndex);
                LinePath pathNew = multiLinePathManager.findLinePathFromPointer(pointId);
                mCanvas.drawCircle(realX, realY, DrawCircle_radius, mPaint);

                pathNew.addCircle(realX,realY,DrawCircle_radius,Path.Direction.CW);
                // The path and paint are copied because the pooled path is reset and mPaint may
                // change later.
                addallPath.add(new Path(pathNew));
                pathPaint.add(new Paint(mPaint));
                // A new step ends what redo could bring back.
                UndoneAllPath.clear();
                UndonePathPaint.clear();
                pathNew.reset();

                pathNew.disassociateFromPointer();
                }
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP: {
                //get the path bound to this pointer and commit it
                int pointerIndex = event.getActionIndex();
                int pointId = event.getPointerId(pointerIndex);
                LinePath pathA = multiLinePathManager.findLinePathFromPointer(pointId);
                    if(!drawCircle&&pathA!=null) {
                    // Ends the stroke at the last accepted point, since quadTo stopped at a
                    // midpoint short of it.
                    pathA.lineTo(pathA.getLastX(), pathA.getLastY());
                    mCanvas.drawPath(pathA, mPaint);
                    addallPath.add(new Path(pathA));
                    pathPaint.add(new Paint(mPaint));
                    UndoneAllPath.clear();
                    UndonePathPaint.clear();

                        pathA.reset();

                    pathA.disassociateFromPointer();


                } else if (pathA != null) {
                    // In circle mode only a lifted last finger erases; any other finger's path is
                    // freed here, so the pool never runs out.
                    pathA.reset();
                    pathA.disassociateFromPointer();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // The cursor follows the first pointer. In circle mode the paths do not grow; only
                // the cursor and guide ring move.
                realX = event.getX();
                realY = event.getY();
                if(!drawCircle) {
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        int pointId = event.getPointerId(i);
                        int pointerIndex = event.findPointerIndex(pointId);
                        LinePath pathA = multiLinePathManager.findLinePathFromPointer(pointId);
                        if (pathA != null) {
                            pathA.touchMove(event.getX(pointerIndex), event.getY(pointerIndex));
                        }
                    }
                }
                invalidate();

                break;
            }
        }


        invalidate();
        return true;
    }
}
