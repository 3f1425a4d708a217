package evnobex.photoeditor.activities;

import evnobex.photoeditor.R;
import evnobex.photoeditor.activities.Eraser_Stamps.Eraser_stampView;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Erases the stamp in the static bitmap with the finger or with a circle (Drawing_draw_circle) and
 * hands it back as EraserBitmap does: the .thumb file, EditActivity.BitmapEraser and result 1007.
 * The static bitmap must be set before this activity starts.
 */
public class Eraser_Stamp extends AppCompatActivity {
    static Bitmap bitmap;
    public static Point size;
    Eraser_stampView eraserView;
    String filethumb;
    File Folderthumb = new File(Environment.getExternalStorageDirectory() + "/Photoeditor_Pro");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eraser_stamp);
        filethumb = Folderthumb.getAbsolutePath() + "/.thumb";
        // The circle eraser of an earlier visit is not kept; the view starts with the brush.
        Eraser_stampView.drawCircle = false;
        final FrameLayout layout = findViewById(R.id.layoutEraserStamp);
        // The view's bitmaps take the size of the laid-out container, so the view is made once
        // the layout has run.
        layout.post(new Runnable() {
            @Override
            public void run() {
                size = new Point(layout.getWidth(), layout.getHeight());
                eraserView = new Eraser_stampView(Eraser_Stamp.this);
                // The stamp is fitted into the middle of the view; undo redraws it from these two.
                Matrix matrix = new Matrix();
                matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                        new RectF(0, 0, size.x, size.y), Matrix.ScaleToFit.CENTER);
                Eraser_stampView.drawonbitmap = bitmap;
                Eraser_stampView.Matrixdrawonbitmap = matrix;
                eraserView.getCanvas().drawBitmap(bitmap, matrix, null);
                layout.addView(eraserView);
            }
        });

        Button undo = findViewById(R.id.EraserStampUndo);
        undo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eraserView.undo();
            }
        });
        Button redo = findViewById(R.id.EraserStampRedo);
        redo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eraserView.redo();
            }
        });
        Button circle = findViewById(R.id.EraserStampCircle);
        circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drawing_draw_circle shows the screen from .thumb behind its circle, without the
                // brush cursor.
                eraserView.hideBrush();
                CaptureScreen.capture(Eraser_Stamp.this);
                eraserView.showBrush();
                // Drawing_draw_circle previews the circle with the shared paint, so it draws
                // instead of clearing until this screen is back.
                Eraser_stampView.mPaint.setXfermode(null);
                startActivity(new Intent(Eraser_Stamp.this, Drawing_draw_circle.class));
            }
        });
        Button brush = findViewById(R.id.EraserStampBrush);
        brush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Eraser_stampView.drawCircle = false;
                Eraser_stampView.mPaint.setStyle(Paint.Style.STROKE);
                eraserView.invalidate();
            }
        });
        Button save = findViewById(R.id.EraserStampSave);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The erased view is mapped back onto the stamp's own pixels.
                Bitmap image = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Matrix inverse = new Matrix();
                Eraser_stampView.Matrixdrawonbitmap.invert(inverse);
                new Canvas(image).drawBitmap(eraserView.getBitmap(), inverse, new Paint(Paint.FILTER_BITMAP_FLAG));
                image = CropTransparencyBitmap.Cropped(image);
                if (image != null) {
                    try (FileOutputStream out = new FileOutputStream(new File(filethumb))) {
                        image.compress(Bitmap.CompressFormat.PNG, 100, out);
                        setResult(1007);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        EditActivity.BitmapEraser = BitmapFactory.decodeFile(filethumb);
                        finish();
                    }
                } else
                    finish();
            }
        });
        Button back = findViewById(R.id.EraserStampBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (eraserView != null) {
            Eraser_stampView.mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            // Drawing_draw_circle sets the shared paint's style at once, even when left without
            // OK; the finger brush erases with a stroke only.
            if (!Eraser_stampView.drawCircle)
                Eraser_stampView.mPaint.setStyle(Paint.Style.STROKE);
        }
    }
}
