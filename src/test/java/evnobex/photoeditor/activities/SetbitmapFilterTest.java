/*
 * Robolectric tests of the filter screen reached from the editor's filter tool, each run on a
 * stamp that start() places before the screen opens. A test presses effect buttons, reads the
 * preview bitmap out of the screen's ImageView, then calls save(), which clicks save and runs the
 * main looper. It then checks the screen's result code, passes the result back with handBack, and
 * inspects the static EditActivity.BitmapFilter and the editor's active stamp. Static state is
 * shared between screens: setbitmapFilter.bitmap is the source the effects work from, and
 * EditActivity.BitmapFilter is the saved output. For that reason one test clears the output by
 * hand before it opens a second screen.
 */
package evnobex.photoeditor.activities;

import static evnobex.photoeditor.EditorHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import evnobex.photoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetbitmapFilterTest {
    /**
     * Inverting this colour gives 255 minus each channel, 55, 155 and 215, which is what the first
     * test expects in its preview.
     */
    static final int C = Color.rgb(200, 100, 40);

    /**
     * The editor that opened the screen, kept so that results can be handed back to it and its
     * stamp read.
     */
    EditActivity editor;

    /**
     * Opens a fresh editor, adds the given stamp and opens the filter screen from the filter tool,
     * so every test begins with its stamp as the filter source.
     */
    setbitmapFilter start(Bitmap stamp) throws Exception {
        editor = startEditor();
        addStamp(editor, stamp);
        press(editor, R.id.tool_filter);
        return open(editor, setbitmapFilter.class);
    }

    /**
     * Returns the bitmap inside the preview ImageView's drawable, which is where the chosen effect
     * is shown before it is saved.
     */
    static Bitmap shown(setbitmapFilter screen) {
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.ImageView)).getDrawable()).getBitmap();
    }

    static void save(setbitmapFilter screen) {
        screen.findViewById(R.id.savefilter).performClick();
        // Runs the main looper's tasks that fall within one second, so work the save posts is done
        // before the test checks the result code or the static output.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void invertAtHalfStrengthReplacesStamp() throws Exception {
        setbitmapFilter screen = start(solid(120, 80, C));
        press(screen, R.id.effect_invert);
        assertEquals(Color.rgb(55, 155, 215), shown(screen).getPixel(5, 5));
        ((SeekBar) screen.findViewById(R.id.seekBarAlpha)).setProgress(128);
        // With the alpha bar at 128 of 255, the save blends the inverted pixel about half over the
        // original. A channel and its inversion always sum to 255, so each blended channel comes
        // to about 127.5, for example (200 + 55) / 2. The assertions below allow a tolerance of 2
        // for this.
        save(screen);
        assertTrue(screen.isFinishing());
        assertEquals(1004, shadowOf(screen).getResultCode());
        handBack(editor, screen);
        Bitmap out = activeStamp(editor);
        // The stamp the editor shows must be the same object as the static saved output, not a
        // copy of it.
        assertSame(EditActivity.BitmapFilter, out);
        assertEquals(120, out.getWidth());
        assertEquals(80, out.getHeight());
        int p = out.getPixel(60, 40);
        assertEquals(127, Color.red(p), 2);
        assertEquals(128, Color.green(p), 2);
        assertEquals(128, Color.blue(p), 2);
    }

    /** Every effect button changes the preview, and save replays it on the full stamp. */
    @Test
    public void everyButtonPreviewsAndSavesItsEffect() throws Exception {
        int[] quads = {C, Color.rgb(30, 160, 90), Color.rgb(90, 60, 220), Color.rgb(240, 230, 210)};
        // Scaling a 2 x 2 image of four colours to 20 x 20 without filtering gives four solid 10 x
        // 10 quarters, so each effect sees several different colours.
        Bitmap stamp = Bitmap.createScaledBitmap(Bitmap.createBitmap(quads, 2, 2, Bitmap.Config.ARGB_8888), 20, 20, false);
        setbitmapFilter screen = start(stamp);
        // Taken after the screen opens. It is the source each preview is compared with.
        Bitmap src = setbitmapFilter.bitmap;
        int[] ids = {R.id.effect_black, R.id.effect_boost_1, R.id.effect_boost_2, R.id.effect_boost_3, R.id.effect_brightness,
                R.id.effect_color_red, R.id.effect_color_green, R.id.effect_color_blue, R.id.effect_color_depth_64,
                R.id.effect_color_depth_32, R.id.effect_contrast, R.id.effect_flea, R.id.effect_gamma, R.id.effect_grayscale,
                R.id.effect_hue, R.id.effect_invert, R.id.effect_mean_remove, R.id.effect_reflaction, R.id.effect_round_corner,
                R.id.effect_saturation, R.id.effect_sepia, R.id.effect_sepia_green, R.id.effect_sepia_blue,
                R.id.effect_sheding_cyan, R.id.effect_sheding_yellow, R.id.effect_sheding_green, R.id.effect_tint};
        for (int id : ids) {
            String name = screen.getResources().getResourceEntryName(id);
            press(screen, id);
            Bitmap preview = shown(screen);
            // The resource entry name labels any failure with the button that caused it.
            assertFalse(name, preview.sameAs(src));
            save(screen);
            Bitmap saved = EditActivity.BitmapFilter;
            // Each save is a 20 x 20 stamp, apart from the reflection effect, whose saved height
            // is 30 (the 20 rows plus 10 more).
            assertEquals(name, id == R.id.effect_reflaction ? 30 : 20, saved.getHeight());
            // For flea, the saved bitmap only has to differ from the source. For every other
            // effect, it must match the preview pixel for pixel.
            assertTrue(name, id == R.id.effect_flea ? !saved.sameAs(src) : saved.sameAs(preview));
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.seekBarAlpha).getVisibility());
    }

    /** Brightness pressed again shows its 80 and saves it, whatever its bar was left at. */
    @Test
    public void brightnessPressedAgainSavesWhatItShows() throws Exception {
        setbitmapFilter screen = start(solid(20, 20, C));
        press(screen, R.id.effect_brightness);
        ((SeekBar) screen.findViewById(R.id.seekBarBrightness)).setProgress(30);
        // The brightness bar is left at 30 before another effect is picked and brightness is
        // pressed again.
        press(screen, R.id.effect_invert);
        press(screen, R.id.effect_brightness);
        Bitmap preview = shown(screen);
        save(screen);
        // The saved result must equal what the preview showed after the second press.
        assertTrue(EditActivity.BitmapFilter.sameAs(preview));
    }

    /** A preview left by Back is not handed back by a later save with no filter picked. */
    @Test
    public void saveWithoutFilterGivesNoResult() throws Exception {
        setbitmapFilter first = start(solid(30, 30, C));
        press(first, R.id.effect_invert);
        // Closes the first screen without saving, leaving its preview behind in static state.
        first.finish();
        // Clearing the static output lets the test see whether the later save writes anything to
        // it.
        EditActivity.BitmapFilter = null;
        press(editor, R.id.tool_filter);
        setbitmapFilter screen = open(editor, setbitmapFilter.class);
        save(screen);
        assertTrue(screen.isFinishing());
        // With no filter picked on the new screen, save still finishes it, but not with 1004.
        assertNotEquals(1004, shadowOf(screen).getResultCode());
        assertNull(EditActivity.BitmapFilter);
    }
}
