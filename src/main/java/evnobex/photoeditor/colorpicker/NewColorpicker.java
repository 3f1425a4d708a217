/*
 * Each picker owns one dialog whose four bars hold the channels of `color`, the value OK passes
 * on. Moving any bar feeds showColor, which keeps `color` and the preview in step, while setColor
 * goes the other way and moves the bars to a given colour. The static `grabbing` links the picker
 * that last pressed Grab to iStartActivityResult, so a colour grabbed from the screen lands in
 * that dialog. Dismissing that picker unlinks it.
 */
package evnobex.photoeditor.colorpicker;

import evnobex.photoeditor.R;
import evnobex.photoeditor.activities.CaptureScreen;
import evnobex.photoeditor.activities.Pickcolor_fromBitmap;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Colour dialog with bars for alpha, red, green and blue. OK hands the colour to the listener,
 * Cancel hands nothing on. Grab writes the activity's screen to .thumb and opens
 * Pickcolor_fromBitmap, which sends the picked colour back through iStartActivityResult.
 */
public class NewColorpicker {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    // the picker that started Pickcolor_fromBitmap and waits for its colour
    static NewColorpicker grabbing;

    Dialog dialog;
    SeekBar alphaBar, redBar, greenBar, blueBar;
    TextView preview;
    /**
     * The colour last shown in the preview; OK hands exactly this value to the listener.
     */
    int color;
    boolean showAlpha;

    public NewColorpicker(Context context, int initialColor, final OnColorSelectedListener listener,
                          boolean showAlpha, final Activity activity) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_colorpicker);

        alphaBar = dialog.findViewById(R.id.colorpicker_alpha);
        redBar = dialog.findViewById(R.id.colorpicker_red);
        greenBar = dialog.findViewById(R.id.colorpicker_green);
        blueBar = dialog.findViewById(R.id.colorpicker_blue);
        preview = dialog.findViewById(R.id.colorpicker_preview);

        this.showAlpha = showAlpha;
        if (!showAlpha) {
            alphaBar.setVisibility(View.GONE);
            dialog.findViewById(R.id.colorpicker_alpha_label).setVisibility(View.GONE);
        }
        // This runs before the bar listeners are attached, so these setProgress calls do not reach
        // showColor; setColor ends with its own showColor instead.
        setColor(initialColor);

        SeekBar.OnSeekBarChangeListener barListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The colour is rebuilt from all four bars, not only the moved one. When alpha is
                // hidden, its bar still holds 255 from setColor, so every rebuilt colour stays
                // opaque.
                showColor(Color.argb(alphaBar.getProgress(), redBar.getProgress(),
                        greenBar.getProgress(), blueBar.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        };
        alphaBar.setOnSeekBarChangeListener(barListener);
        redBar.setOnSeekBarChangeListener(barListener);
        greenBar.setOnSeekBarChangeListener(barListener);
        blueBar.setOnSeekBarChangeListener(barListener);

        dialog.findViewById(R.id.colorpicker_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onColorSelected(color);
            }
        });

        dialog.findViewById(R.id.colorpicker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel also dismisses the dialog, so the dismiss listener below runs for Cancel
                // as it does for OK. The colour listener is not called.
                dialog.cancel();
            }
        });

        dialog.findViewById(R.id.colorpicker_grab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open while the grab screen runs; a later Grab from another
                // picker replaces this link.
                grabbing = NewColorpicker.this;
                Pickcolor_fromBitmap.Oldcolor = color;
                // The capture runs first, so the screen picture is written before
                // Pickcolor_fromBitmap starts.
                CaptureScreen.capture(activity);
                activity.startActivity(new Intent(activity, Pickcolor_fromBitmap.class));
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // The link is cleared only if it still points at this picker, so closing an older
                // dialog does not undo a newer picker's grab.
                if (grabbing == NewColorpicker.this) {
                    grabbing = null;
                }
            }
        });
    }

    public void show() {
        dialog.show();
    }

    void setColor(int c) {
        // without the alpha bar the colour is opaque
        if (!showAlpha) {
            // For example, 0x00336699 becomes 0xFF336699, so the hidden alpha bar reads 255.
            c = c | 0xFF000000;
        }
        alphaBar.setProgress(Color.alpha(c));
        redBar.setProgress(Color.red(c));
        greenBar.setProgress(Color.green(c));
        blueBar.setProgress(Color.blue(c));
        // showColor runs last, so `color` ends as exactly c, even if the now-attached bar
        // listeners saw mixed old and new channels while the bars were set one by one.
        showColor(c);
    }

    void showColor(int c) {
        color = c;
        preview.setBackgroundColor(c);
        // Integer.toHexString drops leading zeros: 0xFF0000FF shows as "#ff0000ff", and 0x000000FF
        // shows as "#ff".
        preview.setText("#" + Integer.toHexString(c));
    }

    /**
     * Takes Pickcolor_fromBitmap's "GrabColor": "#" and Integer.toHexString of the colour, so
     * without leading zeros ("#0" is transparent black), and sets the waiting picker to it.
     */
    public static void iStartActivityResult(Intent data) {
        String hex = data.getStringExtra("GrabColor");
        // With no picker waiting, or no colour in the reply, the result is ignored.
        if (grabbing == null || hex == null) {
            return;
        }
        // The hex is parsed as a long because values such as "ff00ff00" exceed the int range. The
        // cast keeps the low 32 bits, so "#ff00ff00" gives 4278255360, which becomes 0xFF00FF00,
        // and "#0" gives 0.
        grabbing.setColor((int) Long.parseLong(hex.substring(1), 16));
    }
}
