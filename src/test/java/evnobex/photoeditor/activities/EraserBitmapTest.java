/*
 * Tests the outline eraser, EraserBitmap, under Robolectric with native graphics. Each screen test
 * puts a solid 40 x 40 red bitmap on the editor as a stamp and opens the eraser from the editor.
 * It then traces points on a circle in the eraser view, answers the dialog that appears once the
 * outline closes, and checks the saved bitmap's size, colour and transparency. The dialog button
 * chosen decides whether the inside or the outside of the outline is kept. The fields are set by
 * start and read by every helper, so start must run first. A last test checks
 * CropTransparencyBitmap.Cropped on its own.
 */
package evnobex.photoeditor.activities;

import static evnobex.photoeditor.EditorHarness.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import evnobex.photoeditor.EraseImage.EraserView;
import evnobex.photoeditor.R;
import evnobex.photoeditor.custom.DraggableImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraserBitmapTest {
    EditActivity editor;
    EraserBitmap screen;
    View view;
    /**
     * cx and cy are the view's centre in its own pixels, the centre of every traced circle;
     * integer halving, so a 481 px wide view gives cx = 240.
     */
    int cx, cy;

    void start() throws Exception {
        editor = startEditor();
        addStamp(editor, solid(40, 40, Color.RED));
        press(editor, R.id.tool_erase);
        screen = open(editor, EraserBitmap.class);
        view = screen.findViewById(R.id.eraserView);
        cx = view.getWidth() / 2;
        cy = view.getHeight() / 2;
    }

    void touch(int action, double x, double y) {
        // Casts the double coordinates from trace to float for the harness's touch on the eraser
        // view.
        evnobex.photoeditor.EditorHarness.touch(view, action, (float) x, (float) y);
    }

    /** Points i..j of twelve on a circle of radius 60 about the middle of the view. */
    void trace(int i, int j) {
        for (; i <= j; i++) {
            // Point i lies i * 30 degrees clockwise from the top: i = 0 is (cx, cy - 60), i = 3 is
            // (cx + 60, cy), and i = 12 returns to the top, so trace(0, 12) ends on its own start.
            // Only i = 0 is sent as a press; every later point is a move.
            double a = Math.PI * i / 6;
            touch(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, cx + 60 * Math.sin(a), cy - 60 * Math.cos(a));
        }
    }

    AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    Bitmap choose(int button) {
        // Clicks the button on the latest dialog, lets the screen run a frame, then saves through
        // EraseSave and takes the bitmap that comes back.
        dialog().getButton(button).performClick();
        frame(screen);
        return pressSave(editor, screen, R.id.EraseSave);
    }

    @Test
    public void inKeepsTheInsideOfTheOutline() throws Exception {
        start();
        trace(0, 11);
        touch(MotionEvent.ACTION_MOVE, cx + 2, cy - 58); // within 2 px of the start: closes
        // The negative button keeps the inside of the outline.
        Bitmap stamp = choose(DialogInterface.BUTTON_NEGATIVE);
        // the circle of 120 view pixels in the stamp's own pixels, at the stamp's scale on the canvas
        assertEquals(120 * 40f / view.getWidth(), stamp.getWidth(), 1);
        assertEquals(stamp.getWidth(), stamp.getHeight());
        float[] v = new float[9];
        ((DraggableImageView) editor.findViewById(R.id.canvas)).getActivebitmap().getCurrentMatrix().getValues(v);
        // The hypotenuse of scale x and skew y is the matrix's x scale whatever its rotation, so
        // this bounds the new stamp's width on the canvas by the old stamp's 40.
        assertTrue(stamp.getWidth() * Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]) <= 40);
        assertEquals(Color.RED, stamp.getPixel(stamp.getWidth() / 2, stamp.getHeight() / 2));
        // A circle inside a square leaves the corners outside the outline, so both come back
        // transparent.
        assertEquals(0, Color.alpha(stamp.getPixel(0, 0)));
        assertEquals(0, Color.alpha(stamp.getPixel(stamp.getWidth() - 1, stamp.getHeight() - 1)));
    }

    @Test
    public void outKeepsTheOutside() throws Exception {
        start();
        trace(0, 12);
        // Point 12 lands on the start and closes the outline; the positive button keeps the
        // outside.
        Bitmap stamp = choose(DialogInterface.BUTTON_POSITIVE);
        // the whole stamp, in its own pixels
        assertEquals(40, stamp.getWidth());
        assertEquals(40, stamp.getHeight());
        // The centre (20, 20) lies inside the erased circle and (5, 5), near a corner, outside it.
        assertEquals(0, Color.alpha(stamp.getPixel(20, 20)));
        assertEquals(Color.RED, stamp.getPixel(5, 5));
    }

    @Test
    public void outlineClosesNearItsStartOrOnLiftingAfterTwelvePoints() throws Exception {
        start();
        trace(0, 5);
        touch(MotionEvent.ACTION_UP, cx - 30, cy + 52);
        assertNull(dialog()); // few points: tracing goes on
        trace(6, 9);
        touch(MotionEvent.ACTION_MOVE, cx + 3, cy - 60); // 3 px off the start: not closed
        assertNull(dialog());
        assertEquals(12, EraserView.points.size());
        touch(MotionEvent.ACTION_UP, cx - 52, cy + 30);
        // 14 is the twelve points so far, the lifted point and the start appended again, which is
        // why entry 13 equals entry 0.
        assertEquals(14, EraserView.points.size());
        assertEquals(EraserView.points.get(0), EraserView.points.get(13));
        assertTrue(dialog().isShowing());
    }

    @Test
    public void croppedKeepsTheBoundsOfItsVisiblePixels() {
        Bitmap image = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // A wholly transparent bitmap comes back at full size.
        assertEquals(10, CropTransparencyBitmap.Cropped(image).getWidth());
        image.setPixel(2, 3, Color.RED);
        Bitmap one = CropTransparencyBitmap.Cropped(image);
        assertEquals(1, one.getWidth());
        assertEquals(1, one.getHeight());
        image.setPixel(6, 8, Color.BLUE);
        // Red at (2, 3) and blue at (6, 8) give bounds x 2..6 and y 3..8, so 5 x 6, with red at
        // the new top-left and blue at the bottom-right.
        Bitmap two = CropTransparencyBitmap.Cropped(image);
        assertEquals(5, two.getWidth());
        assertEquals(6, two.getHeight());
        assertEquals(Color.RED, two.getPixel(0, 0));
        assertEquals(Color.BLUE, two.getPixel(4, 5));
    }
}
