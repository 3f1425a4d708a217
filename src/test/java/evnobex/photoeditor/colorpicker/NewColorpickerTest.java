/*
 * Robolectric tests of the NewColorpicker dialog. It is opened either from the paint screen's
 * setColor button or built directly on the editor, with a listener that records each colour into
 * picked. A test sets the red, green and blue bars, reads the preview text, and confirms with OK
 * or closes with cancel. The grab button saves a capture of the screen and starts
 * Pickcolor_fromBitmap. The grabbed colour returns to the open picker through the static
 * NewColorpicker.iStartActivityResult, as a hex string in a "GrabColor" extra. That means a grab
 * result only reaches a picker that is still showing.
 */
package evnobex.photoeditor.colorpicker;

import static evnobex.photoeditor.EditorHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import evnobex.photoeditor.R;
import evnobex.photoeditor.activities.BitmapPaintcolor;
import evnobex.photoeditor.activities.EditActivity;
import evnobex.photoeditor.activities.Pickcolor_fromBitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewColorpickerTest {
    EditActivity editor;
    /**
     * JUnit makes a new test instance for each test, so every test starts with an empty list.
     */
    List<Integer> picked = new ArrayList<>();

    /**
     * Opens the paint screen from the editor over a solid 40 x 40 stamp of the given colour.
     */
    BitmapPaintcolor paintScreen(int stampColor) throws Exception {
        editor = startEditor();
        addStamp(editor, solid(40, 40, stampColor));
        press(editor, R.id.tool_paint);
        return open(editor, BitmapPaintcolor.class);
    }

    Dialog picker(Activity caller, int buttonId) {
        press(caller, buttonId);
        // The dialog the button just showed is taken as the latest one Robolectric recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** A picker on the editor whose listener records what it hands on. */
    Dialog recordingPicker() throws Exception {
        // The editor is made only once, so the loop in the hex test opens each new picker on the
        // same editor.
        if (editor == null) {
            editor = startEditor();
        }
        new NewColorpicker(editor, Color.GREEN, new NewColorpicker.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                picked.add(color);
            }
        }, true, editor).show();
        return ShadowDialog.getLatestDialog();
    }

    void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Runs pending main looper work after the click, so the dialog's response is done before
        // the test checks it.
        idle();
    }

    @Test
    public void paintFillTakesTheColourSetOnTheBars() throws Exception {
        BitmapPaintcolor screen = paintScreen(Color.RED);
        Dialog dialog = picker(screen, R.id.setColor);
        ((SeekBar) dialog.findViewById(R.id.colorpicker_red)).setProgress(0x12);
        ((SeekBar) dialog.findViewById(R.id.colorpicker_green)).setProgress(0x34);
        ((SeekBar) dialog.findViewById(R.id.colorpicker_blue)).setProgress(0x56);
        // With the bars at 0x12, 0x34 and 0x56, the preview reads "#ff123456" with full alpha.
        TextView preview = dialog.findViewById(R.id.colorpicker_preview);
        assertEquals("#ff123456", preview.getText().toString());
        click(dialog, R.id.colorpicker_ok);
        assertFalse(dialog.isShowing());

        press(screen, R.id.Savebitmap);
        handBack(editor, screen);
        Bitmap stamp = activeStamp(editor);
        // After saving, the whole stamp carries the fill colour chosen in the dialog.
        assertEquals(0xff123456, stamp.getPixel(20, 20));
    }

    @Test
    public void grabTakesTheColourTouchedOnTheCapturedScreen() throws Exception {
        int stampColor = 0xff2080c0;
        BitmapPaintcolor screen = paintScreen(stampColor);
        Dialog dialog = picker(screen, R.id.setColor);
        click(dialog, R.id.colorpicker_grab);

        // Grab does not return a colour itself: it starts the pick screen, so the test builds that
        // screen by hand from the started intent.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(Pickcolor_fromBitmap.class.getName(), started.getComponent().getClassName());
        // The capture is written as a file under external storage. The stamp's colour at (160,
        // 150) is where the grab screen is touched later.
        Bitmap thumb = BitmapFactory.decodeFile(
                new File(Environment.getExternalStorageDirectory(), "Photoeditor_Pro/.thumb").getPath());
        assertEquals(stampColor, thumb.getPixel(160, 150));

        Pickcolor_fromBitmap grab = Robolectric.buildActivity(Pickcolor_fromBitmap.class, started).setup().get();
        frame(grab);
        // the colour the picker had when grab was pressed
        assertEquals("#ffffffff", ((TextView) grab.findViewById(R.id.sourceuri1)).getText().toString());
        ViewGroup container = grab.findViewById(R.id.Pickcolor);
        // The drawing view's static root size must match the container the grab screen lays out.
        assertEquals(container.getWidth(), CanvasBrushDrawing_Pickcolor.rootviewWidth);
        assertEquals(container.getHeight(), CanvasBrushDrawing_Pickcolor.rootviewHeight);
        View view = container.getChildAt(0);
        // Touching the same point that was sampled in the thumbnail picks the stamp's colour.
        touch(view, MotionEvent.ACTION_DOWN, 160, 150);
        press(grab, R.id.setColor);
        assertTrue(grab.isFinishing());

        // The picker stays open while the grab screen runs. OK then passes the grabbed colour on
        // to the paint screen's setColor background.
        assertTrue(dialog.isShowing());
        click(dialog, R.id.colorpicker_ok);
        assertEquals(stampColor, ((ColorDrawable) screen.findViewById(R.id.setColor).getBackground()).getColor());
    }

    @Test
    public void cancelHandsNothingOn() throws Exception {
        Dialog dialog = recordingPicker();
        ((SeekBar) dialog.findViewById(R.id.colorpicker_red)).setProgress(0x40);
        // The red bar is changed before cancel, so a listener call would show up as an entry in
        // picked.
        click(dialog, R.id.colorpicker_cancel);
        assertFalse(dialog.isShowing());
        // a grab that comes back after the picker closed has nowhere to go
        NewColorpicker.iStartActivityResult(new Intent().putExtra("GrabColor", "#ff"));
        // Neither the cancel nor the late grab result reached the listener.
        assertTrue(picked.isEmpty());
    }

    @Test
    public void grabbedHexIsReadAsUnpaddedToHexString() throws Exception {
        // Each hex string is read as one int: "#0" as 0, "#ff" as 0xff and "#80ff0000" as
        // 0x80ff0000, with no padding needed.
        for (String hex : new String[]{"#0", "#ff", "#80ff0000"}) {
            Dialog dialog = recordingPicker();
            click(dialog, R.id.colorpicker_grab);
            NewColorpicker.iStartActivityResult(new Intent().putExtra("GrabColor", hex));
            click(dialog, R.id.colorpicker_ok);
        }
        // Each pass opens a new picker and presses OK once, so picked holds the three colours in
        // the order they were sent.
        assertEquals(List.of(0, 0xff, 0x80ff0000), picked);
    }
}
