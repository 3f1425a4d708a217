/*
 * Robolectric tests of the stamp chooser that the editor's stamp tool opens. The chooser's tab
 * strip holds one named view per set. Tapping a tab fills a list layout with rows of named views,
 * and tapping one of those finishes the chooser with a result. tab() and names() read that
 * structure through the ImageViewNameMap names, and handBack passes the result to the editor so
 * the test can check the canvas. An asset path hands back result -3 and adds a stamp overlay. A
 * name starting with "#" hands back -2 with a "color" extra, which fills the canvas.
 */
package evnobex.photoeditor.activities;

import static evnobex.photoeditor.EditorHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import evnobex.photoeditor.R;
import evnobex.photoeditor.custom.DraggableImageView;
import evnobex.photoeditor.custom.ImageViewNameMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StampChooseActivityTest {
    EditActivity editor;
    StampChooseActivity chooser;

    /**
     * Starts the editor and opens the chooser from the stamp tool. Every test calls this first.
     */
    void start() throws Exception {
        editor = startEditor();
        press(editor, R.id.tool_stamp);
        chooser = open(editor, StampChooseActivity.class);
    }

    /** Taps the tab of the set named name and returns the rows it shows. */
    LinearLayout tab(String name) {
        LinearLayout tabs = chooser.findViewById(R.id.stamp_tab_layout);
        // Every tab child is cast to ImageViewNameMap. If no name matches, nothing is clicked and
        // the list shown before is returned unchanged.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (((ImageViewNameMap) tabs.getChildAt(i)).getName().equals(name)) {
                tabs.getChildAt(i).performClick();
                frame(chooser);
            }
        }
        return chooser.findViewById(R.id.stamp_list_layout);
    }

    String names(LinearLayout list) {
        StringBuilder s = new StringBuilder();
        for (int r = 0; r < list.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) list.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                // Names within a row are joined by a space, and "|" follows the last name of each
                // row. Rows of two and one names therefore give "a b|c|", and an empty row adds
                // nothing.
                s.append(((ImageViewNameMap) row.getChildAt(i)).getName()).append(i < row.getChildCount() - 1 ? " " : "|");
            }
        }
        return s.toString();
    }

    Bitmap lastStamp() {
        DraggableImageView canvas = editor.findViewById(R.id.canvas);
        // The newest stamp is taken to be the last entry in the canvas's overlay list.
        return canvas.getOverlayList().get(canvas.getOverlayList().size() - 1).mBitmap;
    }

    @Test
    public void stampFromASetIsAddedToThePicture() throws Exception {
        start();
        // stamp_view_row2 in the first row of the shapes set holds the second shape.
        View square = ((ViewGroup) tab("stamps/shapes").getChildAt(0)).findViewById(R.id.stamp_view_row2);
        assertEquals("stamps/shapes/shape2.png", ((ImageViewNameMap) square).getName());
        square.performClick();
        assertTrue(chooser.isFinishing());
        // Choosing an asset stamp finishes the chooser with result code -3.
        assertEquals(-3, shadowOf(chooser).getResultCode());
        handBack(editor, chooser);
        Bitmap stamp = lastStamp();
        assertEquals(64, stamp.getWidth());
        assertEquals(0xFF1E88E5, stamp.getPixel(32, 32));
        // The stamp keeps transparency outside its shape, so a pixel near the corner has alpha 0.
        assertEquals(0, Color.alpha(stamp.getPixel(1, 1)));
    }

    @Test
    public void aNameStartingWithHashIsAColourNotAnAsset() throws Exception {
        start();
        LinearLayout list = tab("colors");
        // Seven colours fill a row of five and then a row of two.
        assertEquals("#FF0000 #00FF00 #0000FF #FFFF00 #FF00FF|#000000 #FFFFFF|", names(list));
        ((ViewGroup) list.getChildAt(0)).getChildAt(2).performClick();
        // The third view of the first row is "#0000FF", which the chooser returns as the int
        // Color.BLUE rather than loading it as an asset.
        assertTrue(chooser.isFinishing());
        assertEquals(-2, shadowOf(chooser).getResultCode());
        assertEquals(Color.BLUE, shadowOf(chooser).getResultIntent().getIntExtra("color", 0));
        handBack(editor, chooser);
        DraggableImageView canvas = editor.findViewById(R.id.canvas);
        // The colour result fills the whole canvas image, so any pixel, such as (5, 5), shows it.
        assertEquals(Color.BLUE, ((BitmapDrawable) canvas.getDrawable()).getBitmap().getPixel(5, 5));
    }

    @Test
    public void tabsListEverySetAndASwitchReplacesTheRows() throws Exception {
        start();
        LinearLayout tabs = chooser.findViewById(R.id.stamp_tab_layout);
        // Three tabs: the colours and the two stamp sets.
        assertEquals(3, tabs.getChildCount());
        Bitmap first = ((BitmapDrawable) ((ImageViewNameMap) tabs.getChildAt(1)).getDrawable()).getBitmap();
        assertEquals(0xFFE53935, first.getPixel(32, 32));
        assertEquals("stamps/shapes/shape1.png stamps/shapes/shape2.png stamps/shapes/shape3.png "
                + "stamps/shapes/shape4.png stamps/shapes/shape5.png|stamps/shapes/shape6.png|", names(tab("stamps/shapes")));
        assertEquals("stamps/badges/badge1.png stamps/badges/badge2.png stamps/badges/badge3.png|", names(tab("stamps/badges")));
        // Once the sets are shown, the progress view is gone.
        assertEquals(View.GONE, chooser.findViewById(R.id.progress).getVisibility());
    }
}
