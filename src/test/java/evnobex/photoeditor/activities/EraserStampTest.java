/*
 * Tests the brush eraser, Eraser_Stamp, under Robolectric. Each test opens it from the editor on
 * an opaque 100 x 100 stamp, sends touches to its Eraser_stampView and reads alpha back from the
 * view's bitmap. Stamp rows are turned into view coordinates through the static
 * Eraser_stampView.Matrixdrawonbitmap, and the pixels are then read at those same view
 * coordinates. The tests cover erasing and saving back to the editor, undo and redo, the circle
 * mode chosen in Drawing_draw_circle, a cancelled touch, and how many fingers may draw.
 */
package evnobex.photoeditor.activities;

import static evnobex.photoeditor.EditorHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.test.platform.app.InstrumentationRegistry;

import evnobex.photoeditor.R;
import evnobex.photoeditor.activities.Eraser_Stamps.Eraser_stampView;
import evnobex.photoeditor.custom.DraggableImageView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraserStampTest {
    /**
     * Set by openEraser and kept so that a test can hand the eraser's result back to the editor.
     */
    EditActivity editor;

    /** The brush eraser opened from the editor on an opaque 100 x 100 stamp. */
    Eraser_Stamp openEraser() throws Exception {
        editor = startEditor();
        addStamp(editor, solid(100));
        press(editor, R.id.tool_brush_erase);
        return open(editor, Eraser_Stamp.class);
    }

    /** A finger drawn across the whole view along the stamp's row y; returns the view's y. */
    static float stroke(Eraser_stampView view, float y) {
        // Only the mapped y is used; the x positions are view pixels 0, 20, 40 and on to the
        // view's width, so the stroke crosses the whole view whatever the stamp's scale.
        float[] p = {0, y};
        Eraser_stampView.Matrixdrawonbitmap.mapPoints(p);
        touch(view, MotionEvent.ACTION_DOWN, 0, p[1]);
        for (int x = 20; x <= view.getWidth(); x += 20)
            touch(view, MotionEvent.ACTION_MOVE, x, p[1]);
        touch(view, MotionEvent.ACTION_UP, view.getWidth(), p[1]);
        return p[1];
    }

    static int alpha(Bitmap bitmap, float x, float y) {
        // The float coordinates are truncated to the pixel they fall in.
        return Color.alpha(bitmap.getPixel((int) x, (int) y));
    }

    @Test
    public void strokeErasesTheStampAndSaveHandsItBackTrimmed() throws Exception {
        Eraser_Stamp eraser = openEraser();
        stroke(eraser.eraserView, 50);
        // Along the top edge: those rows are trimmed off.
        stroke(eraser.eraserView, 1);
        press(eraser, R.id.EraserStampSave);
        // The test expects result code 1007, a finishing screen and a .thumb file under
        // Photoeditor_Pro in external storage.
        assertEquals(1007, shadowOf(eraser).getResultCode());
        assertTrue(eraser.isFinishing());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Photoeditor_Pro/.thumb").exists());
        handBack(editor, eraser);
        DraggableImageView canvas = editor.findViewById(R.id.canvas);
        assertEquals(1, canvas.getOverlayList().size());
        Bitmap stamp = canvas.getActivebitmap().mBitmap;
        // The editor's active stamp must be the very bitmap held in EditActivity.BitmapEraser, not
        // an equal one.
        assertSame(EditActivity.BitmapEraser, stamp);
        assertEquals(100, stamp.getWidth());
        // The width stays 100 because the lower rows are still opaque edge to edge; the rows
        // erased along the top are cut off, so top counts them and each later row is read shifted
        // up by it, e.g. stamp row 50 is row 50 - top.
        int top = 100 - stamp.getHeight();
        assertTrue(top > 3 && top < 10);
        for (int x : new int[] {0, 50, 99}) {
            // Row 50 is clear at both edges and the middle, while rows 20 away stay opaque, so the
            // brush clears fewer than 20 rows either side of its line.
            assertEquals(0, alpha(stamp, x, 50 - top));
            assertEquals(255, alpha(stamp, x, 30 - top));
            assertEquals(255, alpha(stamp, x, 70 - top));
            assertEquals(255, alpha(stamp, x, 99 - top));
        }
    }

    @Test
    public void undoBringsAStrokeBackAndRedoErasesItAgain() throws Exception {
        Eraser_Stamp eraser = openEraser();
        Eraser_stampView view = eraser.eraserView;
        // A frozen copy of the starting pixels, compared against after everything is undone.
        Bitmap before = view.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
        // Nothing to undo: nothing changes.
        press(eraser, R.id.EraserStampUndo);
        assertTrue(before.sameAs(view.getBitmap()));
        float y = stroke(view, 50);
        float y2 = stroke(view, 80);
        assertEquals(0, alpha(view.getBitmap(), 160, y));
        // The first undo takes back only the later stroke, at y2.
        press(eraser, R.id.EraserStampUndo);
        assertEquals(0, alpha(view.getBitmap(), 160, y));
        assertEquals(255, alpha(view.getBitmap(), 160, y2));
        press(eraser, R.id.EraserStampUndo);
        // The second undo restores the start exactly; redo then replays the strokes in their
        // order, y first, then y2.
        assertTrue(before.sameAs(view.getBitmap()));
        press(eraser, R.id.EraserStampRedo);
        assertEquals(0, alpha(view.getBitmap(), 160, y));
        assertEquals(255, alpha(view.getBitmap(), 160, y2));
        press(eraser, R.id.EraserStampRedo);
        assertEquals(0, alpha(view.getBitmap(), 160, y2));
    }

    /** Circle, then in Drawing_draw_circle the radius (if above 0), the style and OK. */
    static void chooseCircle(Eraser_Stamp eraser, int radius, int style) {
        press(eraser, R.id.EraserStampCircle);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Photoeditor_Pro/.thumb").exists());
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        // The eraser is paused while the circle screen, built from the Intent the eraser started,
        // is in front, and is resumed only after OK has finished that screen.
        system.callActivityOnPause(eraser);
        Intent started = shadowOf(eraser).getNextStartedActivity();
        Drawing_draw_circle circle = Robolectric.buildActivity(Drawing_draw_circle.class, started).setup().get();
        frame(circle);
        if (radius > 0)
            ((SeekBar) circle.findViewById(R.id.brushSizeSeekBar)).setProgress(radius);
        press(circle, style);
        press(circle, R.id.OK);
        assertTrue(circle.isFinishing());
        system.callActivityOnResume(eraser);
        frame(eraser);
    }

    @Test
    public void circleErasesADiscWithFillAndARingWithStroke() throws Exception {
        Eraser_Stamp eraser = openEraser();
        Eraser_stampView view = eraser.eraserView;
        chooseCircle(eraser, 40, R.id.setfill);
        assertEquals(40, Eraser_stampView.DrawCircle_radius);
        touch(view, MotionEvent.ACTION_DOWN, 90, 100);
        touch(view, MotionEvent.ACTION_UP, 90, 100);
        // b is fetched once and checked again after later touches, so the test relies on the view
        // drawing into this same bitmap object.
        Bitmap b = view.getBitmap();
        assertEquals(0, alpha(b, 90, 100));
        // For radius 40 the disc is clear 37 px from the centre and opaque 43 px out, allowing 3
        // px either way.
        assertEquals(0, alpha(b, 90 + 37, 100));
        assertEquals(0, alpha(b, 90, 100 - 37));
        assertEquals(255, alpha(b, 90 + 43, 100));
        assertEquals(255, alpha(b, 90, 100 + 43));

        // The radius is kept; the stroke is the brush's width (30) wide.
        chooseCircle(eraser, 0, R.id.setStroke);
        touch(view, MotionEvent.ACTION_DOWN, 220, 250);
        touch(view, MotionEvent.ACTION_UP, 220, 250);
        // A 30 px wide line on radius 40 clears about 25 to 55 px out: the centre and 20 px stay
        // opaque, 40 px is clear, 60 px is opaque.
        assertEquals(255, alpha(b, 220, 250));
        assertEquals(255, alpha(b, 220 + 20, 250));
        assertEquals(0, alpha(b, 220 + 40, 250));
        assertEquals(0, alpha(b, 220, 250 - 40));
        assertEquals(255, alpha(b, 220 + 60, 250));

        // Brush: a lifted finger no longer erases a circle.
        press(eraser, R.id.EraserStampBrush);
        touch(view, MotionEvent.ACTION_DOWN, 220, 100);
        touch(view, MotionEvent.ACTION_UP, 220, 100);
        // A circle of radius 40 here would have cleared this point 30 px from the touch.
        assertEquals(255, alpha(b, 220 + 30, 100));
    }

    /** A touch cancelled in circle mode leaves no path behind that the brush then draws from. */
    @Test
    public void aBrushStrokeAfterACancelledCircleStartsWhereItIsTouched() throws Exception {
        Eraser_Stamp eraser = openEraser();
        Eraser_stampView view = eraser.eraserView;
        chooseCircle(eraser, 40, R.id.setStroke);
        // on the stamp: the cancelled touch, the stroke, a point between them
        float[] p = {10, 10, 80, 80, 30, 30};
        // Maps the three stamp points into view coordinates in place, one x, y pair each.
        Eraser_stampView.Matrixdrawonbitmap.mapPoints(p);
        touch(view, MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(view, MotionEvent.ACTION_CANCEL, p[0], p[1]);
        press(eraser, R.id.EraserStampBrush);
        touch(view, MotionEvent.ACTION_DOWN, p[2], p[3]);
        touch(view, MotionEvent.ACTION_MOVE, p[2] + 20, p[3]);
        touch(view, MotionEvent.ACTION_UP, p[2] + 20, p[3]);
        assertEquals(0, alpha(view.getBitmap(), p[2] + 10, p[3]));
        // (30, 30) lies on the line from the cancelled touch at (10, 10) to the stroke's start at
        // (80, 80), so it stays opaque only if the brush starts afresh at the new touch.
        assertEquals(255, alpha(view.getBitmap(), p[4], p[5]));
    }

    /** An event of the fingers 0..count-1, finger i at xs[i], all at y. */
    static MotionEvent fingers(int action, int count, float[] xs, float y) {
        // Interleaves x, y pairs for the harness's event; only the first count entries of xs are
        // used.
        float[] xy = new float[2 * count];
        for (int i = 0; i < count; i++) {
            xy[2 * i] = xs[i];
            xy[2 * i + 1] = y;
        }
        return event(action, xy);
    }

    @Test
    public void anEleventhFingerDrawsNothing() throws Exception {
        Eraser_Stamp eraser = openEraser();
        Eraser_stampView view = eraser.eraserView;
        float[] xs = new float[11];
        for (int i = 0; i < 9; i++)
            xs[i] = 20 + 8 * i;
        xs[9] = 150;
        xs[10] = 250;
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 1, xs, 60));
        for (int n = 2; n <= 11; n++)
            view.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN
                    | (n - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT, n, xs, 60));
        // All eleven fingers move from y = 60 to y = 120, so a finger that draws clears its column
        // at y = 90.
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 11, xs, 120));
        // The eleventh finger lifts first, then the tenth, each named by its pointer index.
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP
                | 10 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 11, xs, 120));
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP
                | 9 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 10, xs, 120));
        // The tenth finger's line is erased and the eleventh's is not: the view draws for no more
        // than ten fingers.
        assertEquals(0, alpha(view.getBitmap(), 150, 90));
        assertEquals(255, alpha(view.getBitmap(), 250, 90));
    }
}
