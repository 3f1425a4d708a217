/*
 * Adds an adjustable drop shadow to an image and saves the result. On start it writes the static
 * bitmap to the .thumb file as PNG and reads it back through ResizeBitmapFromUri, which scales it
 * down, giving src. The listeners on five seek bars and the color picker share single-element
 * arrays that hold blur, X offset, Y offset, color and alpha. Each listener updates one of those
 * values and redraws: it centres src's alpha mask, drawn with a shadow layer, on a canvas sized
 * width by height, then draws src over it. The latest render is kept in finalBitmap, and Save
 * trims its transparent border and overwrites .thumb.
 */
package evnobex.photoeditor.activities;

import evnobex.photoeditor.R;
import evnobex.photoeditor.colorpicker.NewColorpicker;
import evnobex.photoeditor.common.ExifUtils;
import evnobex.photoeditor.common.ImageFilePath;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Lets the user add a drop shadow to the image passed in through bitmap, writes the result to
 * the shared .thumb file and returns result 115.
 */
public class Bitmap_shadow extends AppCompatActivity {
    /**
     * Request code for onActivityResult, which also treats a result code equal to it as success.
     */
    public static final int CROP_SHADOW = 1;

    /**
     * Read only in onCreate and assigned nowhere in this class, so it must hold the image before
     * the activity starts; when it is null the activity closes at once.
     */
    static Bitmap bitmap;

