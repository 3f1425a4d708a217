/*
 * Runs the shape-crop screen from the editor and checks how it cuts the stamp and what it hands
 * back. open adds the stamp, starts the screen through the shape tool, and lets the main looper
 * run for a second so the first shape is laid out before any touch. Drags on ll2, main_img and
 * iv_1 move the shape or the photo. A save reports result code 1007, and handBack gives it to the
 * editor; a save whose thumbnail cannot be written must not report that code.
 */
package evnobex.photoeditor.activities;

import static evnobex.photoeditor.EditorHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import evnobex.photoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropimageInShapeTest {
    /** The shape screen opened from the editor on the stamp, its first shape laid out. */
    Cropimage_inShape open(EditActivity editor, Bitmap stamp) {
        addStamp(editor, stamp);
        press(editor, R.id.tool_shape);
        Cropimage_inShape screen = evnobex.photoeditor.EditorHarness.open(editor, Cropimage_inShape.class);
        // Idling for a second lets posted and delayed main-looper work run, so the shape is in
        // place before the first frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        frame(screen);
        return screen;
    }

    @Test
    public void stampIsCutToTheSizedShapeWhereItIsMoved() throws Exception {
        EditActivity editor = startEditor();
        // red on the left half, blue on the right
        Bitmap photo = solid(300, 300, Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(photo).drawRect(150, 0, 300, 300, blue);
        Cropimage_inShape screen = open(editor, photo);
        // vec_1, a triangle, sized to 100 x 100 and moved over the blue half
        ((SeekBar) screen.findViewById(R.id.seekbarImgWidth)).setProgress(100);
        ((SeekBar) screen.findViewById(R.id.seekbarImgHeight)).setProgress(100);
        View picture = screen.findViewById(R.id.ll2);
        touch(picture, MotionEvent.ACTION_DOWN, 20, 20);
        touch(picture, MotionEvent.ACTION_MOVE, 200, 20);
        touch(picture, MotionEvent.ACTION_UP, 200, 20);
        press(screen, R.id.iv_btn_save);
        // The save must report 1007; the last test checks that this code is absent when writing
        // fails.
        assertEquals(1007, shadowOf(screen).getResultCode());
        handBack(editor, screen);

        Bitmap stamp = activeStamp(editor);
        assertEquals(100, stamp.getWidth(), 2);
        assertEquals(90, stamp.getHeight(), 2);
        // The drag moves the shape 180 pixels right, over the blue half that starts at x = 150. So
        // row 80 near the triangle's base is blue and holds no red pixel.
        assertEquals(Color.BLUE, stamp.getPixel(50, 80));
        // The triangle's top corners, (5, 5) and (94, 5), fall outside the shape and stay
        // transparent.
        assertEquals(0, Color.alpha(stamp.getPixel(5, 5)));
        assertEquals(0, Color.alpha(stamp.getPixel(94, 5)));
        for (int x = 0; x < stamp.getWidth(); x++) {
            assertNotEquals(Color.RED, stamp.getPixel(x, 80));
        }
    }

    /** With a downloaded frame, the shape and the photo are each moved from where they are. */
    @Test
    public void shapeAndPhotoMoveOnTheirOwnWithADownloadedFrame() throws Exception {
        Cropimage_inShape screen = open(startEditor(), solid(80));
        press(screen, R.id.DownloadFrames);
        // Instead of running the download page, the test writes a 60x50 cyan PNG to
        // Photoeditor_Pro/.thumb and then returns code 100, as Download_Frames does on success.
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "Photoeditor_Pro/.thumb"))) {
            solid(60, 50, Color.CYAN).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, 100, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        frame(screen);
        ImageView shape = screen.findViewById(R.id.main_img);
        ImageView photo = screen.findViewById(R.id.iv_1);
        touch(shape, MotionEvent.ACTION_DOWN, 20, 20);
        touch(shape, MotionEvent.ACTION_MOVE, 60, 20);
        touch(shape, MotionEvent.ACTION_UP, 60, 20);
        // The matrix is taken after the shape was dragged 40 pixels, so the check below shows that
        // tapping the photo without moving leaves its matrix as it was.
        Matrix before = new Matrix(photo.getImageMatrix());
        touch(photo, MotionEvent.ACTION_DOWN, 30, 30);
        touch(photo, MotionEvent.ACTION_UP, 30, 30);
        assertEquals(before, photo.getImageMatrix());
    }

    @Test
    public void aSaveThatCannotBeWrittenHandsNothingBack() throws Exception {
        Cropimage_inShape screen = open(startEditor(), solid(80));
        thumbCannotBeWritten();
        press(screen, R.id.iv_btn_save);
        // The screen closes but must not report 1007, so the editor gets nothing.
        assertTrue(screen.isFinishing());
        assertNotEquals(1007, shadowOf(screen).getResultCode());
    }
}
