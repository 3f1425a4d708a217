/*
 * Lets the user place a movable stamp bitmap over a chosen frame and save the combined picture. A
 * frame, either a bundled drawable picked in the Gallery or an image file returned by the download
 * screen, goes into main_img. After delayed callbacks let layout settle, main_img is resized to
 * the bitmap CropTransparencyBitmap.Cropped returns, and the static Stamp is fitted into a bitmap
 * of that size on mIv_1. Touches on mIv_1 drive one shared Matrix through drag, pinch-zoom and
 * two-finger rotation. Saving draws the ll2 container to a bitmap, writes it as a PNG to
 * Photoeditor_Pro/.thumb on external storage and closes the activity.
 */
package evnobex.photoeditor.activities;

import evnobex.photoeditor.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.startapp.android.publish.ads.banner.Banner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Also serves as the touch listener for mIv_1, so gesture state lives in instance fields that
 * persist from one touch event to the next.
 */
public class StampFrame extends AppCompatActivity implements View.OnTouchListener {
    /**
     * Static, and every stamp-drawing runnable reads it with no null check, so it must hold a
     * bitmap before the first one fires, about 600 ms after onCreate.
     */
    static Bitmap Stamp;///////// variable of Stamp Image
    private Bitmap m_bitmap1;
    static Bitmap Framp_Stamp;
    private static final String TAG = "Touch";
    // These matrices will be used to move and zoom image
    Matrix matrix = new Matrix();
    /**
     * Snapshot of matrix taken when the first finger goes down or a second finger lands. Each move
     * rebuilds matrix from it, so translation, scale and rotation are measured from the gesture
     * start rather than added up per event.
     */
    Matrix savedMatrix = new Matrix();
    Matrix savedMatrix1 = new Matrix();
    /**
     * Assigned matrix itself, so it refers to the same object and reflects every later change to
     * it.
     */
    Matrix CurrentMatrix;
    float dx=0, dy=0;
    float newX, newY;
    // We can be in one of these 3 states
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * Chooses how ACTION_MOVE is handled: DRAG translates, ZOOM scales and rotates, and NONE
     * ignores moves.
     */
    int mode = NONE;
    // Remember some things for zooming
    PointF start = new PointF();
    PointF mid = new PointF();
    /**
     * Finger distance when the second finger landed; the current distance is divided by it to give
     * the zoom factor.
     */
    float oldDist = 1f;
    Gallery frame;
    ImageView main_img;
    private ImageView mIv_1;
    LinearLayout ll2;
    int imgid;
    /**
     * Full-size frames. Index i must match Thumb_GalleryFrame[i], because the adapter shows the
     * thumbnail and the selection listener loads the frame at the same position.
     */
    private Integer[] GalleryFrame = {
            R.drawable.frame1, R.drawable.frame2,
            R.drawable.frame3, R.drawable.frame4,
            R.drawable.frame5, R.drawable.frame6,
            R.drawable.frame7, R.drawable.frame8,
            R.drawable.frame9, R.drawable.frame10,
    };
    private Integer[] Thumb_GalleryFrame = {
            R.drawable.thumb_frame1, R.drawable.thumb_frame2,
            R.drawable.thumb_frame3, R.drawable.thumb_frame4,
            R.drawable.thumb_frame5, R.drawable.thumb_frame6,
            R.drawable.thumb_frame7, R.drawable.thumb_frame8,
            R.drawable.thumb_frame9, R.drawable.thumb_frame10,
    };

    ImageView save;
    private String savesucceed;
    /**
     * Only tested for null. A non-null value means a second finger went down since the last
     * ACTION_DOWN, and that enables rotation while in ZOOM.
     */
    private float[] mLastEvent;
    private float mNewRotation = 0.0f;
    private float mStartRotation = 0.0f;

