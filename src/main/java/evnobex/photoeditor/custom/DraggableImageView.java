/*
 * Hosts a base image and draws movable overlay bitmaps on top of it, clipped to the image's
 * on-screen bounds. A touch listener picks the topmost overlay under a finger. It then drags that
 * overlay with one finger, or scales and rotates it with two, and keeps the preview views, size
 * labels and EditActivity's static stamp size in step. Each placement and each finished gesture
 * pushes entries onto an operation stack that undo() walks back. The host must hand in the
 * preview, label, toolbar and list views through the setter methods before any touch or
 * addOverlayBitmap call. onDraw must also run once with a drawable set, so that the image bounds
 * and canvas size exist.
 */
package evnobex.photoeditor.custom;

import evnobex.photoeditor.activities.EditActivity;
import evnobex.photoeditor.model.BitmapOperationMap;
import evnobex.photoeditor.model.DraggableBitmap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;
import java.util.Stack;

@SuppressLint("AppCompatCustomView")
public class DraggableImageView extends ImageView {
    /**
     * Overlays in drawing order: index 0 is painted first, so later entries appear above earlier
     * ones and win hit tests.
     */
    private List<DraggableBitmap> mOverlayBitmaps;
    /**
     * A flag to indicate should be drawn opacity rectangle background
     */
    private boolean mDrawOpacityBackground = false;

    /**
     * Private Paint instance
     */
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Current active bitmap
     */
    private DraggableBitmap mActiveBitmap = null;

    /**
     * The bounds of inner rectangle image
     */
    private RectF mInnerImageBounds = null;

    /**
     * The stack type structure of {@link BitmapOperationMap}
     */
    private Stack<BitmapOperationMap> mOperationStack = new Stack<>();
    private static final String TAG = "Draggable Bitmap";
    Paint bitPaint;
    ImageView selectedstick;
    ImageView selectedstick2;
    TextView stampSize;
    TextView stampSize2;
    RelativeLayout laystickselected2;
    ListView listViewstamp;
    LinearLayout toolbitmapMode;
    LinearLayout toolbottom;
    EditActivity editActivity;
    /**
     * Canvas size from the latest onDraw; addOverlayBitmap centres new overlays with it, so it is
     * 0 until the first draw.
     */
    int CanvasWidth;
    int CanvasHeight;
    ListView LayerlistView;
    /**
     * Raw bitmaps added alongside mOverlayBitmaps in addOverlayBitmap and removed when undo
     * applies a NEW entry; removeoldbitmapfromlist treats its indices as matching the overlay
     * list.
     */
    ArrayList<Bitmap> layerBitmaps = new ArrayList<Bitmap>();
    ArrayList<Integer> stampId = new ArrayList<Integer>();
    ArrayList<Matrix> stampMatrix =new ArrayList<>();
    /**
     * Index into mOverlayBitmaps of the overlay last picked by touch.
     */
    int curentId;
    /**
     * Random id given to the most recently added overlay, read back through getRandomid.
     */
    int RanDomId;
    public enum EDITMODE {
        NONE,
        DRAG,
        ZOOM,
        ROTATE
    }

