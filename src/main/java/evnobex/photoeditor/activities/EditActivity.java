/*
 * Runs the editor screen around a DraggableImageView that shows the background bitmap, with stamp
 * overlays and a list of layer rows fed from the view's layer list. Tool buttons either act on the
 * view at once or start another screen for a result with one of the request codes below. Before
 * starting it they place the input in that screen's static field or in a file. onActivityResult
 * pairs each request code with its screen's result code and adds a stamp, sets a new background or
 * swaps the active stamp. After every change to the stamps, changed() refreshes the layer rows and
 * redraws the view.
 */
package evnobex.photoeditor.activities;

import evnobex.photoeditor.Edittext.StrokedTextView;
import evnobex.photoeditor.R;
import evnobex.photoeditor.colorpicker.NewColorpicker;
import evnobex.photoeditor.custom.DraggableImageView;
import evnobex.photoeditor.model.DraggableBitmap;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The editor: a background picture with stamps on it. Each tool hands the active stamp (or the
 * background) to its screen through that screen's static field or the Photoeditor_Pro/ files, and
 * puts what the screen hands back onto the canvas.
 */
public class EditActivity extends AppCompatActivity {
    /**
     * Bitmaps handed back by other screens, each read in onActivityResult only after its matching
     * result code; Stampchooser is read for STAMP, the others for blend, resize, erase, paint and
     * filter results.
     */
    public static Bitmap BitmapPaincolor, BitmapEraser, BitmapBlender, BitmapFilter, bitmapResized, Stampchooser;
    /**
     * The active stamp's size as drawn, filled in by toolResize before ResizeImage starts.
     */
    public static int StampWidth, StampHeight;

    /**
     * Request codes for startActivityForResult, one per tool; ERASE and BRUSH_ERASE share one
     * result branch, as do FRAME and SHAPE.
     */
    static final int STAMP = 1, BLEND = 2, BACKGROUND = 3, BACKGROUND_SIZE = 4, RESIZE = 5, ERASE = 6,
            BRUSH_ERASE = 7, SHADOW = 8, PAINT = 9, FILTER = 10, FRAME = 11, SHAPE = 12;
    /**
     * Longest side, in pixels, of the filter screen's preview copy.
     */
    static final int PREVIEW_SIZE = 400;

    /**
     * The Photoeditor_Pro folder on external storage, where .thumb, .backgroundthumb and saved
     * photos live.
     */
    File folder = new File(Environment.getExternalStorageDirectory(), "Photoeditor_Pro");
    DraggableImageView canvas;
    /**
     * The background at its own pixel size; the view may show it scaled, and picture() and the
     * background branches read its width and height.
     */
    Bitmap background;
    LinearLayout toolStamp, toolBottom;
    RelativeLayout layStampSelected;
    BaseAdapter layerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        // Made before any screen writes into the folder.
        folder.mkdirs();

        canvas = findViewById(R.id.canvas);
        canvas.ImageviewshowSelectedbitmap(findViewById(R.id.selected_stamp));
        canvas.ImageviewshowSelectedbitmap2(findViewById(R.id.selected_stamp2));
        canvas.setStampsize(findViewById(R.id.stamp_size));
        canvas.setStampsize2(findViewById(R.id.stamp_size2));
        // The returned layouts are kept so showStampTools can switch them.
        layStampSelected = canvas.setlaystickselected2(findViewById(R.id.lay_stamp_selected));
        toolStamp = canvas.setToolcolormode(findViewById(R.id.tools_stamp));
        toolBottom = canvas.setToolbottom(findViewById(R.id.tools_bottom));
        ListView layers = canvas.listViewstamp(findViewById(R.id.layer_list));

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The first background is plain white at the display's pixel size.
        Bitmap white = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        setBackground(white);

        layerAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return canvas.getLayerList().size();
            }

            @Override
            public Object getItem(int position) {
                return canvas.getLayerList().get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView row = convertView != null ? (ImageView) convertView : new ImageView(EditActivity.this);
                // Rows are square: each is as tall as the list is wide.
                row.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layers.getWidth()));
                row.setImageBitmap((Bitmap) getItem(position));
                return row;
            }
        };
        layers.setAdapter(layerAdapter);
        layers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a row selects the stamp at the same position, so the layer list and
                // the stamps must stay in the same order.
                canvas.selectBitmap(position);
                showStampTools(true);
            }
        });
    }

    void setBackground(Bitmap bitmap) {
        background = bitmap;
        canvas.setImageBitmap(bitmap);
    }

    /**
     * The background with its stamps as shown, at the background's own size.
     */
    Bitmap picture() {
        Bitmap picture = background.copy(Bitmap.Config.ARGB_8888, true);
        Canvas c = new Canvas(picture);
        Matrix toPicture = new Matrix();
        canvas.getImageMatrix().invert(toPicture);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        for (DraggableBitmap stamp : canvas.getOverlayList()) {
            Matrix m = new Matrix(stamp.getCurrentMatrix());
            m.postConcat(toPicture);
            c.drawBitmap(stamp.mBitmap, m, paint);
        }
        return picture;
    }

    void addStamp(Bitmap bitmap) {
        canvas.addOverlayBitmap(new DraggableBitmap(bitmap), 0.0f);
        changed();
    }

    /**
     * Puts a screen's result in the active stamp's place: the same centre and turn, at the old
     * scale or, where the result has the size the user chose, at its own size. It stays selected.
     */
    void replaceActiveStamp(Bitmap result, boolean keepScale) {
        DraggableBitmap old = canvas.getActivebitmap();
        Matrix place = new Matrix(old.getCurrentMatrix());
        float[] centre = {old.mBitmap.getWidth() / 2f, old.mBitmap.getHeight() / 2f};
        place.mapPoints(centre);
        if (!keepScale) {
            float scale = scale(place);
            place.preScale(1 / scale, 1 / scale);
        }
        float[] newCentre = {result.getWidth() / 2f, result.getHeight() / 2f};
        place.mapPoints(newCentre);
        place.postTranslate(centre[0] - newCentre[0], centre[1] - newCentre[1]);
        // Same order as in toolDelete: the old layer row goes first, then the stamp.
        canvas.removeoldbitmapfromlist();
        canvas.deleteActiveBitmap();
        canvas.addOverlayBitmap(new DraggableBitmap(result), 0.0f);
        // The place is set after the add, on the stamp the view reports as active.
        canvas.getActivebitmap().setCurrentMatrix(place);
        changed();
    }

    /**
     * The scale of a stamp's matrix, whatever its turn or flip.
     */
    static float scale(Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);
        return (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
    }

    /**
     * Called after every change to the stamps, so the layer rows and the drawing match the view's
     * lists.
     */
    void changed() {
        layerAdapter.notifyDataSetChanged();
        canvas.invalidate();
    }

    /**
     * The stamp tools and the selected-stamp panel show together; the bottom toolbar shows only
     * when they are hidden.
     */
    void showStampTools(boolean selected) {
        toolStamp.setVisibility(selected ? View.VISIBLE : View.GONE);
        layStampSelected.setVisibility(selected ? View.VISIBLE : View.GONE);
        toolBottom.setVisibility(selected ? View.GONE : View.VISIBLE);
    }

    File file(String name) {
        return new File(folder, name);
    }

    /**
     * Written for ResizeImage to read; a write failure is only printed, so the screen reads
     * whatever file is already there.
     */
    void writeBackgroundThumb() {
        try (FileOutputStream out = new FileOutputStream(file(".backgroundthumb"))) {
            background.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Tools when no stamp is selected

    public void toolStamp(View view) {
        startActivityForResult(new Intent(this, StampChooseActivity.class), STAMP);
    }

    public void toolBlend(View view) {
        startActivityForResult(new Intent(this, OverlayBitmap.class), BLEND);
    }

    /**
     * Styled text as a new stamp: the dialog's StrokedTextView shows the text with the styles
     * checked, and OK draws it at its own size.
     */
    public void toolText(View view) {
        View layout = getLayoutInflater().inflate(R.layout.dialog_text, null);
        final EditText input = layout.findViewById(R.id.text_input);
        final StrokedTextView text = layout.findViewById(R.id.text_preview);
        final CheckBox stroke = layout.findViewById(R.id.text_stroke);
        final CheckBox shadow = layout.findViewById(R.id.text_shadow);
        final CheckBox bold = layout.findViewById(R.id.text_bold);
        final CheckBox pattern = layout.findViewById(R.id.text_pattern);
        final CheckBox gradient = layout.findViewById(R.id.text_gradient);
        final CheckBox strokeGradient = layout.findViewById(R.id.text_stroke_gradient);

        text.setTextcolor(Color.BLACK);
        text.setStrokecolor(Color.WHITE);
        text.setStrokeWidth(4);
        text.setShadowColor(Color.GRAY);
        text.setShadowRadius(8);
        text.setShadowX(4);
        text.setShadowY(4);
        text.setBitmapShader(new BitmapShader(BitmapFactory.decodeResource(getResources(), R.drawable.patt1),
                Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        // both gradients run from top to bottom over the text's height
        text.setGradientRotation(0);
        text.setStrokeGradientRotation(0);
        text.setGra1(Color.RED);
        text.setGra2(0xFFFF8000);
        text.setGra3(Color.YELLOW);
        text.setGra4(Color.GREEN);
        text.setGra5(Color.CYAN);
        text.setGra6(Color.BLUE);
        text.setGra7(Color.MAGENTA);
        text.setStrokeGra1(Color.MAGENTA);
        text.setStrokeGra2(Color.BLUE);
        text.setStrokeGra3(Color.CYAN);
        text.setStrokeGra4(Color.GREEN);
        text.setStrokeGra5(Color.YELLOW);
        text.setStrokeGra6(0xFFFF8000);
        text.setStrokeGra7(Color.RED);

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                text.setText(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        final CompoundButton.OnCheckedChangeListener restyle = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (stroke.isChecked()) { text.booUseStroke(); } else { text.UnUseStroke(); }
                if (shadow.isChecked()) { text.booUseShadow(); } else { text.UnUseShadow(); }
                if (bold.isChecked()) { text.booUseBold(); text.UseStrokeBold(); } else { text.UnUseBold(); text.UnUseStrokeBold(); }
                if (pattern.isChecked()) { text.booUsepattern(); } else { text.UnUsepattern(); }
                if (gradient.isChecked()) { text.booUseGradient(); } else { text.UnUseGradient(); }
                if (strokeGradient.isChecked()) { text.booUseStrokeGradient(); } else { text.UnUseStrokeGradient(); }
                // Both widths take the view's current height, which stays zero until the view is
                // laid out; OK therefore calls this again after layout.
                text.setTextwidth(text.getHeight());
                text.setStrokegrawidth(text.getHeight());
                text.invalidate();
            }
        };
        for (CheckBox box : new CheckBox[]{stroke, shadow, bold, pattern, gradient, strokeGradient}) {
            box.setOnCheckedChangeListener(restyle);
        }
        View.OnClickListener pickColor = new View.OnClickListener() {
            @Override
            public void onClick(final View button) {
                // One listener serves both colour buttons, and the button's id picks whether the
                // text or the stroke changes; the picker always opens at black.
                new NewColorpicker(EditActivity.this, Color.BLACK, new NewColorpicker.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        if (button.getId() == R.id.text_color) {
                            text.setTextcolor(color);
                        } else {
                            text.setStrokecolor(color);
                        }
                        text.invalidate();
                    }
                }, true, EditActivity.this).show();
            }
        };
        layout.findViewById(R.id.text_color).setOnClickListener(pickColor);
        layout.findViewById(R.id.text_stroke_color).setOnClickListener(pickColor);

        new AlertDialog.Builder(this)
                .setView(layout)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty entry adds no stamp.
                        if (input.length() == 0) {
                            return;
                        }
                        // Measured without limits, so the view takes the natural size of its text;
                        // the bitmap below is made at that laid-out size.
                        text.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                        text.layout(0, 0, text.getMeasuredWidth(), text.getMeasuredHeight());
                        // Reruns the styles now that the view has a real height.
                        restyle.onCheckedChanged(null, false);
                        Bitmap stamp = Bitmap.createBitmap(text.getWidth(), text.getHeight(), Bitmap.Config.ARGB_8888);
                        text.draw(new Canvas(stamp));
                        addStamp(stamp);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    public void toolBackground(View view) {
        // The extras line up with the three item labels, so which picks both.
        final String[] extras = {"BACKGROUNDdownload_NEW", "BACKGROUNDdownload_CUSTOMSIZE", "BACKGROUNDdownload_OLDSIZE"};
        new AlertDialog.Builder(this)
                .setItems(new String[]{"New", "Custom size", "Same size"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(EditActivity.this, Download_background.class);
                        intent.putExtra(extras[which], true);
                        startActivityForResult(intent, BACKGROUND);
                    }
                })
                .show();
    }

    public void toolBackgroundSize(View view) {
        // The resize screen reads the current background from .backgroundthumb, so it is written
        // first.
        writeBackgroundThumb();
        startActivityForResult(new Intent(this, ResizeImage.class).putExtra("resizebackground", true), BACKGROUND_SIZE);
    }

    public void toolUndo(View view) {
        canvas.undo();
        changed();
    }

    public void toolSave(View view) {
        // Named by the current milliseconds, so each save gets a new file.
        File out = file("Photo_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // The composed picture is saved at the background's size, not at the size it has on
            // screen; PNG ignores the quality value.
            picture().compress(Bitmap.CompressFormat.PNG, 100, stream);
            Toast.makeText(this, out.getAbsolutePath(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    // Tools on the selected stamp

    Bitmap stamp() {
        // The stamp tools expect a selected stamp, because this reads the view's active stamp.
        return canvas.getActivebitmap().mBitmap;
    }

    public void toolResize(View view) {
        // the stamp's own size at its scale: the canvas's size label is projected by the turn
        float scale = scale(canvas.getActivebitmap().getCurrentMatrix());
        StampWidth = Math.round(stamp().getWidth() * scale);
        StampHeight = Math.round(stamp().getHeight() * scale);
        // Each screen reads its static field, so it is set before the screen starts.
        ResizeImage.bitmap = stamp();
        startActivityForResult(new Intent(this, ResizeImage.class), RESIZE);
    }

    public void toolErase(View view) {
        EraserBitmap.bitmap = stamp();
        startActivityForResult(new Intent(this, EraserBitmap.class), ERASE);
    }

    public void toolBrushErase(View view) {
        Eraser_Stamp.bitmap = stamp();
        startActivityForResult(new Intent(this, Eraser_Stamp.class), BRUSH_ERASE);
    }

    public void toolShadow(View view) {
        Bitmap_shadow.bitmap = stamp();
        startActivityForResult(new Intent(this, Bitmap_shadow.class), SHADOW);
    }

    public void toolPaint(View view) {
        BitmapPaintcolor.originalbitmap = stamp();
        startActivityForResult(new Intent(this, BitmapPaintcolor.class), PAINT);
    }

    public void toolFilter(View view) {
        Bitmap full = stamp();
        // Example: a 1600x800 stamp gives a scale of 0.25 and a 400x200 preview, while a 200x100
        // stamp keeps scale 1 and is not enlarged. The full bitmap is handed over too.
        float scale = Math.min(1f, (float) PREVIEW_SIZE / Math.max(full.getWidth(), full.getHeight()));
        setbitmapFilter.fullbitmap = full;
        // Math.max keeps each side at least 1 pixel; a 4000x3 stamp would otherwise round to
        // 400x0.
        setbitmapFilter.bitmap = Bitmap.createScaledBitmap(full, Math.max(1, Math.round(full.getWidth() * scale)),
                Math.max(1, Math.round(full.getHeight() * scale)), true);
        startActivityForResult(new Intent(this, setbitmapFilter.class), FILTER);
    }

    public void toolFrame(View view) {
        StampFrame.Stamp = stamp();
        startActivityForResult(new Intent(this, StampFrame.class), FRAME);
    }

    public void toolShape(View view) {
        Cropimage_inShape.Stamp = stamp();
        startActivityForResult(new Intent(this, Cropimage_inShape.class), SHAPE);
    }

    public void toolCopy(View view) {
        canvas.copyActiveBitmap();
        changed();
    }

    public void toolFlip(View view) {
        canvas.flipActiveBitmap();
        changed();
    }

    public void toolDelete(View view) {
        canvas.removeoldbitmapfromlist();
        canvas.deleteActiveBitmap();
        // No stamp stays selected, so the bottom toolbar comes back.
        showStampTools(false);
        changed();
    }

    public void toolTint(View view) {
        new NewColorpicker(this, Color.RED, new NewColorpicker.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                // Called before the active stamp's bitmap changes, in the same way
                // replaceActiveStamp and toolDelete call it first.
                canvas.removeoldbitmapfromlist();
                canvas.drawcolorActiveBitmap(color, PorterDuff.Mode.SRC_ATOP);
                changed();
            }
        }, true, this).show();
    }

    public void toolGlow(View view) {
        new NewColorpicker(this, Color.YELLOW, new NewColorpicker.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                canvas.removeoldbitmapfromlist();
                canvas.Bitmap_Blur(color);
                changed();
            }
        }, true, this).show();
    }

    public void toolFront(View view) {
        // the active stamp's row goes to the end too, so the rows stay in step with the stamps
        canvas.removeoldbitmapfromlist();
        canvas.getLayerList().add(stamp());
        // The active stamp's current index is passed in.
        canvas.rearrangeOverlayList(canvas.getOverlayList().indexOf(canvas.getActivebitmap()));
        changed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A stamp picked from the chooser comes back in Stampchooser with result -3.
        if (requestCode == STAMP && resultCode == -3) {
            addStamp(Stampchooser);
        } else if (requestCode == STAMP && resultCode == RESULT_OK - 1) {
            Bitmap filled = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
            filled.eraseColor(data.getIntExtra("color", Color.WHITE));
            setBackground(filled);
        } else if (requestCode == BLEND && resultCode == 1009) {
            addStamp(BitmapBlender);
        } else if (requestCode == BACKGROUND && (resultCode == 119 || resultCode == 118)) {
            Bitmap downloaded = BitmapFactory.decodeFile(file(".backgroundthumb").getPath());
            if (resultCode == 118) {
                downloaded = Bitmap.createScaledBitmap(downloaded, background.getWidth(), background.getHeight(), true);
            }
            setBackground(downloaded);
        } else if (requestCode == BACKGROUND && resultCode == 117) {
            startActivityForResult(new Intent(this, ResizeImage.class).putExtra("resizebackground", true), BACKGROUND_SIZE);
        } else if (requestCode == BACKGROUND_SIZE && resultCode == 113) {
            setBackground(BitmapFactory.decodeFile(file(".backgroundthumb").getPath()));
        } else if (requestCode == RESIZE && resultCode == 1003) {
            // ResizeImage returns the bitmap at the size the user chose, so the old scale is
            // dropped.
            replaceActiveStamp(bitmapResized, false);
        } else if ((requestCode == ERASE || requestCode == BRUSH_ERASE) && resultCode == 1007) {
            // Both eraser screens answer 1007 with BitmapEraser.
            replaceActiveStamp(BitmapEraser, true);
        } else if (requestCode == PAINT && resultCode == 1005) {
            replaceActiveStamp(BitmapPaincolor, true);
        } else if (requestCode == FILTER && resultCode == 1004) {
            replaceActiveStamp(BitmapFilter, true);
        } else if ((requestCode == SHADOW && resultCode == 115)
                || ((requestCode == FRAME || requestCode == SHAPE) && resultCode == 1007)) {
            replaceActiveStamp(BitmapFactory.decodeFile(file(".thumb").getPath()), true);
        }
    }
}
