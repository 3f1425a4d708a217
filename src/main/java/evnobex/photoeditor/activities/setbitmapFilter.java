/*
 * Lets the user pick one of a fixed set of image filters on a reduced preview bitmap, fade it
 * against the original with an alpha slider, and then replay the same filter on the full-size
 * bitmap when saving. Both input bitmaps come through the static fields bitmap and fullbitmap,
 * which onCreate only reads. Each filter button runs an ImageFilters call on src, keeps its output
 * in filteredPreview and records a numeric code in filtersId. The save path switches on that code
 * to repeat the call on fullbitmap with the same arguments. It then reads the full-size result
 * from the static bitmapEffect, blends it over a copy of the original at the stored alpha, hands
 * it to EditActivity.BitmapFilter and finishes with result code 1004.
 */
package evnobex.photoeditor.activities;

import evnobex.photoeditor.R;
import evnobex.photoeditor.activities.Photofilters.ImageFilters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

public class setbitmapFilter extends Activity {
    /**
     * Reduced-size image that the preview and filter buttons start from; onCreate copies it into
     * src and shows it in the main view.
     */
    static Bitmap bitmap;
    /**
     * Full-size original, shown in imgOriginal. It is scaled down as the base layer of the alpha
     * preview and is the input every filter is replayed on at save time.
     */
    static Bitmap fullbitmap;
    SeekBar seekBarBrightness, seekBarAlphafilters;
    ImageView imgMain, imgOriginal, btn_save,effect_black;
    LoadingDialog loadingDialog;
    /**
     * getEffectsave reads this right after replaying the filter and treats null as no result.
     * Besides that, this class only clears it: in onCreate and after a save.
     */
    public static Bitmap bitmapEffect;
    private String savesucceed;
    /**
     * Code of the last chosen filter, which getEffectsave switches on. The initial 0 matches no
     * branch of the replay.
     */
    int filtersId;
    /**
     * Brightness replayed on save for code 5. The default of 80 matches the level at which the
     * brightness button previews.
     */
    int brightnessvalue = 80;
    /**
     * Image that the filter buttons act on. It starts as bitmap and is replaced by each alpha
     * blend, so a later button filters the blended picture rather than the untouched preview.
     */
    private Bitmap src;
    /**
     * Opacity (0..255) of the filter layer on save. It stays at 255, a fully opaque filter, unless
     * the alpha slider is moved.
     */
    int Alphafilter = 255;
    /**
     * Last filter button's output, which the alpha slider blends over the original. Null means no
     * button has produced one yet.
     */
    Bitmap filteredPreview;
    ImageFilters imgFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagefilters);
        loadingDialog = new LoadingDialog(setbitmapFilter.this);
        imgFilter = new ImageFilters();

        imgMain = findViewById(R.id.ImageView);
        imgOriginal = findViewById(R.id.ImageViewOriginal);
        src = bitmap;
        // Cleared because the field is static, so getEffectsave cannot pick up a result left over
        // from an earlier session of this activity.
        bitmapEffect = null;
        imgMain.setImageBitmap(bitmap);
        imgOriginal.setImageBitmap(fullbitmap);
        btn_save = findViewById(R.id.savefilter);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getEffectsave();
            }
        });
        seekBarBrightness = findViewById(R.id.seekBarBrightness);
        // Hidden from the start. In buttonClicked only the brightness branch makes it visible.
        seekBarBrightness.setVisibility(View.GONE);
        seekBarAlphafilters = findViewById(R.id.seekBarAlpha);
        // Matches Paint's alpha range, so the slider position is used directly as the filter
        // layer's opacity.
        seekBarAlphafilters.setMax(255);
        // Moving this slider always selects filtersId 5 and stores the value for save.
        // filteredPreview is not updated here, so the alpha slider keeps blending the last
        // button's result.
        seekBarBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int brightness, boolean fromUser) {
                filtersId = 5;
                brightnessvalue = brightness;
                imgFilter.applyBrightnessEffect(src, brightness, imgMain);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekBarAlphafilters.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int alpha, boolean fromUser) {
                // The alpha slider does nothing until a filter button has produced
                // filteredPreview.
                if (filteredPreview != null) {
                    // Mutable ARGB_8888 copy of the last preview result, so the blend draws from
                    // its own bitmap rather than filteredPreview itself.
                    Bitmap filter = (Bitmap.createBitmap(filteredPreview, 0, 0, filteredPreview.getWidth(), filteredPreview.getHeight())).copy(Bitmap.Config.ARGB_8888, true);
                    Bitmap newbitmapfilter = Bitmap.createBitmap(filter.getWidth(), filter.getHeight(), Bitmap.Config.ARGB_8888);
                    // Original scaled to the filtered preview's size so that both layers line up
                    // when each is drawn at 0,0.
                    Bitmap fullImage = Bitmap.createScaledBitmap(fullbitmap, filter.getWidth(), filter.getHeight(), true);
                    Canvas canvas = new Canvas(newbitmapfilter);
                    // Original drawn opaque first, then the filter on top at the slider's alpha.
                    // At 128 the filter shows at about half strength (128/255) with the original
                    // beneath it.
                    canvas.drawBitmap(fullImage, 0, 0, null);
                    Paint paint = new Paint();
                    // Stored so the save path blends the full-size result at the same opacity the
                    // preview shows.
                    Alphafilter = alpha;
                    paint.setAlpha(alpha);
                    canvas.drawBitmap(filter, 0, 0, paint);
                    imgMain.setImageBitmap(newbitmapfilter);
                    src = newbitmapfilter;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


    }

    /**
     * Handles the filter buttons, matched by view id. Each branch replaces filteredPreview with a
     * new result computed from src, stores the code that getEffectsave will replay, and sets which
     * slider and whether the original view are shown. Arguments here must stay identical to those
     * in getEffectsave's branch for the same code, or the saved image will differ from the
     * preview.
     */
    public void buttonClicked(View v) {
        // Shown for any click. Only the reflection and round-corner branches hide it again below.
        seekBarAlphafilters.setVisibility(View.VISIBLE);
        if (v.getId() == R.id.effect_black) {
           filteredPreview=null;
             filteredPreview = imgFilter.applyBlackFilter(src, imgMain);
            filtersId = 1;
            seekBarBrightness.setVisibility(View.GONE);
            imgOriginal.setVisibility(View.VISIBLE);
        }
        else if (v.getId() == R.id.effect_boost_1) {
            filteredPreview=null;
            filteredPreview = imgFilter.applyBoostEffect(src, 1, 40, imgMain);
            filtersId = 2;
            seekBarBrightness.setVisibility(View.GONE);
            imgOriginal.setVisibility(View.VISIBLE);
        }
        else if (v.getId() == R.id.effect_boost_2) {
            filteredPreview=null;
            filtersId = 3;
            filteredPreview = imgFilter.applyBoostEffect(src, 2, 30, imgMain);
            seekBarBrightness.setVisibility(View.GONE);
            imgOriginal.setVisibility(View.VISIBLE);
        }
        else if (v.getId() == R.id.effect_boost_3) {
             filteredPreview=null;
            filtersId = 4;
            filteredPreview = imgFilter.applyBoostEffect(src, 3, 67, imgMain);
            seekBarBrightness.setVisibility(View.GONE);
            imgOriginal.setVisibility(View.VISIBLE);
        }
        else if (v.getId() == R.id.effect_brightness) {
           filteredPreview=null;
            filtersId = 5;
            // The preview starts at 80, and so does the value save replays, whatever the slider
            // was left at before.
            brightnessvalue = 80;
            filteredPreview = imgFilter.applyBrightnessEffect(src, 80, imgMain);
            // The only branch that shows the brightness slider; every other branch hides it.
            seekBarBrightness.setVisibility(View.VISIBLE);
            imgOriginal.setVisibility(View.VISIBLE);
        }
        else if (v.getId() == R.id.effect_color_red) {
            filteredPreview=null;
            filtersId = 6;
            filteredPreview = imgFilter.applyColorFilterEffect(src, 255, 0, 0, imgMain);
            seekBarBrightness.setVisibility(View.GONE);
            imgOriginal.setVisibility(View.VISIBLE);
        }
        else if (v.getId() == R.id.effect_color_green) {
           filteredPreview=null;
            filtersId = 7;
            filteredPreview = imgFilter.applyColorFilterEffect(src, 0, 255, 0, imgMain);
            seekBarBrightness.setVisibility(View.GONE);
            imgOriginal.setVisibility(View.VISIBLE);
        }
        else if (v.getId() == R.id.effect_color_blue) {
             filteredPreview=null;
            filtersId = 8;
            filteredPreview = imgFilter.applyColorFilterEffect(src, 0, 0, 255, imgMain);
            seekBarBrightness.setVisibility(View.GONE);
            imgOriginal.setVisibility(View.VISIBLE);
        }
        else if (v.getId() == R.id.effect_color_depth_64) {
           filteredPreview=null;
            filtersId = 9;
            filteredPreview = imgFilter.applyDecreaseColorDepthEffect(src, 64, imgMain);
            seekBarBrightness.setVisibility(View.GONE);
            imgOriginal.setVisibility(View.VISIBLE);
        }
        else if (v.getId() == R.id.effect_color_depth_32) {
            filteredPreview=null;
            filtersId = 10;
            filteredPreview = imgFilter.applyDecreaseColorDepthEffect(src, 32, imgMain);
            seekBarBrightness.setVisibility(View.GONE);
            imgOriginal.setVisibility(View.VISIBLE);
        }
        else if (v.getId() == R.id.effect_contrast) {
             filteredPreview=null;
            filtersId = 11;
            filteredPreview = imgFilter.applyContrastEffect(src, 70, imgMain);
            seekBarBrightness.setVisibility(View.GONE);
            imgOriginal.setVisibility(View.VISIBLE);
        }
        else if (v.getId() == R.id.effect_flea) {
         filteredPreview=null;
            filtersId = 12;
            filteredPreview = imgFilter.applyFleaEffect(src, imgMain);
            seekBarBrightness.setVisibility(View.GONE);
            imgOriginal.setVisibility(View.VISIBLE);
        }
        else if (v.getId() == R.id.effect_gamma) {
           filteredPreview=null;
            filtersId = 14;
            filteredPreview = imgFilter.applyGammaEffect(src, 1.8, 1.8, 1.8, imgMain);
            seekBarBrightness.setVisibility(View.GONE);
            imgOriginal.setVisibility(View.VISIBLE);
        }
        else if (v.getId() == R.id.effect_grayscale) {
           filteredPreview=null;
            filtersId = 15;
            filteredPreview = imgFilter.applyGreyscaleEffect(src, imgMain);
            seekBarBrightness.setVisibility(View.GONE);
            imgOriginal.setVisibility(View.VISIBLE);
        }
        else if (v.getId() == R.id.effect_hue) {
           filteredPreview=null;
            filtersId = 16;
            filteredPreview = imgFilter.applyHueFilter(src, 2, imgMain);
            seekBarBrightness.setVisibility(View.GONE);
            imgOriginal.setVisibility(View.VISIBLE);
        }
        else if (v.getId() == R.id.effect_invert) {
            filteredPreview=null;
            filtersId = 17;
            filteredPreview = imgFilter.applyInvertEffect(src, imgMain);
            seekBarBrightness.setVisibility(View.GONE);
            imgOriginal.setVisibility(View.VISIBLE);
        }
        else if (v.getId() == R.id.effect_mean_remove) {
           filteredPreview=null;
            filtersId = 18;
            filteredPreview = imgFilter.applyMeanRemovalEffect(src, imgMain);
            seekBarBrightness.setVisibility(View.GONE);
            imgOriginal.setVisibility(View.VISIBLE);
        }
        else if (v.getId() == R.id.effect_reflaction) {
            filteredPreview=null;
            // Reflection hides the side-by-side original and both sliders, so no alpha is chosen
            // for it here.
            imgOriginal.setVisibility(View.GONE);
            filtersId = 19;
            filteredPreview = imgFilter.applyReflection(src, imgMain);
            seekBarBrightness.setVisibility(View.GONE);
            seekBarAlphafilters.setVisibility(View.GONE);
            imgOriginal.setVisibility(View.GONE);
        }
        else if (v.getId() == R.id.effect_round_corner) {
           filteredPreview=null;
            filtersId = 20;
            filteredPreview = imgFilter.applyRoundCornerEffect(src, 45, imgMain);
            seekBarBrightness.setVisibility(View.GONE);
            // Round corner hides the alpha slider but keeps the original view visible, unlike
            // reflection.
            seekBarAlphafilters.setVisibility(View.GONE);
            imgOriginal.setVisibility(View.VISIBLE);
        }
        else if (v.getId() == R.id.effect_saturation) {
          filteredPreview=null;
            filtersId = 21;
            filteredPreview = imgFilter.applySaturationFilter(src, 1, imgMain);
            seekBarBrightness.setVisibility(View.GONE);
            imgOriginal.setVisibility(View.VISIBLE);
        }
        else if (v.getId() == R.id.effect_sepia) {
            filteredPreview=null;
            filtersId = 22;
            // The three sepia variants share a first argument of 10 and differ only in the three
            // per-channel factors that follow.
            filteredPreview = imgFilter.applySepiaToningEffect(src, 10, 1.5, 0.6, 0.12, imgMain);
            seekBarBrightness.setVisibility(View.GONE);
            imgOriginal.setVisibility(View.VISIBLE);
        }
        else if (v.getId() == R.id.effect_sepia_green) {
          filteredPreview=null;
            filtersId = 23;
            filteredPreview = imgFilter.applySepiaToningEffect(src, 10, 0.88, 2.45, 1.43, imgMain);
            seekBarBrightness.setVisibility(View.GONE);
            imgOriginal.setVisibility(View.VISIBLE);
        }
        else if (v.getId() == R.id.effect_sepia_blue) {
          filteredPreview=null;
            filtersId = 24;
            filteredPreview = imgFilter.applySepiaToningEffect(src, 10, 1.2, 0.87, 2.1, imgMain);
            seekBarBrightness.setVisibility(View.GONE);
            imgOriginal.setVisibility(View.VISIBLE);
        }
        else if (v.getId() == R.id.effect_sheding_cyan) {
          filteredPreview=null;
            filtersId = 26;
            // The three shading variants differ only in the Color constant passed.
            filteredPreview = imgFilter.applyShadingFilter(src, Color.CYAN, imgMain);
            seekBarBrightness.setVisibility(View.GONE);
            imgOriginal.setVisibility(View.VISIBLE);
        }
        else if (v.getId() == R.id.effect_sheding_yellow) {
           filteredPreview=null;
            filtersId = 27;
            filteredPreview = imgFilter.applyShadingFilter(src, Color.YELLOW, imgMain);
            seekBarBrightness.setVisibility(View.GONE);
            imgOriginal.setVisibility(View.VISIBLE);
        }
        else if (v.getId() == R.id.effect_sheding_green) {
            filteredPreview=null;
            filtersId = 28;
            filteredPreview = imgFilter.applyShadingFilter(src, Color.GREEN, imgMain);
            seekBarBrightness.setVisibility(View.GONE);
            imgOriginal.setVisibility(View.VISIBLE);
        }
        else if (v.getId() == R.id.effect_tint) {
           filteredPreview=null;
            filtersId = 29;
            filteredPreview = imgFilter.applyTintEffect(src, 100, imgMain);
            seekBarBrightness.setVisibility(View.GONE);
            imgOriginal.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the loading dialog, then posts the replay with a 1000 ms delay on a Handler bound to
     * the calling thread's looper. The dialog can therefore be drawn before the full-size filter
     * runs on that same thread.
     */
    public void getEffectsave(){
        loadingDialog.show();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Return values are ignored here; the full-size result is taken from bitmapEffect
                // below. A code with no branch, such as the initial 0, replays nothing.
                if (filtersId == 1) {
                    imgFilter.applyBlackFilter(fullbitmap, imgMain);
                }
                else if (filtersId == 2) {
                    imgFilter.applyBoostEffect(fullbitmap, 1, 40, imgMain);
                }
                else if (filtersId == 3) {
                    imgFilter.applyBoostEffect(fullbitmap, 2, 30, imgMain);
                }
                else if (filtersId == 4) {
                    imgFilter.applyBoostEffect(fullbitmap, 3, 67, imgMain);
                }
                else if (filtersId == 5) {
                    // The only branch that uses a stored value rather than a literal: the slider's
                    // last position, or 80 if it was never moved.
                    imgFilter.applyBrightnessEffect(fullbitmap, brightnessvalue, imgMain);
                }
                else if (filtersId == 6) {
                    imgFilter.applyColorFilterEffect(fullbitmap, 255, 0, 0, imgMain);
                }
                else if (filtersId == 7) {
                    imgFilter.applyColorFilterEffect(fullbitmap, 0, 255, 0, imgMain);
                }
                else if (filtersId == 8) {
                    imgFilter.applyColorFilterEffect(fullbitmap, 0, 0, 255, imgMain);
                }
                else if (filtersId == 9) {
                    imgFilter.applyDecreaseColorDepthEffect(fullbitmap, 64, imgMain);
                }
                else if (filtersId == 10) {
                    imgFilter.applyDecreaseColorDepthEffect(fullbitmap, 32, imgMain);
                }
                else if (filtersId == 11) {
                    imgFilter.applyContrastEffect(fullbitmap, 70, imgMain);
                }
                else if (filtersId == 12) {
                    imgFilter.applyFleaEffect(fullbitmap,  imgMain);
                }
                else if (filtersId == 14) {
                    imgFilter.applyGammaEffect(fullbitmap, 1.8, 1.8, 1.8, imgMain);
                }
                else if (filtersId == 15) {
                    imgFilter.applyGreyscaleEffect(fullbitmap,  imgMain);
                }
                else if (filtersId == 16) {
                    imgFilter.applyHueFilter(fullbitmap, 2, imgMain);
                }
                else if (filtersId == 17) {
                 imgFilter.applyInvertEffect(fullbitmap, imgMain);
                }
                else if (filtersId == 18) {
                    imgFilter.applyMeanRemovalEffect(fullbitmap,  imgMain);
                }
                else if (filtersId == 19) {
                    imgFilter.applyReflection(fullbitmap, imgMain);
                }
                else if (filtersId == 20) {
                    imgFilter.applyRoundCornerEffect(fullbitmap, 45, imgMain);
                }
                else if (filtersId == 21) {
                    imgFilter.applySaturationFilter(fullbitmap, 1, imgMain);
                }
                else if (filtersId == 22) {
                    imgFilter.applySepiaToningEffect(fullbitmap, 10, 1.5, 0.6, 0.12, imgMain);
                }
                else if (filtersId == 23) {
                    imgFilter.applySepiaToningEffect(fullbitmap, 10, 0.88, 2.45, 1.43, imgMain);
                }
                else if (filtersId == 24) {
                    imgFilter.applySepiaToningEffect(fullbitmap, 10, 1.2, 0.87, 2.1, imgMain);
                }
                else if (filtersId == 26) {
                    imgFilter.applyShadingFilter(fullbitmap, Color.CYAN, imgMain);
                }
                else if (filtersId == 27) {
                    imgFilter.applyShadingFilter(fullbitmap, Color.YELLOW, imgMain);
                }
                else if (filtersId == 28) {
                    imgFilter.applyShadingFilter(fullbitmap, Color.GREEN, imgMain);
                }
                else if (filtersId == 29) {
                   imgFilter.applyTintEffect(fullbitmap, 100, imgMain);
                }
                // Null here means the replay left no result. The activity then finishes without
                // setting a result code or filling EditActivity.BitmapFilter.
                if (bitmapEffect != null) {
                    // Mutable copies of the filter result and the original. Canvas draws into
                    // fullImage, so neither static bitmap is altered by the blend.
                    Bitmap filter = (Bitmap.createBitmap(bitmapEffect, 0, 0, bitmapEffect.getWidth(), bitmapEffect.getHeight())).copy(Bitmap.Config.ARGB_8888, true);
                    Bitmap fullImage = Bitmap.createBitmap(fullbitmap, 0, 0, fullbitmap.getWidth(), fullbitmap.getHeight()).copy(Bitmap.Config.ARGB_8888, true);
                    // Reflection changes the image size and round corners are transparent, so
                    // neither is blended over the original (its corners would show through)
                    if (filtersId == 19 || filtersId == 20) {
                        // The base becomes a copy of the filtered image, so the alpha blend draws
                        // that image over itself.
                        fullImage=Bitmap.createBitmap(filter);
                    }
                    Canvas canvas = new Canvas(fullImage);
                    Paint paint = new Paint();
                    paint.setAlpha(Alphafilter);
                    // With the default Alphafilter of 255 the filter layer fully covers the base.
                    // At 0, for codes other than 19 and 20, the saved image equals the original.
                    canvas.drawBitmap(filter, 0, 0, paint);
                    // The result is handed over through EditActivity's static field, and 1004 is
                    // the result code set alongside it.
                    EditActivity.BitmapFilter = fullImage;
                    setResult(1004);
                    finish();
                    // Runs after finish(), which only schedules the close, so the static is still
                    // cleared before any later session of this activity.
                    bitmapEffect=null;
                } else {
                    finish();
                }
            }
        }, 1000);


    }


    /**
     * Decodes an image from a content Uri at reduced size. A first pass reads only the dimensions;
     * a second decodes with a power-of-two inSampleSize chosen so that both sides stay at least
     * 400 pixels. Any exception, including a stream that cannot be opened, is printed and null is
     * returned.
     */
    private Bitmap decodeUri(Uri selectedImage) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            // inJustDecodeBounds fills o.outWidth and o.outHeight without decoding pixels. That
            // pass consumes the stream, so a fresh one is opened for the real decode below.
            BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, o);
            final int REQUIRED_SIZE = 400;
            int scale = 1;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            // Halve the sample size until either side would drop below REQUIRED_SIZE
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE
                        || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                // For 3000x2000, halving to 1500x1000 gives scale 2, and halving again to 750x500
                // gives scale 4. The next halving would give 375, below 400, so the loop stops and
                // the decode comes out at about 750x500. If either side starts under 800, scale
                // stays 1 and the image decodes at full size.
                scale *= 2;
            }
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // Decoders treat inSampleSize as a power of two, which the doubling above always
            // produces.
            o2.inSampleSize = scale;
            return BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, o2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
