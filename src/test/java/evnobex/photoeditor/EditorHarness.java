package evnobex.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import evnobex.photoeditor.activities.EditActivity;
import evnobex.photoeditor.custom.DraggableImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Drives the editor as a user does: the launcher starts EditActivity, tools are pressed, the
 * screen a tool started is run, and its result goes back to EditActivity.
 */
public final class EditorHarness {
    private EditorHarness() {
    }

    /** The activity the manifest's launcher intent names, created, started, resumed and drawn. */
    public static Activity launch() throws ClassNotFoundException {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("evnobex.photoeditor");
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        frame(activity);
        return activity;
    }

    public static EditActivity startEditor() throws ClassNotFoundException {
        return (EditActivity) launch();
    }

    /** Lets the main looper run what is due. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the main looper run what is due, then draws the window once, as the display would
     * (Robolectric lays views out but draws nothing by itself).
     */
    public static void frame(Activity activity) {
        idle();
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    public static void press(Activity activity, int id) {
        activity.findViewById(id).performClick();
        frame(activity);
    }

    /** Runs the screen that the last pressed tool started, as the system would. */
    public static <T extends Activity> T open(Activity caller, Class<T> screen) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, started.intent).setup().get();
        frame(activity);
        return activity;
    }

    /** Hands a finished screen's result back to the activity that started it. */
    public static void handBack(Activity caller, Activity screen) {
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        frame(caller);
    }

    /** Presses a screen's save button; the screen closes and its result comes back onto the canvas. */
    public static Bitmap pressSave(EditActivity editor, Activity screen, int save) {
        press(screen, save);
        assertTrue(screen.isFinishing());
        handBack(editor, screen);
        return activeStamp(editor);
    }

    /** Adds a stamp the way the Stamp tool does when the stamp screen hands one back. */
    public static void addStamp(EditActivity editor, Bitmap stamp) {
        press(editor, R.id.tool_stamp);
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        EditActivity.Stampchooser = stamp;
        shadowOf(editor).receiveResult(started.intent, -3, null);
        frame(editor);
    }

    /** Storage that cannot be written: a folder stands where a screen writes the .thumb file. */
    public static void thumbCannotBeWritten() {
        File thumb = new File(Environment.getExternalStorageDirectory(), "Photoeditor_Pro/.thumb");
        thumb.delete();
        assertTrue(thumb.mkdirs());
    }

    /** A touch of fingers 0..n-1 at x0, y0, x1, y1, ... */
    public static MotionEvent event(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    public static void touch(View view, int action, float... xy) {
        view.dispatchTouchEvent(event(action, xy));
    }

    /** Sets the open colour picker's bars to the colour and presses OK. */
    public static void pick(int color) {
        Dialog picker = ShadowDialog.getLatestDialog();
        ((SeekBar) picker.findViewById(R.id.colorpicker_alpha)).setProgress(Color.alpha(color));
        ((SeekBar) picker.findViewById(R.id.colorpicker_red)).setProgress(Color.red(color));
        ((SeekBar) picker.findViewById(R.id.colorpicker_green)).setProgress(Color.green(color));
        ((SeekBar) picker.findViewById(R.id.colorpicker_blue)).setProgress(Color.blue(color));
        picker.findViewById(R.id.colorpicker_ok).performClick();
    }

    /** The bitmap of the stamp selected on the editor's canvas. */
    public static Bitmap activeStamp(EditActivity editor) {
        return ((DraggableImageView) editor.findViewById(R.id.canvas)).getActivebitmap().mBitmap;
    }

    /** An opaque bitmap of one colour. */
    public static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    public static Bitmap solid(int size) {
        return solid(size, size, Color.BLUE);
    }
}
