/*
 * Hosts a canvas color-picking view in a full-screen layout with no title bar, and returns the
 * chosen color as a hex string. The previous color, read from the static Oldcolor, is shown as
 * text and as a background. After layout, the container's size is copied into the canvas view.
 * Pressing the set button formats the static resultColor as it is at that moment and passes it to
 * NewColorpicker.iStartActivityResult under the "GrabColor" key, then closes the screen. Oldcolor
 * must therefore be assigned before launch, and resultColor holds whatever value was last written
 * to it.
 */
package evnobex.photoeditor.activities;

import evnobex.photoeditor.R;
import evnobex.photoeditor.colorpicker.CanvasBrushDrawing_Pickcolor;
import evnobex.photoeditor.colorpicker.NewColorpicker;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class Pickcolor_fromBitmap extends AppCompatActivity {

    /**
     * Request code checked in onActivityResult; only a RESULT_OK result under this code recolors
     * textSource.
     */
    public static final int SET_COLOR = 1;
    CanvasBrushDrawing_Pickcolor Pickcolor;
    Button setColor;
    public TextView  textSource,textSource1;
    public static int resultColor=Color.BLACK;
    public static int Oldcolor =0 ;

    ViewGroup imageResult;
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pickcolor_from_bitmap);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setColor = findViewById(R.id.setColor);

        textSource1 = findViewById(R.id.sourceuri1);
        textSource = findViewById(R.id.sourceuri);

        // Integer.toHexString gives ARGB digits with no zero padding: Color.BLACK becomes
        // "#ff000000", and the default Oldcolor of 0 becomes "#0".
        String hex1 = "#" + Integer.toHexString(Oldcolor);
        textSource1.setText(hex1);
        textSource1.setBackgroundColor(Oldcolor);

        Pickcolor =  new CanvasBrushDrawing_Pickcolor(this);
        final ViewGroup vg = findViewById(R.id.Pickcolor);
        vg.addView(Pickcolor);

        // The container has its size once it is laid out, after onCreate.
        vg.post(new Runnable() {
            @Override
            public void run() {
                Pickcolor.rootviewWidth = vg.getWidth();
                Pickcolor.rootviewHeight = vg.getHeight();
            }
        });

        setColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String hex = "#" + Integer.toHexString(resultColor);
                Intent intent = new Intent();
                intent.putExtra("GrabColor", hex);
                // The intent is handed to NewColorpicker rather than set as this activity's
                // result.
                NewColorpicker.iStartActivityResult(intent);
                finish();
            }
        });

        Pickcolor.setTextView(textSource);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((resultCode == RESULT_OK) && (requestCode == SET_COLOR)) {
            textSource.setBackgroundColor(resultColor);
        }

    }
}
