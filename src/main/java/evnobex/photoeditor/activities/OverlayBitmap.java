/*
 * Lets the user pick a base photo and blends two pattern layers over it, then hands the composite
 * back to the caller. onCreate opens an image picker at once, and onActivityResult decodes the
 * chosen image into bitmap3 through ResizeBitmapFromUri. Each control handler updates the state of
 * the layer chosen by PatternId, then calls redrawComposite. redrawComposite rebuilds the whole
 * image from bitmap3 and the per-layer fields, shows it in ImageView3 and stores it in FinalBitmap
 * for the save button. The two Paint objects keep their blend mode and shader between redraws, so
 * a spinner or tile choice lasts until it is changed again.
 */
package evnobex.photoeditor.activities;

import evnobex.photoeditor.R;
import evnobex.photoeditor.common.ExifUtils;
import evnobex.photoeditor.common.ImageFilePath;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.startapp.android.publish.ads.banner.Banner;

public class OverlayBitmap extends AppCompatActivity {

    ImageView ImageView1, ImageView2, ImageView3, Add1, Add2, Add3;
    Bitmap bitmap1, bitmap2, bitmap3;
    /**
     * paint draws layer 1 and paint2 draws layer 2. Their xfermode is set only by the spinner and
     * their shader only in tiled mode, and redrawComposite reuses whatever each paint already
     * holds.
     */
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
    Bitmap FinalBitmap;
    /**
     * Selects which layer (1 or 2) the gallery, seek bars, spinner, tile button and user-pattern
     * pick act on. It is set by clicks on Add1 and Add2, and its starting value of 1 matches the
     * red highlight put on BgAdd1 in onCreate.
     */
    int PatternId=1;
    /**
     * Indexes into mImageIdsPattern, so they must stay below its 33 entries; the gallery passes
     * its click position straight into them.
     */
    int PatternPosition1=5,PatternPosition2=7;
    /**
     * Side length in pixels that each layer's pattern is scaled to before tiling, and a value of 0
     * leaves that layer out of the composite. The seek bars are set to 255, but these fields stay
     * at 300 until a bar is moved, because setProgress runs before the listeners are attached.
     */
    int PatternSize1=300,PatternSize2=300;
    /**
     * Passed to Paint.setAlpha, so 0 draws the layer fully transparent and 255 fully opaque.
     */
    int PatternAlpha1=255,PatternAlpha2=255;
    LinearLayout BgAdd1, BgAdd2;
    /**
     * When true, the layer draws UserPattern1 or UserPattern2 in place of the gallery resource. A
     * gallery click sets it back to false but keeps the picked bitmap.
     */
    boolean USE_USERPATTERN1 = false;
    boolean USE_USERPATTERN2 = false;
    /**
     * Drawable ids shown in the gallery; a gallery position and PatternPosition1 or
     * PatternPosition2 both index this same array.
     */
    private Integer[] mImageIdsPattern = {
            R.drawable.patt0,
            R.drawable.patt01,
            R.drawable.patt1,
            R.drawable.patt2,
            R.drawable.patt3,
            R.drawable.patt4,
            R.drawable.patt5,
            R.drawable.patt6,
            R.drawable.patt7,
            R.drawable.patt8,
            R.drawable.patt9,
            R.drawable.patt10,
            R.drawable.patt11,
            R.drawable.patt12,
            R.drawable.patt14,
            R.drawable.patt15,
            R.drawable.patt16,
            R.drawable.patt17,
            R.drawable.patt18,
            R.drawable.patt19,
            R.drawable.patt20,
            R.drawable.patt21,
            R.drawable.patt22,
            R.drawable.patt23,
            R.drawable.patt24,
            R.drawable.patt25,
            R.drawable.patt26,
            R.drawable.patt27,
            R.drawable.patt28,
            R.drawable.patt29,
            R.drawable.patt30,
            R.drawable.patt31,
            R.drawable.patt32
    };
    /**
     * Spinner labels. Their order must match the position branches in onItemSelected: 0 clears the
     * xfermode, and 1 to 5 map to MULTIPLY, OVERLAY, LIGHTEN, SCREEN and DARKEN.
     */
    String[] dropdown={"normal", "Multiply", "Overlay", "Lighten", "Screen", "Darken"};
    /**
     * Request codes passed to startActivityForResult and sorted out by the switch in
     * onActivityResult.
     */
    static final int PICK1 = 1;
    static final int PICK2 = 2;
    static final int PICK3 = 3;
    static final int USER_PATTERN = 4;
    static final int PICK_MAIN = 5;
    PorterDuff.Mode PorterDuffMode1 = PorterDuff.Mode.MULTIPLY ;
    PorterDuff.Mode PorterDuffMode2 = PorterDuff.Mode.MULTIPLY ;
    /**
     * true tiles the scaled pattern over the image, and false stretches the unscaled pattern once
     * over the whole image.
     */
    boolean USE_TILEMODE1=true;
    boolean USE_TILEMODE2=true;
    /**
     * One toggle flag shared by both layers, kept by the tile button's touch handler. At 0 the
     * next tap turns tiling off, and at 1 the next tap turns it back on.
     */
    int flagbuton=0;
    /**
     * User-picked pattern images, decoded with a 800-pixel limit.
     */
    Bitmap UserPattern1,UserPattern2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overlay_bitmap);

        Banner startAppBanner = findViewById(R.id.startAppBanner);
        startAppBanner.showBanner();


        // The base image is requested before any view is set up. Its result comes back under
        // PICK_MAIN, and cancelling that pick closes the activity.
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "choose image"), PICK_MAIN);
        // Both layers start in MULTIPLY mode until the spinner reports a selection.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        ImageView1 = findViewById(R.id.ImageView1);
        ImageView2 = findViewById(R.id.ImageView2);
        ImageView3 = findViewById(R.id.ImageView3);
        Add1 = findViewById(R.id.Add1);
        Add2 = findViewById(R.id.Add2);
        Add3 = findViewById(R.id.Add3);
        // Indices 5 and 7 must match the initial PatternPosition1 and PatternPosition2, so the
        // thumbnails show the patterns redrawComposite will draw.
        Add1.setImageBitmap(BitmapFactory.decodeResource(getResources(), mImageIdsPattern[5]));
        Add2.setImageBitmap(BitmapFactory.decodeResource(getResources(), mImageIdsPattern[7]));
        BgAdd1 = findViewById(R.id.bgadd1);
        BgAdd2 = findViewById(R.id.bgadd2);
