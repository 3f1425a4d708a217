/*
 * Checks that the Text tool turns a typed word into a canvas stamp, judging each style by the
 * colours of the stamp's pixels. Each test starts the editor into `editor`, then uses type to open
 * the dialog with a word and fill colour. It uses tick to switch styles on or off and ok to
 * confirm and get the stamp bitmap. opaque reduces that bitmap to its fully covered pixels in
 * top-to-bottom order.
 */
package evnobex.photoeditor.Edittext;

import static evnobex.photoeditor.EditorHarness.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import evnobex.photoeditor.R;
import evnobex.photoeditor.activities.EditActivity;
import evnobex.photoeditor.custom.DraggableImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics makes Robolectric really rasterize text into bitmaps, so the pixel colours read
 * here are real.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextStampTest {
    /**
     * Set by each test before any helper runs; type and ok both act on it.
     */
    EditActivity editor;

    /** Presses Text, types the word and picks the fill colour. */
    AlertDialog type(String word, int fill) {
        press(editor, R.id.tool_text);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.text_input)).setText(word);
        // Presses the fill-colour button, which opens the colour picker, then sets and confirms
        // its bars.
        pick(dialog, R.id.text_color, fill);
        return dialog;
    }

    void pick(Dialog dialog, int button, int color) {
        dialog.findViewById(button).performClick();
        // Written in full because this class's own pick shadows the static import of the same
        // name, so a bare pick(color) would not compile.
        evnobex.photoeditor.EditorHarness.pick(color);
    }

    /** Ticks a style and draws the dialog, preview included, as the display would. */
    void tick(Dialog dialog, int box) {
        dialog.findViewById(box).performClick();
        // The dialog is drawn after the tick so its preview renders with the new style, as it does
        // on a real display.
        idle();
        View decor = dialog.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Presses OK and returns the new stamp. */
    Bitmap ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frame(editor);
        return activeStamp(editor);
    }

    /** The colours of the fully covered pixels, row by row from the top. */
    static List<Integer> opaque(Bitmap b) {
        List<Integer> colours = new ArrayList<>();
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                // Only alpha 255 counts, so antialiased edges that blend the fill with
                // transparency are left out.
                if (Color.alpha(b.getPixel(x, y)) == 255) {
                    colours.add(b.getPixel(x, y));
                }
            }
        }
        return colours;
    }

    @Test
    public void typedWordBecomesStampInChosenColour() throws Exception {
        editor = startEditor();
        List<Integer> stamp = opaque(ok(type("Hello", Color.BLUE)));
        // Exactly one overlay shows the OK press added a single stamp.
        assertEquals(1, ((DraggableImageView) editor.findViewById(R.id.canvas)).getOverlayList().size());
        // More than 100 covered pixels shows the word was actually drawn, not an empty bitmap.
        assertTrue(stamp.size() > 100);
        assertEquals(Collections.singleton(Color.BLUE), new HashSet<>(stamp));
    }

    @Test
    public void strokeDrawsStrokeColourAroundFill() throws Exception {
        editor = startEditor();
        AlertDialog dialog = type("Hello", Color.RED);
        // The stroke colour is chosen before the stroke is ticked.
        pick(dialog, R.id.text_stroke_color, Color.GREEN);
        tick(dialog, R.id.text_stroke);
        Set<Integer> stamp = new HashSet<>(opaque(ok(dialog)));
        assertTrue(stamp.contains(Color.RED));
        assertTrue(stamp.contains(Color.GREEN));

        // Stroke gradient: an outline in the gradient's colours, not the plain stroke colour (white)
        dialog = type("Hello", Color.RED);
        tick(dialog, R.id.text_stroke_gradient);
        stamp = new HashSet<>(opaque(ok(dialog)));
        assertTrue(stamp.contains(Color.RED));
        // More than five distinct covered colours shows a gradient outline, not a single colour.
        assertTrue(stamp.size() > 5);
        assertFalse(stamp.contains(Color.WHITE));
    }

    @Test
    public void shadowAndBold() throws Exception {
        editor = startEditor();
        AlertDialog dialog = type("Hello", Color.BLUE);
        tick(dialog, R.id.text_shadow);
        Bitmap stamp = ok(dialog);
        int grey = 0;
        for (int y = 0; y < stamp.getHeight(); y++) {
            for (int x = 0; x < stamp.getWidth(); x++) {
                int p = stamp.getPixel(x, y);
                // A pixel counts as shadow grey when it is translucent, red equals blue and red
                // lies within 89..167. For example, (alpha 100, 128, 128, 128) counts, but a blue
                // edge pixel (0, 0, 255) fails red == blue.
                if (Color.alpha(p) > 0 && Color.alpha(p) < 255 && Color.red(p) == Color.blue(p)
                        && Math.abs(Color.red(p) - 128) < 40) {
                    grey++;
                }
            }
        }
        assertTrue(grey > 100);

        // Bold embosses: shades of the fill darker than the fill itself
        dialog = type("Hello", Color.BLUE);
        tick(dialog, R.id.text_bold);
        boolean darker = false;
        for (int p : opaque(ok(dialog))) {
            // For example, an embossed shade (0, 0, 120) sets this, while the plain fill (0, 0,
            // 255) does not.
            darker |= Color.red(p) == 0 && Color.blue(p) < 160;
        }
        assertTrue(darker);
    }

    @Test
    public void gradientFillVariesTopToBottom() throws Exception {
        editor = startEditor();
        AlertDialog dialog = type("Hello", Color.BLACK);
        tick(dialog, R.id.text_gradient);
        List<Integer> stamp = opaque(ok(dialog));
        // Because opaque scans rows from the top, the first entry is the topmost covered pixel and
        // the last is the bottommost.
        int top = stamp.get(0), bottom = stamp.get(stamp.size() - 1);
        // The fill was picked as black, so any black left would mean the gradient did not replace
        // it.
        assertFalse(stamp.contains(Color.BLACK));
        // red, orange, yellow at the top; cyan, blue, magenta further down
        assertTrue(Color.red(top) > 200 && Color.blue(top) < 50);
        assertTrue(Color.blue(bottom) > 150);
    }

    @Test
    public void patternFillsGlyphsTillSwitchedOff() throws Exception {
        editor = startEditor();
        // The pattern resource is decoded here only to compare its pixels at (0,0) and (16,16)
        // with the stamp.
        Bitmap patt = BitmapFactory.decodeResource(editor.getResources(), R.drawable.patt1);
        AlertDialog dialog = type("Hello", Color.BLACK);
        tick(dialog, R.id.text_pattern);
        Set<Integer> stamp = new HashSet<>(opaque(ok(dialog)));
        assertTrue(stamp.contains(patt.getPixel(0, 0)));
        assertTrue(stamp.contains(patt.getPixel(16, 16)));
        assertFalse(stamp.contains(Color.BLACK));

        // the preview drew the pattern; switched off, the fill is plain again
        dialog = type("Hello", Color.BLACK);
        tick(dialog, R.id.text_pattern);
        // Two ticks switch the pattern on and then off again, and each tick redraws the preview.
        tick(dialog, R.id.text_pattern);
        assertEquals(Collections.singleton(Color.BLACK), new HashSet<>(opaque(ok(dialog))));
    }
}