    /**
     * Used both as the request code for the download screen and as the result code that screen
     * must return for a downloaded frame to be loaded.
     */
    public static final int DOWNLOAD_FRAMES = 100;
    File file;
    String mImagename;
    boolean isSelected_one=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stamp_frame);
        Banner startAppBanner = findViewById(R.id.startAppBanner);
        startAppBanner.showBanner();

        ImageView DownloadFrames = findViewById(R.id.DownloadFrames);
        DownloadFrames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result arrives in onActivityResult.
                Intent i=new Intent(StampFrame.this, Download_Frames.class);
                startActivityForResult(i, DOWNLOAD_FRAMES);

            }
        });
        mIv_1 = findViewById(R.id.iv_1);
        ll2 =  findViewById(R.id.ll2);
        save = findViewById(R.id.iv_btn_save);
        main_img = findViewById(R.id.main_img);

        // frame1 is shown first, copied into an ARGB_8888 bitmap of the same size before it is set
        // on main_img.
        Bitmap mBitmap = BitmapFactory.decodeResource(StampFrame.this.getResources(), R.drawable.frame1);
        Bitmap bmOverlay = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        canvas.drawBitmap(mBitmap, 0, 0, paint);
        main_img.setImageBitmap(bmOverlay);

        // The 500 ms delay gives main_img time to be laid out, so its drawing cache shows the
        // frame at its displayed size.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (main_img!=null) {
                    // get the bitmap from the view
                    main_img.setDrawingCacheEnabled(true);
                    // main_img is resized to exactly the bitmap Cropped returns, and mIv_1's
                    // overlay, sized from main_img below, then matches that area.
                    Bitmap originBitmap = Bitmap.createBitmap(CropTransparencyBitmap.Cropped(main_img.getDrawingCache()));
                    RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                            originBitmap.getWidth(), originBitmap.getHeight());
                    main_img.setLayoutParams(relativeParams);

                    Handler h = new Handler();
                    // A second, shorter delay lets the new layout params take effect. Reading
                    // main_img's width and height right away would still give the old size.
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bmOverlay = Bitmap.createBitmap(main_img.getWidth(), main_img.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bmOverlay);
                            Matrix m = new Matrix();
                            // Fits the whole stamp inside the overlay, keeping its aspect ratio
                            // and centring it. For example, a 400x200 stamp in a 300x300 overlay
                            // scales by min(0.75, 1.5) = 0.75 to 300x150 and is offset 75 px down.
                            m.setRectToRect(new RectF(0, 0, Stamp.getWidth(), Stamp.getHeight()), new RectF(0, 0, bmOverlay.getWidth(), bmOverlay.getHeight()), Matrix.ScaleToFit.CENTER);

                            Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            paint.setFilterBitmap(true);

                            canvas.drawBitmap(Stamp, m, paint);

                            mIv_1.setImageBitmap(bmOverlay);
                            // Touch handling is attached only once a stamp has been drawn.
                            mIv_1.setOnTouchListener(StampFrame.this);

                            main_img.setDrawingCacheEnabled(false);

                        }
                    }, 100);
                }
            }
        }, 500);

        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                captureImage();
            }
        });

        frame = findViewById(R.id.FrameID);
        frame.setAdapter(new FrameAdapter(StampFrame.this));

        frame.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       final int position, long id) {

                // position indexes GalleryFrame directly. That stays in range because the
                // adapter's getCount returns this array's length.
                Bitmap mBitmap = BitmapFactory.decodeResource(StampFrame.this.getResources(), GalleryFrame[position]);
                Bitmap bmOverlay = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmOverlay);
                Paint paint = new Paint();
                paint.setAntiAlias(true);

                canvas.drawBitmap(mBitmap, 0, 0, paint);
                main_img.setImageBitmap(null);
                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // Layout params go back to MATCH_PARENT so the new frame is laid out at full size
                // before it is captured and cropped. Otherwise it would be squeezed into the
                // previous frame's cropped size.
                main_img.setLayoutParams(relativeParams);
                main_img.setImageBitmap(mBitmap);

                // Same two-stage sequence as in onCreate, with 200 ms for the second step.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (main_img!=null) {
                            // get the bitmap from the view
                            main_img.setDrawingCacheEnabled(true);
                            Bitmap originBitmap = Bitmap.createBitmap(CropTransparencyBitmap.Cropped(main_img.getDrawingCache()));
                            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                                    originBitmap.getWidth(), originBitmap.getHeight());
                            main_img.setLayoutParams(relativeParams);

                            Handler h = new Handler();
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Bitmap bmOverlay = Bitmap.createBitmap(main_img.getWidth(), main_img.getHeight(), Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(bmOverlay);
                                    Matrix m = new Matrix();
                                    m.setRectToRect(new RectF(0, 0, Stamp.getWidth(), Stamp.getHeight()), new RectF(0, 0, bmOverlay.getWidth(), bmOverlay.getHeight()), Matrix.ScaleToFit.CENTER);

                                    Paint paint = new Paint();
                                    paint.setAntiAlias(true);
                                    paint.setFilterBitmap(true);

                                    canvas.drawBitmap(Stamp, m, paint);

                                    mIv_1.setImageBitmap(bmOverlay);
                                    mIv_1.setOnTouchListener(StampFrame.this);

                                    main_img.setDrawingCacheEnabled(false);

                                }
                            }, 200);
                        }
                    }
                }, 500);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Supplies one thumbnail per frame to the Gallery. getItem and getItemId return placeholders,
     * so the selection listener relies on position alone.
     */
    public class FrameAdapter extends BaseAdapter {
        Context ctx;

        public FrameAdapter(StampFrame c) {
            ctx = c;
        }

        @Override
        public int getCount() {
            return GalleryFrame.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView itemimg = new ImageView(ctx);
            // A 200x200 px cell with 50 px padding on every side leaves 100x100 px for the
            // thumbnail. A new ImageView is built on every call and convertView is not reused.
            itemimg.setLayoutParams(new Gallery.LayoutParams(200, 200));
            itemimg.setPadding(50, 50, 50, 50);
            itemimg.setImageResource(Thumb_GalleryFrame[position]);
            return itemimg;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        super.onActivityResult(requestCode, resultCode, data);
        // The frame is loaded only when the download screen finished with result code
        // DOWNLOAD_FRAMES; any other result code leaves the current frame in place.
        if (requestCode == DOWNLOAD_FRAMES) {// Make sure the request was
            // successful
            if (resultCode == DOWNLOAD_FRAMES) {

                // Reads the same Photoeditor_Pro/.thumb path that captureImage writes to, so a
                // frame image must exist there and decode.
                Bitmap mBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Photoeditor_Pro/" + ".thumb");
                Bitmap bmOverlay = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmOverlay);
                Paint paint = new Paint();
                paint.setAntiAlias(true);

                canvas.drawBitmap(mBitmap, 0, 0, paint);
                main_img.setImageBitmap(null);
                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                main_img.setLayoutParams(relativeParams);
                main_img.setImageBitmap(mBitmap);

                // Same two-stage resize-then-draw sequence as for a Gallery selection.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (main_img!=null) {
                            // get the bitmap from the view
                            main_img.setDrawingCacheEnabled(true);
                            Bitmap originBitmap = Bitmap.createBitmap(CropTransparencyBitmap.Cropped(main_img.getDrawingCache()));
                            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                                    originBitmap.getWidth(), originBitmap.getHeight());
                            main_img.setLayoutParams(relativeParams);

                            Handler h = new Handler();
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Bitmap bmOverlay = Bitmap.createBitmap(main_img.getWidth(), main_img.getHeight(), Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(bmOverlay);
                                    Matrix m = new Matrix();
                                    m.setRectToRect(new RectF(0, 0, Stamp.getWidth(), Stamp.getHeight()), new RectF(0, 0, bmOverlay.getWidth(), bmOverlay.getHeight()), Matrix.ScaleToFit.CENTER);

                                    Paint paint = new Paint();
                                    paint.setAntiAlias(true);
                                    paint.setFilterBitmap(true);

                                    canvas.drawBitmap(Stamp, m, paint);

                                    mIv_1.setImageBitmap(bmOverlay);
                                    mIv_1.setOnTouchListener(StampFrame.this);

                                    main_img.setDrawingCacheEnabled(false);

                                }
                            }, 200);
                        }
                    }
                }, 500);


            }
        }
    }

    /**
     * Returns true for every event so the view keeps receiving the rest of the gesture. Whatever
     * the action, matrix is applied to the touched ImageView at the end.
     */
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        ImageView view = (ImageView) v;
        isSelected_one = true;
        final int action = ev.getAction();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // dx and dy record the finger's offset from the view's position in screen
                // coordinates. The drag itself is computed from start instead.
                dx = ev.getRawX() - v.getX();
                dy = ev.getRawY() - v.getY();

                savedMatrix.set(matrix);
                // Drag example: going down at (100,100) and moving to (130,90) gives
                // postTranslate(30, -10) on top of savedMatrix.
                start.set(ev.getX(), ev.getY());
                Log.d(TAG, "mode=DRAG");
                mode = DRAG;
                mLastEvent = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(ev);
                Log.d(TAG, "oldDist=" + oldDist);
                // Zoom starts only if the two fingers are apart; a zero distance would make the
                // scale division in ACTION_MOVE meaningless.
                if (oldDist > 0f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, ev);
                    mode = ZOOM;
                    Log.d(TAG, "mode=ZOOM");
                }
                mLastEvent = new float[4];
                mLastEvent[0] = ev.getX(0);
                mLastEvent[1] = ev.getX(1);
                mLastEvent[2] = ev.getY(0);
                mLastEvent[3] = ev.getY(1);
                // mStartRotation holds the starting angle between the fingers in degrees.
                mStartRotation=rotation(ev);

                break;
            case MotionEvent.ACTION_UP:
            // Lifting any finger sets mode to NONE. After a pinch, the remaining finger does not
            // drag until a new ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                Log.d(TAG, "mode=NONE");
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    matrix.postTranslate(ev.getX() - start.x, ev.getY()
                            - start.y);
                    CurrentMatrix = matrix;

                } else if (mode == ZOOM) {
                    float newDist = spacing(ev);
                    Log.d(TAG, "newDist=" + newDist);
                    if (newDist > 0f) {
                        matrix.set(savedMatrix);
                        // Example: fingers 50 px apart at the start and 100 px apart now give
                        // scale 2 about the starting midpoint.
                        float scale = newDist / oldDist;
                        matrix.postScale(scale, scale, mid.x, mid.y);
                        CurrentMatrix = matrix;
                    }
                    if (mLastEvent != null) {

                        mNewRotation = rotation(ev);
                        // Rotation is the change from the angle at gesture start. Going from 0° to
                        // 90° gives a 90° turn, which is clockwise on screen because y grows
                        // downward.
                        float newRot = mNewRotation - mStartRotation;
                        RectF rectF = new RectF(0,0,view.getWidth(), view.getHeight());
                        matrix.mapRect(rectF);
                        // The pivot is the centre of the view's bounds mapped through matrix as
                        // scaled so far, so the stamp turns about its own visible centre.
                        matrix.postRotate(newRot, rectF.left + rectF.width() /2, rectF.top + rectF.height() /2);
                        CurrentMatrix = matrix;
                    }
                }
                break;
        }

        CurrentMatrix = matrix;
        view.setImageMatrix(matrix);
        return true;
    }
    /**
     * Angle in degrees of the vector from pointer 1 to pointer 0. It comes from atan2, so it lies
     * in -180..180. Pointer 0 at (200,100) and pointer 1 at (100,100) give 0, and moving pointer 0
     * to (100,200) gives 90. The event needs at least two pointers.
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }
    /**
     * Determine the space between the first two fingers
     */
    private float spacing(MotionEvent event) {
        // Euclidean distance: pointers at (0,0) and (30,40) give 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Calculate the mid point of the first two fingers
     */
    private void midPoint(PointF point, MotionEvent event) {
        // Pointers at (0,0) and (30,40) give (15,20).
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }


    /**
     * Renders ll2 as it appears on screen, so the saved picture holds frame and stamp together.
     * ll2 must already be laid out, because a zero width or height makes createBitmap throw before
     * the try block and finish is then never reached.
     */
    private void captureImage() {

        int previewWidth = ll2.getWidth();
        int previewHeight = ll2.getHeight();

        Bitmap lBitmap= Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);

        // Requesting the source's own size gives a bitmap with the same dimensions as ll2.
        Bitmap ThumbBitmap = ThumbnailUtils.extractThumbnail(lBitmap,
                previewWidth, previewHeight);

        Canvas mcanvas = new Canvas(ThumbBitmap);
        ll2.draw(mcanvas);
        // Only the result of Cropped is written, so the PNG's size can differ from ll2's.
        Bitmap smallbit = CropTransparencyBitmap.Cropped(ThumbBitmap);

        File path = Environment.getExternalStorageDirectory();
        File dir = new File(path.getAbsolutePath() + "/Photoeditor_Pro/");
        dir.mkdirs();
        // The name is fixed, so each save replaces the previous file.
        mImagename = ".thumb";
        file = new File(dir, mImagename);

        try (OutputStream fout = new FileOutputStream(file)) {
            // PNG keeps the alpha channel; the quality value 100 has no effect on PNG output.
            smallbit.compress(Bitmap.CompressFormat.PNG, 100, fout);
            fout.flush();
            // Only a written file is handed back as 1007.
            setResult(1007);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This runs whether or not the PNG write succeeded, so the screen closes either way.
            finish();
        }
    }
}
