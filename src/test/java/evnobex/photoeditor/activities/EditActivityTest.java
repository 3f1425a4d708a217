package evnobex.photoeditor.activities;

import static evnobex.photoeditor.EditorHarness.*;
import static org.junit.Assert.*;

import android.graphics.Color;
import android.view.View;

import evnobex.photoeditor.R;
import evnobex.photoeditor.custom.DraggableImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditActivityTest {
    @Test
    public void launcherOpensTheEditor() throws Exception {
        EditActivity editor = startEditor();
        DraggableImageView canvas = editor.findViewById(R.id.canvas);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.tools_bottom).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.tools_stamp).getVisibility());
        assertNotNull(canvas.getInnerBitmapSize());
        addStamp(editor, solid(40));
        assertEquals(1, canvas.getOverlayList().size());
    }
}