///////////////////////////////////// PatternChoose //////////////////////////////////////////////
        Gallery patternGallery = findViewById(R.id.pattern);
        // The adapter's positions are indices into mImageIdsPattern, which the click listener
        // below relies on.
        final PatternAdapter patternAdapter = this.new PatternAdapter(this);
        patternGallery.setAdapter(patternAdapter);
        patternGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the layer chosen by PatternId changes, and its thumbnail is decoded again
                // from the same resource that redrawComposite will use.
                if (PatternId == 1) {
                    USE_USERPATTERN1=false;
                    PatternPosition1 = position;
                    Add1.setImageBitmap(BitmapFactory.decodeResource(getResources(), mImageIdsPattern[position]));
                    redrawComposite();
                } else if (PatternId == 2) {
                    USE_USERPATTERN2=false;
                    PatternPosition2 = position;
                    Add2.setImageBitmap(BitmapFactory.decodeResource(getResources(), mImageIdsPattern[position]));
                    redrawComposite();
                }
            }
        });

////////////////////////////////////// seekbar Pattern Size  //////////////
        SeekBar mSeekPatternSize = findViewById(R.id.SeekBarPatternSize);
        // Set before the listener is attached, so it does not change PatternSize1 or PatternSize2.
        mSeekPatternSize.setProgress(255);
        mSeekPatternSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar's value goes straight into the size of the active layer, and a value of
                // 0 hides that layer in redrawComposite.
                if (PatternId == 1) {
                    PatternSize1 = progress;
                } else if (PatternId == 2) {
                    PatternSize2 = progress;
                }
                redrawComposite();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        ///////////////////// seekbar Alpha Paint //////////////////////////////
        SeekBar mSeekAlphaPattern = findViewById(R.id.SeekBarAlphaPattern);
        mSeekAlphaPattern.setProgress(255);
        mSeekAlphaPattern.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Both layers share this one bar, so moving it after switching layers overwrites
                // only the newly chosen layer's alpha.
                if (PatternId == 1) {
                    PatternAlpha1 = progress;
                } else if (PatternId == 2) {
                    PatternAlpha2 = progress;
                }
                redrawComposite();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Layer 1 starts highlighted to match PatternId = 1.
        BgAdd1.setBackgroundColor(Color.RED);
        Add1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switching layers only changes the target and the highlight. It neither redraws
                // nor moves the seek bars, spinner or tile button to that layer's current values.
                PatternId = 1;
                BgAdd1.setBackgroundColor(Color.RED);
                BgAdd2.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        Add2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BgAdd2.setBackgroundColor(Color.RED);
                BgAdd1.setBackgroundColor(Color.TRANSPARENT);
                PatternId = 2;
            }
        });
        Add3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Replaces the base image through PICK3. It is handled like PICK_MAIN, except that
                // cancelling keeps the activity open.
                Intent i = new Intent(Intent.ACTION_PICK);
                i.setType("image/*");
                Intent destIntent = Intent.createChooser(i, "choose image");
                startActivityForResult(destIntent, PICK3);
            }
        });

        ImageView SaveOverlayBitmap = findViewById(R.id.SaveOverlay);
        SaveOverlayBitmap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The composite is handed back through EditActivity's static field, not through
                // the Intent. It is still null if redrawComposite has never drawn a base image. 1009 is
                // the result code the caller receives.
                EditActivity.BitmapBlender = FinalBitmap;
                setResult(1009);
                finish();
            }
        });

