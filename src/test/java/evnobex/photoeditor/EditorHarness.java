package evnobex.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import evnobex.photoeditor.activities.EditActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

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

    /** Adds a stamp the way the Stamp tool does when the stamp screen hands one back. */
    public static void addStamp(EditActivity editor, Bitmap stamp) {
        press(editor, R.id.tool_stamp);
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        EditActivity.Stampchooser = stamp;
        shadowOf(editor).receiveResult(started.intent, -3, null);
        frame(editor);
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
