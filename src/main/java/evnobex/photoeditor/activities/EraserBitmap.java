package evnobex.photoeditor.activities;

import evnobex.photoeditor.EraseImage.EraserView;
import evnobex.photoeditor.R;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The static bitmap must be set before this activity starts; onCreate reads its size with no null
 * check.
 */
public class EraserBitmap extends AppCompatActivity {
    static Bitmap bitmap;
    EraserView eraserView;
    String filethumb;
    File Folderthumb = new File(Environment.getExternalStorageDirectory() + "/Photoeditor_Pro");
    static final int CROP_ERASER = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eraser_bitmap);
        eraserView = findViewById(R.id.eraserView);
        filethumb = Folderthumb.getAbsolutePath() + "/.thumb";
        // The image is given to the eraser at its own pixel size, not the screen size.
        eraserView.setScaleImage(bitmap, bitmap.getWidth(),
                bitmap.getHeight());
        Button button = findViewById(R.id.EraseSave);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Bitmap image = eraserView.getCroppedBitmap();
                    // The crop has the eraser's canvas size, into which the stamp was fitted by this factor.
                    float fit = Math.min((float) image.getWidth() / bitmap.getWidth(), (float) image.getHeight() / bitmap.getHeight());
                    // A null result skips saving and closes without a result code.
                    image = CropTransparencyBitmap.Cropped(image);
                    if (image != null) {
                        // The piece goes back in the stamp's own pixels, so it shows at the size it had on the canvas.
                        image = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() / fit)), Math.max(1, Math.round(image.getHeight() / fit)), true);
                        try (FileOutputStream out = new FileOutputStream(new File(filethumb))) {
                            // PNG is lossless, so the quality value of 100 has no effect.
                            image.compress(Bitmap.CompressFormat.PNG, 100, out);
                            // Only a written file is handed back as 1007.
                            setResult(1007);
                        } catch (IOException e) {
                            e.printStackTrace();

                        } finally {
                            // The finally block runs even when writing failed, so this decodes
                            // whatever is at the thumbnail path then; without 1007 it is not used.
                            EditActivity.BitmapEraser = BitmapFactory.decodeFile(filethumb);
                            finish();

                        }
                    } else
                        finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        Button cancel = findViewById(R.id.back_hideEraseimage);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
