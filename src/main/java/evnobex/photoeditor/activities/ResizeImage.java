/*
 * Lets the user choose a new width and height for an image and returns the scaled copy. When the
 * "resizebackground" extra is set, the start size and source come from the ".backgroundthumb"
 * file. Otherwise they come from EditActivity.StampWidth and StampHeight with the static bitmap,
 * which must be set before launch. The width and height dialogs and seekbars share one path: raise
 * 0 to 1, scale sourceBitmap (through resize while the ratio is locked), then store finalBitmap
 * and Width or Height. Saving writes finalBitmap back to the file with result 113, or puts it in
 * EditActivity.bitmapResized with result 1003.
 */
package evnobex.photoeditor.activities;

import evnobex.photoeditor.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Resizes either the background thumbnail (when the "resizebackground" extra is present) or the
 * stamp held in the static bitmap. Every preview is scaled from sourceBitmap at its starting size, so
 * repeated edits never stack up resampling losses.
 */
public class ResizeImage extends AppCompatActivity{

    /**
     * Input in stamp mode; locking the ratio also overwrites it with the fitted preview.
     */
    static Bitmap bitmap;
    /**
     * sourceBitmap stays at the starting size. finalBitmap is what saving returns and stays null
     * until an edit. finalbitmapresize is the last bitmap built by resize, read to label the other
     * side while the ratio is locked.
     */
    Bitmap sourceBitmap, finalbitmapresize,finalBitmap;
    TextView textImgWidth, textImgHeight;
    /**
     * Width and Height hold the requested box, not always the shown size; MaxWidth and MaxHeight
     * record the last size fitted by resize.
     */
    int Width, Height, MaxWidth, MaxHeight;
    boolean KeepRatio = false;
    EditActivity editActivity;
    /**
     * Ratio toggle state: at 1 the next tap locks the ratio and sets 0; at 0 it shows the unlocked
     * icon, clears the lock and sets 1. Starting from 0, the first tap leaves the ratio unlocked
     * and the second tap locks it.
     */
    private int flagbuton=0;


    protected void onCreate( Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resize_image);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Screen size in pixels bounds both seekbars and the numbers the dialogs accept.
        final int windowwidth = dm.widthPixels;
        final int windowheight = dm.heightPixels;

        final ImageView imageView = findViewById(R.id.imageViewResize);

        final Intent intent = getIntent();
        if (intent.getExtras() != null && intent.getExtras().containsKey("resizebackground")) {
            Bitmap photo = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/Photoeditor_Pro/" + ".backgroundthumb");

            this.Width = photo.getWidth();
            this.Height = photo.getHeight();
        } else {

            this.Width = EditActivity.StampWidth;
            this.Height = EditActivity.StampHeight;
        }

        if (intent.getExtras() != null && intent.getExtras().containsKey("resizebackground")) {

            sourceBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/Photoeditor_Pro/" + ".backgroundthumb"), this.Width, Height, true);
        } else {
            // Scaling to the stamp size held by EditActivity makes every later preview start from
            // that size.
            sourceBitmap = Bitmap.createScaledBitmap(bitmap, this.Width, Height, true);
        }

        imageView.setImageBitmap(sourceBitmap);

        textImgWidth = findViewById(R.id.textImgWidth);
        textImgHeight = findViewById(R.id.textImgHeight);

        textImgWidth.setText(String.valueOf(Width));
        textImgHeight.setText(String.valueOf(Height));


        textImgWidth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AlertDialog.Builder alert = new AlertDialog.Builder(ResizeImage.this);
                alert.setMessage(R.string.Width);
                textImgWidth.setText(textImgWidth.getText().toString());
                final EditText input = new EditText(getApplicationContext());
                input.setInputType( InputType.TYPE_CLASS_NUMBER );
                input.setInputType( InputType.TYPE_NUMBER_FLAG_DECIMAL );
                // The key listener limits typed keys to digits, and the filter below limits the
                // value.
                input.setKeyListener( DigitsKeyListener.getInstance( "01234567890" ) );

