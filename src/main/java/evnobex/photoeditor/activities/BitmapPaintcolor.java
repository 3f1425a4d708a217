/*
 * Lets the user tint the static originalbitmap with a flat color, a seven-stop gradient or a tiled
 * pattern, add a colored blurred shadow, and hand the result to EditActivity. Color, gradient and
 * pattern renders all write one shared fill layer, finalBitmapResult, and each render sets its own
 * Use flag and clears the other two, so only the matching Crop method acts and only the last
 * chosen fill survives. Most controls re-run a render method and then its Crop method, which
 * re-masks the layer by alpha. The shadow controls build a second layer, finalBitmapResult2, shown
 * in imageView2. Saving draws the fill over the shadow layer (or over a copy of the original),
 * stores it in EditActivity.BitmapPaincolor, returns result code 1005 and finishes.
 */
package evnobex.photoeditor.activities;

import evnobex.photoeditor.R;
import evnobex.photoeditor.colorpicker.NewColorpicker;
import evnobex.photoeditor.colorpicker.NewColorpicker.OnColorSelectedListener;
import evnobex.photoeditor.common.ExifUtils;
import evnobex.photoeditor.common.ImageFilePath;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.startapp.android.publish.ads.banner.Banner;

public class BitmapPaintcolor extends AppCompatActivity {
	
	/**
	 * imageView shows the fill layer and imageView2 the shadow layer; onCreate starts both on the
	 * unedited original.
	 */
	ImageView imageView,imageView2;
	/**
	 * Nothing in this class assigns it, so it must be set before the activity starts; every render
	 * and crop calls its getWidth, so a null value fails at the first render.
	 */
	static Bitmap originalbitmap;
	/**
	 * One open/closed toggle shared by all four tab buttons: 0 means a panel is open, 1 means all
	 * panels are hidden. It starts at 0 with the color panel shown. Because it is shared, tapping
	 * any tab while a panel is open hides every panel instead of switching.
	 */
	int flagbuton = 0;
	boolean USESHADOW=false;
	//***Color *****
	boolean UseColor = true;
	/**
	 * Matches setColor's initial background.
	 */
	int Colorselected=Color.BLUE;
	/**
	 * Color blend flags; the checkbox listeners keep exactly one true. With the default SRC flag
	 * the paint uses SRC_IN, so the flat color replaces the picture only where the original has
	 * coverage.
	 */
	boolean UseColorSRC = true,UseColorMultiply = false,UseColorScreen = false,UseColorDarken=false,UseColorShape=false,UseColorOverlay=false,UseColorLighten=false;
	/**
	 * Passed to Paint.setAlpha after setColor, so it replaces whatever alpha Colorselected carries
	 * rather than combining with it.
	 */
	int ColorAlpha=255;
	/**
	 * finalBitmapResult is the single fill layer, written by whichever of ColorBitmap,
	 * gradientBitmap or PatternBitmap ran last and then replaced by the Crop methods;
	 * finalBitmapResult2 is the shadow layer from Bitmap_Blur1. The save handler picks its branch
	 * from which of the two are null.
	 */
	Bitmap finalBitmapResult,finalBitmapResult2,Boldshadow;
	
	//*****gradient*******
	Boolean UseGradient=false;
	/**
	 * Degrees for Matrix.setRotate on the gradient shader; the rotation turns about the top-left
	 * corner, not the center.
	 */
	int GradientRotate;
	/**
	 * The default gradient is white over the top three stops, fading to black.
	 */
	int GraAlpha=255,gra1=Color.WHITE,gra2=Color.WHITE,gra3=Color.WHITE,gra4=Color.BLACK,gra5=Color.BLACK,gra6=Color.BLACK,gra7=Color.BLACK;
	/**
	 * Gradient blend flags, one true at a time; UseCropShape is the gradient's crop flag, choosing
	 * the original as the mask in CropShape.
	 */
	boolean UsegraSRC=true,UsegraMultiply = false,UsegraScreen = false,UsegraDarken=false,UseCropShape=false,UsegraOverlay=false,UsegraLighten=false;

	
	//*****Pattern Part *******
	static final int	PICKIMG_PATTERN	= 100;
	/**
	 * The user's picked image, already capped by ResizeBitmapFromUri at 500; PatternBitmap uses it
	 * in place of a built-in tile only while UseUserPattern is set.
	 */
	Bitmap UserBitmap;
	/**
	 * Built-in tiles, 33 entries. PatternPosition and the gallery's positions index this array
	 * directly, since the adapter's getCount is its length and getItem returns the position.
	 */
	private Integer[] mImageIdsPattern = { R.drawable.patt0, R.drawable.patt01, R.drawable.patt1, R.drawable.patt2, R.drawable.patt3, R.drawable.patt4,
							R.drawable.patt5, R.drawable.patt6, R.drawable.patt7, R.drawable.patt8, R.drawable.patt9, R.drawable.patt10,
							R.drawable.patt11, R.drawable.patt12, R.drawable.patt14, R.drawable.patt15, R.drawable.patt16, R.drawable.patt17, R.drawable.patt18, R.drawable.patt19,
							R.drawable.patt20, R.drawable.patt21, R.drawable.patt22, R.drawable.patt23, R.drawable.patt24, R.drawable.patt25, R.drawable.patt26, R.drawable.patt27,
							R.drawable.patt28, R.drawable.patt29, R.drawable.patt30, R.drawable.patt31,
							R.drawable.patt32 };
	Boolean UsePattern=false;
	/**
	 * Side length in pixels of the square tile the pattern is scaled to before tiling; the size
	 * slider maps 0 to 1 before storing it here.
	 */
	int Patternsize=200;
	/**
	 * Used twice: on the shader paint in PatternBitmap and on the mask paint in CropPatternShape,
	 * so lowering it fades the pattern layer more than a single setAlpha would.
	 */
	int PatternAlpha=255;
	/**
	 * Index into mImageIdsPattern; only the gallery click changes it, so it stays within 0 to 32.
	 */
	int PatternPosition=0;
	/**
	 * Pattern blend flags, one true at a time, plus UsePatternShape for the crop mask and
	 * UseUserPattern for the tile source.
	 */
	boolean UsePatternSRC = true,UsePatternMultiply = false,UsePatternScreen = false,UsePatternDarken=false,UsePatternShape=false,UseUserPattern=false,UsePatternOverlay=false,UsePatternLighten=false;
	
