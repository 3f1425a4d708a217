/*
 * Exercises the editor screen directly: the white starting picture, adding, selecting, dragging
 * and pinching stamps on the DraggableImageView, the stamp tools, undo, saving, and results handed
 * back by the screens it starts. Positions are checked in view coordinates by mapping a stamp's
 * own centre or origin through its current matrix. The layer list is checked against the canvas's
 * overlay list, whose order its rows must follow. The local touch helper also calls frame on the
 * editor after each event.
 */
package evnobex.photoeditor.activities;

import static evnobex.photoeditor.EditorHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import evnobex.photoeditor.R;
import evnobex.photoeditor.custom.DraggableImageView;
import evnobex.photoeditor.model.DraggableBitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditActivityTest {
    EditActivity editor;
    DraggableImageView canvas;

    void start() throws Exception {
        editor = startEditor();
        canvas = editor.findViewById(R.id.canvas);
    }

    DraggableBitmap active() {
        return canvas.getActivebitmap();
    }

    float[] centre(DraggableBitmap stamp) {
        // Takes the centre in the stamp's own pixels, e.g. (20, 20) for a 40x40 stamp, and maps it
        // into the canvas view's coordinates.
        float[] c = {stamp.mBitmap.getWidth() / 2f, stamp.mBitmap.getHeight() / 2f};
        stamp.getCurrentMatrix().mapPoints(c);
        return c;
    }

    float[] translation(DraggableBitmap stamp) {
        float[] v = new float[9];
        // Reads only the translation entries, so the result is where the stamp's origin sits, not
        // its centre.
        stamp.getCurrentMatrix().getValues(v);
        return new float[]{v[Matrix.MTRANS_X], v[Matrix.MTRANS_Y]};
    }

    void touch(int action, float... xy) {
        evnobex.photoeditor.EditorHarness.touch(canvas, action, xy);
        frame(editor);
    }

    /**
     * Both conditions must hold: the stamp bar is shown and the bottom bar is gone.
     */
    boolean stampToolsShown() {
        return editor.findViewById(R.id.tools_stamp).getVisibility() == View.VISIBLE
                && editor.findViewById(R.id.tools_bottom).getVisibility() == View.GONE;
    }

    void pickColour() {
        // Accepts the picker's current colour with its OK button without choosing one; the tint
        // test shows that colour is red.
        ShadowDialog.getLatestDialog().findViewById(R.id.colorpicker_ok).performClick();
        frame(editor);
    }

    @Test
    public void launcherOpensTheEditorOnAWhitePicture() throws Exception {
        start();
        Bitmap picture = ((BitmapDrawable) canvas.getDrawable()).getBitmap();
        // The starting picture is as wide as the display and white, and the Photoeditor_Pro folder
        // exists once the editor has started.
        assertEquals(editor.getResources().getDisplayMetrics().widthPixels, picture.getWidth());
        assertEquals(Color.WHITE, picture.getPixel(5, 5));
        assertFalse(stampToolsShown());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Photoeditor_Pro").isDirectory());
    }

    @Test
    public void stampIsAddedSelectedByTouchDraggedAndPinched() throws Exception {
        start();
        addStamp(editor, solid(40));
        assertEquals(1, canvas.getOverlayList().size());
        assertTrue(stampToolsShown());
        assertEquals("40x40", ((TextView) editor.findViewById(R.id.stamp_size)).getText().toString());
        assertEquals(1, ((ListView) editor.findViewById(R.id.layer_list)).getAdapter().getCount());

        // Tapping at (2, 2), away from the new stamp, deselects it and hides the stamp tools.
        touch(MotionEvent.ACTION_DOWN, 2, 2);
        touch(MotionEvent.ACTION_UP, 2, 2);
        assertFalse(stampToolsShown());

        DraggableBitmap stamp = canvas.getOverlayList().get(0);
        float[] c = centre(stamp);
        // Touching the stamp's centre selects it again; a move of (30, 20) must move the centre by
        // the same amount, within half a pixel.
        touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
        assertTrue(stampToolsShown());
        touch(MotionEvent.ACTION_MOVE, c[0] + 30, c[1] + 20);
        touch(MotionEvent.ACTION_UP, c[0] + 30, c[1] + 20);
        float[] moved = centre(stamp);
        assertEquals(c[0] + 30, moved[0], 0.5f);
        assertEquals(c[1] + 20, moved[1], 0.5f);

        touch(MotionEvent.ACTION_DOWN, moved[0] - 10, moved[1]);
        // The second finger's pointer index 1 goes into the action's index bits; the two fingers
        // start 20 pixels apart.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                moved[0] - 10, moved[1], moved[0] + 10, moved[1]);
        // Spreading the fingers to 40 apart doubles the scale, so the 40x40 stamp's size label
        // reads 80x80.
        touch(MotionEvent.ACTION_MOVE, moved[0] - 20, moved[1], moved[0] + 20, moved[1]);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                moved[0] - 20, moved[1], moved[0] + 20, moved[1]);
        assertEquals("80x80", ((TextView) editor.findViewById(R.id.stamp_size)).getText().toString());
    }

    @Test
    public void copyFlipFrontAndDeleteActOnTheActiveStamp() throws Exception {
        start();
        Bitmap halves = solid(40, 20, Color.RED);
        for (int x = 20; x < 40; x++) for (int y = 0; y < 20; y++) halves.setPixel(x, y, Color.BLUE);
        addStamp(editor, halves);
        DraggableBitmap first = active();
        float[] at = translation(first);

        press(editor, R.id.tool_copy);
        assertEquals(2, canvas.getOverlayList().size());
        float[] copyAt = translation(active());
        // The copy is placed 70 pixels left of and 30 pixels below the original's origin.
        assertEquals(at[0] - 70, copyAt[0], 0.01f);
        assertEquals(at[1] + 30, copyAt[1], 0.01f);

        press(editor, R.id.tool_flip);
        float[] leftEdge = {0, 0};
        active().getCurrentMatrix().mapPoints(leftEdge);
        // After the flip, the copy's own point (0, 0) maps 40 pixels right of its origin, where
        // its right edge was, so the copy is mirrored in place across its width.
        assertEquals(copyAt[0] + 40, leftEdge[0], 0.01f);

        ListView layers = editor.findViewById(R.id.layer_list);
        // Row 0 selects the first stamp; front then moves it to index 1, the end of the overlay
        // list.
        layers.performItemClick(null, 0, 0);
        assertSame(first, active());
        press(editor, R.id.tool_front);
        assertSame(first, canvas.getOverlayList().get(1));
        // Clicking each row must make active the stamp whose bitmap is that row's item. Row 1,
        // clicked last, is the first stamp.
        for (int row = 0; row < 2; row++) {
            layers.performItemClick(null, row, row);
            assertSame(layers.getAdapter().getItem(row), active().mBitmap);
        }
        assertSame(first, active());

        // Delete removes the active stamp, hides the stamp tools and drops its row.
        press(editor, R.id.tool_delete);
        assertEquals(1, canvas.getOverlayList().size());
        assertFalse(canvas.getOverlayList().contains(first));
        assertFalse(stampToolsShown());
        assertEquals(1, layers.getAdapter().getCount());
        assertSame(canvas.getOverlayList().get(0).mBitmap, layers.getAdapter().getItem(0));
    }

    @Test
    public void tintAndGlowUseThePickedColourOnTheChosenStampAlone() throws Exception {
        start();
        addStamp(editor, solid(20));
        addStamp(editor, solid(40));
        DraggableBitmap second = active();
        ListView layers = editor.findViewById(R.id.layer_list);
        // the first stamp, chosen from the layer list while the second was added after it
        layers.performItemClick(null, 0, 0);
        // A tint with the picker's colour turns the 20x20 stamp red at (10, 10), while the second
        // stamp stays in the list.
        press(editor, R.id.tool_tint);
        pickColour();
        assertEquals(Color.RED, active().mBitmap.getPixel(10, 10));
        DraggableBitmap tinted = active();
        assertTrue(canvas.getOverlayList().contains(second));

        // After tinting, row 0 holds the second stamp, so the tinted stamp is no longer in row 0.
        layers.performItemClick(null, 0, 0);
        assertSame(second, active());
        press(editor, R.id.tool_glow);
        pickColour();
        assertTrue(canvas.getOverlayList().contains(tinted));
        assertEquals(2, canvas.getOverlayList().size());
        assertEquals(2, layers.getAdapter().getCount());
        Bitmap glow = active().mBitmap;
        // The glow result is 90 wide, 50 more than the 40-pixel stamp, with a yellowish ring at
        // (20, 45) and a transparent corner.
        assertEquals(90, glow.getWidth());
        int halo = glow.getPixel(20, 45);
        assertTrue(Color.alpha(halo) > 0);
        assertTrue(Color.red(halo) > 200 && Color.green(halo) > 200 && Color.blue(halo) < 60);
        assertEquals(0, Color.alpha(glow.getPixel(0, 0)));
    }

    @Test
    public void undoStepsBackAMoveThenRemovesTheNewStamp() throws Exception {
        start();
        addStamp(editor, solid(40));
        DraggableBitmap stamp = active();
        float[] c = centre(stamp);
        touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(MotionEvent.ACTION_MOVE, c[0] + 30, c[1]);
        touch(MotionEvent.ACTION_UP, c[0] + 30, c[1]);

        // The first undo takes back the move; the second removes the stamp itself, leaving no
        // overlays and no rows.
        press(editor, R.id.tool_stamp_undo);
        assertEquals(c[0], centre(stamp)[0], 0.5f);
        press(editor, R.id.tool_stamp_undo);
        assertTrue(canvas.getOverlayList().isEmpty());
        assertEquals(0, ((ListView) editor.findViewById(R.id.layer_list)).getAdapter().getCount());
    }

    @Test
    public void saveWritesTheBackgroundWithItsStamps() throws Exception {
        start();
        addStamp(editor, solid(40, 40, Color.RED));
        press(editor, R.id.tool_save);
        // Exactly one png must land in the folder.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Photoeditor_Pro")
                .listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, saved.length);
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        float[] c = centre(active());
        Matrix toPicture = new Matrix();
        canvas.getImageMatrix().invert(toPicture);
        // The inverse of the canvas's image matrix turns the stamp's view-space centre into
        // picture pixels, where the saved picture must be red, while (1, 1) keeps the white
        // background.
        toPicture.mapPoints(c);
        assertEquals(Color.RED, picture.getPixel((int) c[0], (int) c[1]));
        assertEquals(Color.WHITE, picture.getPixel(1, 1));
    }

    @Test
    public void aReturnedBitmapTakesTheActiveStampsPlace() throws Exception {
        start();
        addStamp(editor, solid(40));
        addStamp(editor, solid(20));
        float[] c = centre(active());
        press(editor, R.id.tool_filter);
        Intent started = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The filter screen's result is read from the static BitmapFilter, which is set here
        // before code 1004 is delivered.
        EditActivity.BitmapFilter = solid(60, 30, Color.GREEN);
        shadowOf(editor).receiveResult(started, 1004, null);
        frame(editor);
        assertEquals(2, canvas.getOverlayList().size());
        assertSame(EditActivity.BitmapFilter, active().mBitmap);
        assertSame(active(), canvas.getOverlayList().get(1));
        // The 60x30 result takes the active stamp's place at index 1 and is centred where the
        // 20x20 stamp was.
        assertArrayEquals(c, centre(active()), 0.01f);
        assertTrue(stampToolsShown());
    }

    @Test
    public void aCancelledScreenChangesNothing() throws Exception {
        start();
        addStamp(editor, solid(40));
        DraggableBitmap stamp = active();
        Matrix before = new Matrix(stamp.getCurrentMatrix());
        press(editor, R.id.tool_paint);
        Intent started = shadowOf(editor).getNextStartedActivityForResult().intent;
        // RESULT_CANCELED from the paint screen leaves the same stamp active, one overlay, and the
        // stamp's matrix unchanged.
        shadowOf(editor).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertSame(stamp, active());
        assertEquals(1, canvas.getOverlayList().size());
        assertEquals(before, stamp.getCurrentMatrix());
    }
}
