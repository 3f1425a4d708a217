/*
 * Saves a PNG snapshot of the activity's content view over the shared .thumb file.
 */
package evnobex.photoeditor.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.ViewGroup;

import java.io.FileOutputStream;
import java.io.IOException;

public class CaptureScreen {
    public static void capture(Activity activity){
        ViewGroup view = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // The cache must be enabled before getDrawingCache builds the bitmap.
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = view.getDrawingCache();
        // No bitmap means nothing is written.
        if (bitmap != null) {
            try (FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/Photoeditor_Pro/.thumb")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // In finally, so the cache is released even when writing fails.
                view.setDrawingCacheEnabled(false);
            }
        }
    }
}