//////////////////////////// Dropdown ///////////////////////////
        Spinner spinner=findViewById(R.id.spinner);
        dropdownAdapter dropdownAdapter=new dropdownAdapter(this);
        spinner.setAdapter(dropdownAdapter);
        // Shows "Overlay" at start, while both paints begin in MULTIPLY mode.
        spinner.setSelection(2);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 removes the xfermode, so the layer is drawn with plain source-over.
                // Any other position installs a new PorterDuffXfermode on the active layer's
                // paint.
                if(PatternId==1){
                    if (position == 0) {
                        paint.setXfermode(null);}
                    else if (position == 1) {
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));}
                    else if (position == 2) {
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));}
                    else if(position==3){
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));}
                    else if(position==4){
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));}
                    else if(position==5){
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));}
                    redrawComposite();
                }
                else if(PatternId == 2){
                    if(position==0) {
                        paint2.setXfermode(null);}
                    else if(position == 1) {
                        paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));}
                    else if(position == 2) {
                        paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));}
                    else if(position==3){
                        paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));}
                    else if(position==4){
                        paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));}
                    else if(position==5){
                        paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));}
                    redrawComposite();

            }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //////////////////////////////// add user pattern //////////////////
        ImageView UsrPattern=findViewById(R.id.addimagepattern);
        UsrPattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i2 = new Intent(Intent.ACTION_PICK);//pick user pattern
                i2.setType("image/*");
                // The result is stored as the user pattern of whichever layer PatternId names when
                // it returns, not when the picker opened.
                startActivityForResult(Intent.createChooser(i2, "Choose Image"), USER_PATTERN);
            }
        });

        /////////// tilemode draw ////////////////////
        final RadioButton  choosePatternTileMode=findViewById(R.id.Tilemode);
        // Checked before the listener is attached, so no redraw happens here.
        choosePatternTileMode.setChecked(true);
        choosePatternTileMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This runs inside the setChecked calls made by the touch handler below. It turns
                // tiling off and redraws, and then the handler sets the final tiling value.
                if(PatternId == 1){
                    USE_TILEMODE1=false;
                    redrawComposite();
                }
                else if(PatternId == 2){
                    USE_TILEMODE2=false;
                    redrawComposite();
                }
            }
        });
        // Returning true consumes every touch, so the button never toggles itself; its checked
        // state changes only through the setChecked calls here. For example, the first tap from
        // flag 0 unchecks the button, turns tiling off and sets the flag to 1, and the next tap
        // checks it, turns tiling back on and sets the flag to 0.
        choosePatternTileMode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    choosePatternTileMode.setChecked(true);
                    if(flagbuton==1){
                        if(PatternId == 1){
                            USE_TILEMODE1=true;
                            redrawComposite();
                        }
                        else if(PatternId == 2){
                            USE_TILEMODE2=true;
                            redrawComposite();
                        }
                        flagbuton=0;
                    }
                    else{
                        choosePatternTileMode.setChecked(false);
                        if(PatternId == 1){
                            USE_TILEMODE1=false;
                            redrawComposite();
                        }
                        else if(PatternId == 2){
                            USE_TILEMODE2=false;
                            redrawComposite();
                        }
                        flagbuton=1;
                    }
                }
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case PICK1:
                if(data != null) {
                    Uri takenUri = data.getData();
                    if (takenUri != null) {
                        // Decoded with a 1000-pixel limit for the preview and for the Add1
                        // thumbnail.
                        Bitmap bitmapTmp = ResizeBitmapFromUri(takenUri, 1000);
                        ImageView1.setImageBitmap(bitmapTmp);
                        bitmap1 = bitmapTmp;
                        Add1.setImageBitmap(bitmapTmp);
                    }

                }
                break;

            case PICK2:
                if(data != null) {
                    Uri takenUri = data.getData();
                    if (takenUri != null) {
                        Bitmap bitmapTmp = ResizeBitmapFromUri(takenUri, 1000);
                        ImageView2.setImageBitmap(bitmapTmp);
                        bitmap2 = bitmapTmp;
                        Add2.setImageBitmap(bitmapTmp);
                    }
                }
                break;

            case PICK3:
                if(data != null) {
                    Uri takenUri = data.getData();
                    // Replacing bitmap3 changes the size of the composite, because redrawComposite
                    // takes its dimensions from bitmap3.
                    bitmap3 = ResizeBitmapFromUri(takenUri , 1000);
                    redrawComposite();
                    Add3.setImageBitmap(bitmap3);
                }
                break;
            case USER_PATTERN:
                if(data!=null){
                    Uri takenUri=data.getData();
                    // A user pattern turns on USE_USERPATTERN for the active layer, so
                    // redrawComposite uses it instead of the gallery resource until a gallery item
                    // is clicked.
                    if(PatternId==1){
                        USE_USERPATTERN1=true;
                        UserPattern1 = ResizeBitmapFromUri(takenUri , 800);
                        Add1.setImageBitmap(UserPattern1);
                        redrawComposite();
                    }
                    else if(PatternId==2){
                        USE_USERPATTERN2=true;
                        UserPattern2 = ResizeBitmapFromUri(takenUri , 800);
                        Add2.setImageBitmap(UserPattern2);
                        redrawComposite();
                    }
                }
                break;
            // The first pick made in onCreate; null data means the picker was cancelled, and with
            // no base image the activity finishes.
            case PICK_MAIN:
                if(data != null) {
                    Uri takenUri = data.getData();
                    bitmap3 = ResizeBitmapFromUri(takenUri, 1000);
                    redrawComposite();
                    Add3.setImageBitmap(bitmap3);
                }
                else{
                finish();}
                break;
        }
    }



    /**
     * Returns null without touching the view until bitmap3 exists, so handlers may call it at any
     * time. Otherwise it copies bitmap3 into a new ARGB_8888 bitmap. Stretched layers are drawn
     * inside their blocks, layer 2 before layer 1. Tiled layers are drawn by the drawRects at the
     * end, layer 1 before layer 2. So the stacking order depends on the tile settings.
     */
    public Bitmap redrawComposite(){
        if (bitmap3 != null) {
            Bitmap myBitmap = Bitmap.createBitmap(bitmap3.getWidth(), bitmap3.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(myBitmap);
            canvas.drawBitmap(bitmap3, 0, 0, null);
            /////////////// bitmapShader 2 BLEND //////////////////////////////////////
            if (PatternSize2 > 0) {
                // The resource is decoded on every redraw, even when the user pattern replaces it
                // on the next line.
                Bitmap TilePattern = BitmapFactory.decodeResource(this.getResources(), mImageIdsPattern[PatternPosition2]);
                if(USE_USERPATTERN2){TilePattern=UserPattern2;}
                // Scaled to a square whatever its shape, so a 600x400 pattern at size 300 becomes
                // a 300x300 tile that REPEAT copies across the whole canvas.
                Bitmap mPattern2 = Bitmap.createScaledBitmap(TilePattern, PatternSize2, PatternSize2, true);
                BitmapShader Shader2 = new BitmapShader(mPattern2, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

                // Alpha is set before the branch, so it applies to both the tiled and the
                // stretched draw of layer 2.
                paint2.setAlpha(PatternAlpha2);
                if (USE_TILEMODE2) {
                    paint2.setShader(Shader2);
                } else {
                    // Stretch mode ignores PatternSize2 apart from the check above. FILL maps the
                    // pattern's bounds onto bitmap3's without keeping the aspect ratio: a 300x300
                    // pattern on a 1000x750 base is scaled by about 3.33 across and 2.5 down.
                    // Drawing into a separate bitmap first lets paint2's blend mode and alpha
                    // apply to the layer in a single draw.
                    Bitmap TransparentBgBitmap = Bitmap.createBitmap(bitmap3.getWidth(), bitmap3.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas cn = new Canvas(TransparentBgBitmap);
                    Matrix fit = new Matrix();
                    fit.setRectToRect(new RectF(0, 0, TilePattern.getWidth(), TilePattern.getHeight()), new RectF(0, 0, bitmap3.getWidth(), bitmap3.getHeight()), Matrix.ScaleToFit.FILL);
                    cn.drawBitmap(TilePattern, fit, null);
                    canvas.drawBitmap(TransparentBgBitmap, 0, 0, paint2);
                }
            }
////////////////////// bitmapShader 1 BLEND //////////////////////////////////////////////
            if (PatternSize1 > 0) {
                Bitmap TilePattern = BitmapFactory.decodeResource(this.getResources(), mImageIdsPattern[PatternPosition1]);
                if(USE_USERPATTERN1){TilePattern=UserPattern1;}
                // Same steps as layer 2: a square tile of PatternSize1 pixels, repeated on both
                // axes.
                Bitmap mPattern = Bitmap.createScaledBitmap(TilePattern, PatternSize1, PatternSize1, true);
                BitmapShader Shader1 = new BitmapShader(mPattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                paint.setAlpha(PatternAlpha1);
                if (USE_TILEMODE1) {
                    // As for layer 2, the drawRect after this block draws it, once.
                    paint.setShader(Shader1);
                } else {
                    // Layer 1 is stretched over the base the same way, and drawn after layer 2's
                    // stretched copy.
                    Bitmap TransparentBgBitmap = Bitmap.createBitmap(bitmap3.getWidth(), bitmap3.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas cn = new Canvas(TransparentBgBitmap);
                    Matrix fit = new Matrix();
                    fit.setRectToRect(new RectF(0, 0, TilePattern.getWidth(), TilePattern.getHeight()), new RectF(0, 0, bitmap3.getWidth(), bitmap3.getHeight()), Matrix.ScaleToFit.FILL);
                    cn.drawBitmap(TilePattern, fit, null);
                    canvas.drawBitmap(TransparentBgBitmap, 0, 0, paint);
                }
            }
            // A layer at size 0 is left out, so its last shader is not drawn.
            if (USE_TILEMODE1 && PatternSize1 > 0) {
                canvas.drawRect(0, 0, bitmap3.getWidth(), bitmap3.getHeight(), paint);
            }
            if (USE_TILEMODE2 && PatternSize2 > 0) {
                canvas.drawRect(0, 0, bitmap3.getWidth(), bitmap3.getHeight(), paint2);
            }
            ImageView3.setImageBitmap(null);
            ImageView3.setImageBitmap(myBitmap);
            // Save hands back this reference, so it always holds the latest redraw.
            FinalBitmap = myBitmap;
            return myBitmap;
        }else {
            return null;
        }
    }
    /**
     * Builds a new ImageView and decodes a fresh bitmap for each row without reusing convertView.
     * Item and id are the position itself.
     */
    private class PatternAdapter extends BaseAdapter{
        private PatternAdapter(Context applicationContext) {

        }
        @Override
        public int getCount() {
            return mImageIdsPattern.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = new ImageView(getApplicationContext());
            imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), mImageIdsPattern[position]));
            imageView.setLayoutParams(new Gallery.LayoutParams(100,100));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setBackgroundColor(Color.GRAY);
            return imageView;
        }
    }

    /**
     * Each row is a new grey TextView holding the matching dropdown label. BaseAdapter's
     * getDropDownView calls getView, so the open list and the closed spinner look the same.
     */
    public class dropdownAdapter extends BaseAdapter {
        Context ctx;
        public dropdownAdapter(OverlayBitmap myOverlay) {
            this.ctx = myOverlay;
        }

        @Override
        public int getCount() {
            return dropdown.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView txt = new TextView(ctx);
            txt.setText(dropdown[position]);
            txt.setTextSize(14);
            txt.setBackgroundColor(Color.GRAY);
            txt.setTextColor(Color.WHITE);
            return txt;

        }

    }


//#########################################    OverlayBitmap   ##################################
    public Bitmap ResizeBitmapFromUri(Uri uri, int maxlength) {
        String path = ImageFilePath.getPath(this, uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);               //return null because out put of decodeFile function is just option(without bitmap)
        int w = options.outWidth;
        int h = options.outHeight;
        // halve the sample until both sides are below maxlength
        int inSampleSize = 1;
        while (w >= maxlength || h >= maxlength){
            w/=2;
            h/=2;
            inSampleSize *= 2;
        }
        // A fresh Options object, so inJustDecodeBounds is false and this call decodes real
        // pixels.
        BitmapFactory.Options BitmapOptions = new BitmapFactory.Options();
        BitmapOptions.inSampleSize = inSampleSize;
        decoded = BitmapFactory.decodeFile(path, BitmapOptions);
        return ExifUtils.rotateBitmap(path, decoded);
    }
}
