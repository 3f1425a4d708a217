/*
 * Robolectric tests of the frame screen that the editor's frame tool opens on a red 40 x 40 stamp.
 * One test picks the third frame, lets the screen settle and drags the stamp a quarter of the
 * frame to the right. After saving, it checks that the editor's stamp is a square the size of the
 * frame view, with the frame's border, a transparent gap and red in the middle. The other test
 * makes the save fail to write its thumbnail and expects the screen to finish without result 1007.
 */
package evnobex.photoeditor.activities;

import static evnobex.photoeditor.EditorHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import evnobex.photoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StampFrameTest {
    /** The frame screen opened from the editor on a red 40 x 40 stamp. */
    static StampFrame open(EditActivity editor) {
        addStamp(editor, solid(40, 40, Color.RED));
        press(editor, R.id.tool_frame);
        // The harness open is named in full because this class's own open method hides the
        // statically imported one.
        return evnobex.photoeditor.EditorHarness.open(editor, StampFrame.class);
    }

    @Test
    public void stampIsSavedMovedInsideTheChosenFrame() throws Exception {
        EditActivity editor = startEditor();
        StampFrame screen = open(editor);
        ((Gallery) screen.findViewById(R.id.FrameID)).setSelection(2);
        // Index 2 selects frame3. The screen is drawn, given a second of looper time, and drawn
        // again before main_img's width is read.
        frame(screen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        frame(screen);
        // The width of the frame view is also the side of the square stamp that the save hands
        // back.
        int size = screen.findViewById(R.id.main_img).getWidth();
        // drag the stamp a quarter of the frame to the right
        View picture = screen.findViewById(R.id.ll2);
        // A down, move and up on the picture container, shifting it right by size / 4 pixels.
        touch(picture, MotionEvent.ACTION_DOWN, 50, 50);
        touch(picture, MotionEvent.ACTION_MOVE, 50 + size / 4, 50);
        touch(picture, MotionEvent.ACTION_UP, 50 + size / 4, 50);
        press(screen, R.id.iv_btn_save);
        assertEquals(1007, shadowOf(screen).getResultCode());
        handBack(editor, screen);

        Bitmap stamp = activeStamp(editor);
        assertEquals(size, stamp.getWidth());
        assertEquals(size, stamp.getHeight());
        // frame3's border (a tenth of its side) over the stamp, which has left a gap at the left
        int border = BitmapFactory.decodeResource(screen.getResources(), R.drawable.frame3).getPixel(0, 200);
        // Both points lie at mid height. At a twentieth of the side, the pixel is inside the
        // border, which is a tenth of the side, so it shows the border colour. At 17 hundredths,
        // the pixel is past the border but left of the moved stamp, so it is transparent.
        assertEquals(border, stamp.getPixel(size / 20, size / 2));
        assertEquals(0, Color.alpha(stamp.getPixel(size * 17 / 100, size / 2)));
        assertEquals(Color.RED, stamp.getPixel(size / 2, size / 2));
    }

    @Test
    public void aSaveThatCannotBeWrittenHandsNothingBack() throws Exception {
        StampFrame screen = open(startEditor());
        // With the thumbnail unwritable, the save is expected to finish the screen without result
        // code 1007.
        thumbCannotBeWritten();
        press(screen, R.id.iv_btn_save);
        assertTrue(screen.isFinishing());
        assertNotEquals(1007, shadowOf(screen).getResultCode());
    }
}
