/*
 * Tests ResizeImage, opened from the editor on a 40 x 20 red stamp, where the new size comes back
 * as the editor's active stamp, or on the background. Sizes are typed into the dialog that each
 * size label opens and confirmed with its negative button, or set with the width seek bar. The
 * tests cover plain and ratio-locked resizing, a turned stamp keeping its turn, and the filter on
 * typed values.
 */
package evnobex.photoeditor.activities;

import static evnobex.photoeditor.EditorHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import evnobex.photoeditor.R;
import evnobex.photoeditor.custom.DraggableImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResizeImageTest {
    EditActivity editor;
    ResizeImage screen;

    void start(int tool) throws Exception {
        editor = startEditor();
        // Only the stamp tool gets a stamp; the background tool resizes the editor's background.
        if (tool == R.id.tool_resize) {
            addStamp(editor, solid(40, 20, Color.RED));
        }
        press(editor, tool);
        screen = open(editor, ResizeImage.class);
    }

    EditText dialog(int label) {
        press(screen, label);
        // The dialog's content view is the EditText the tests type into.
        return (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    void ok() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        frame(screen);
    }

    String label(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    Bitmap save() {
        press(screen, R.id.saveResize);
        assertTrue(screen.isFinishing());
        handBack(editor, screen);
        return activeStamp(editor);
    }

    void tapRatio() {
        // Only an ACTION_UP is sent, at (5, 5) inside the ratio view.
        touch(screen.findViewById(R.id.ratio), MotionEvent.ACTION_UP, 5, 5);
    }

    @Test
    public void typedWidthResizesTheStamp() throws Exception {
        start(R.id.tool_resize);
        dialog(R.id.textImgWidth).setText("80");
        ok();
        Bitmap stamp = save();
        assertEquals(80, stamp.getWidth());
        assertEquals(20, stamp.getHeight());
        // The red reaches the new bottom-right corner, (79, 19).
        assertEquals(Color.RED, stamp.getPixel(79, 19));
    }

    @Test
    public void aTurnedStampOpensAtItsOwnSizeAndComesBackTurned() throws Exception {
        editor = startEditor();
        addStamp(editor, solid(64, 32, Color.RED));
        DraggableImageView canvas = editor.findViewById(R.id.canvas);
        float[] c = {32, 16};
        canvas.getActivebitmap().getCurrentMatrix().mapPoints(c);
        // two fingers turned a quarter about the stamp's centre
        touch(canvas, MotionEvent.ACTION_DOWN, c[0] - 10, c[1]);
        touch(canvas, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                c[0] - 10, c[1], c[0] + 10, c[1]);
        // The fingers go from 20 px apart across to 20 px apart down about the centre: a quarter
        // turn at the same spacing, so no scaling.
        touch(canvas, MotionEvent.ACTION_MOVE, c[0], c[1] - 10, c[0], c[1] + 10);
        touch(canvas, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                c[0], c[1] - 10, c[0], c[1] + 10);
        press(editor, R.id.tool_resize);
        screen = open(editor, ResizeImage.class);
        // The labels show the stamp's own 64 x 32, not the 32 x 64 it covers when turned.
        assertEquals("64", label(R.id.textImgWidth));
        assertEquals("32", label(R.id.textImgHeight));
        dialog(R.id.textImgWidth).setText("80");
        ok();
        Bitmap stamp = save();
        assertEquals(80, stamp.getWidth());
        assertEquals(32, stamp.getHeight());
        float[] v = new float[9];
        canvas.getActivebitmap().getCurrentMatrix().getValues(v);
        // atan2 of skew y over scale x is the rotation, still 90 degrees, and their hypotenuse the
        // scale, still 1: the new size is in the bitmap and the turn stays in the matrix.
        assertEquals(90, Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X])), 0.5);
        assertEquals(1, Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]), 0.01);
    }

    @Test
    public void lockedRatioFitsTheTypedSizeInsideTheBox() throws Exception {
        start(R.id.tool_resize);
        SeekBar heightBar = screen.findViewById(R.id.seekbarImgHeight);
        tapRatio(); // the first tap takes the unlock branch
        assertTrue(heightBar.isEnabled());
        tapRatio();
        assertFalse(heightBar.isEnabled());
        // a tall box keeps the width, the height follows
        dialog(R.id.textImgWidth).setText("80");
        ok();
        // With the stamp's 2:1 ratio, width 80 gives height 40.
        assertEquals("40", label(R.id.textImgHeight));
        // a wide box keeps the height, the width follows
        dialog(R.id.textImgHeight).setText("10");
        ok();
        assertEquals("20", label(R.id.textImgWidth));
        Bitmap stamp = save();
        // Height 10 at 2:1 gave width 20, and the saved stamp has that size.
        assertEquals(20, stamp.getWidth());
        assertEquals(10, stamp.getHeight());
    }

    @Test
    public void widthBarResizesTheBackground() throws Exception {
        start(R.id.tool_background_size);
        int height = editor.background.getHeight();
        ((SeekBar) screen.findViewById(R.id.seekbarImgWidth)).setProgress(100);
        press(screen, R.id.saveResize);
        // The test expects result code 113 from saving the background size.
        assertEquals(113, shadowOf(screen).getResultCode());
        handBack(editor, screen);
        assertEquals(100, editor.background.getWidth());
        assertEquals(height, editor.background.getHeight());
    }

    @Test
    public void inputFilterKeepsValuesFromOneToTheScreenWidth() throws Exception {
        start(R.id.tool_resize);
        String max = String.valueOf(screen.getResources().getDisplayMetrics().widthPixels);
        EditText input = dialog(R.id.textImgWidth);
        assertEquals("40", input.getText().toString());
        input.setText(""); // a deletion always goes through
        input.append("0");
        // "0" is refused, as values start at 1.
        assertEquals("", input.getText().toString());
        input.append(max);
        // Appending a digit to the screen width would go past it, so that digit is refused.
        input.append("0");
        assertEquals(max, input.getText().toString());
        input.setText("");
        input.append("3");
        input.append("2");
        // A leading 9 would make 932; the test relies on that exceeding widthPixels, so the insert
        // is refused.
        input.getText().insert(0, "9");
        assertEquals("32", input.getText().toString());
        ok();
        assertEquals("32", label(R.id.textImgWidth));
    }
}
