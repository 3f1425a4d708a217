/*
 * Lets the user place a photo inside a chosen shape and save the result as a PNG. A
 * half-transparent shape layer (main_img) sits over a photo layer (mIv_1). A horizontal gallery of
 * vector shapes and two seek bars pick and resize the shape. One touch listener drags, pinches and
 * rotates whichever layer it is attached to, using one shared matrix. A shape from the download
 * screen comes back through onActivityResult, and the static Stamp photo is redrawn to fit it.
 * Saving masks the photo layer's drawing cache with the shape layer's, writes it to external
 * storage, sets result 1007 on success and closes the activity.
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
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.startapp.android.publish.ads.banner.Banner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The activity itself is the touch listener for both image layers, so their gestures share the
 * matrix and gesture fields below.
 */
public class Cropimage_inShape extends AppCompatActivity implements View.OnTouchListener {
    /**
     * Offsets from the touched view's position to the raw touch point, recorded on each first
     * touch.
     */
    float dx, dy;
    private Bitmap m_bitmap1;

    Gallery frame;

    private float mNewRotation = 0.0f;
    private float mStartRotation = 0.0f;
    Drawable currentShape;

    ImageView save,main_img;

    private ImageView mIv_1;
    /**
     * Working transform for the gesture in progress; onTouch rebuilds it on every move and pushes
     * it to the touched view.
     */
    Matrix matrix = new Matrix();
    /**
     * Snapshot of matrix taken when a gesture or its second finger starts; each move applies the
     * whole change since then to a copy of this, rather than stacking small steps.
     */
    Matrix savedMatrix = new Matrix();
    Matrix savedMatrix1 = new Matrix();

    /**
     * Shared static photo, shown in mIv_1 on create and redrawn to fit the shape after a
     * downloaded shape returns.
     */
    static Bitmap Stamp, Framp_Stamp;
    /**
     * Used both as the request code for the shape-download screen and as the result code
     * onActivityResult expects back from it.
     */
    public static final int DOWNLOAD_FRAMES = 100;
    // We can be in one of these 3 states
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    Matrix CurrentMatrix;
    File file;
    String mImagename;
    /**
     * A first touch enters DRAG, a second finger with nonzero spacing enters ZOOM, and any finger
     * lifting returns to NONE.
     */
    int mode = NONE;

    // Remember some things for zooming
    PointF start = new PointF();
    /**
     * Midpoint between the two fingers when zoom began; scaling pivots around it.
     */
    PointF mid = new PointF();
    /**
     * Finger spacing when zoom began; the zoom scale is the current spacing divided by this.
     */
    float oldDist = 1f;

    LinearLayout ll2;
    int imgid;
    private static final String TAG = "Touch";
    /**
     * Finger coordinates stored when the second finger goes down; reset to null on each new first
     * touch.
     */
    private float[] mLastEvent;

    boolean isSelected_one = true;
    private String savesucceed;
    float newY, newX;

    /**
     * Feeds the shape gallery with one thumbnail per GalleryFrame entry.
     */
    public class FrameAdapter extends BaseAdapter {

        Context ctx;

        public FrameAdapter(Cropimage_inShape cropimagetoshape) {
            ctx = cropimagetoshape;
        }

        @Override
        public int getCount() {


            return GalleryFrame.length;
        }

        @Override
        public Object getItem(int position) {
            // The selection listener indexes GalleryFrame by position directly, so item and id
            // carry nothing.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ImageView imageview = new ImageView(ctx);
            // Each cell is 200 by 200 with 50 pixels of padding on every side, leaving 100 by 100.
            // Rendering at target 100 makes the shape's shorter side 100 pixels before the
            // ImageView fits it in.
            imageview.setLayoutParams(new Gallery.LayoutParams(200, 200));
            imageview.setPadding(50, 50, 50, 50);
            imageview.setImageBitmap(getBitmapFromDrawable(AppCompatDrawableManager.get().getDrawable(Cropimage_inShape.this, GalleryFrame[position]), 100));

            return imageview;
        }


    }

