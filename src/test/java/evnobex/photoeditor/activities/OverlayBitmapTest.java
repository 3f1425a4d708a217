/*
 * Tests the blend screen, OverlayBitmap, opened from the editor with no stamp. A photo is picked
 * by answering the screen's pick request with a PNG file. Each pattern layer is then set through
 * the screen's spinner, gallery, seek bars and buttons. The blended FinalBitmap, or the stamp
 * handed back to the editor, is checked pixel by pixel against the pattern drawables. A cancelled
 * first pick must close the screen and add nothing.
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
import android.net.Uri;
import android.os.Environment;
import android.widget.Gallery;
import android.widget.SeekBar;
import android.widget.Spinner;

import evnobex.photoeditor.EditorHarness;
import evnobex.photoeditor.R;
import evnobex.photoeditor.custom.DraggableImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayBitmapTest {
    EditActivity editor;
    OverlayBitmap screen;
    DraggableImageView canvas;

    /** Answers the screen's last image pick with the bitmap, saved as a file Uri. */
    static void pickInto(Activity screen, Bitmap picked) throws Exception {
        // A nanoTime suffix gives each picked file its own name, so two picks in one test write
        // different files.
        File file = new File(Environment.getExternalStorageDirectory(), "pick" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The pick is requested wrapped: the request's Intent carries the ACTION_PICK Intent in
        // EXTRA_INTENT, and the reply to that request carries the file Uri as its data.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        frame(screen);
    }

    void open() throws Exception {
        editor = startEditor();
        canvas = editor.findViewById(R.id.canvas);
        press(editor, R.id.tool_blend);
        screen = EditorHarness.open(editor, OverlayBitmap.class);
    }

    Bitmap tile(int id) {
        // Decodes a pattern drawable with the screen's resources, for comparing its pixels with
        // the blend.
        return BitmapFactory.decodeResource(screen.getResources(), id);
    }

    @Test
    public void pickedPhotoIsBlendedWithThePatternsAndAddedAsAStamp() throws Exception {
        open();
        pickInto(screen, solid(60, 50, Color.WHITE));
        press(screen, R.id.SaveOverlay);
        handBack(editor, screen);
        assertEquals(1, canvas.getOverlayList().size());
        Bitmap blend = canvas.getActivebitmap().mBitmap;
        // The stamp keeps the photo's 60 px width.
        assertEquals(60, blend.getWidth());
        // layer 2 (pattern 7, Multiply) on the white photo shows the pattern's own colour
        assertEquals(tile(R.drawable.patt6).getPixel(0, 0), blend.getPixel(5, 5));
    }

    @Test
    public void eachLayerHasItsOwnPatternModeSizeAlphaAndTiling() throws Exception {
        open();
        pickInto(screen, solid(60, 50, Color.WHITE));
        press(screen, R.id.Add2);
        press(screen, R.id.addimagepattern);
        // Layer 2 gets a white 8 x 8 image as its pattern, which the checks below rely on to leave
        // the white photo white, so that only layer 1 shows.
        pickInto(screen, solid(8, 8, Color.WHITE));
        press(screen, R.id.Add1);
        ((Spinner) screen.findViewById(R.id.spinner)).setSelection(0);
        // A frame lets the spinner's selection reach the screen before the next control is set.
        frame(screen);
        ((Gallery) screen.findViewById(R.id.pattern)).performItemClick(null, 0, 0);
        ((SeekBar) screen.findViewById(R.id.SeekBarPatternSize)).setProgress(10);
        Bitmap patt = tile(R.drawable.patt0);
        Bitmap blend = screen.FinalBitmap;
        // At size 10, pattern 0's (0, 0) appears at (10, 10) and its (16, 16) at (15, 15), and the
        // blend repeats 30 px across and 20 px down, so (45, 35) matches (15, 15).
        assertEquals(patt.getPixel(0, 0), blend.getPixel(10, 10));
        assertEquals(patt.getPixel(16, 16), blend.getPixel(15, 15));
        assertEquals(blend.getPixel(15, 15), blend.getPixel(45, 35));

        BitmapPaintcolorTest.tap(screen, R.id.Tilemode);
        blend = screen.FinalBitmap;
        // After Tilemode, the pattern's (16, 16) falls on the photo's centre, (30, 25), and its
        // (0, 0) near the corner.
        assertEquals(patt.getPixel(16, 16), blend.getPixel(30, 25));
        assertEquals(patt.getPixel(0, 0), blend.getPixel(2, 2));

        ((SeekBar) screen.findViewById(R.id.SeekBarAlphaPattern)).setProgress(0);
        // At alpha 0 the layer vanishes and the white photo shows.
        assertEquals(Color.WHITE, screen.FinalBitmap.getPixel(30, 25));
    }

    /** A layer is laid on once at its alpha, whether tiled or stretched. */
    @Test
    public void eachLayerBlendsOnceAtItsOwnAlpha() throws Exception {
        open();
        pickInto(screen, solid(60, 50, Color.WHITE));
        Spinner modes = screen.findViewById(R.id.spinner);
        SeekBar alpha = screen.findViewById(R.id.SeekBarAlphaPattern);
        // layer 1: red, normal, tiled, at half alpha
        press(screen, R.id.addimagepattern);
        pickInto(screen, solid(8, 8, Color.RED));
        modes.setSelection(0);
        frame(screen);
        alpha.setProgress(128);
        // layer 2: blue, normal, stretched, then hidden by its alpha
        press(screen, R.id.Add2);
        press(screen, R.id.addimagepattern);
        pickInto(screen, solid(8, 8, Color.BLUE));
        // Selecting 1 and then 0 again, with a frame after each, makes the spinner report a
        // change, since re-selecting the position it already shows reports nothing.
        modes.setSelection(1);
        frame(screen);
        modes.setSelection(0);
        frame(screen);
        BitmapPaintcolorTest.tap(screen, R.id.Tilemode);
        alpha.setProgress(0);
        // Red at alpha 128 over white gives (255, 127, 127), as 255 * (1 - 128 / 255) = 127; red
        // laid on twice would give about 63 in green and blue.
        int p = screen.FinalBitmap.getPixel(30, 25);
        assertEquals(255, Color.red(p));
        assertEquals(127, Color.green(p), 2);
        assertEquals(127, Color.blue(p), 2);
    }

    @Test
    public void cancellingThePhotoPickClosesTheScreenAndAddsNothing() throws Exception {
        open();
        // The photo pick is requested as soon as the screen opens, before any button is pressed.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
        handBack(editor, screen);
        assertTrue(canvas.getOverlayList().isEmpty());
    }
}