    /**
     * The downsampled reload of bitmap; it stays null when bitmap is null.
     */
    Bitmap bitmapResized;
    /**
     * Canvas size, computed once in onCreate and read by every redraw, so it stays fixed while the
     * bars move.
     */
    int width;
    int height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bitmap_shadow);
        // Single-element arrays let the anonymous listeners change shared settings, since they can
        // only capture final locals. Shadow is the blur radius in px, X and Y are the offsets,
        // ColorShadow is an ARGB color and Alpha is 0 to 255.
        final int[] Shadow = { 0 };
        final int[] X = { 0 };
        final int[] Y = { 0 };
        final int[] ColorShadow = {Color.BLACK};
        final int[] Alpha = {255};
        // Holds the last render. It stays null until a bar or the color changes, so pressing Save
        // before that does nothing.
        final Bitmap[] finalBitmap = new Bitmap[1];
        final SeekBar blurBar;
        final SeekBar rightBar;
        final SeekBar leftBar;
        final SeekBar upBar;
        final SeekBar alphaBar;
        blurBar = findViewById(R.id.progress);
        rightBar = findViewById(R.id.progress2);
        leftBar = findViewById(R.id.progress3);
        upBar = findViewById(R.id.progress4);
        alphaBar = findViewById(R.id.progressAlpha);
        ImageView save = findViewById(R.id.SaveShadow);

        // Blur and each offset run from 0 to 1000 px; the direction comes from which bar moves,
        // not from the bar's value.
        blurBar.setMax(1000);
        rightBar.setMax(1000);
        leftBar.setMax(1000);
        upBar.setMax(1000);

        // 255 matches the range of both Paint.setAlpha and the top byte of an ARGB color.
        alphaBar.setMax(255);
        final ImageView imageV=findViewById(R.id.imageview);

        final Bitmap src;
        if (bitmap!=null){
            // The incoming bitmap is written losslessly so it can be decoded again with sampling;
            // Save later overwrites this same file.
            try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory() + "/Photoeditor_Pro/.thumb"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
            String path = Environment.getExternalStorageDirectory() + "/Photoeditor_Pro/.thumb";
            // Example: a 4500x3000 file is halved to 2250x1500 and then to 1125x750, so it decodes
            // at inSampleSize 4.
            bitmapResized = ResizeBitmapFromUri(Uri.fromFile(new File(path)),2000);
        }
        // Final, so every listener below reads the same source image.
        src=bitmapResized;
        // Started again without its image (for example after the process was ended): nothing to edit.
        if (src == null) {
            finish();
            return;
        }

        imageV.setImageBitmap(src);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // width and height are fields still at 0 here, so both tests hold. The canvas is therefore
        // the display size, or src's where it is larger, plus 800 px on each axis, leaving room for
        // blur and offset.
        if (src.getWidth()>=width)
            width=Math.max(displayMetrics.widthPixels, src.getWidth())+800;
        else
            width=displayMetrics.widthPixels;
        if (src.getHeight()>=height)
            height=Math.max(displayMetrics.heightPixels, src.getHeight())+800;
        else
            height=displayMetrics.heightPixels;
        blurBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                Shadow[0] =progress;

                // The mask keeps only src's alpha, so the shadow takes the shape of the image's
                // visible pixels rather than its rectangle.
                Bitmap extractedAlpha = src.extractAlpha();
                // A fresh bitmap on every change; the earlier render is only replaced in
                // finalBitmap, not reused.
                Bitmap newBitmap = Bitmap.createBitmap(width,height,
                        Bitmap.Config.ARGB_8888);
                Canvas newCanvas = new Canvas(newBitmap);


                Paint shadowPaint = new Paint();
                shadowPaint.setAlpha(Alpha[0]);
                // Android treats a radius of 0 as removing the shadow layer, so no shadow shows
                // while the blur bar is at 0, whatever the offsets are.
                shadowPaint.setShadowLayer(progress, X[0], Y[0],ColorShadow[0]);
                Matrix newMatrix = new Matrix();



                // Example: src is 1200x900 on a 1080x1920 display, so width = 1200+800 = 2000 and
                // height = 1920+800 = 2720. The translation is (400, 910), which puts src in the
                // centre.
                newMatrix.postTranslate((width - src.getWidth())/2.0f,
                        (height - src.getHeight())/2.0f);
                // A copy of the centring matrix, so the mask and the image are placed at the same
                // spot and only the shadow's dx/dy separates them.
                Matrix newShadowMatrix = new Matrix();
                newShadowMatrix.postConcat(newMatrix);

                // Order matters: the mask and its shadow go first and src is drawn over them, so
                // the mask is hidden under opaque pixels and only the offset, blurred shadow
                // shows.
                newCanvas.drawBitmap(extractedAlpha, newShadowMatrix, shadowPaint);
                newCanvas.drawBitmap(src, newShadowMatrix, null);
                // The preview and the saved result are the same bitmap.
                imageV.setImageBitmap(newBitmap);
                finalBitmap[0] =newBitmap;
            }


            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        rightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                Bitmap extractedAlpha = src.extractAlpha();
                Bitmap newBitmap = Bitmap.createBitmap(width, height,
                        Bitmap.Config.ARGB_8888);
                Canvas newCanvas = new Canvas(newBitmap);


                Paint shadowPaint = new Paint();
                shadowPaint.setAlpha(Alpha[0]);
                // Uses progress directly because X[0] is only updated on the next line. This bar
                // shares X[0] with leftBar, so whichever moved last sets the horizontal offset.
                shadowPaint.setShadowLayer(Shadow[0], progress, Y[0], ColorShadow[0]);
                X[0] =progress;
                Matrix newMatrix = new Matrix();
                newMatrix.postTranslate((width - src.getWidth())/2.0f,
                        (height- src.getHeight())/2.0f);
                Matrix newShadowMatrix = new Matrix();
                newShadowMatrix.postConcat(newMatrix);

                newCanvas.drawBitmap(extractedAlpha, newShadowMatrix, shadowPaint);
                newCanvas.drawBitmap(src, newShadowMatrix, null);
                imageV.setImageBitmap(newBitmap);
                finalBitmap[0] =newBitmap;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        leftBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Left gives a negative X. It writes the same X[0] as rightBar, so the offset is
                // whichever of the two bars moved last.
                int negativeX=-1*progress;

                Bitmap extractedAlpha = src.extractAlpha();
                Bitmap newBitmap = Bitmap.createBitmap(width, height,
                        Bitmap.Config.ARGB_8888);
                Canvas newCanvas = new Canvas(newBitmap);


                Paint shadowPaint = new Paint();
                shadowPaint.setAlpha(Alpha[0]);
                shadowPaint.setShadowLayer(Shadow[0], negativeX , Y[0], ColorShadow[0]);
                X[0] =negativeX;
                Matrix newMatrix = new Matrix();
                newMatrix.postTranslate((width - src.getWidth())/2.0f,
                        (height - src.getHeight())/2.0f);
                Matrix newShadowMatrix = new Matrix();
                newShadowMatrix.postConcat(newMatrix);

                newCanvas.drawBitmap(extractedAlpha, newShadowMatrix, shadowPaint);
                newCanvas.drawBitmap(src, newShadowMatrix, null);
                imageV.setImageBitmap(newBitmap);
                finalBitmap[0] =newBitmap;

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        upBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Y[0] is only ever set here, so the vertical offset is 0 or upward.
                int negativeY=-1*progress;

                Bitmap extractedAlpha = src.extractAlpha();
                Bitmap newBitmap = Bitmap.createBitmap(width, height,
                        Bitmap.Config.ARGB_8888);
                Canvas newCanvas = new Canvas(newBitmap);


                Paint shadowPaint = new Paint();
                shadowPaint.setAlpha(Alpha[0]);
                shadowPaint.setShadowLayer(Shadow[0],X[0], negativeY, ColorShadow[0]);
                Y[0] =negativeY;
                Matrix newMatrix = new Matrix();
                newMatrix.postTranslate((width - src.getWidth())/2.0f,
                        (height - src.getHeight())/2.0f);
                Matrix newShadowMatrix = new Matrix();
                newShadowMatrix.postConcat(newMatrix);

                newCanvas.drawBitmap(extractedAlpha, newShadowMatrix, shadowPaint);
                newCanvas.drawBitmap(src, newShadowMatrix, null);
                imageV.setImageBitmap(newBitmap);
                finalBitmap[0] =newBitmap;

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        alphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Kept separately so the other listeners can apply the same paint alpha.
                Alpha[0] =progress;
                // The shadow layer is drawn in its color's own alpha, not the paint's, so the
                // alpha goes into the shadow color.
                ColorShadow[0] = (progress << 24) | (ColorShadow[0] & 0x00FFFFFF);

                Bitmap extractedAlpha = src.extractAlpha();
                Bitmap newBitmap = Bitmap.createBitmap(width, height,
                        Bitmap.Config.ARGB_8888);
                Canvas newCanvas = new Canvas(newBitmap);


                Paint shadowPaint = new Paint();
                // Also sets the alpha of the mask's own paint; that mask is drawn under src.
                shadowPaint.setAlpha(progress);
                shadowPaint.setShadowLayer(Shadow[0], X[0], Y[0], ColorShadow[0]);
                Matrix newMatrix = new Matrix();
                newMatrix.postTranslate((width - src.getWidth())/2.0f,
                        (height - src.getHeight())/2.0f);
                Matrix newShadowMatrix = new Matrix();
                newShadowMatrix.postConcat(newMatrix);

                newCanvas.drawBitmap(extractedAlpha, newShadowMatrix, shadowPaint);
                newCanvas.drawBitmap(src, newShadowMatrix, null);
                imageV.setImageBitmap(newBitmap);
                finalBitmap[0] =newBitmap;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a render there is nothing to save, and the activity stays open.
                if (finalBitmap[0]!=null){
                    // Trims the transparent margin that the 800 px padding leaves around the
                    // shadow.
                    Bitmap croppedImage = CropTransparencyBitmap.Cropped(finalBitmap[0]);
                    try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory() + "/Photoeditor_Pro/.thumb"))) {
                        croppedImage.compress(Bitmap.CompressFormat.PNG, 100, out);
                        // Only a written file is handed back as 115.
                        setResult(115);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // In finally, so the activity closes even when the file cannot be opened.
                        finish();

                    }
                }
            }

        });
        ImageView changeColor= findViewById(R.id.colorshadow);
        changeColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The picker always opens at black, not at the current shadow color.
                new NewColorpicker(Bitmap_shadow.this, Color.BLACK, new NewColorpicker.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int c) {
                        // The picked color replaces the whole ARGB value, including the alpha byte
                        // the alpha bar set, until that bar moves again; the paint alpha still
                        // uses Alpha[0].
                        ColorShadow[0] =c;

                        Bitmap extractedAlpha = src.extractAlpha();
                        Bitmap newBitmap = Bitmap.createBitmap(width, height,
                                Bitmap.Config.ARGB_8888);
                        Canvas newCanvas = new Canvas(newBitmap);


                        Paint shadowPaint = new Paint();
                        shadowPaint.setAlpha(Alpha[0]);
                        shadowPaint.setShadowLayer(Shadow[0],X[0],Y[0],c);
                        Matrix newMatrix = new Matrix();
                        newMatrix.postTranslate((width - src.getWidth())/2.0f,
                                (height- src.getHeight())/2.0f);
                        Matrix newShadowMatrix = new Matrix();
                        newShadowMatrix.postConcat(newMatrix);
                        newCanvas.drawBitmap(extractedAlpha, newShadowMatrix, shadowPaint);
                        newCanvas.drawBitmap(src, newShadowMatrix, null);
                        imageV.setImageBitmap(newBitmap);
                        finalBitmap[0]=newBitmap;

                    }
                },true, Bitmap_shadow.this).show();
            }
        });

    }
    /**
     * Downsamples by a power of two until both sides are below desiredSize. For example, with 2000
     * an image of exactly 2000 px is still halved, because the test is >=.
     */
    public  Bitmap ResizeBitmapFromUri(Uri photoUri,int desiredSize ){

        String  selectedImagePath = ImageFilePath.getPath(this, photoUri);

        BitmapFactory.Options o = new BitmapFactory.Options();
        // In this mode decodeFile reads only the dimensions into outWidth and outHeight and
        // allocates no pixels.
        o.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(selectedImagePath, o);

        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;

        // Each pass halves both sides and doubles scale, so scale stays a power of two.
        while (width_tmp >= desiredSize || height_tmp >= desiredSize) {
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        // The decoder reduces each side by this factor, so the full-size bitmap is never held in
        // memory.
        o2.inSampleSize = scale;
        return ExifUtils.rotateBitmap(selectedImagePath,BitmapFactory.decodeFile(selectedImagePath, o2));
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes with 115 only when both the request code and the result code equal CROP_SHADOW.
        if (requestCode == CROP_SHADOW) {
            if (resultCode == CROP_SHADOW) {
                setResult(115);
                finish();
            }
        }
    }

}