	//shadow
	int ShadowColor=Color.BLACK;
	/**
	 * Blur radius passed to BlurMaskFilter. The slider stores it even at 0, and any later call
	 * that reuses it, such as a shadow color pick, then takes Bitmap_Blur1's plain branch.
	 */
	int ShadowRadius=20;
     
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bitmap_paintcolor);
		
		Banner startAppBanner = findViewById(R.id.startAppBanner);
		startAppBanner.showBanner();
		
		imageView=findViewById(R.id.imageView);
		// Both views start on the same original, so the screen shows the untouched picture until a
		// fill or shadow is rendered.
		imageView.setImageBitmap(originalbitmap);
		
		imageView2=findViewById(R.id.imageView2);
		imageView2.setImageBitmap(originalbitmap);
		
		ImageView saveme = findViewById(R.id.Savebitmap);
		saveme.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both layers exist: the shadow layer is the base and the fill is drawn over it,
				// so the fill covers the shadow wherever the fill is opaque.
				if(finalBitmapResult!=null && finalBitmapResult2!=null){
					Bitmap bmOverlay = Bitmap.createBitmap(finalBitmapResult2, 0, 0, finalBitmapResult2.getWidth(), finalBitmapResult2.getHeight());
					Canvas canvas = new Canvas(bmOverlay);
					canvas.drawBitmap(finalBitmapResult, 0 , 0, null);
					EditActivity.BitmapPaincolor =bmOverlay;
					// The bitmap travels through the static EditActivity.BitmapPaincolor, not
					// through an Intent; the caller gets only result code 1005.
					setResult(1005);
					finish();
				}else if(finalBitmapResult!=null && finalBitmapResult2==null){
					// Only a fill exists: it is drawn over the original. copy(..., true) gives a
					// mutable bitmap, which Canvas requires, because createBitmap over the full
					// area of an immutable source may return that same source.
					Bitmap bmOverlay = Bitmap.createBitmap(originalbitmap, 
														0, 0, originalbitmap.getWidth(), originalbitmap.getHeight());
					bmOverlay = bmOverlay.copy(Bitmap.Config.ARGB_8888, true);
					Canvas canvas = new Canvas(bmOverlay);
					canvas.drawBitmap(finalBitmapResult, 0 , 0, null);
					EditActivity.BitmapPaincolor =bmOverlay;
					setResult(1005);
					finish();
				}else if(finalBitmapResult==null && finalBitmapResult2!=null){
					EditActivity.BitmapPaincolor =finalBitmapResult2;
					setResult(1005);
					finish();
				}else{
					finish();
				}
			}
		});
		
		final RelativeLayout layGradient = findViewById(R.id.LayGradient);
		layGradient.setVisibility(View.GONE);
		final RelativeLayout layColor = findViewById(R.id.layColor);
		// Only the color panel starts visible, which is the open state that flagbuton's starting 0
		// describes.
		layColor.setVisibility(View.VISIBLE);
		final RelativeLayout layPattern = findViewById(R.id.layPattern);
		layPattern.setVisibility(View.GONE);
		final RelativeLayout layShadow = findViewById(R.id.layShadow);
		layShadow.setVisibility(View.GONE);
		
		//*********Color Part****

		final ImageView drawcolor=findViewById(R.id.drawcolor);
		drawcolor.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Acts only on ACTION_UP and returns true for every event, so the tab reacts once
				// per tap and needs no click listener; the other three tabs work the same way.
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					switch (flagbuton) 
					{
						// Panels were hidden: open the color panel, switch to color mode and
						// render from the current Colorselected, which replaces any gradient or
						// pattern layer in finalBitmapResult.
						case 1:
							layColor.setVisibility(View.VISIBLE);
							layGradient.setVisibility(View.GONE);
							layPattern.setVisibility(View.GONE);
							layShadow.setVisibility(View.GONE);
							flagbuton = 0;
							UseColor = true;
							UseGradient=false;
							UsePattern=false;
							ColorBitmap();
							CropColorShape();
							break;
							
						// A panel was open: hide every panel and leave the current layer
						// untouched.
						case 0:	
							layColor.setVisibility(View.GONE);
							layGradient.setVisibility(View.GONE);
							layPattern.setVisibility(View.GONE);
							layShadow.setVisibility(View.GONE);
							flagbuton = 1;
							break;
							
						default:
							break;
					}
				}
				return true;
			}
		});
		
		final ImageView setColor=findViewById(R.id.setColor);
		setColor.setBackgroundColor(Color.BLUE);
		setColor.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				 new NewColorpicker(BitmapPaintcolor.this, Color.WHITE, new OnColorSelectedListener() {
					
					@Override
					public void onColorSelected(int color) 
					{
						// The picked color becomes the fill and is drawn at once, with the swatch
						// background mirroring it; ColorBitmap sets the mode flags again itself.
						UseGradient=false;
						UseColor=true;
						Colorselected=color;
						setColor.setBackgroundColor(color);
						ColorBitmap();
						CropColorShape();
					}
				}, true, BitmapPaintcolor.this).show();
			}
		});
		
		SeekBar setColorAlpha=findViewById(R.id.setColorAlpha);
		setColorAlpha.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Each move re-renders the whole layer from originalbitmap, so alpha changes never
				// stack up across moves; dragging from 255 to 100 and back to 255 gives the same
				// layer as the start.
				ColorAlpha=progress;
				ColorBitmap();
				CropColorShape();
			}
		});

		// Each listener below acts only when its box is checked (unchecking the others fires their
		// listeners too); it sets its own flag and clears the other five, so exactly one color
		// blend flag is true.
		final CheckBox ColorSRC=findViewById(R.id.ColorSRC);
		final CheckBox ColorMultiply=findViewById(R.id.ColorMultiply);
		final CheckBox ColorScreen=findViewById(R.id.ColorScreen);
		final CheckBox ColorDarken=findViewById(R.id.ColorDarken);
		final CheckBox ColorOverlay=findViewById(R.id.ColorOverlay);
		final CheckBox ColorLighten=findViewById(R.id.ColorLighten);
		
		ColorSRC.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isChecked){return;}
				UseColorSRC=true;
				UseColorMultiply = false;
				UseColorScreen=false;
				UseColorDarken = false;
				UseColorOverlay=false;
				UseColorLighten = false;
				
				ColorMultiply.setChecked(false);
				ColorScreen.setChecked(false);
				ColorDarken.setChecked(false);
				ColorOverlay.setChecked(false);
				ColorLighten.setChecked(false);
				
				// Render first, then crop: CropColorShape masks whatever ColorBitmap just stored
				// in finalBitmapResult, and swapping the two calls would mask the previous layer
				// instead.
				ColorBitmap();
				CropColorShape();
			}
		});
		ColorMultiply.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isChecked){return;}
				UseColorMultiply = true;
				UseColorSRC=false;
				UseColorScreen=false;
				UseColorDarken = false;
				UseColorOverlay=false;
				UseColorLighten = false;
				
				ColorSRC.setChecked(false);
				ColorScreen.setChecked(false);
				ColorDarken.setChecked(false);
				ColorOverlay.setChecked(false);
				ColorLighten.setChecked(false);
				
				ColorBitmap();
				CropColorShape();
			}
		});
		ColorScreen.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isChecked){return;}
				UseColorScreen = true;
				UseColorMultiply = false;
				UseColorSRC=false;
				UseColorDarken = false;
				UseColorOverlay=false;
				UseColorLighten = false;
				
				ColorSRC.setChecked(false);
				ColorMultiply.setChecked(false);
				ColorDarken.setChecked(false);
				ColorOverlay.setChecked(false);
				ColorLighten.setChecked(false);
				
				ColorBitmap();
				CropColorShape();
			}
		});
		ColorDarken.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isChecked){return;}
				UseColorDarken = true;
				UseColorScreen = false;
				UseColorMultiply = false;
				UseColorSRC=false;
				UseColorOverlay=false;
				UseColorLighten = false;
				
				
				ColorSRC.setChecked(false);
				ColorMultiply.setChecked(false);
				ColorScreen.setChecked(false);
				ColorOverlay.setChecked(false);
				ColorLighten.setChecked(false);
				
				ColorBitmap();
				CropColorShape();
			}
		});
		ColorOverlay.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isChecked){return;}
				UseColorOverlay = true;
				UseColorLighten = false;
				UseColorScreen = false;
				UseColorMultiply = false;
				UseColorSRC=false;
				UseColorDarken = false;
				
				ColorSRC.setChecked(false);
				ColorMultiply.setChecked(false);
				ColorScreen.setChecked(false);
				ColorDarken.setChecked(false);
				ColorLighten.setChecked(false);
				
				ColorBitmap();
				CropColorShape();
			}
		});
		ColorLighten.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isChecked){return;}
				UseColorLighten = true;
				UseColorOverlay = false;
				UseColorDarken = false;
				UseColorScreen = false;
				UseColorMultiply = false;
				UseColorSRC=false;

				ColorSRC.setChecked(false);
				ColorMultiply.setChecked(false);
				ColorScreen.setChecked(false);
				ColorDarken.setChecked(false);
				ColorOverlay.setChecked(false);
				
				ColorBitmap();
				CropColorShape();
			}
		});
		
		
		CheckBox ColorCropshape=findViewById(R.id.ColorCropshape);
		ColorCropshape.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Neither branch re-renders; the mask is applied to the current finalBitmapResult,
				// so unchecking does not bring back pixels an earlier crop removed. The next
				// ColorBitmap call starts from the original again.
				if(isChecked){
					UseColorShape=true;
					CropColorShape();
				}else{
					UseColorShape=false;
					CropColorShape();
				}
				
			}
		});
		
		//*****************Gradient*******
		ImageView drawgradient=findViewById(R.id.drawgradient);
		drawgradient.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					switch (flagbuton) 
					{
						// gradientBitmap sets UseGradient to true itself, so CropShape right after
						// it already sees gradient mode; the flag assignments that follow only
						// restate it.
						case 1:
							layGradient.setVisibility(View.VISIBLE);
							layColor.setVisibility(View.GONE);
							layPattern.setVisibility(View.GONE);
							layShadow.setVisibility(View.GONE);
							flagbuton = 0;
							gradientBitmap(originalbitmap);
							CropShape();
							UseGradient=true;
							UseColor = false;
							UsePattern=false;
							break;
							
						case 0:	
							layGradient.setVisibility(View.GONE);
							layColor.setVisibility(View.GONE);
							layPattern.setVisibility(View.GONE);
							layShadow.setVisibility(View.GONE);
							flagbuton = 1;
							break;
							
						default:
							break;
					}
				}
				return true;
			}

			
		});
		
		SeekBar setgraAlpha=findViewById(R.id.setgraAlpha);
		setgraAlpha.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Like the color alpha, each change renders again from originalbitmap, so the new
				// alpha replaces the old one rather than compounding it.
				GraAlpha=progress;
				gradientBitmap(originalbitmap);
				CropShape();
			}
		});
		
		SeekBar seekbarRotategra=findViewById(R.id.seekbarRotategra);
		seekbarRotategra.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// A progress of 360 is drawn as 270 degrees; every other value is used as degrees
				// unchanged.
				int rotation =progress;
				if(rotation==360){
					rotation=270;
				}

				GradientRotate=rotation;
				gradientBitmap(originalbitmap);
				CropShape();
				
			}
		});
		
		// These six boxes follow the same one-of-six rule as the color blend boxes, acting only on
		// a check and redrawing the gradient through gradientBitmap and CropShape.
		final CheckBox graSRC=findViewById(R.id.graSRC);
		final CheckBox graMultiply=findViewById(R.id.graMultiply);
		final CheckBox graScreen=findViewById(R.id.graScreen);
		final CheckBox graDarken=findViewById(R.id.graDarken);
		final CheckBox graOverlay=findViewById(R.id.graOverlay);
		final CheckBox graLighten=findViewById(R.id.graLighten);
		
		graSRC.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isChecked){return;}
				UsegraSRC=true;
				UsegraMultiply = false;
				UsegraScreen=false;
				UsegraDarken = false;
				UsegraOverlay=false;
				UsegraLighten = false;
				
				graMultiply.setChecked(false);
				graScreen.setChecked(false);
				graDarken.setChecked(false);
				graOverlay.setChecked(false);
				graLighten.setChecked(false);
				
				// gradientBitmap rebuilds the layer from the original with the new mode, then
				// CropShape masks that new layer.
				gradientBitmap(originalbitmap);
				CropShape();
			}
		});
		graMultiply.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isChecked){return;}
				UsegraMultiply = true;
				UsegraSRC=false;
				UsegraScreen=false;
				UsegraDarken = false;
				UsegraOverlay=false;
				UsegraLighten = false;
				
				graSRC.setChecked(false);
				graScreen.setChecked(false);
				graDarken.setChecked(false);
				graOverlay.setChecked(false);
				graLighten.setChecked(false);
				
				gradientBitmap(originalbitmap);
				CropShape();
			}
		});
		graScreen.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isChecked){return;}
				UsegraScreen = true;
				UsegraMultiply = false;
				UsegraSRC=false;
				UsegraDarken = false;
				UsegraOverlay=false;
				UsegraLighten = false;
				
				graSRC.setChecked(false);
				graMultiply.setChecked(false);
				graDarken.setChecked(false);
				graOverlay.setChecked(false);
				graLighten.setChecked(false);
				
				gradientBitmap(originalbitmap);
				CropShape();
			}
		});
		graDarken.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isChecked){return;}
				UsegraDarken = true;
				UsegraScreen = false;
				UsegraMultiply = false;
				UsegraSRC=false;
				UsegraOverlay=false;
				UsegraLighten = false;
				
				
				graSRC.setChecked(false);
				graMultiply.setChecked(false);
				graScreen.setChecked(false);
				graOverlay.setChecked(false);
				graLighten.setChecked(false);
				
				gradientBitmap(originalbitmap);
				CropShape();
			}
		});
		graOverlay.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isChecked){return;}
				UsegraOverlay = true;
				UsegraLighten = false;
				UsegraDarken = false;
				UsegraScreen = false;
				UsegraMultiply = false;
				UsegraSRC=false;
					
				graSRC.setChecked(false);
				graMultiply.setChecked(false);
				graScreen.setChecked(false);
				graDarken.setChecked(false);
				graLighten.setChecked(false);
				
				gradientBitmap(originalbitmap);
				CropShape();
			}
		});
		graLighten.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(!isChecked){return;}
						UsegraLighten = true;
						UsegraOverlay = false;
						UsegraDarken = false;
						UsegraScreen = false;
						UsegraMultiply = false;
						UsegraSRC=false;
						
						graSRC.setChecked(false);
						graMultiply.setChecked(false);
						graScreen.setChecked(false);
						graDarken.setChecked(false);
						graOverlay.setChecked(false);
						
						gradientBitmap(originalbitmap);
						CropShape();
					}
				});
		
		CheckBox graCropshape=findViewById(R.id.graCropshape);
		graCropshape.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Same behavior as the color crop box: it only re-masks the current gradient
				// layer, choosing the original as mask when checked and the layer itself when not.
				if(isChecked){
					UseCropShape=true;
					CropShape();
				}else{
					UseCropShape=false;
					CropShape();
				}
				
			}
		});

	//*******pattern Part************
		
		ImageView drawPattern=findViewById(R.id.drawPattern);
		drawPattern.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					switch (flagbuton) 
					{
						// Panels were hidden: open the pattern panel and render the current tile,
						// either a gallery entry or the user image, then crop it.
						case 1:
							UsePattern=true;
							layPattern.setVisibility(View.VISIBLE);
							layGradient.setVisibility(View.GONE);
							layColor.setVisibility(View.GONE);
							layShadow.setVisibility(View.GONE);
							flagbuton = 0;
							PatternBitmap();
							CropPatternShape();
							UseColor = false;
							UseGradient=false;
							break;
							
						case 0:	
							layPattern.setVisibility(View.GONE);
							layGradient.setVisibility(View.GONE);
							layColor.setVisibility(View.GONE);
							layShadow.setVisibility(View.GONE);
							flagbuton = 1;
							break;
							
						default:
							break;
					}
				}
				return true;
			}
		});
		
		final Gallery pattern = findViewById(R.id.pattern);
		pattern.setAdapter(new PatternAdapter(this));
		pattern.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			{
				// Picking a built-in tile turns off the user image; UserBitmap itself is kept and
				// is not used again until another pick succeeds.
				PatternPosition=position;
				UseUserPattern=false;
				PatternBitmap();
				CropPatternShape();
			}
		});
		
		SeekBar setPatternAlpha=findViewById(R.id.setPatternAlpha);
		setPatternAlpha.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Rendering starts from the original each time, and the same value is reused by
				// CropPatternShape's mask paint.
				PatternAlpha=progress;
				PatternBitmap();
				CropPatternShape();
			}
		});
		
		// Same one-of-six rule as the color boxes, redrawing through PatternBitmap and
		// CropPatternShape.
		final CheckBox PatternSRC=findViewById(R.id.PatternSRC);
		final CheckBox PatternMultiply=findViewById(R.id.PatternMultiply);
		final CheckBox PatternScreen=findViewById(R.id.PatternScreen);
		final CheckBox PatternDarken=findViewById(R.id.PatternDarken);
		final CheckBox PatternOverlay=findViewById(R.id.PatternOverlay);
		final CheckBox PatternLighten=findViewById(R.id.PatternLighten);
		
		PatternSRC.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isChecked){return;}
				UsePatternSRC=true;
				UsePatternMultiply = false;
				UsePatternScreen=false;
				UsePatternDarken = false;
				UsePatternOverlay=false;
				UsePatternLighten = false;
				
				PatternMultiply.setChecked(false);
				PatternScreen.setChecked(false);
				PatternDarken.setChecked(false);
				PatternOverlay.setChecked(false);
				PatternLighten.setChecked(false);
				
				// The new blend mode is drawn on a fresh layer, then cropped; the crop acts only
				// because PatternBitmap has set UsePattern.
				PatternBitmap();
				CropPatternShape();
			}
		});
		PatternMultiply.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isChecked){return;}
				UsePatternMultiply = true;
				UsePatternSRC=false;
				UsePatternScreen=false;
				UsePatternDarken = false;
				UsePatternOverlay=false;
				UsePatternLighten = false;
				
				PatternSRC.setChecked(false);
				PatternScreen.setChecked(false);
				PatternDarken.setChecked(false);
				PatternOverlay.setChecked(false);
				PatternLighten.setChecked(false);
				
				PatternBitmap();
				CropPatternShape();
			}
		});
		PatternScreen.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isChecked){return;}
				UsePatternScreen = true;
				UsePatternMultiply = false;
				UsePatternSRC=false;
				UsePatternDarken = false;
				UsePatternOverlay=false;
				UsePatternLighten = false;
				
				PatternSRC.setChecked(false);
				PatternMultiply.setChecked(false);
				PatternDarken.setChecked(false);
				PatternOverlay.setChecked(false);
				PatternLighten.setChecked(false);
				
				PatternBitmap();
				CropPatternShape();
			}
		});
		PatternDarken.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isChecked){return;}
				UsePatternDarken = true;
				UsePatternScreen = false;
				UsePatternMultiply = false;
				UsePatternSRC=false;
				UsePatternOverlay=false;
				UsePatternLighten = false;
				
				
				PatternSRC.setChecked(false);
				PatternMultiply.setChecked(false);
				PatternScreen.setChecked(false);
				PatternOverlay.setChecked(false);
				PatternLighten.setChecked(false);
				
				PatternBitmap();
				CropPatternShape();
			}
		});
		PatternOverlay.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isChecked){return;}
				UsePatternOverlay = true;
				UsePatternLighten = false;
				UsePatternDarken = false;
				UsePatternScreen = false;
				UsePatternMultiply = false;
				UsePatternSRC=false;
				
				PatternSRC.setChecked(false);
				PatternMultiply.setChecked(false);
				PatternScreen.setChecked(false);
				PatternDarken.setChecked(false);
				PatternLighten.setChecked(false);
				
				PatternBitmap();
				CropPatternShape();
			}
		});
		PatternLighten.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isChecked){return;}
				UsePatternLighten = true;
				UsePatternOverlay = false;
				UsePatternDarken = false;
				UsePatternScreen = false;
				UsePatternMultiply = false;
				UsePatternSRC=false;
				
				PatternSRC.setChecked(false);
				PatternMultiply.setChecked(false);
				PatternScreen.setChecked(false);
				PatternDarken.setChecked(false);
				PatternOverlay.setChecked(false);
				
				PatternBitmap();
				CropPatternShape();
			}
		});
		
		CheckBox PatternCropshape=findViewById(R.id.PatternCropshape);
		PatternCropshape.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Like the other crop boxes, this re-masks the existing pattern layer and does not
				// re-render it.
				if(isChecked){
					UsePatternShape=true;
					CropPatternShape();
				}else{
					UsePatternShape=false;
					CropPatternShape();
				}
				
			}
		});
		
		ImageView addimagepattern=findViewById(R.id.addimagepattern);
		addimagepattern.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Asks any app that can pick an image through a chooser; the picked Uri comes back
				// to onActivityResult under PICKIMG_PATTERN.
				Intent intent = new Intent(
						Intent.ACTION_PICK);
				intent.setType("image/*");
				Intent intentB = Intent.createChooser(intent,
						"choose image");
				startActivityForResult(intentB, PICKIMG_PATTERN);	
			}
		});
		
		SeekBar SeekBarPatternSize=findViewById(R.id.SeekBarPatternSize);
		SeekBarPatternSize.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Bitmap.createScaledBitmap throws for a width or height of zero or less, so a
				// slider at 0 is stored as a 1-pixel tile.
				int size =progress;
				if(size==0){
					size=1;
				}

				Patternsize=size;
				PatternBitmap();
				CropPatternShape();
			}
		});
		
		
		//shadow
		ImageView drawShadow=findViewById(R.id.drawShadow);
		drawShadow.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					switch (flagbuton) 
					{
						// Opening the shadow panel only changes visibility; no shadow is drawn
						// until one of its controls changes.
						case 1:
							layShadow.setVisibility(View.VISIBLE);
							layPattern.setVisibility(View.GONE);
							layGradient.setVisibility(View.GONE);
							layColor.setVisibility(View.GONE);
							flagbuton = 0;
							break;
							
						case 0:	
							layShadow.setVisibility(View.GONE);
							layPattern.setVisibility(View.GONE);
							layGradient.setVisibility(View.GONE);
							layColor.setVisibility(View.GONE);
							flagbuton = 1;
							break;
							
						default:	
							break;
					}
				}
				return true;
			}
		});
		
		
		final RadioButton ShadowOn=findViewById(R.id.ShadowOn);
		ShadowOn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked draws the shadow with the current color and radius. Unchecked redraws
				// the plain layer, so finalBitmapResult2 is non-null either way after the first
				// toggle.
				if(isChecked){
					USESHADOW=true;
					Bitmap_Blur1(ShadowColor, true, ShadowRadius);
				}else{
					Bitmap_Blur1(ShadowColor, false, ShadowRadius);
				}
			}
		});
		
		// Consuming the touch stops the RadioButton from toggling itself (a RadioButton only
		// checks), so each tap turns the shadow on or off from its own state.
		ShadowOn.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					switch (ShadowOn.isChecked() ? 0 : 1) 
					{
						case 1:
							ShadowOn.setChecked(true);
							break;
							
						case 0:	
							ShadowOn.setChecked(false);
							break;
							
						default:	
							break;
					}
				}
				return true;
			}
		});
		
		final ImageView ColorShadow=findViewById(R.id.ColorShadow);
		ColorShadow.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				 new NewColorpicker(BitmapPaintcolor.this, Color.WHITE, new OnColorSelectedListener() {
					
					@Override
					public void onColorSelected(int color) 
					{
						// The shadow is redrawn with the new color at the stored radius and the
						// swatch mirrors the choice; the color is also stored so the slider and
						// toggle reuse it.
						ShadowColor = color;
						Bitmap_Blur1(color, true, ShadowRadius);
						ColorShadow.setBackgroundColor(color);
					}
				}, true, BitmapPaintcolor.this).show();
			}
		});
		
		SeekBar seekbarShadow=findViewById(R.id.seekbarShadow);
		seekbarShadow.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The radius is stored before the check, so a later color pick reuses it; progress
				// 0 takes the plain branch, as BlurMaskFilter needs a positive radius.
				ShadowRadius=progress;
				if(progress <=0){
					Bitmap_Blur1(ShadowColor, false, ShadowRadius);
				}else{
					Bitmap_Blur1(ShadowColor, true, progress);
				}
			}
		});
	

	}
	
	
	/**
	 * Picks the color of the first gradient stop, at the top edge of the unrotated gradient.
	 * SetGradient2 to SetGradient7 differ only in the stop and swatch they set; stop n sits
	 * (n-1)/6 of the way down. The CropShape call before the picker re-masks the current layer
	 * only when gradient mode is active, and otherwise returns null and does nothing.
	 */
	public void SetGradient1(View v){
		CropShape();
		 new NewColorpicker(BitmapPaintcolor.this, Color.WHITE, new OnColorSelectedListener() {
			
			@Override
			public void onColorSelected(int color) 
			{
			    // After the stop color is stored, the whole gradient is re-rendered from the
			    // original and then re-cropped, as with the other gradient controls.
			    gra1 = color;
				findViewById(R.id.Gra1).setBackgroundColor(color);
				gradientBitmap(originalbitmap);
				CropShape();
			}
		}, true, BitmapPaintcolor.this).show();
	}
	/**
	 * Second stop, one sixth of the way down the unrotated gradient.
	 */
	public void SetGradient2(View v){
		CropShape();
		 new NewColorpicker(BitmapPaintcolor.this, Color.WHITE, new OnColorSelectedListener() {
			
			@Override
			public void onColorSelected(int color) 
			{
			    gra2 = color;
				findViewById(R.id.Gra2).setBackgroundColor(color);
				gradientBitmap(originalbitmap);
				CropShape();
			}
		}, true, BitmapPaintcolor.this).show();
	}
	/**
	 * Third stop, a third of the way down; with the default colors it is the last white stop.
	 */
	public void SetGradient3(View v){
		CropShape();
		 new NewColorpicker(BitmapPaintcolor.this, Color.WHITE, new OnColorSelectedListener() {
			
			@Override
			public void onColorSelected(int color) 
			{
			    gra3 = color;
			    findViewById(R.id.Gra3).setBackgroundColor(color);
				gradientBitmap(originalbitmap);
				CropShape();
			}
		}, true, BitmapPaintcolor.this).show();
	}
	/**
	 * Fourth stop, at half height; with the default colors this is where the fade reaches black.
	 */
	public void SetGradient4(View v){
		CropShape();
		 new NewColorpicker(BitmapPaintcolor.this, Color.WHITE, new OnColorSelectedListener() {
			
			@Override
			public void onColorSelected(int color) 
			{
			    gra4 = color;
				findViewById(R.id.Gra4).setBackgroundColor(color);
				gradientBitmap(originalbitmap);
				CropShape();
			}
		}, true, BitmapPaintcolor.this).show();
	}
	/**
	 * Fifth stop, two thirds of the way down.
	 */
	public void SetGradient5(View v){
		CropShape();
		 new NewColorpicker(BitmapPaintcolor.this, Color.WHITE, new OnColorSelectedListener() {
			
			@Override
			public void onColorSelected(int color) 
			{
			    gra5 = color;
				findViewById(R.id.Gra5).setBackgroundColor(color);
				gradientBitmap(originalbitmap);
				CropShape();
			}
		}, true, BitmapPaintcolor.this).show();
	}
	/**
	 * Sixth stop, five sixths of the way down.
	 */
	public void SetGradient6(View v){
		CropShape();
		 new NewColorpicker(BitmapPaintcolor.this, Color.WHITE, new OnColorSelectedListener() {
			
			@Override
			public void onColorSelected(int color) 
			{
			    gra6 = color;
				findViewById(R.id.Gra6).setBackgroundColor(color);
				gradientBitmap(originalbitmap);
				CropShape();
			}
		}, true, BitmapPaintcolor.this).show();
	}
	/**
	 * Seventh stop, at the bottom edge; CLAMP extends this color past the end of the gradient
	 * line.
	 */
	public void SetGradient7(View v){
		CropShape();
		 new NewColorpicker(BitmapPaintcolor.this, Color.WHITE, new OnColorSelectedListener() {
			
			@Override
			public void onColorSelected(int color) 
			{
			    gra7 = color;
				findViewById(R.id.Gra7).setBackgroundColor(color);
				gradientBitmap(originalbitmap);
				CropShape();
			}
		}, true, BitmapPaintcolor.this).show();
	}
	
	/**
	 * Renders the gradient fill over src and makes it the current layer; callers pass
	 * originalbitmap. It sets gradient mode first so the Crop call that callers make next acts on
	 * this layer.
	 */
	public Bitmap gradientBitmap(Bitmap src) {
		UseGradient=true;
		UseColor = false;
		UsePattern=false;
 
        int w = src.getWidth();
        int h = src.getHeight();
        
        Bitmap adjustedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
       
        // The original is drawn first because every blend mode below combines the gradient with
        // what is already on the canvas.
        Canvas canvas = new Canvas(adjustedBitmap);
        canvas.drawBitmap(src, 0, 0, null);
 
        Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

         
        // With null positions the seven colors are spaced evenly along a line from the top edge to
        // the bottom edge at x = 0. With the defaults and h = 600, rows 0 to 200 are white, rows
        // 200 to 300 fade to black, and rows below 300 are black.
        LinearGradient shader = new LinearGradient(0,0, 0, h, new int[]{gra1,
										                                gra2,
									 	                                gra3,
									 	                                gra4,
									 	                                gra5,
									 	                                gra6,
									 	                                gra7}, null, Shader.TileMode.CLAMP);
        // The rotation turns about the top-left corner. At 270 degrees the line's end maps from
        // (0, h) to (h, 0), so the colors run left to right over h pixels and CLAMP repeats gra7
        // beyond x = h.
        Matrix mx = new Matrix();
        mx.setRotate(GradientRotate);
        shader.setLocalMatrix(mx);
        
        rectPaint.setShader(shader);
        
        // With a shader set, the paint's alpha scales the shader's output, so GraAlpha 128 draws
        // the gradient at about half strength.
        rectPaint.setAlpha(GraAlpha);
        
        // Only one flag is true, so exactly one xfermode is set. SRC_IN replaces the picture's
        // colors with the gradient only where the original has alpha; SCREEN, LIGHTEN, DARKEN and
        // OVERLAY give alpha Sa + Da - Sa·Da, so they also paint transparent parts of the
        // original.
        if(UsegraSRC){rectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));}
        if(UsegraMultiply){rectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));}
		if(UsegraScreen){	rectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));}
		if(UsegraDarken){	rectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));}
		if(UsegraOverlay){	rectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));}
		if(UsegraLighten){	rectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));}
		if(UseCropShape){CropShape();}
		
        // The rectangle covers the whole bitmap; the xfermode alone decides where the gradient
        // ends up.
        canvas.drawRect(0, 0, w, h, rectPaint);
        imageView.setImageBitmap(adjustedBitmap);
        // The unmasked render is published at once; a following CropShape call replaces both this
        // field and finalBitmapResult with the masked version.
        EditActivity.BitmapPaincolor=adjustedBitmap;
        
        finalBitmapResult=adjustedBitmap;
        
        return adjustedBitmap;
	}
	/**
	 * Re-masks the gradient layer by alpha. It acts only in gradient mode after a render has
	 * produced finalBitmapResult; otherwise it returns null and changes nothing.
	 */
	public Bitmap CropShape(){
		Bitmap BitmapReturn;
		if(UseGradient && finalBitmapResult!=null ){
			Bitmap resultBitmap = originalbitmap;
			
		    Bitmap  layer = finalBitmapResult;
		    Bitmap  mask = originalbitmap;
		    // The original is the mask when the crop box is checked, trimming the layer to the
		    // original's shape; otherwise the layer masks itself.
		    if(UseCropShape){mask=BitmapPaintcolor.originalbitmap;}else{mask=finalBitmapResult;}

			resultBitmap = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(),	Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(resultBitmap); 
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// DST_IN keeps the layer drawn first and multiplies it by the mask's alpha. A
			// transparent background in the original clears those pixels; with the self-mask, a
			// pixel at alpha 128 drops to about 64, while opaque pixels stay as they are.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));	 
			canvas.drawBitmap(layer, 0, 0, null); 
			canvas.drawBitmap(mask, 0, 0, paint); 
			paint.setXfermode(null); 
			EditActivity.BitmapPaincolor=resultBitmap;
			imageView.setImageBitmap(resultBitmap);
			// The masked bitmap becomes the current layer, so repeated crops mask the
			// already-masked result again.
			finalBitmapResult=resultBitmap;
			BitmapReturn=resultBitmap;
		}else{
			BitmapReturn=null;
		}
		return BitmapReturn;
		
	}
	/**
	 * The color-mode twin of CropShape: the same DST_IN masking, gated by UseColor and using
	 * UseColorShape to choose the original or the layer itself as the mask.
	 */
	public Bitmap CropColorShape(){
		Bitmap BitmapReturn;
		if(UseColor && finalBitmapResult!=null ){
			Bitmap resultBitmap = originalbitmap;
			
		    Bitmap  layer = finalBitmapResult;
		    Bitmap  mask = originalbitmap;
		    if(UseColorShape){
		    	mask=BitmapPaintcolor.originalbitmap;
		    }else{
		    	mask=finalBitmapResult;
		    }

			resultBitmap = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(),	Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(resultBitmap); 
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));	 
			canvas.drawBitmap(layer, 0, 0, null); 
			canvas.drawBitmap(mask, 0, 0, paint); 
			paint.setXfermode(null); 
			EditActivity.BitmapPaincolor=resultBitmap;
			imageView.setImageBitmap(resultBitmap);
			finalBitmapResult=resultBitmap;
			BitmapReturn=resultBitmap;
		}else{
			BitmapReturn=null;
		}
		return BitmapReturn;
		
	}
	/**
	 * Renders the flat color fill from originalbitmap as the new current layer, switching the mode
	 * to color so CropColorShape will act next.
	 */
	public Bitmap ColorBitmap() {
		UseColor=true;
		UseGradient=false;
		UsePattern=false;
 
        int w = originalbitmap.getWidth();
        int h = originalbitmap.getHeight();
        
        Bitmap adjustedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
       
        Canvas canvas = new Canvas(adjustedBitmap);
        canvas.drawBitmap(originalbitmap, 0, 0, null);
 
        Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // setAlpha overwrites the alpha byte that setColor set, so a picked color with alpha 0x80
        // is drawn opaque when ColorAlpha is 255.
        rectPaint.setColor(Colorselected);
        
        rectPaint.setAlpha(ColorAlpha);
        // One flag is true, so one mode is set; SRC_IN fills exactly the original's coverage,
        // while SCREEN, LIGHTEN, DARKEN and OVERLAY can also cover its transparent areas, which
        // the color crop box trims back.
        if(UseColorSRC){rectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));}
        if(UseColorMultiply){rectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));}
		if(UseColorScreen){	rectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));}
		if(UseColorDarken){	rectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));}
		if(UseColorOverlay){	rectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));}
		if(UseColorLighten){	rectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));}
		if(UseColorShape){CropColorShape();}
        canvas.drawRect(0, 0, w, h, rectPaint);
        imageView.setImageBitmap(adjustedBitmap);
        
        // Like the gradient path, the unmasked render is published here and replaced when
        // CropColorShape runs next.
        EditActivity.BitmapPaincolor=adjustedBitmap;
        
        finalBitmapResult=adjustedBitmap;
        
        return adjustedBitmap;
	}
	/**
	 * The pattern-mode twin of CropShape, gated by UsePattern with UsePatternShape choosing the
	 * mask. Unlike the other two crops, it also fades the mask by PatternAlpha.
	 */
	public Bitmap CropPatternShape(){
		
		Bitmap BitmapReturn;
		if(UsePattern && finalBitmapResult!=null ){
			Bitmap resultBitmap = originalbitmap;
			
		    Bitmap  layer = finalBitmapResult;
		    Bitmap  mask = originalbitmap;
		    if(UsePatternShape){mask=BitmapPaintcolor.originalbitmap;}else{mask=finalBitmapResult;}

			resultBitmap = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(),	Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(resultBitmap); 
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// The mask paint's alpha scales the mask: with an opaque original as mask and
			// PatternAlpha 128, the kept pixels end at about half their alpha.
			paint.setAlpha(PatternAlpha);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));	 
			canvas.drawBitmap(layer, 0, 0, null); 
			canvas.drawBitmap(mask, 0, 0, paint); 
			paint.setXfermode(null); 
			EditActivity.BitmapPaincolor=resultBitmap;
			finalBitmapResult=resultBitmap;
			imageView.setImageBitmap(resultBitmap);
			
			BitmapReturn=resultBitmap;
		}else{
			BitmapReturn=null;
		}
		
		
		return BitmapReturn;
	}
	/**
	 * Renders the tiled pattern fill from originalbitmap as the new current layer and switches the
	 * mode to pattern.
	 */
	public Bitmap PatternBitmap() {
		UseGradient=false;
		UseColor = false;
		UsePattern=true;
 
        int w = originalbitmap.getWidth();
        int h = originalbitmap.getHeight();
        
        Bitmap adjustedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
       
        Canvas canvas = new Canvas(adjustedBitmap);
        
        canvas.drawBitmap(originalbitmap, 0, 0, null);
 
        Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The gallery resource is decoded on every call; when UseUserPattern is set, UserBitmap
        // replaces it.
        Bitmap myBitmap = BitmapFactory.decodeResource(getResources(),mImageIdsPattern[PatternPosition]);
        if(UseUserPattern){myBitmap=UserBitmap;}
        // With no bitmap (UserBitmap still null), no shader is set and the rectangle is filled
        // with the paint's default black, at PatternAlpha.
        if(myBitmap!=null){
	        // The tile is forced to a Patternsize square, ignoring aspect ratio: a 300×150 image
	        // at the default 200 becomes 200×200.
	        Bitmap myBitmapNew=Bitmap.createScaledBitmap(myBitmap, Patternsize, Patternsize, true);
	        // REPEAT on both axes tiles the square from the top-left corner across the whole
	        // rectangle drawn below.
	        rectPaint.setShader(new BitmapShader(myBitmapNew, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
        
        rectPaint.setAlpha(PatternAlpha);
        
        // The checks come in a different order than for color, but only one flag is true, so the
        // order does not matter.
        if(UsePatternSRC){rectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));}
        if(UsePatternMultiply){rectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));}
        if(UsePatternOverlay){rectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));}
        if(UsePatternLighten){rectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));}
		if(UsePatternScreen){rectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));}
		if(UsePatternDarken){rectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));}
		if(UsePatternShape){CropPatternShape();}
        canvas.drawRect(0, 0, w, h, rectPaint);
        imageView.setImageBitmap(adjustedBitmap);
        EditActivity.BitmapPaincolor=adjustedBitmap;
        finalBitmapResult=adjustedBitmap;
        
        return adjustedBitmap;
	}
	/**
	 * Feeds the pattern Gallery one thumbnail per entry of mImageIdsPattern.
	 */
	private class PatternAdapter extends BaseAdapter {
		private Context context;

		private PatternAdapter(Context c) {context = c;}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a new 100×100 pixel ImageView for every call and decodes the full resource
			// into it; FIT_XY stretches the tile to that square.
			ImageView i = new ImageView(context.getApplicationContext());
			Bitmap bm = BitmapFactory.decodeResource(BitmapPaintcolor.this.getResources(),mImageIdsPattern[position]);
			i.setImageBitmap(bm);
			i.setLayoutParams(new Gallery.LayoutParams(100, 100));
			i.setScaleType(ImageView.ScaleType.FIT_XY);
			i.setBackgroundColor(Color.GRAY);
			return i;
		}

		public int getCount() {return mImageIdsPattern.length;}

		/**
		 * Returning the position lets the click handler use it directly as the index into
		 * mImageIdsPattern.
		 */
		public Object getItem(int position) {return position;}
		public long getItemId(int position) {return position;}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pattern pick is handled; a cancelled pick leaves the current tile and
		// UseUserPattern as they were.
		if (requestCode == PICKIMG_PATTERN	&& resultCode == RESULT_OK) {
			Uri imgUri = data.getData();
			if (imgUri != null) {
				UseUserPattern = true;
				// The picked image is capped so both sides end below 500 pixels before becoming
				// the user tile, then drawn and cropped like a gallery pick.
				UserBitmap =ResizeBitmapFromUri(imgUri, 500);
				PatternBitmap();
				CropPatternShape();
			}
		}

	}
	/**
	 * Decodes the image behind the Uri at a power-of-two reduction so both sides end below
	 * requiredSize, then returns whatever ExifUtils.rotateBitmap gives for that path and bitmap.
	 */
	public Bitmap ResizeBitmapFromUri(Uri uriImage, int requiredSize) {
		String filePath = ImageFilePath.getPath(this, uriImage);
		Options o = new Options();
		// The first pass reads only the dimensions, so the full image is not decoded just to
		// measure it; if they cannot be read they come back as -1 and the loop below does not run.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, o);

		int width_temp = o.outWidth;
		int height_temp = o.outHeight;
		int scale = 1;

		// Halves until both sides are below requiredSize. For 1600×1200 and 500: 800×600 with
		// scale 2, then 400×300 with scale 4, then stop. A 500×300 image still halves once because
		// the test is >=.
		while (width_temp >= requiredSize || height_temp >= requiredSize) {
			width_temp /= 2;
			height_temp /= 2;
			scale *= 2;
		}

		Options o2 = new Options();
		// inSampleSize 4 makes the decoder keep every fourth pixel on each axis, giving about
		// 400×300 for the 1600×1200 example.
		o2.inSampleSize = scale;
		Bitmap b = BitmapFactory.decodeFile(filePath, o2);
		return ExifUtils.rotateBitmap(filePath, b);
	}
	
	/**
	 * Builds the shadow layer shown in imageView2 and kept in finalBitmapResult2. With usershadow
	 * set and blurScale above zero it draws the silhouette in shadowColor, then an OUTER blur of it
	 * for the halo, then the source through an INNER blur. Otherwise (BlurMaskFilter rejects a
	 * radius of zero or less) the layer is the source as it is.
	 */
	public Bitmap Bitmap_Blur1(int shadowColor, boolean usershadow, int blurScale) {
		 // The source is the whole original, at its full size.
		 Bitmap alpha = Bitmap.createBitmap(originalbitmap,0,0,originalbitmap.getWidth(),originalbitmap.getHeight());
	    int width = alpha.getWidth();
	    int height = alpha.getHeight();
	     
	    Paint paint = new Paint();
	    paint.setAntiAlias(true);
	    Bitmap bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bitmap);
	    if (usershadow && blurScale > 0) {
	    // extractAlpha yields an alpha-only bitmap; drawing it with a colored paint paints the
	    // original's silhouette in shadowColor.
	    Bitmap extractedAlpha = alpha.extractAlpha();
	    paint.setColor(shadowColor);
	    canvas.drawBitmap(extractedAlpha, 0.0f, 0.0f, paint);  
	    paint.setMaskFilter(new BlurMaskFilter(blurScale, BlurMaskFilter.Blur.OUTER));
	    canvas.drawBitmap(extractedAlpha, 0.0f, 0.0f, paint);  
	    paint.setMaskFilter(
	    new BlurMaskFilter(blurScale, BlurMaskFilter.Blur.INNER));
	    canvas.drawBitmap(alpha, 0.0f, 0.0f, paint);
	    }else
	    {
	     paint.setMaskFilter(null);
	     imageView2.setImageBitmap(originalbitmap);
	     canvas.drawBitmap(alpha, 0.0f, 0.0f, paint);
	    }    
	    // This runs on both branches. With the shadow off, the layer is the source itself, so a
	    // save keeps the picture; finalBitmapResult2 is non-null after the first call, so saving
	    // takes the combined branch from then on.
	    imageView2.setImageBitmap(bitmap);  
	    
	    // The shadow layer is stored for the save handler, which draws the fill layer on top of
	    // it.
	    finalBitmapResult2=bitmap;
	    
	    return bitmap;
	   }
}
