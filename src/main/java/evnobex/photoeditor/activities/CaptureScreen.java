package evnobex.photoeditor.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.ViewGroup;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class CaptureScreen {
    /**
     * Writes the visible content view as a PNG to the shared .thumb file, replacing whatever was
     * there.
     */
    public static void capture(Activity slideActivity){
        ViewGroup view = (ViewGroup) slideActivity.getWindow().getDecorView().findViewById(android.R.id.content);
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = view.getDrawingCache();
        if (bitmap != null) {
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(Environment.getExternalStorageDirectory() + "/Photoeditor_Pro/.thumb"));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                // Runs even when the file cannot be opened.
                view.setDrawingCacheEnabled(false);
            }
        }
    }
}