    /**
     * Shape resources in gallery order; the adapter's count and each selected position index into
     * this array.
     */
    private Integer[] GalleryFrame = {
            R.drawable.vec_1,
            R.drawable.vec_2,
            R.drawable.vec_3,
            R.drawable.vec_4,
            R.drawable.vec_5,
            R.drawable.vec_6,
            R.drawable.vec_7,
            R.drawable.vec_8,
            R.drawable.vec_9,
            R.drawable.vec_10,
            R.drawable.vec_11,
            R.drawable.vec_12,
            R.drawable.vec_13,
            R.drawable.vec_14,
            R.drawable.vec_15,
            R.drawable.vec_16,
            R.drawable.vec_17,
            R.drawable.vec_18,
            R.drawable.vec_19,
            R.drawable.vec_20,
            R.drawable.vec_21,
            R.drawable.vec_22,
            R.drawable.vec_23,
            R.drawable.vec_24,
            R.drawable.vec_26,
            R.drawable.vec_27,
            R.drawable.vec_28,
            R.drawable.vec_29,
            R.drawable.vec_30


    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropimage_in_shape);

        // Shows the advertising banner placed in the layout.
        Banner startAppBanner = findViewById(R.id.startAppBanner);
        startAppBanner.showBanner();

        // Opens the shape-download screen; its result is handled in onActivityResult under request
        // code DOWNLOAD_FRAMES.
        findViewById(R.id.DownloadFrames).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Cropimage_inShape.this, Download_Frames.class);
                startActivityForResult(intent, DOWNLOAD_FRAMES);
            }
        });


        mIv_1 = findViewById(R.id.iv_1);
        ll2 = findViewById(R.id.ll2);
        save = findViewById(R.id.iv_btn_save);
        main_img = findViewById(R.id.main_img);
        Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.b0);
        Bitmap roundBitmap = Bitmap.createBitmap(imageBitmap.getWidth(), imageBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawBitmap(imageBitmap, 0, 0, paint);


        // To get frame image from Drawble
        Bitmap shapeBitmap = getBitmapFromDrawable(AppCompatDrawableManager.get().getDrawable(this, R.drawable.vec_1), 1000);
        // Main image starts with the first shape
        main_img.setImageBitmap(shapeBitmap);

        // Half transparency lets the photo layer underneath show through the shape while the user
        // positions it.
        main_img.setAlpha(0.5f);

        mIv_1.setImageBitmap(Stamp);// drawable image
        // The photo layer asks to fill its parent, so its drawing cache covers the whole area the
        // shape may cover.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mIv_1.setLayoutParams(layoutParams);

        /*Stretched main image*/
        main_img.setOnTouchListener(this);

        /*Save image*/
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                captureImage();
            }
        });

        /*Frame Gallery Call*/
        frame = findViewById(R.id.FrameID);
        frame.setAdapter(new FrameAdapter(Cropimage_inShape.this));
        frame.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {

                // To get frame image from Drawble
                Drawable drawable = AppCompatDrawableManager.get().getDrawable(Cropimage_inShape.this, GalleryFrame[position]);
                // Kept so the seek bars can rescale this shape; until a shape is selected, the
                // seek bars do nothing.
                currentShape = drawable;
                DisplayMetrics metrics;
                metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                // The shape is rendered with its shorter side equal to the screen width. For
                // example, a 24 by 48 vector on a 1080 pixel wide screen gives ratio 45 and a 1080
                // by 2160 bitmap.
                final int window_width = metrics.widthPixels;
                //To get image from Drawble Frame
                Bitmap shapeBitmap = getBitmapFromDrawable(drawable, window_width);

                Bitmap Frame_bitmap = BitmapFactory.decodeResource(getResources(), GalleryFrame[position]);

                Bitmap roundBitmap = Bitmap.createBitmap(shapeBitmap.getWidth(), shapeBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(roundBitmap);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                canvas.drawBitmap(shapeBitmap, 0, 0, paint);


                main_img.setImageBitmap(null);
                main_img.setImageBitmap(shapeBitmap);
                // After half a second, the photo layer's drawing cache is read and the shape layer
                // is resized to the same pixel size, so the two layers line up for the mask in
                // captureImage.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {


                        if (main_img != null) {

                            mIv_1.setDrawingCacheEnabled(true);

                            Bitmap mbitmap = Bitmap.createBitmap(mIv_1.getDrawingCache());
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mbitmap.getWidth(), mbitmap.getHeight());
                            main_img.setLayoutParams(params);

                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {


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

        SeekBar seekBarImgWidth, seekBarImgHeight;
        seekBarImgWidth =findViewById(R.id.seekbarImgWidth);
        seekBarImgHeight = findViewById(R.id.seekbarImgHeight);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int windowwidth = metrics.widthPixels;
        final int windowheight= metrics.heightPixels;
        // The width slider spans 0 to the screen width and the height slider 0 to the screen
        // height, both in pixels.
        seekBarImgWidth.setMax(windowwidth);
        seekBarImgHeight.setMax(windowheight);
        // Single-element arrays let both anonymous listeners read and update the last chosen width
        // and height; both start at 1000 pixels.
        final int newshapeWidth[]={1000};
        final int newshapeHeight[]={1000};
        seekBarImgWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(currentShape!=null){
                    // Bitmap.createScaledBitmap rejects a zero dimension, so progress 0 is raised
                    // to 1.
                    if(progress==0){
                        progress=1;
                    }
                    // Each change re-renders the shape at screen-width size, then stretches it to
                    // the slider width and the last height. For example, progress 500 with stored
                    // height 1000 gives a 500 by 1000 shape, which can change its proportions.
                    Bitmap bitmap=getBitmapFromDrawable(currentShape,windowwidth);
                    int scalwidth = progress;
                    int scaleheight = newshapeHeight[0];
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scalwidth, scaleheight, true);
                    newshapeWidth[0] = scalwidth;
                    main_img.setImageBitmap(null);
                    main_img.setImageBitmap(scaledBitmap);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBarImgHeight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Mirror of the width slider: the new height is combined with the last chosen
                // width.
                if(currentShape!=null){
                    if(progress==0){
                        progress=1;
                    }
                    Bitmap bitmap=getBitmapFromDrawable(currentShape,windowwidth);
                    int scalwidth = newshapeWidth[0];
                    int scaleheight = progress;
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scalwidth, scaleheight, true);
                    newshapeHeight[0] = scaleheight;
                    main_img.setImageBitmap(null);
                    main_img.setImageBitmap(scaledBitmap);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }


    /**
     * Turns a drawable into a bitmap whose shorter side is targetSize. A BitmapDrawable returns
     * its own bitmap unscaled, whatever the target. A drawable without a positive intrinsic size
     * gets a blank 1 by 1 bitmap. Any other drawable is drawn into a new ARGB bitmap scaled by
     * calculateRatio, except that a target of 1400 keeps the intrinsic size. A null drawable
     * returns null.
     */
    public static Bitmap getBitmapFromDrawable(@Nullable Drawable drawable, int targetSize) {
        if (drawable == null) {
            return null;
        }

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
        } else {

            float ratio = 1.0f;
            if (targetSize != 1400) {
                ratio = calculateRatio(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), targetSize);
            }

            // For example, a 20 by 30 drawable at target 100 gets ratio 5 and becomes a 100 by 150
            // bitmap.
            bitmap = Bitmap.createBitmap((int) (drawable.getIntrinsicWidth() * ratio), (int) (drawable.getIntrinsicHeight() * ratio), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // A drawable's bounds start empty, so setting them to the whole canvas is what makes it
        // fill the new bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A new shape is loaded only when the download screen returns its own result code, which
        // equals the request code.
        if (requestCode == DOWNLOAD_FRAMES && resultCode == DOWNLOAD_FRAMES) {

            // The returned shape is read from the same external-storage path that captureImage
            // writes to.
            final Bitmap shapeBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Photoeditor_Pro/" + ".thumb");


            Bitmap roundBitmap = Bitmap.createBitmap(shapeBitmap.getWidth(), shapeBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(roundBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawBitmap(shapeBitmap, 0, 0, paint);


            main_img.setImageBitmap(null);
            // The shape first fills the parent, so its drawing cache holds it at full layout size.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            main_img.setLayoutParams(params);
            main_img.setImageBitmap(shapeBitmap);
            Handler handler = new Handler();
            // The delays give the view time to lay out with its new parameters before its drawing
            // cache and size are read.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {


                    if (main_img != null) {

                        main_img.setDrawingCacheEnabled(true);

                        // The cached shape is passed through CropTransparencyBitmap.Cropped, and
                        // the shape layer is resized to that result's pixel size.
                        Bitmap mbitmap = Bitmap.createBitmap(CropTransparencyBitmap.Cropped(main_img.getDrawingCache()));
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mbitmap.getWidth(), mbitmap.getHeight());
                        main_img.setLayoutParams(params);

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {


                                // Redraws Stamp, scaled to fit and centered, into a bitmap the
                                // size of the resized shape layer. For example, a 1000 by 500
                                // Stamp in a 400 by 400 output scales by 0.4 to 400 by 200, placed
                                // 100 pixels down.
                                Bitmap output = Bitmap.createBitmap(main_img.getWidth(), main_img.getHeight(),
                                        Bitmap.Config.ARGB_8888);

                                Canvas canvas = new Canvas(output);

                                Matrix matrix = new Matrix();

                                RectF drawableRect = new RectF(0, 0, Stamp.getWidth(), Stamp.getHeight());
                                RectF viewRect = new RectF(0, 0, output.getWidth(), output
                                        .getHeight());

                                matrix.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.CENTER);

                                Paint paint = new Paint();
                                paint.setAntiAlias(true);
                                paint.setFilterBitmap(true);

                                canvas.drawBitmap(Stamp, matrix, paint);

                                mIv_1.setImageBitmap(output);
                                // From here on, the photo layer takes the same drag, pinch and
                                // rotate gestures as the shape.
                                mIv_1.setOnTouchListener(Cropimage_inShape.this);
                                // The cache was only needed for the crop above.
                                main_img.setDrawingCacheEnabled(false);


                            }
                        }, 200);


                    }

                }
            }, 500);


        }
    }

    /**
     * Moves, scales and rotates the touched ImageView by rewriting its image matrix. Each gesture
     * starts from that view's own current matrix, and each move reapplies the full change since
     * the gesture, or its second finger, began. It returns true for every event, so the view keeps
     * receiving the rest of the gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;

        isSelected_one = true;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // ACTION_MASK drops the pointer index bits, so a second finger arrives as
        // ACTION_POINTER_DOWN whatever its index.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:// if one finger touches screen
                dx = event.getRawX() - v.getX();
                dy = event.getRawY() - v.getY();

                // The shape and the photo share this listener: each gesture starts from the
                // touched view's own matrix.
                matrix.set(view.getImageMatrix());
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                Log.d(TAG, "mode=DRAG");
                mode = DRAG;
                mLastEvent = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:// more than one finger is touch screen

                oldDist = spacing(event);
                Log.d(TAG, "oldDist=" + oldDist);
                // Zoom starts only with a nonzero finger spacing, because that spacing becomes the
                // divisor of the scale.
                if (oldDist > 0f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                    mode = ZOOM;
                    Log.d(TAG, "mode=ZOOM");
                }

                // Storing these makes mLastEvent non-null, which switches on rotation in later
                // ZOOM moves.
                mLastEvent = new float[4];
                mLastEvent[0] = event.getX(0);
                mLastEvent[1] = event.getX(1);
                mLastEvent[2] = event.getY(0);
                mLastEvent[3] = event.getY(1);
                // mStartRotation holds the starting finger angle in degrees, and later angles are measured
                // against it.
                mStartRotation = rotation(event);


                break;

            case MotionEvent.ACTION_UP:// when one finger is removed
            // Lifting any finger ends the gesture; a pinch that drops to one finger does not
            // resume dragging until a new first touch.
            case MotionEvent.ACTION_POINTER_UP:// when more than one finger
                mode = NONE;
                Log.d(TAG, "mode=NONE");
                break;
            case MotionEvent.ACTION_MOVE:// when touch screen is being touched

                if (mode == DRAG) { // Drag mode
                    // The translation is the finger's distance from where it first touched. For
                    // example, down at (100,100) and now at (130,90) shifts the image by (30,-10).
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - start.x, event.getY()
                            - start.y); // create the transformation in the matrix of
                    // points
                    CurrentMatrix = matrix;
                } else if (mode == ZOOM) {// Zoom mode
                    float newDist = spacing(event);
                    Log.d(TAG, "newDist=" + newDist);
                    if (newDist > 0f) {
                        matrix.set(savedMatrix);
                        // For example, fingers 200 pixels apart at the start and 300 now give
                        // scale 1.5 around the starting midpoint.
                        float scale = newDist / oldDist;
                        matrix.postScale(scale, scale, mid.x, mid.y); // scale of the matrix.
                        CurrentMatrix = matrix;
                    }


                    // Rotation runs only after a second finger has gone down in this gesture; r is
                    // the total angle change since then.
                    if (mLastEvent != null) {

                        mNewRotation = rotation(event);
                        float r = mNewRotation - mStartRotation;
                        // The view-sized rectangle, mapped through the already scaled matrix,
                        // gives the pivot: its center as currently transformed.
                        RectF rectf1 = new RectF(0, 0, view.getWidth(), view.getHeight());

                        matrix.mapRect(rectf1);

                        float midX1 = rectf1.left + rectf1.width() / 2;
                        float midY1 = rectf1.top + rectf1.height() / 2;
                        matrix.postRotate(r, midX1, midY1);

                        CurrentMatrix = matrix;
                    }


                }

                break;
        }
        // Every event, including finger lifts, writes the matrix back to the touched view.
        CurrentMatrix = matrix;
        view.setImageMatrix(matrix); // display the transformation on screen


        return true; // indicate event was handled
    }

    // Angle in degrees of the line between the first two fingers
    private float rotation(MotionEvent event) {
        // Both helpers below read pointers 0 and 1, and are called only while two fingers are
        // down. atan2 gives -180 to 180 degrees; for example, fingers at (0,0) and (100,100) give
        // deltas of -100 and -100, so -135 degrees.
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }


    // Determine the space between the first two fingers
    private float spacing(MotionEvent event) {
        // For example, fingers 30 pixels apart in x and 40 in y are 50 pixels apart.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Writes the average of the first two fingers into point; for example, (0,0) and (100,50) give
     * (50,25).
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Builds the shaped photo. The shape layer's cache is drawn first, then the photo layer's
     * cache with SRC_IN, which keeps photo pixels only where the shape is opaque, weighted by the
     * shape's alpha. Both caches are drawn at (0,0), so the result relies on the two layers
     * sharing an origin. The output takes the shape cache's size.
     */
    private void captureImage() {


        // Hides the shape overlay on screen before capturing.
        main_img.setAlpha(0.0f);
        main_img.setDrawingCacheEnabled(true);
        Bitmap shapeCache = main_img.getDrawingCache();
        Bitmap myCompositeBitmap = Bitmap.createBitmap(shapeCache.getWidth(), shapeCache.getHeight(), Bitmap.Config.ARGB_8888);
        mIv_1.setDrawingCacheEnabled(true);

        Bitmap photoCache = mIv_1.getDrawingCache();
        Canvas imageCanvas = new Canvas(myCompositeBitmap);
        imageCanvas.drawBitmap(shapeCache, 0, 0, null);
        Paint imagePaint = new Paint();
        imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        imageCanvas.drawBitmap(photoCache, 0, 0, imagePaint);

        File dir = Environment.getExternalStorageDirectory();
        File shareDirectory = new File(dir.getAbsolutePath() + "/Photoeditor_Pro/");
        shareDirectory.mkdirs();
        // A fixed file name replaces any earlier save; it is the same path onActivityResult reads.
        mImagename = ".thumb";
        file = new File(shareDirectory, mImagename);

        // try-with-resources closes the stream on both paths. finish runs in finally, so the
        // activity closes whether or not the write succeeded; a failure leaves no result code set
        // here.
        try (OutputStream fOut = new FileOutputStream(file)) {
            Bitmap pictureBitmap = CropTransparencyBitmap.Cropped(myCompositeBitmap); // obtaining the Bitmap
            // PNG keeps the transparency outside the shape, and the quality value is ignored for
            // this lossless format.
            pictureBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            // Only a written file is handed back as 1007.
            setResult(1007);
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            finish();
        }
    }


    /**
     * Returns the factor that makes the shorter side equal desiredWidth. For example, 200 by 100
     * with 1000 gives 1000/100 = 10, so the bitmap becomes 2000 by 1000. For a square, the width
     * is used, and when both sides are zero the ratio is 1.
     */
    public static float calculateRatio(int actualWidth, int actualHeight, int desiredWidth) {
        float ratio = 1.0f;
        if (actualWidth == 0 && actualHeight == 0) {
            return ratio;
        }


        if (actualWidth > actualHeight) {
            ratio = (float) desiredWidth / actualHeight;
        } else {
            ratio = (float) desiredWidth / actualWidth;
        }

        return ratio;
    }
}
