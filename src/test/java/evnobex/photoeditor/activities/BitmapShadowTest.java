/*
 * Opens the shadow screen from the editor on a solid red stamp, moves its seek bars, and checks
 * the size and pixels of the bitmap the save hands back. The tests show that progress and
 * progress3/progress4 widen and shift the result, and that progressAlpha sets the shadow's alpha.
 * A start with the static Bitmap_shadow.bitmap cleared must close the screen.
 */
package evnobex.photoeditor.activities;

import static evnobex.photoeditor.EditorHarness.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.SeekBar;

import evnobex.photoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapShadowTest {
    EditActivity editor;
    Bitmap_shadow screen;

    /** The shadow screen opened from the editor on the stamp. */
    void open(Bitmap stamp) throws Exception {
        editor = startEditor();
        addStamp(editor, stamp);
        press(editor, R.id.tool_shadow);
        screen = evnobex.photoeditor.EditorHarness.open(editor, Bitmap_shadow.class);
    }

    void bar(int id, int progress) {
        ((SeekBar) screen.findViewById(id)).setProgress(progress);
    }

    Bitmap save() {
        return pressSave(editor, screen, R.id.SaveShadow);
    }

    @Test
    public void blurOffsetColourAndAlphaGiveAShadowBesideTheStamp() throws Exception {
        open(solid(40, 40, Color.RED));
        press(screen, R.id.colorshadow);
        pick(Color.GREEN);
        bar(R.id.progress, 4);
        bar(R.id.progress3, 30);
        bar(R.id.progressAlpha, 128);
        Bitmap stamp = save();
        // With the 30-pixel offset the result grows past 70 wide; the red stamp is at its right
        // end and the green shadow lies under (20, 20).
        assertTrue(stamp.getWidth() > 70);
        assertEquals(Color.RED, stamp.getPixel(stamp.getWidth() - 5, 20));
        int shadow = stamp.getPixel(20, 20);
        assertEquals(0x00FF00, shadow & 0xFFFFFF);
        // The alpha bar at 128 sets the shadow's alpha, with a tolerance of 2 for rounding.
        assertEquals(128, Color.alpha(shadow), 2);
    }

    @Test
    public void saveWaitsForAControlAndTheUpBarLiftsTheShadow() throws Exception {
        open(solid(40, 40, Color.RED));
        press(screen, R.id.SaveShadow);
        // A save pressed before any control is moved leaves the screen open.
        assertFalse(screen.isFinishing());
        bar(R.id.progress, 3);
        bar(R.id.progress4, 20);
        Bitmap stamp = save();
        assertTrue(stamp.getHeight() > 55);
        assertEquals(Color.RED, stamp.getPixel(20, stamp.getHeight() - 5));
        // With the up bar at 20, the stamp sits at the bottom and the default black shadow shows
        // above it, at (20, 12).
        assertEquals(Color.BLACK, stamp.getPixel(20, 12));
    }

    @Test
    public void aStampWiderThanTheScreenKeepsBothEnds() throws Exception {
        int wide = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels + 900;
        open(solid(wide, 20, Color.RED));
        bar(R.id.progress, 2);
        Bitmap stamp = save();
        assertTrue(stamp.getWidth() >= wide);
        // These reads assume the stamp is centred across the result. For a result 10 pixels wider
        // than wide, they read x = 6 and x = wide + 3, one pixel inside each red end.
        assertEquals(Color.RED, stamp.getPixel((stamp.getWidth() - wide) / 2 + 1, 10));
        assertEquals(Color.RED, stamp.getPixel((stamp.getWidth() + wide) / 2 - 2, 10));
    }

    /** Started again with no stamp handed in, as after the process was ended in the background. */
    @Test
    public void aStartWithoutItsStampClosesTheScreen() {
        // The screen takes its stamp from this static field, so clearing it models a restart with
        // nothing handed in.
        Bitmap_shadow.bitmap = null;
        assertTrue(Robolectric.buildActivity(Bitmap_shadow.class).setup().get().isFinishing());
    }
}