                input.setSingleLine();
                input.setFilters(new InputFilter[] { new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        try {
                            String dest_filtered = dest.toString().substring( 0, dstart ) + dest.toString().substring( dend, dest.toString().length() );
                            int value = Integer.parseInt( dest_filtered.substring( 0, dstart ) + source.toString() + dest_filtered.substring( dstart, dest_filtered.length() ) );
                            if (isInRange( 1, windowwidth, value ))
                                return null;
                        } catch (NumberFormatException nfe) {
                        }
                        return "";
                    }
                }} );

                alert.setView(input);
                // Filters also run on setText, so a Width above the screen width fails the filter
                // and the field opens empty.
                input.setText(String.valueOf(Width));

                // This is the only button; leaving the dialog any other way changes nothing.
                alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        hidekeyboard();

                        // An emptied field falls back to the current label, so the parse below
                        // reads the previous width.
                        if (input.getText().toString().isEmpty()) {
                            input.setText(textImgWidth.getText().toString());
                        } else {

                            textImgWidth.setText(input.getText().toString());
                        }

                        int newWidth = Integer.parseInt(input.getText().toString());

                        // createScaledBitmap rejects a zero size, so 0 is raised to 1.
                        if (newWidth == 0) {
                            newWidth = 1;
                        }
                        Bitmap resized = Bitmap.createScaledBitmap(sourceBitmap, newWidth, Height, true);
                        if (KeepRatio) {
                            // With the lock on, the picture is fitted inside newWidth x Height: a
                            // 400x200 source with Height 200 and newWidth 300 gives 300x150.
                            resized = resize(sourceBitmap, newWidth, Height);
                        }
                        if (resized != null) {
                            imageView.setImageBitmap(resized);
                        }
                        finalBitmap = resized;
                        // Width takes the requested value while Height keeps the box height, so in
                        // that example the labels read 300 and 150 but Height stays 200.
                        Width = newWidth;
                        textImgWidth.setText(String.valueOf(newWidth));
                        if (KeepRatio) {
                            textImgHeight.setText(String.valueOf(finalbitmapresize.getHeight()));
                        }
                    }
                });

                final AlertDialog b = alert.create();
                b.show();

            }
        });
        textImgHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alert = new AlertDialog.Builder(ResizeImage.this);
                alert.setMessage(R.string.Height);

                textImgHeight.setText(textImgHeight.getText().toString());
                final EditText input = new EditText(getApplicationContext());
                input.setInputType( InputType.TYPE_CLASS_NUMBER );
                input.setInputType( InputType.TYPE_NUMBER_FLAG_DECIMAL );
                input.setKeyListener( DigitsKeyListener.getInstance( "01234567890" ) );

                input.setSingleLine();
                input.setFilters(new InputFilter[] { new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        try {
                            String dest_filtered = dest.toString().substring( 0, dstart ) + dest.toString().substring( dend, dest.toString().length() );
                            int value = Integer.parseInt( dest_filtered.substring( 0, dstart ) + source.toString() + dest_filtered.substring( dstart, dest_filtered.length() ) );
                            // Same rule as the width filter, bounded by the screen height instead.
                            if (isInRange( 1, windowheight, value ))
                                return null;
                        } catch (NumberFormatException nfe) {
                        }
                        return "";
                    }
                }} );

                alert.setView(input);

                input.setText(String.valueOf(Height));
                alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        hidekeyboard();

                        // As with width, an empty field falls back to the shown height.
                        if (input.getText().toString().isEmpty()) {
                            input.setText(textImgHeight.getText().toString());
                        } else {
                            textImgHeight.setText(input.getText().toString());
                        }

                        int NewHeight = Integer.parseInt(input.getText().toString());

                        if (NewHeight == 0) {
                            NewHeight = 1;
                        }
                        Bitmap resized = Bitmap.createScaledBitmap(sourceBitmap, Width, NewHeight, true);
                        if (KeepRatio) {
                            // Fitted inside Width x NewHeight: a 400x200 source with Width 400 and
                            // NewHeight 100 gives 200x100.
                            resized = resize(sourceBitmap, Width, NewHeight);
                        }
                        if (resized != null) {
                            imageView.setImageBitmap(resized);
                        }
                        finalBitmap = resized;
                        Height = NewHeight;
                        textImgHeight.setText(String.valueOf(NewHeight));
                        if (KeepRatio) {
                            textImgWidth.setText(String.valueOf(finalbitmapresize.getWidth()));
                        }
                    }
                });

                final AlertDialog b = alert.create();
                b.show();
            }
        });

        final SeekBar seekbarImgWidth = findViewById(R.id.seekbarImgWidth);
        final SeekBar seekbarImgHeight = findViewById(R.id.seekbarImgHeight);

        // Progress runs from 0 to the screen size; the listeners turn 0 into 1.
        seekbarImgWidth.setMax(windowwidth);
        seekbarImgHeight.setMax(windowheight);

        final ImageView useRatio=findViewById(R.id.ratio);
        useRatio.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ratiounlock));
        useRatio.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v,MotionEvent event) {
                int action=event.getAction();

                // Only the finger lift toggles; returning true consumes every touch event on the
                // icon.
                if (action == MotionEvent.ACTION_UP) {
                    if (flagbuton==1) {
                        KeepRatio = true;
                        // The preview is fitted inside the current Width x Height box and kept in
                        // the static bitmap.
                        bitmap = resize(sourceBitmap, Width, Height);
                        imageView.setImageBitmap(bitmap);

                        // Maxing the height seekbar makes width the binding side. If the progress
                        // changes, its listener fits a box of Width x screen height, so a 400x200
                        // source with Width 300 on a 1920-pixel-tall screen shows 300x150.
                        // Disabling the seekbar leaves the width controls in charge.
                        seekbarImgHeight.setProgress(seekbarImgHeight.getMax());
                        seekbarImgHeight.setEnabled(false);
                        useRatio.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ratiolock));
                        flagbuton=0;
                    }else{


                        // Unlocking does not rescale the preview; the next width or height edit
                        // does.
                        useRatio.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ratiounlock));
                        KeepRatio = false;
                        seekbarImgHeight.setEnabled(true);
                        flagbuton=1;
                    }
                }
                return true;
            }
        });

        seekbarImgWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress,    boolean fromUser) {
                // Progress 0 would ask for a zero-sized bitmap, which createScaledBitmap rejects.
                if (progress == 0) {
                    progress = 1;
                }
                Bitmap resized = Bitmap.createScaledBitmap(sourceBitmap, progress, Height, true);
                if (KeepRatio) {
                    resized = resize(sourceBitmap, progress, Height);
                }
                if (resized != null) {
                    imageView.setImageBitmap(resized);
                }
                finalBitmap = resized;
                // Stores the requested width; with the lock on, the shown height comes from
                // finalbitmapresize rather than from Height.
                Width = progress;
                textImgWidth.setText(String.valueOf(progress));
                if (KeepRatio) {
                    textImgHeight.setText(String.valueOf(finalbitmapresize.getHeight()));
                }
            }
        });
        seekbarImgHeight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress,    boolean fromUser) {
                if (progress == 0) {
                    progress = 1;
                }
                Bitmap resized = Bitmap.createScaledBitmap(sourceBitmap, Width, progress, true);
                // The height seekbar is disabled whenever KeepRatio is true, so this branch runs
                // on programmatic progress changes such as the one the lock makes.
                if (KeepRatio) {
                    resized = resize(sourceBitmap, Width, progress);
                }
                if (resized != null) {
                    imageView.setImageBitmap(resized);
                }

                finalBitmap = resized;
                Height = progress;
                textImgHeight.setText(String.valueOf(progress));
                if (KeepRatio) {
                    textImgWidth.setText(String.valueOf(finalbitmapresize.getWidth()));
                }
            }
        });

        ImageView saveResize = findViewById(R.id.saveResize);
        saveResize.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (intent.getExtras() != null && intent.getExtras().containsKey("resizebackground")) {

                    if (finalBitmap != null) {

                        // try-with-resources closes the stream before the catch and finally blocks
                        // run.
                        try (FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/Photoeditor_Pro/" + ".backgroundthumb")) {
                             finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                             // Only a written file is handed back as 113.
                             setResult(113);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            // The finally block runs even when the file cannot be opened.
                            intent.removeExtra("resizebackground");
                            ResizeImage.this.finish();
                        }
                    } else {
                        // With no edit in background mode, the extra is removed and no result is
                        // set, so the caller gets the default RESULT_CANCELED.
                        intent.removeExtra("resizebackground");
                        ResizeImage.this.finish();
                    }
                } else {
                    if (finalBitmap != null) {
                        // The stamp goes back through a static field, not the intent; result code
                        // 1003 marks that the field was set.
                        EditActivity.bitmapResized = finalBitmap;
                        setResult(1003);
                        ResizeImage.this.finish();
                    } else {
                        // With no edit, no result is set, so the caller gets RESULT_CANCELED.
                        ResizeImage.this.finish();
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        }

    /**
     * Fits image inside the requested box while keeping its aspect ratio. A box wider than the
     * image's ratio keeps maxHeight, any other keeps maxWidth. For a 400x200 source (ratio 2.0), a
     * 300x300 box gives 300x150, a 600x300 box gives 600x300 and a 300x200 box gives 300x150. A
     * non-positive bound returns image unchanged and leaves finalbitmapresize untouched.
     */
    private Bitmap resize(Bitmap image, int maxWidth, int maxHeight) {
        if (maxHeight > 0 && maxWidth > 0) {
            int width = image.getWidth();
            int height = image.getHeight();
            float ratioBitmap = (float) width / height;
            float ratioMax = (float) maxWidth / maxHeight;

            int finalWidth = maxWidth;
            int finalHeight = maxHeight;
            if (ratioMax > ratioBitmap) {
                finalWidth = (int) ((float) maxHeight * ratioBitmap);
            } else {
                finalHeight = (int) ((float) maxWidth / ratioBitmap);
            }

            // Guards against a side truncated to 0: a 1000x10 source in a 50x50 box gives a height
            // of 50 / 100 = 0.5, which is cast to 0 and raised to 1.
            if (finalWidth == 0) {
                finalWidth = 1;
            }
            if (finalHeight == 0) {
                finalHeight = 1;
            }
            MaxWidth = finalWidth;
            MaxHeight = finalHeight;
            // Kept in a field so callers can label the side they did not set.
            finalbitmapresize = Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true);
            return finalbitmapresize;
        } else {
            return image;
        }
    }
    public void hidekeyboard() {

        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = this.getCurrentFocus();

        // Hides the keyboard directly only when the focused view is an EditText with a window
        // token; otherwise the window is set to keep the soft input hidden.
        if (v != null &&
                v.getWindowToken() != null &&
                EditText.class.isAssignableFrom(v.getClass())) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } else {

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }


    /**
     * Inclusive range test that accepts the bounds in either order: isInRange(1, 1080, 1080) is
     * true, and isInRange(1, 1080, 0) is false.
     */
    private boolean isInRange(int a, int b, int c) {
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