    /**
     * This variable is the object which helps user drag bitmap.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Persists between events of one gesture: DRAG after a hit on ACTION_DOWN, ZOOM after a
        // second finger lands at a nonzero distance, NONE once an extra finger lifts.
        private EDITMODE mEditMode = EDITMODE.NONE;
        private PointF mStart = new PointF();
        private PointF mMid = new PointF();
        private float mNewRotation = 0f;
        private float mStartRotation = 0F;
        private float mOldDistance;
        // Holds both pointers' coordinates from ACTION_POINTER_DOWN; only its being non-null
        // matters, as that enables rotation during ZOOM.
        private float[] mLastEvent;
        // True when no move has happened since the last down or up, which lets the ACTION_UP block
        // record the gesture.
        private boolean touchMoveEndChecker = false;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    touchMoveEndChecker = true;
                    mDrawOpacityBackground = true;
                    // The hit test also marks every overlay inactive and activates only the one
                    // found.
                    int index = findTouchedBitmap(event.getX(), event.getY());
                    if (index != -1) {
                        curentId = index;
                        /* it means user touch the bitmap**/
                        mActiveBitmap = mOverlayBitmaps.get(index);
                        selectedstick.setImageBitmap(mActiveBitmap.mBitmap);
                        selectedstick2.setImageBitmap(mActiveBitmap.mBitmap);
                        // Reads the matrix's scale entries to show the on-screen size, e.g. a
                        // 200x100 bitmap at scale 1.5 reads 300x150.
                        float[] mat = new float[9];
                        mActiveBitmap.getCurrentMatrix().getValues(mat);
                        float scalex = mat[Matrix.MSCALE_X];
                        float scaley = mat[Matrix.MSCALE_Y];
                        float w = scalex * mActiveBitmap.mBitmap.getWidth();
                        float h = scaley * mActiveBitmap.mBitmap.getHeight();
                        int h2 = Math.round(h);
                        int w2 = Math.round(w);
                        stampSize.setText(w2 + "x" + h2);
                        stampSize2.setText(w2 + "x" + h2);
                        toolbitmapMode.setVisibility(VISIBLE);
                        laystickselected2.setVisibility(VISIBLE);
                        toolbottom.setVisibility(GONE);
                        // For a matrix rotated by angle θ, MSKEW_X is -sin θ and MSCALE_X is cos θ
                        // (times the scale), so this yields -θ; turning the previews by -angle
                        // turns them by θ to match the overlay.
                        double radians = Math.atan2(mat[Matrix.MSKEW_X], mat[Matrix.MSCALE_X]);
                        float angle = Math.round(Math.toDegrees(radians));
                        selectedstick.setRotation(-angle);
                        selectedstick2.setRotation(-angle);
                        EditActivity.StampWidth = w2;
                        EditActivity.StampHeight = h2;
                        mLastEvent = null;
                        mEditMode = EDITMODE.DRAG;
                        mStart.set(event.getX(), event.getY());
                        if (mActiveBitmap != null) {
                            // Snapshot of the matrix at touch-down; each move rebuilds from it, so
                            // the translation is measured from the start point rather than
                            // accumulated per event.
                            mActiveBitmap.setSavedMatrix(mActiveBitmap.getCurrentMatrix());
                        }
                    } else {
                        // A touch outside every overlay clears the selection and swaps the stamp
                        // toolbar back for the bottom toolbar.
                        mActiveBitmap = null;
                        selectedstick.setImageBitmap(null);
                        selectedstick2.setImageBitmap(null);
                        stampSize.setText("");
                        stampSize2.setText("");
                        toolbitmapMode.setVisibility(GONE);
                        toolbottom.setVisibility(VISIBLE);
                        laystickselected2.setVisibility(GONE);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Cleared so the fall-through into the ACTION_UP block records nothing on a
                    // move; that block then sets the flag true again, so the real ACTION_UP after
                    // a move does record the gesture.
                    touchMoveEndChecker = false;
                    mDrawOpacityBackground = true;
                    if (mActiveBitmap != null) {
                        if (mEditMode == EDITMODE.DRAG) {
                            // Resets to the touch-down matrix, then applies the whole offset, e.g.
                            // down at (100,100) and now at (130,90) gives a translation of
                            // (30,-10).
                            mActiveBitmap.setCurrentMatrix(mActiveBitmap.getSavedMatrix());
                            mActiveBitmap.getCurrentMatrix().postTranslate(
                                    event.getX() - mStart.x,
                                    event.getY() - mStart.y);
                        }else if (mEditMode == EDITMODE.ZOOM && event.getPointerCount() == 2) {
                            // Scale is the ratio of current to initial finger spacing, about the
                            // midpoint taken at pointer-down: fingers 100 px apart growing to 150
                            // px give 1.5.
                            float newDist = spacing(event);
                            mActiveBitmap.setCurrentMatrix(mActiveBitmap.getSavedMatrix());
                            if (newDist > 0) {
                                float scale = newDist / mOldDistance ;
                                mActiveBitmap.getCurrentMatrix().postScale(scale, scale, mMid.x, mMid.y);
                            }
                            if (mLastEvent != null) {
                                mNewRotation = rotation(event);
                                // Rotation is the change in angle of the line between the two
                                // fingers since pointer-down, applied about the centre of the
                                // scaled overlay's bounding box.
                                float r = mNewRotation - mStartRotation;
                                RectF b = new RectF(0, 0, mActiveBitmap.mBitmap.getWidth(), mActiveBitmap.mBitmap.getHeight());
                                mActiveBitmap.getCurrentMatrix().mapRect(b);
                                mActiveBitmap.getCurrentMatrix().postRotate(r, b.left + b.width() / 2, b.top + b.height() / 2);
                            }
                        }
                        // Refreshes the size labels and preview rotation on every move, including
                        // in NONE mode after a finger has lifted.
                        float[] mat = new float[9];
                        mActiveBitmap.getCurrentMatrix().getValues(mat);
                        float scalex = mat[Matrix.MSCALE_X];
                        float scaley = mat[Matrix.MSCALE_Y];
                        float w = scalex * mActiveBitmap.mBitmap.getWidth();
                        float h = scaley * mActiveBitmap.mBitmap.getHeight();
                        int h2 = Math.round(h);
                        int w2 = Math.round(w);
                        stampSize.setText(w2 + "x" + h2);
                        stampSize2.setText(w2 + "x" + h2);
                        double radians = Math.atan2(mat[Matrix.MSKEW_X], mat[Matrix.MSCALE_X]);
                        float angle = Math.round(Math.toDegrees(radians));
                        selectedstick.setRotation(-angle);
                        selectedstick2.setRotation(-angle);
                        EditActivity.StampWidth = w2;
                        EditActivity.StampHeight = h2;
                    }
                    // falls through to the ACTION_UP handling

                case MotionEvent.ACTION_UP:

                    // Records the finished gesture: a copy of the current matrix goes onto the
                    // stack as an ADD entry so undo can return to this pose, and the overlay is
                    // deactivated.
                    if (touchMoveEndChecker) {
                        mDrawOpacityBackground = false;
                        if (mActiveBitmap != null) {
                            mOperationStack.push(new BitmapOperationMap(
                                    mActiveBitmap,
                                    new Matrix(mActiveBitmap.getCurrentMatrix()),
                                    BitmapOperationMap.OPERATION.ADD));
                            mActiveBitmap.deActivate();
                        }
                    }
                    touchMoveEndChecker = true;
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    touchMoveEndChecker = false;
                    mDrawOpacityBackground = true;
                    if (mActiveBitmap != null) {
                        // Zoom starts only when the fingers are apart; at zero spacing the mode
                        // stays as it was, so the ZOOM branch never divides by this zero.
                        mOldDistance = spacing(event);
                        if (mOldDistance > 0f) {
                            mActiveBitmap.setSavedMatrix(mActiveBitmap.getCurrentMatrix());
                            midPoint(mMid, event);
                            mEditMode = EDITMODE.ZOOM;
                        }
                        mLastEvent = new float[4];
                        mLastEvent[0] = event.getX(0);
                        mLastEvent[1] = event.getX(1);
                        mLastEvent[2] = event.getY(0);
                        mLastEvent[3] = event.getY(1);

                        // Baseline angle for the rotation delta computed during ZOOM moves.
                        mStartRotation = rotation(event);
                    }
                    break;



                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting any extra finger ends drag and zoom until the next ACTION_DOWN.
                    mEditMode = EDITMODE.NONE;
                    break;
            }
            // Redraws after every event and consumes it, so the following move and up events keep
            // arriving at this listener.
            invalidate();
            return true;
        }
    };

    public DraggableImageView(Context context) {
        super(context);
        initMembers();
        bitPaint = new Paint();
        bitPaint.setFilterBitmap(true);
        // Bitmap filtering smooths overlays drawn through scaled or rotated matrices.
        mPaint.setFilterBitmap(true);
        setOnTouchListener(touchListener);
    }
    public DraggableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMembers();
        bitPaint = new Paint();
        bitPaint.setFilterBitmap(true);
        mPaint.setFilterBitmap(true);
        setOnTouchListener(touchListener);
    }

    private void initMembers() {
        mOverlayBitmaps = new ArrayList<>();

    }

    /**
     * Requires onDraw to have run with a drawable set, since mInnerImageBounds is assigned only
     * there. The overlay is centred on the canvas, e.g. a 200 px wide bitmap on a 1080 px canvas
     * is shifted 440 px right. NEW then ADD are pushed, so an undo right after placement peeks NEW
     * and removes the overlay. Undoing a later gesture peeks this ADD and restores the placement
     * pose. The new overlay becomes active and the stamp toolbar is shown.
     */
    public void addOverlayBitmap(DraggableBitmap overlayBitmap, float topMargin) {
        Random generator = new Random();
        int n = 1000;
        // Id in the range 0 to 999.
        int randomId = generator.nextInt(n);
         overlayBitmap.setmId(randomId);
         RanDomId = randomId;
        // Offset to the image's top-left on screen; findTouchedBitmap falls back to it when an
        // overlay has no current matrix.
        Matrix MarginMatrix = new Matrix();
        MarginMatrix.postTranslate(mInnerImageBounds.left, mInnerImageBounds.top);
        overlayBitmap.setMarginMatrix(MarginMatrix);

        Matrix imageMatrix = new Matrix();
        imageMatrix.postTranslate(
                ( CanvasWidth - overlayBitmap.mBitmap.getWidth()) / 2.0f,
                (CanvasHeight - overlayBitmap.mBitmap.getHeight()) / 2.0f);

        Matrix mat = new Matrix();
        mat.postConcat(imageMatrix);
        overlayBitmap.setCurrentMatrix(mat);

        mOperationStack.push(
                new BitmapOperationMap(overlayBitmap, null, BitmapOperationMap.OPERATION.NEW ));
        mOperationStack.push(
                new BitmapOperationMap(
                        overlayBitmap,
                        overlayBitmap.getCurrentMatrix(),
                        BitmapOperationMap.OPERATION.ADD));

        mOverlayBitmaps.add(overlayBitmap);


        layerBitmaps.add(overlayBitmap.mBitmap);

        mActiveBitmap = overlayBitmap;
        selectedstick.setImageBitmap(mActiveBitmap.mBitmap);
        selectedstick2.setImageBitmap(mActiveBitmap.mBitmap);
        toolbitmapMode.setVisibility(VISIBLE);
        laystickselected2.setVisibility(VISIBLE);
        toolbottom.setVisibility(GONE);
        float[] mat3 = new float[9];
        mActiveBitmap.getCurrentMatrix().getValues(mat3);
        float scalex = mat3[Matrix.MSCALE_X];
        float scaley = mat3[Matrix.MSCALE_Y];
        float w = scalex * mActiveBitmap.mBitmap.getWidth();
        float h = scaley * mActiveBitmap.mBitmap.getHeight();
        int h2 = Math.round(h);
        int w2 = Math.round(w);
        stampSize.setText(w2 + "x" + h2);
        stampSize2.setText(w2 + "x" + h2);
        toolbitmapMode.setVisibility(VISIBLE);
        laystickselected2.setVisibility(VISIBLE);
        toolbottom.setVisibility(GONE);
        EditActivity.StampWidth = w2;
        EditActivity.StampHeight = h2;
        // Redraws the stamp list so it shows the new entry.
        listViewstamp.invalidateViews();
        listViewstamp.refreshDrawableState();

    }

    /**
     * Checks each overlay against the axis-aligned box of its mapped bounds, so for a rotated
     * overlay the box corners outside the bitmap still count. Later indices overwrite earlier
     * matches, giving the topmost overlay. Each overlay is deactivated on the way, and only the
     * winner is activated and marked touched. -1 means no hit, as with an empty list or a tap at
     * x=50 against a box spanning 60 to 260.
     */
    private int findTouchedBitmap( float x, float y) {
        int size = mOverlayBitmaps.size();
        int resultIndex = -1;
        DraggableBitmap foundedBitmap = null;

        for (int i = 0; i < size; i++) {
            DraggableBitmap currentOverlay = mOverlayBitmaps.get(i);
            currentOverlay.deActivate();

            // get the current bitmap [rectangle] bounding coordinates
            RectF bitmapRect = new RectF(0, 0,
                    currentOverlay.mBitmap.getWidth(), currentOverlay.mBitmap.getHeight());

            Matrix unionMatrix = currentOverlay.getCurrentMatrix() == null ? currentOverlay.getMarginMatrix()
                    : currentOverlay.getCurrentMatrix();
            unionMatrix.mapRect(bitmapRect);

            // hit test against the mapped bounds; the last match is the topmost bitmap
            float leftX = bitmapRect.left;
            float topY = bitmapRect.top;

            if (x >= leftX && x < leftX + bitmapRect.width()
                    && y >= topY && y < topY + bitmapRect.height()) {
                resultIndex = i;
                foundedBitmap = currentOverlay;
            }
        }

        if (foundedBitmap != null) {
            if (!foundedBitmap.isTouched()) {
                foundedBitmap.setTouched(true);
            }
            foundedBitmap.activate();
        }

        return resultIndex;
    }

    /**
     * Distance between the first two pointers; the event must carry at least two pointers.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Calculate the mid point of the first two fingers
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Calculate the degree to be rotated by.
     */
    private float rotation(MotionEvent event) {
        // Angle in degrees, from -180 to 180, of the line from pointer 1 to pointer 0.
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }
    public List<DraggableBitmap> getOverlayList() {
        return mOverlayBitmaps;
    }

    /**
     * Pops the newest entry, then applies the entry now on top: NEW removes that overlay, and ADD
     * restores its stored matrix. For example, after a placement and one drag the stack is NEW,
     * ADD, ADD; undo pops the drag entry and restores the placement matrix. When the pop empties
     * the stack, the popped entry itself is applied. An empty stack does nothing.
     */
    public void undo() {
        if (!mOperationStack.empty()) {
            BitmapOperationMap bitmapOperationMap = mOperationStack.pop();
            if (!mOperationStack.empty()) {
                bitmapOperationMap = mOperationStack.peek();
            }
            DraggableBitmap overlayBitmap = bitmapOperationMap.getDraggableBitmap();
            Matrix matrix = bitmapOperationMap.getOperationMatrix();

            switch (bitmapOperationMap.getOption()) {
                case NEW:
                    mOverlayBitmaps.remove(overlayBitmap);
                    layerBitmaps.remove(overlayBitmap.mBitmap);
                    break;
                case ADD:
                    overlayBitmap.setCurrentMatrix(matrix);
                    break;
            }


        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Stores the canvas size and image bounds for addOverlayBitmap, then clips so overlays
        // never draw outside the displayed image; with no drawable set, nothing is drawn over it.
        super.onDraw(canvas);
        CanvasWidth = canvas.getWidth();
        CanvasHeight = canvas.getHeight();
        RectF bitmapBounds = getInnerBitmapSize();
        if (bitmapBounds == null) {
            return;
        }
        mInnerImageBounds = bitmapBounds;

        canvas.clipRect(bitmapBounds);

        // Draws in list order; overlays without a current matrix are skipped.
        Enumeration<DraggableBitmap> enumeration = Collections.enumeration(mOverlayBitmaps);
        while (enumeration.hasMoreElements()) {
            DraggableBitmap overlayBitmap = enumeration.nextElement();
            if (overlayBitmap.getCurrentMatrix() != null) {
                canvas.drawBitmap(overlayBitmap.mBitmap, overlayBitmap.getCurrentMatrix(), bitPaint);

                RectF stampBound = getStampBounding(overlayBitmap);

                if (mDrawOpacityBackground && overlayBitmap == mActiveBitmap) {
                    // Color.TRANSPARENT has black RGB, so alpha 50 gives a faint dark shade over
                    // the active overlay while a gesture is in progress.
                    mPaint.setColor(Color.TRANSPARENT);
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setAlpha(50);
                    canvas.drawRect(stampBound, mPaint);
                }
            }
        }
    }
    public int getCurrentId() {
        return curentId;
    }
    /**
     * Each of these setters stores the given view for the touch handler and returns it unchanged;
     * they must be called before the first touch or addOverlayBitmap call.
     */
    public ImageView ImageviewshowSelectedbitmap(ImageView img1){
        selectedstick =img1;
        return img1;
    }
    public ImageView ImageviewshowSelectedbitmap2(ImageView img1){
        selectedstick2 =img1;
        return img1;
    }
    public TextView setStampsize(TextView txt){
        stampSize = txt;
        return txt;
    }
    public TextView setStampsize2(TextView txt){
        stampSize2 = txt;
        return txt;
    }
    public RelativeLayout setlaystickselected2(RelativeLayout layout){
        laystickselected2 = layout;
        return layout;
    }
    public LinearLayout setToolcolormode(LinearLayout layout){
        toolbitmapMode = layout;
        return layout;
    }
    public LinearLayout setToolbottom(LinearLayout layout){
        toolbottom = layout;
        return layout;
    }
    public ListView listViewstamp(ListView layout){
        listViewstamp = layout;
        return layout;
    }

    /**
     * This method returns bitmap's bounding coordinates.
     *
     * @return the bitmap bound
     */
    public RectF getInnerBitmapSize() {
        // Maps the drawable's intrinsic size through the ImageView's matrix to get its on-screen
        // rectangle, e.g. a 1000x500 drawable scaled by 0.5 with no offset yields 0,0,500,250.
        RectF bounds = new RectF();
        Drawable drawable = getDrawable();

        if (drawable == null) {
            return null;
        }
        bounds.right = drawable.getIntrinsicWidth();
        bounds.bottom = drawable.getIntrinsicHeight();

        getImageMatrix().mapRect(bounds);

        return bounds;
    }
    /**
     * Screen-space bounding box of the overlay; onDraw calls it only for overlays whose current
     * matrix is set.
     */
    private RectF getStampBounding(DraggableBitmap overlayBitmap) {
        // Sanity check
        if (overlayBitmap.mBitmap == null) {
            return null;
        }

        // map the bitmap bounds through its current matrix
        RectF rect = new RectF(0, 0, overlayBitmap.mBitmap.getWidth(), overlayBitmap.mBitmap.getHeight());

        Matrix unionMatrix = overlayBitmap.getCurrentMatrix();


        unionMatrix.mapRect(rect);

        return rect;
    }
    /**
     * Removes only from the drawn list; the operation stack and layerBitmaps are left as they are.
     */
    public void deleteActiveBitmap() {
        if (mActiveBitmap == null) {
            return;
        }
        mOverlayBitmaps.remove(mActiveBitmap);
        // A deleted stamp is no longer the one the stamp tools act on.
        mActiveBitmap = null;
    }

    public void deleteOldBitmap(){

        // Pops the top history entry and removes its overlay from the drawn list; Stack.pop throws
        // EmptyStackException on an empty stack.
        BitmapOperationMap bitmapOperationMap = mOperationStack.pop();
        DraggableBitmap oldoverlayBitmap = bitmapOperationMap.getDraggableBitmap();
        mOverlayBitmaps.remove(oldoverlayBitmap);

    }
    public Bitmap getBitmap() {
        try {
            // A null mActiveBitmap throws here and is caught, so the method returns null when
            // nothing is selected.
            return mActiveBitmap.mBitmap;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
    public List<DraggableBitmap> getOldBitemap(){

        return  mOverlayBitmaps;
    }
    public DraggableBitmap getActivebitmap(){
        if(mActiveBitmap != null){
            return mActiveBitmap;
        }
        return null;

    }
    /**
     * Replaces the active overlay with a tinted copy. The drawable's color filter is baked into a
     * new ARGB_8888 bitmap and the old overlay is removed. The copy goes through addOverlayBitmap,
     * which centres it, pushes NEW and ADD and makes it active. Its matrix is then set to the old
     * overlay's, so it appears in the same place. Any failure, including having no active overlay,
     * is caught and printed.
     */
    public void drawcolorActiveBitmap(int color,PorterDuff.Mode mode) {
        try {
            Matrix matrix = new Matrix();
            Matrix mopenedMatrix =mActiveBitmap.getCurrentMatrix();
            // Concatenating an identity matrix leaves this matrix unchanged.
            mopenedMatrix.preConcat(matrix);
            Drawable originalDrawable = new BitmapDrawable(getResources(), mActiveBitmap.mBitmap);
            originalDrawable.setColorFilter(color, mode);

            mOverlayBitmaps.remove(mActiveBitmap);

            // Pops the top history entry when it is the active bitmap's own; another stamp's
            // entry stays, and so does that stamp. Throws, and is swallowed below, when the stack
            // is empty.
            BitmapOperationMap bitmapOperationMap = mOperationStack.peek();
            DraggableBitmap oldoverlayBitmap = bitmapOperationMap.getDraggableBitmap();
            if (oldoverlayBitmap == mActiveBitmap) {
                mOperationStack.pop();
            }

            Bitmap bmp = Bitmap.createBitmap(originalDrawable.getIntrinsicWidth(),
                    originalDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            originalDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            originalDrawable.draw(canvas);

            DraggableBitmap DraggableBp = new DraggableBitmap(bmp);
            addOverlayBitmap(DraggableBp, 0.0f);

            // Overrides the centred position that addOverlayBitmap gave the copy.
            DraggableBp.setCurrentMatrix(mopenedMatrix);


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a glow outline of the active overlay on a canvas 50 px larger each way. It draws the
     * alpha mask filled with color, then the mask with an outer blur of radius 20, then the bitmap
     * itself with an inner blur. The result replaces the active overlay as in
     * drawcolorActiveBitmap. The method returns null on every path; the new bitmap is reachable
     * only as the new overlay.
     */
    public  Bitmap Bitmap_Blur(int color) {
        try {
            Bitmap mask = mActiveBitmap.mBitmap;
            int w = mask.getWidth() + 50;
            int h = mask.getHeight() + 50;

            Matrix imageMatrix = new Matrix();
            // (w - width) / 2 is 25 for any bitmap, since w adds 50, so the content sits 25 px in
            // from the left and top.
            imageMatrix.postTranslate(
                    (w - mActiveBitmap.mBitmap.getWidth()) / 2.0f,
                    (h - mActiveBitmap.mBitmap.getHeight()) / 2.0f);


            Matrix mat2 = new Matrix();
            mat2.postConcat(imageMatrix);


            Paint ptBlur = new Paint();
            ptBlur.setAntiAlias(true);
            Bitmap outlineBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas bgCanvas = new Canvas(outlineBitmap);
            Bitmap alphaMask = mask.extractAlpha();

            ptBlur.setColor(color);
            bgCanvas.drawBitmap(alphaMask, mat2, ptBlur);
            ptBlur.setMaskFilter(new BlurMaskFilter(20, BlurMaskFilter.Blur.OUTER));
            bgCanvas.drawBitmap(alphaMask, mat2, ptBlur);
            ptBlur.setMaskFilter(new BlurMaskFilter(20, BlurMaskFilter.Blur.INNER));
            bgCanvas.drawBitmap(mask, mat2, ptBlur);

            Matrix matrix2 = new Matrix();
            Matrix mopenedMatrix =mActiveBitmap.getCurrentMatrix();
            mopenedMatrix.preConcat(matrix2);

            mOverlayBitmaps.remove(mActiveBitmap);

            // As in drawcolorActiveBitmap, only the active bitmap's own entry is popped.
            BitmapOperationMap bitmapOperationMap = mOperationStack.peek();
            DraggableBitmap oldoverlayBitmap = bitmapOperationMap.getDraggableBitmap();
            if (oldoverlayBitmap == mActiveBitmap) {
                mOperationStack.pop();
            }

            DraggableBitmap DraggableBp = new DraggableBitmap(outlineBitmap);
            addOverlayBitmap(DraggableBp, 0.0f);

            DraggableBp.setCurrentMatrix(mopenedMatrix);


        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Adds a duplicate of the active overlay as a new overlay and leaves the original in place;
     * the copy's matrix is the original's shifted 70 px left and 30 px down in screen space.
     */
    public void copyActiveBitmap(){
        try {
            Matrix matrixcopy = new Matrix();
            matrixcopy.postConcat(mActiveBitmap.getCurrentMatrix());
            matrixcopy.postTranslate(-70, 30);

            Drawable originalDrawable = new BitmapDrawable(getResources(), mActiveBitmap.mBitmap);


            Bitmap bmp = Bitmap.createBitmap(originalDrawable.getIntrinsicWidth(),
                    originalDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            originalDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            originalDrawable.draw(canvas);

            DraggableBitmap DraggableBp = new DraggableBitmap(bmp);
            addOverlayBitmap(DraggableBp, 0.0f);
            DraggableBp.setCurrentMatrix(matrixcopy);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Mirrors horizontally in the bitmap's own coordinates: scaling by -1 and then translating by
     * the width maps x to width - x, so a 200 px bitmap keeps its 0 to 200 span. The current
     * matrix is changed in place, a missing active overlay is only logged, and no history entry is
     * pushed.
     */
    public void flipActiveBitmap(){
        try{
            Matrix flipMatrix = new Matrix();
            flipMatrix.setScale(-1, 1);


            flipMatrix.postTranslate(mActiveBitmap.mBitmap.getWidth(), 0);
            Matrix matrix = mActiveBitmap.getCurrentMatrix();


            /* The flip is applied before the bitmap's existing transformations */
            matrix.preConcat(flipMatrix);
            /* Apply the concatenated matrix to the active bitmap */
            mActiveBitmap.setCurrentMatrix(matrix);
        } catch (NullPointerException ex) {
            Log.v(TAG,"active bitmap is null");
        } catch (Exception ex) {
            Log.v(TAG,"error ocurred");
        }



    }
    /**
     * Appends the active overlay, then removes whatever sits at newPosition; e.g. list A,B,C with
     * A active and newPosition 0 becomes B,C,A, putting A on top. The caller passes the active
     * overlay's own index for this to move it. A copy of its matrix is then pushed as an ADD
     * entry.
     */
    public void rearrangeOverlayList(int newPosition) {

        mOverlayBitmaps.add(mActiveBitmap);
        mOverlayBitmaps.remove(newPosition);


        mOperationStack.push(
                new BitmapOperationMap(
                        mActiveBitmap,
                        new Matrix(mActiveBitmap.getCurrentMatrix()),
                        BitmapOperationMap.OPERATION.ADD
                ));
    }
    /**
     * Selects by list index and updates the previews; the size labels and toolbars are left
     * unchanged, and an index out of range throws.
     */
    public void selectBitmap(int i){
        mActiveBitmap = mOverlayBitmaps.get(i);
        selectedstick.setImageBitmap(mActiveBitmap.mBitmap);
        selectedstick2.setImageBitmap(mActiveBitmap.mBitmap);
        invalidate();
    }
    public ArrayList getLayerList(){
        return  layerBitmaps ;
    }
    public ArrayList<Matrix> StampMatrix(){
        return stampMatrix;
    }
    public void removeoldbitmapfromlist() {
        // Assumes layerBitmaps indices line up with mOverlayBitmaps. An index of -1 throws when the
        // active bitmap is not in the list.
        int index = mOverlayBitmaps.indexOf(mActiveBitmap);
        layerBitmaps.remove(index);
    }
    public void deletebitmapfromlist(int i){
        // Removes by index from the drawn list only.
        mOverlayBitmaps.remove(i);

    }
    public int getRandomid(){
        return RanDomId;
    }
    public ListView setListView(ListView listView){
        LayerlistView = listView;
        return listView;

    }

}
