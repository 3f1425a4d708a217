/*
 * Drives the paint-colour screen from the editor on a small stamp and checks the bitmap it hands
 * back. Each test builds a stamp, opens the screen through the editor's paint tool, works its
 * controls, and reads pixels either from the saved result or from the screen's live
 * finalBitmapResult. The fill, gradient, pattern and shadow panels are reached through tab taps.
 * The blend check boxes are read both as the screen's Use flags and as the widgets. A second
 * opening after a save works on the painted result, so both openings must share one editor.
 */
package evnobex.photoeditor.activities;

import static evnobex.photoeditor.EditorHarness.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.SeekBar;

import evnobex.photoeditor.EditorHarness;
import evnobex.photoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapPaintcolorTest {
    EditActivity editor;
    BitmapPaintcolor screen;

    /** A 40x40 stamp, opaque red from (from, from) to (to, to), transparent elsewhere. */
    static Bitmap stamp(int from, int to) {
        // A new ARGB_8888 bitmap starts fully transparent, so only the square gets alpha. For
        // example, stamp(0, 20) covers x and y 0..19 and leaves (30, 5) empty.
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        for (int x = from; x < to; x++) for (int y = from; y < to; y++) b.setPixel(x, y, Color.RED);
        return b;
    }

    /**
     * Starts a new editor, so it must run before openAgain, which reuses the editor field.
     */
    void open(Bitmap stamp) throws Exception {
        editor = startEditor();
        addStamp(editor, stamp);
        openAgain();
    }

    /**
     * Opens the screen again from the same editor through its paint tool; after a save it works on
     * the stamp that the save left in place.
     */
    void openAgain() {
        press(editor, R.id.tool_paint);
        screen = EditorHarness.open(editor, BitmapPaintcolor.class);
    }

    /** A finger lifted on the view (the tabs and the shadow switch act on ACTION_UP). */
    static void tap(android.app.Activity screen, int id) {
        // The touch lands at (1, 1), so it falls inside the view whatever the view's size.
        touch(screen.findViewById(id), MotionEvent.ACTION_UP, 1, 1);
        frame(screen);
    }

    /** Opens a panel: the first tap closes the colour panel that is open at the start. */
    void panel(int tab, int panel) {
        tap(screen, tab);
        tap(screen, tab);
        // This check confirms that the second tap opened the panel rather than closing it again.
        assertEquals(View.VISIBLE, screen.findViewById(panel).getVisibility());
    }

    Bitmap save() {
        // Saves with the screen's Savebitmap button; the bitmap pressSave returns is what the
        // assertions read.
        return pressSave(editor, screen, R.id.Savebitmap);
    }

    @Test
    public void colourKeepsTheStampsShapeAndMultiplyDarkens() throws Exception {
        open(stamp(0, 20));
        press(screen, R.id.setColor);
        pick(Color.GREEN);
        Bitmap painted = save();
        // A plain colour replaces the stamp's opaque pixels, so the picked green shows at (5, 5),
        // while (30, 5), outside the 20x20 square, keeps alpha 0.
        assertEquals(Color.GREEN, painted.getPixel(5, 5));
        assertEquals(0, Color.alpha(painted.getPixel(30, 5)));

        openAgain();
        press(screen, R.id.ColorMultiply);
        press(screen, R.id.setColor);
        pick(0xFF808080);
        Bitmap darker = save();
        // Multiply of green 0xFF by grey 0x80 gives about 0xFF*0x80/0xFF = 0x80; the tolerance of
        // 1 allows for rounding.
        assertEquals(0x80, Color.green(darker.getPixel(5, 5)), 1);
        // OR-ing in 0xFF00FF00 leaves the value equal to it only when the red and blue bytes are
        // zero, so the pixel stays pure green, just darker.
        assertEquals(0xFF00FF00, darker.getPixel(5, 5) | 0xFF00FF00);
        assertEquals(0, Color.alpha(darker.getPixel(30, 5)));
    }

    @Test
    public void cropToShapeCutsAFillBackToTheStamp() throws Exception {
        open(stamp(0, 20));
        press(screen, R.id.ColorScreen);
        // Screen mode fills the whole bitmap, so (30, 5), outside the stamp, already shows the
        // blue fill.
        assertEquals(Color.BLUE, screen.finalBitmapResult.getPixel(30, 5));
        press(screen, R.id.ColorCropshape);
        Bitmap painted = save();
        // Screen of red over blue gives 1-(1-1)(1-0)=1 in red and blue and 0 in green, which is
        // magenta; the crop then clears (30, 5) back to alpha 0.
        assertEquals(Color.MAGENTA, painted.getPixel(5, 5));
        assertEquals(0, Color.alpha(painted.getPixel(30, 5)));
    }

    /**
     * Rows are colour, gradient and pattern; columns are SRC, Multiply, Screen, Darken, Overlay
     * and Lighten, in the same order flags uses.
     */
    static final int[][] BOXES = {
            {R.id.ColorSRC, R.id.ColorMultiply, R.id.ColorScreen, R.id.ColorDarken, R.id.ColorOverlay, R.id.ColorLighten},
            {R.id.graSRC, R.id.graMultiply, R.id.graScreen, R.id.graDarken, R.id.graOverlay, R.id.graLighten},
            {R.id.PatternSRC, R.id.PatternMultiply, R.id.PatternScreen, R.id.PatternDarken, R.id.PatternOverlay, R.id.PatternLighten}};

    /**
     * Reads a group's six Use flags in BOXES column order, so index i matches BOXES[group][i].
     */
    boolean[] flags(int group) {
        BitmapPaintcolor s = screen;
        return group == 0 ? new boolean[]{s.UseColorSRC, s.UseColorMultiply, s.UseColorScreen, s.UseColorDarken, s.UseColorOverlay, s.UseColorLighten}
                : group == 1 ? new boolean[]{s.UsegraSRC, s.UsegraMultiply, s.UsegraScreen, s.UsegraDarken, s.UsegraOverlay, s.UsegraLighten}
                : new boolean[]{s.UsePatternSRC, s.UsePatternMultiply, s.UsePatternScreen, s.UsePatternDarken, s.UsePatternOverlay, s.UsePatternLighten};
    }

    @Test
    public void eachBlendBoxLeavesItsOneOfSixModeOn() throws Exception {
        open(solid(40));
        for (int group = 0; group < 3; group++) {
            // Pressing Multiply, then Overlay, then Screen switches both up and down the row.
            // After each press, exactly the pressed index must be on, in the flags and in the
            // check boxes alike.
            for (int k : new int[]{1, 4, 2}) {
                press(screen, BOXES[group][k]);
                boolean[] on = flags(group);
                for (int i = 0; i < 6; i++) {
                    assertEquals(i == k, on[i]);
                    assertEquals(i == k, ((CheckBox) screen.findViewById(BOXES[group][i])).isChecked());
                }
            }
        }
    }

    @Test
    public void gradientRunsFromTheFirstStopToTheLastAndTurns() throws Exception {
        open(solid(40));
        panel(R.id.drawgradient, R.id.LayGradient);
        press(screen, R.id.Gra1);
        pick(Color.RED);
        SeekBar turn = screen.findViewById(R.id.seekbarRotategra);
        turn.setProgress(180);
        // At progress 180 the gradient is turned over, so the first stop's red lands at the
        // bottom, at (20, 38).
        assertEquals(Color.RED, screen.finalBitmapResult.getPixel(20, 38));
        turn.setProgress(0);
        Bitmap painted = save();
        // With no turn, red is at the top. The mask keeps alpha, red and the top two bits of green
        // and blue, so green and blue must stay below 0x40 this near the first stop.
        assertEquals(0xFFFF0000, painted.getPixel(20, 0) & 0xFFFFC0C0);
        // The bottom row shows the last stop, which stays black because only Gra1 was changed.
        assertEquals(Color.BLACK, painted.getPixel(20, 39));
    }

    @Test
    public void patternTilesFromTheGalleryOrAPickedImage() throws Exception {
        open(solid(40));
        panel(R.id.drawPattern, R.id.layPattern);
        ((SeekBar) screen.findViewById(R.id.SeekBarPatternSize)).setProgress(10);
        ((Gallery) screen.findViewById(R.id.pattern)).performItemClick(null, 3, 3);
        Bitmap tile = BitmapFactory.decodeResource(screen.getResources(), R.drawable.patt2);
        Bitmap shown = screen.finalBitmapResult;
        // With the size bar at 10 and gallery item 3, whose tile is read from patt2, the tile's
        // top-left shows at (10, 10) and tile pixel (16, 16) shows at (15, 15).
        assertEquals(tile.getPixel(0, 0), shown.getPixel(10, 10));
        assertEquals(tile.getPixel(16, 16), shown.getPixel(15, 15));
        // (35, 25) lies 20 pixels right of and 10 pixels below (15, 15), so the same colour there
        // shows the tile repeating.
        assertEquals(shown.getPixel(15, 15), shown.getPixel(35, 25));

        Bitmap halves = solid(20, 20, Color.YELLOW);
        // The result is a 20x20 image, yellow for x 0..9 and cyan for x 10..19.
        for (int x = 10; x < 20; x++) for (int y = 0; y < 20; y++) halves.setPixel(x, y, Color.CYAN);
        press(screen, R.id.addimagepattern);
        OverlayBitmapTest.pickInto(screen, halves);
        Bitmap painted = save();
        // Tiled at its own 20-pixel width from x = 0, column 21 falls at 21 mod 20 = 1, in the
        // yellow half, and column 38 falls at 18, in the cyan half.
        assertEquals(Color.YELLOW, painted.getPixel(21, 5));
        assertEquals(Color.CYAN, painted.getPixel(38, 5));
    }

    @Test
    public void shadowPutsAGlowRingAroundTheStamp() throws Exception {
        open(stamp(10, 30));
        panel(R.id.drawShadow, R.id.layShadow);
        // ShadowOn acts on ACTION_UP like the tabs, so it goes through tap rather than press.
        tap(screen, R.id.ShadowOn);
        press(screen, R.id.ColorShadow);
        pick(Color.BLUE);
        ((SeekBar) screen.findViewById(R.id.seekbarShadow)).setProgress(6);
        Bitmap glow = save();
        assertEquals(Color.RED, glow.getPixel(20, 20));
        // (7, 20) is three pixels left of the square that starts at x = 10, within the radius of
        // 6, so it must carry blue with some alpha; (0, 0) lies beyond the glow and stays empty.
        int ring = glow.getPixel(7, 20);
        assertEquals(Color.BLUE, ring | 0xFF000000);
        assertTrue(Color.alpha(ring) > 0);
        assertEquals(0, Color.alpha(glow.getPixel(0, 0)));
    }

    /** At radius 0 there is no glow to draw: a shadow colour picked then keeps the stamp as it is. */
    @Test
    public void aShadowAtRadiusZeroKeepsTheStamp() throws Exception {
        open(stamp(10, 30));
        panel(R.id.drawShadow, R.id.layShadow);
        ((SeekBar) screen.findViewById(R.id.seekbarShadow)).setProgress(0);
        press(screen, R.id.ColorShadow);
        pick(Color.BLUE);
        // sameAs compares size and pixels with a freshly built stamp, so any change made by the
        // shadow step fails this check.
        assertTrue(save().sameAs(stamp(10, 30)));
    }
}
