/*
 * Previews a circle drawn with the shared Eraser_stampView.mPaint as the background of a square,
 * screen-wide button that lies over a layout showing Photoeditor_Pro/.thumb. The slider (0 to 700)
 * sets the radius in pixels, and the fill and stroke icons switch the paint's style. Each of these
 * controls draws a new bitmap the size of the button and installs it as a fresh Drawable.
 * ButtonMultiTouchListener lets the user drag the button by rewriting its margins, which moves the
 * preview over the thumbnail.
 */
package evnobex.photoeditor.activities;

import evnobex.photoeditor.R;
import evnobex.photoeditor.activities.Eraser_Stamps.Eraser_stampView;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Lets the user pick the radius and fill/stroke style of a circle and drag a preview over the
 * current thumbnail. Only OK copies the radius back into Eraser_stampView's static fields and
 * turns its circle eraser on, but the style change goes straight into the shared
 * Eraser_stampView.mPaint.
 */
public class Drawing_draw_circle extends AppCompatActivity {
    /**
     * Screen pixel size, read once in onCreate; it sizes the first preview bitmap and makes the
     * button width×width.
     */
    int width, height;
    private float mPrevX, mPrevY;
    RelativeLayout layout;
    private float dX, dY;
    int getWidth = 200;
    int getHeight = 200;
    /**
     * The radius the preview currently shows and the one OK commits.
     */
    int circleRadius;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawing_draw_circle);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        final Button butDrawcircle = findViewById(R.id.butDrawcircle);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        // One listener instance moves the preview button for the whole life of the activity.
        ButtonMultiTouchListener listener = new ButtonMultiTouchListener(this);

        // A full-screen bitmap with the circle, at the radius Eraser_stampView currently holds,
        // centered on the square button of screen width that shows it. The drawable maps it to
        // width × height, which is the same size, so the matrix leaves it unscaled.
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Both centre coordinates use the bitmap width. On a 1080×1920 screen the centre is
        // therefore (540, 540), the middle of the 1080×1080 button, and the rows below 1080 fall
        // outside the button.
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getWidth() / 2, Eraser_stampView.DrawCircle_radius, Eraser_stampView.mPaint);
        Drawable d = new Drawable() {
            @Override
            public void draw(@NonNull Canvas canvas) {
                Matrix m = new Matrix();
                m.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0,width, height), Matrix.ScaleToFit.CENTER);
                canvas.drawBitmap(bitmap, m, Eraser_stampView.mPaint);
            }

            @Override
            public void setAlpha(@IntRange(from = 0, to = 255) int i) {

            }

            @Override
            public void setColorFilter(@Nullable ColorFilter colorFilter) {

            }

            @Override
            public int getOpacity() {
                return PixelFormat.UNKNOWN;
            }
        };

        // Starts from Eraser_stampView's radius, so pressing OK without moving the slider keeps it
        // unchanged.
        circleRadius = Eraser_stampView.DrawCircle_radius;
        // setBackground exists only from API 16 (JELLY_BEAN); on older versions the button keeps
        // the background from its layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            butDrawcircle.setBackground(d);
        }


        layout = findViewById(R.id.layoutdrawcircle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Drawable draw = new Drawable() {
                @Override
                public void draw(@NonNull Canvas canvas) {
                    // Decodes .thumb again on every draw and draws it unscaled at its own pixel
                    // size from the top-left corner.
                    canvas.drawBitmap(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/Photoeditor_Pro/.thumb")
                            , 0, 0, null);

                }

                @Override
                public void setAlpha(@IntRange(from = 0, to = 255) int i) {

                }

                @Override
                public void setColorFilter(@Nullable ColorFilter colorFilter) {

                }

                @Override
                public int getOpacity() {
                    return PixelFormat.UNKNOWN;
                }


            };
            layout.setBackground(draw);
        }

        final TextView sizeValueText = findViewById(R.id.sizeValueTextView);
        SeekBar brushSizeSeekBar = findViewById(R.id.brushSizeSeekBar);
        // The progress value is used directly as the radius in pixels, so the range is 0 to 700.
        brushSizeSeekBar.setMax(700);
        brushSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                final Bitmap sizeBitmap;
                // Sized to the button as it is laid out now, which is width×width once
                // setLayoutParams below has been applied, so a circle at (w/2, h/2) sits in its
                // middle.
                sizeBitmap = Bitmap.createBitmap(butDrawcircle.getWidth(), butDrawcircle.getHeight(), Bitmap.Config.ARGB_8888);
                sizeValueText.setText(String.valueOf(progress));
                Canvas canvas = new Canvas(sizeBitmap);
                // Kept local until OK; leaving any other way leaves Eraser_stampView.DrawCircle_radius
                // unchanged.
                circleRadius = progress;
                // A radius over half the button is clipped: on a 1080-pixel-wide screen the edge
                // is at 540, so progress 700 shows only the middle of the circle.
                canvas.drawCircle(sizeBitmap.getWidth() / 2, sizeBitmap.getHeight() / 2, progress, Eraser_stampView.mPaint);
                Drawable d = new Drawable() {
                    @Override
                    public void draw(@NonNull Canvas canvas) {
                        // Drawing through mPaint also applies the paint's alpha and any color
                        // filter to the bitmap; the paint's style has no effect on drawBitmap.
                        canvas.drawBitmap(sizeBitmap, 0, 0, Eraser_stampView.mPaint);
                    }

                    @Override
                    public void setAlpha(@IntRange(from = 0, to = 255) int i) {

                    }

                    @Override
                    public void setColorFilter(@Nullable ColorFilter colorFilter) {

                    }

                    @Override
                    public int getOpacity() {
                        return PixelFormat.UNKNOWN;
                    }


                };
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    butDrawcircle.setBackground(d);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        Button setOK = findViewById(R.id.OK);
        setOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Eraser_stampView reads these statics after this activity finishes; drawCircle is what
                // tells it a circle was chosen.
                Eraser_stampView.DrawCircle_radius = circleRadius;
                Eraser_stampView.drawCircle = true;
                finish();


            }
        });
        // Makes the button square with the screen width as its side; the preview bitmaps built
        // later take their size from this.
        butDrawcircle.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
        butDrawcircle.setOnTouchListener(listener);

        ImageView setfill = findViewById(R.id.setfill);
        setfill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Changes the paint shared with Eraser_stampView immediately, so the fill style sticks even
                // without pressing OK.
                Eraser_stampView.mPaint.setStyle(Paint.Style.FILL);

                final Bitmap fillBitmap;
                fillBitmap = Bitmap.createBitmap(butDrawcircle.getWidth(), butDrawcircle.getHeight(), Bitmap.Config.ARGB_8888);
                // Redraws at the current circleRadius, so switching style keeps the size that the
                // slider last chose, and resets the label to that radius.
                sizeValueText.setText(String.valueOf(circleRadius));
                Canvas canvas = new Canvas(fillBitmap);
                canvas.drawCircle(fillBitmap.getWidth() / 2, fillBitmap.getHeight() / 2, circleRadius, Eraser_stampView.mPaint);
                Drawable d = new Drawable() {
                    @Override
                    public void draw(@NonNull Canvas canvas) {
                        canvas.drawBitmap(fillBitmap, 0, 0, Eraser_stampView.mPaint);
                    }

                    @Override
                    public void setAlpha(@IntRange(from = 0, to = 255) int i) {

                    }

                    @Override
                    public void setColorFilter(@Nullable ColorFilter colorFilter) {

                    }

                    @Override
                    public int getOpacity() {
                        return PixelFormat.UNKNOWN;
                    }


                };
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    butDrawcircle.setBackground(d);
                }
            }
        });
        ImageView setStroke = findViewById(R.id.setStroke);
        setStroke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stroke thickness comes from whatever mPaint already holds; only the style
                // changes here.
                Eraser_stampView.mPaint.setStyle(Paint.Style.STROKE);

                final Bitmap strokeBitmap;
                strokeBitmap = Bitmap.createBitmap(butDrawcircle.getWidth(), butDrawcircle.getHeight(), Bitmap.Config.ARGB_8888);
                sizeValueText.setText(String.valueOf(circleRadius));
                Canvas canvas = new Canvas(strokeBitmap);
                canvas.drawCircle(strokeBitmap.getWidth() / 2, strokeBitmap.getHeight() / 2, circleRadius, Eraser_stampView.mPaint);
                Drawable d = new Drawable() {
                    @Override
                    public void draw(@NonNull Canvas canvas) {
                        canvas.drawBitmap(strokeBitmap, 0, 0, Eraser_stampView.mPaint);
                    }

                    @Override
                    public void setAlpha(@IntRange(from = 0, to = 255) int i) {

                    }

                    @Override
                    public void setColorFilter(@Nullable ColorFilter colorFilter) {

                    }

                    @Override
                    public int getOpacity() {
                        return PixelFormat.UNKNOWN;
                    }


                };
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    butDrawcircle.setBackground(d);
                }
            }

        });


    }

    /**
     * Drags the button that shows the preview: it records where the finger lands inside the view
     * and then follows the raw screen position.
     */
    private class ButtonMultiTouchListener implements View.OnTouchListener {
        Drawing_draw_circle mainActivity;
        private float mPrevX;
        private float mPrevY;

        private ButtonMultiTouchListener(Drawing_draw_circle mainActivity) {
            this.mainActivity = mainActivity;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            float x, y;
            final int action = motionEvent.getAction();
            DisplayMetrics metrics = new DisplayMetrics();
            mainActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);


            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // getX and getY are relative to the view, so these hold the finger's offset
                    // from the button's top-left corner.
                    mPrevX = motionEvent.getX();
                    mPrevY = motionEvent.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    x = motionEvent.getRawX();
                    y = motionEvent.getRawY();

                    // Move the view so the touch point keeps its offset inside it
                    ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
                    // For example, a touch 100 pixels inside the button's left edge that moves to
                    // raw x 400 sets a left margin of 300, so the finger stays 100 pixels inside.
                    lp.setMargins((int) (x - mPrevX),
                            (int) (y - mPrevY),
                            0, 0);
                    // Rebuilt from the margin parameters, so the width×width size and the new
                    // margins carry over, but any RelativeLayout alignment rules from the layout
                    // file are not kept.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(lp);
                    view.setLayoutParams(params);
                    break;

            }

            // Returning false lets the Button's own touch handling run as well; because the Button
            // is clickable it claims the gesture, which keeps the move events arriving here.
            return false;
        }
    }
}
