/*
 * Draws a TextView's text several times per frame. Each pass reconfigures the Paint returned by
 * getPaint() (mask filter, shadow layer, shader, style, stroke width, colour) and then calls
 * super.onDraw, so later passes paint over earlier ones. Public setters store colours, gradient
 * stops, shadow values, the typeface and boolean style flags, and onDraw reads them on the next
 * frame. Only some setters call invalidate; after the others the caller must request the redraw.
 * The isDrawing flag turns invalidate into a no-op while onDraw runs, and onDraw rewrites some
 * flags itself, so styles affect each other across frames.
 */
package evnobex.photoeditor.Edittext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.EmbossMaskFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class StrokedTextView extends TextView {
    private static final int DEFAULT_STROKE_WIDTH = 0;
    EmbossMaskFilter emboss;
    BitmapShader bitmapShader;
    String textString;
    Shader shaderrGradient;
    int Shaderwidth=100;
    Matrix matrix;
    //Gradient....
    int Textwidth=1000;
    /**
     * Degrees, applied with Matrix.setRotate about the origin (0,0), not about the centre of the
     * text.
     */
    int gradientRotation=90;
    int strokeGradientRotation=90;
    //Stroke...
    Shader StrokeGradient;
    /**
     * Length in px of one colour run of the stroke gradient, after which MIRROR tiling reverses
     * it.
     */
    int Strokegrawidth=1000;
    Matrix matrixstrokegra;
    //transform....
    int tranX=0;
    int tranY=0;
    //Boolean...
    boolean Usepattern=false;
    boolean UseShadow=false;
    boolean UseStroke=false;
    boolean Usenormal=true;
    boolean UseBold=false;
    boolean UseStrokeBold=false;
    //Gradient...
    boolean UseGradient=false;
    boolean UseStrokeGradient=false;
    Bitmap finalbitmap;
    //Typeface...
    Typeface typeface;
    //Shadow...
    private int ShadowColor,ShadowX,ShadowY,Shadowradius;
    //Gradient colors...
    private int Gra1,Gra2,Gra3,Gra4,Gra5,Gra6,Gra7;
    //Textcolor...
    private int _TextColor;
    //Strokecolor....
    private int _strokeColor;
    //Strokewidth...
    private float _strokeWidth;
    //StrokeGradient...
    private int strokeGra1,strokeGra2,strokeGra3,strokeGra4,strokeGra5,strokeGra6,strokeGra7;

    /**
     * This constructor skips initStyle(), so emboss stays null and bold passes set a null mask
     * filter.
     */
    public StrokedTextView(Context context) {
        super(context);
    }

    public StrokedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle();
    }

    public StrokedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle();
    }

    /**
     * Captures the current text colour as the stroke colour before setTextColor replaces it.
     * _TextColor still holds the int default 0 here, so the text colour becomes 0 (fully
     * transparent ARGB), and the normal pass keeps using 0 until setTextcolor stores another
     * value.
     */
    public void initStyle() {
        // The arguments are light direction, ambient, specular and blur radius. This one instance
        // is reused by every bold pass.
        emboss = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.5f, 5, 7.5f);
        _strokeColor = getCurrentTextColor();
        _strokeWidth = DEFAULT_STROKE_WIDTH;


        setStrokeWidth(_strokeWidth);

        setTextColor(_TextColor);
    }

    /**
     * onDraw calls invalidate after most passes, and setTextColor inside onDraw can request a
     * redraw too. Returning early while isDrawing is true stops those calls from scheduling frame
     * after frame.
     */
    @Override
    public void invalidate() {
        if (isDrawing) return;
        super.invalidate();
    }

    public void setStrokeColor(int color) {
        _strokeColor = color;
    }

    /**
     * Width is given in sp and stored as converted by ConvertUtil.spToPx. It is first used on the
     * next stroke pass, and no redraw is requested here.
     */
    public void setStrokeWidth(float width) {
        _strokeWidth = ConvertUtil.spToPx(getContext(), width);
    }

    /**
     * Example: unit TypedValue.COMPLEX_UNIT_DIP and width 2 on a display with density 3 give 6 px.
     */
    public void setStrokeWidth(int unit, float width) {
        _strokeWidth = TypedValue.applyDimension(unit, width, getContext().getResources().getDisplayMetrics());
    }

    public String setString(String text){
        textString=text;
        return textString;
    }
    @Override
    public void onSizeChanged(int w1, int h1, int w0, int h0) {
        super.onSizeChanged(w1, h1, w0, h0);
    }

    private boolean isDrawing;
    @Override
    protected void onDraw(Canvas canvas) {
        isDrawing = true;
        getCurrentTextColor();
        // This is the TextView's own paint, so each change persists into later passes and later
        // frames until reset. For example, a shadow layer set by the shadow pass is still on
        // during the normal pass unless a pattern pass cleared it first.
        final Paint textpaint =getPaint();
        textpaint.setTypeface(typeface);//Typeface
        textpaint.setFilterBitmap(true);
        textpaint.setAntiAlias(true);
        // A frame starts without the last frame's pattern or gradient, so a style switched off is gone.
        textpaint.setShader(null);

        // Bold pass: draws once with the emboss filter and leaves it on the paint. The shadow and
        // normal passes take it off again.
        if(UseBold)
        {
            textpaint.setMaskFilter(emboss);
            super.onDraw(canvas);
            invalidate();
        }
        // The shadow pass switches UseStroke on and never off, so later frames keep running the
        // stroke pass after UnUseShadow. That lasts until UnUseStroke or a stroke-gradient pass
        // clears the flag.
        if(UseShadow) {
        UseStroke=true;
            textpaint.setMaskFilter(null);
            textpaint.setShadowLayer(Shadowradius,ShadowX,ShadowY,ShadowColor);
            textpaint.setShader(null);
            // FILL_AND_STROKE widens the glyphs by whatever stroke width the paint last received.
            textpaint.setStyle(Paint.Style.FILL_AND_STROKE);
            super.onDraw(canvas);
            invalidate();
        }
        // Pattern pass: fills with the bitmap shader when one is set. Otherwise the fill uses the
        // current text colour.
        if(Usepattern)
        {
            textpaint.clearShadowLayer();
            textpaint.setStyle(Paint.Style.FILL);
            if(bitmapShader!=null)
            textpaint.setShader(bitmapShader);
            if(UseBold)
            textpaint.setMaskFilter(emboss);
            invalidate();
            super.onDraw(canvas);
        }
        if(Usenormal) {
            textpaint.setMaskFilter(null);
            textpaint.setStrokeJoin(Paint.Join.ROUND);
            textpaint.setStyle(Paint.Style.FILL);
            // TextView.onDraw sets the paint colour from the current text colour. The colour
            // therefore has to go through setTextColor; paint.setColor would be overwritten.
            setTextColor(_TextColor);
            super.onDraw(canvas);
            if(UseBold){
                textpaint.setMaskFilter(emboss);
                super.onDraw(canvas);
            }
            invalidate();
        }
        // Stroke pass: outlines the glyphs in _strokeColor at _strokeWidth, then refills the
        // interior on top with the pattern, the text gradient or _TextColor. The unconditional
        // super.onDraw below means the gradient branch draws its fill twice.
        if(UseStroke) {
            textpaint.clearShadowLayer();
            textpaint.setStrokeJoin(Paint.Join.ROUND);
            textpaint.setStyle(Paint.Style.STROKE);
            textpaint.setStrokeWidth(_strokeWidth);
            setTextColor(_strokeColor);
            textpaint.setShader(null);
            super.onDraw(canvas);
            invalidate();
            textpaint.clearShadowLayer();
            if (Usepattern)
            {
                if(bitmapShader!=null) {
                    textpaint.setShader(bitmapShader);
                }
            }
            if(UseStrokeBold)
            {textpaint.setMaskFilter(emboss);
            }
            textpaint.setStyle(Paint.Style.FILL);
            if (UseGradient) {
                // The pattern flag stays off after this frame, the same as in the final gradient
                // pass.
                Usepattern = false;
                // Vertical gradient from (0,0) to (0,Textwidth). Positions is null, so the seven
                // colours are evenly spaced: with Textwidth 1000 a stop falls every 1000/6 ≈ 167
                // px, and MIRROR reverses the run beyond 1000 px. The default rotation of 90
                // degrees about the origin turns it to run along the x axis.
                shaderrGradient = new LinearGradient(0, 0, 0, Textwidth, new int[]{Gra1, Gra2, Gra3, Gra4, Gra5, Gra6, Gra7}, null, Shader.TileMode.MIRROR);
                matrix = new Matrix();
                textpaint.setShader(null);
                matrix.setRotate(gradientRotation);
                shaderrGradient.setLocalMatrix(matrix);
                textpaint.setShader(shaderrGradient);
                super.onDraw(canvas);
                invalidate();

            } else {
                setTextColor(_TextColor);
            }
            //Text on TextView...
            super.onDraw(canvas);
            invalidate();
        }
        // Stroke-gradient pass: clears UseStroke, so from the next frame the plain stroke pass is
        // skipped while this flag stays on. The stroke pass runs earlier in this same frame, so
        // the first frame can draw both outlines.
        if(UseStrokeGradient){
            UseStroke=false;
            textpaint.setShader(null);
            textpaint.clearShadowLayer();
            // Same layout as the text gradient, using Strokegrawidth as the run length and
            // strokeGradientRotation as the rotation.
            StrokeGradient = new LinearGradient(0, 0, 0, Strokegrawidth
                    , new int[]{strokeGra1, strokeGra2, strokeGra3, strokeGra4, strokeGra5, strokeGra6, strokeGra7},
                    null, Shader.TileMode.MIRROR);
            matrixstrokegra = new Matrix();
            matrixstrokegra.setRotate(strokeGradientRotation);
            StrokeGradient.setLocalMatrix(matrixstrokegra);
            textpaint.setShader(StrokeGradient);
            textpaint.setStyle(Paint.Style.STROKE);
            textpaint.setStrokeWidth(_strokeWidth);
            super.onDraw(canvas);
            invalidate();
            textpaint.setShader(null);
            textpaint.clearShadowLayer();
            if (Usepattern)
            {
                if(bitmapShader!=null) {
                    textpaint.setShader(bitmapShader);
                }
            }
            if(UseStrokeBold)
            {UseStroke=false;
                textpaint.setMaskFilter(emboss);
            }
            // Refills the glyph interior over the gradient outline, using the pattern if set or
            // else the current text colour.
            textpaint.setStyle(Paint.Style.FILL);
            super.onDraw(canvas);
            invalidate();

        }
        // Gradient pass runs last, so its fill covers every earlier fill.
        if(UseGradient){
            Usepattern=false;
        shaderrGradient=new LinearGradient(0,0,0,Textwidth,
                new int[]{Gra1,Gra2,Gra3,Gra4,Gra5,Gra6,Gra7}, null, Shader.TileMode.MIRROR);
        matrix=new Matrix();
            textpaint.setShader(null);
        matrix.setRotate(gradientRotation);
        shaderrGradient.setLocalMatrix(matrix);
        textpaint.setShader(shaderrGradient);
        super.onDraw(canvas);
        invalidate();
}
        invalidate();
        isDrawing = false;
    }

    public int TranX(int x) {
        tranX = x;
        return x;
    }

    public int TranY(int y) {
        tranY=y;
        return y;
    }

    public int setTextwidth(int width) {
        Textwidth=width;
        return width;
    }

    /**
     * Unlike setTextwidth and setStrokegrawidth, this requests a redraw right away.
     */
    public void setGradientRotation(int rotate) {
        gradientRotation=rotate;
        invalidate();
    }

    public int setStrokegrawidth(int width) {
        Strokegrawidth=width;
        return width;
    }

    public void setStrokeGradientRotation(int rotate) {
        strokeGradientRotation=rotate;
        invalidate();
    }

    /**
     * Gra1 to Gra7 are the gradient stops in order. Calling invalidate before the assignment still
     * works, because invalidate only schedules a later draw.
     */
    public int setGra1(int gra1) {
    invalidate();
        Gra1=gra1;
        return gra1;
    }

    public int setGra2(int gra2) {
    invalidate();
        Gra2=gra2;
        return gra2;
    }

    public void setGra3(int gra3) {
        Gra3=gra3;
        invalidate();
    }
    public void setGra4(int gra4) {
        Gra4=gra4;
        invalidate();
    }
    public void setGra5(int gra5) {
        Gra5=gra5;
        invalidate();
    }
    public void setGra6(int gra6) {
        Gra6=gra6;
        invalidate();
    }
    public void setGra7(int gra7) {
        Gra7=gra7;
        invalidate();
    }
    public void setStrokeGra1(int Strokegra1) {
        strokeGra1=Strokegra1;
        invalidate();
    }
    public void setStrokeGra2(int Strokegra2) {
        strokeGra2=Strokegra2;
        invalidate();
    }
    public void setStrokeGra3(int Strokegra3) {
        strokeGra3=Strokegra3;
        invalidate();
    }
    public void setStrokeGra4(int Strokegra4) {
        strokeGra4=Strokegra4;
        invalidate();
    }
    public void setStrokeGra5(int Strokegra5) {
        strokeGra5=Strokegra5;
        invalidate();
    }
    public void setStrokeGra6(int Strokegra6) {
        strokeGra6=Strokegra6;
        invalidate();
    }
    public void setStrokeGra7(int Strokegra7) {
        strokeGra7=Strokegra7;
        invalidate();
    }
    /**
     * These flag setters only change state; apart from the bold pair they request no redraw.
     */
    public void booUsepattern() {
        Usepattern=true;
    }
    public void UnUsepattern() {
        Usepattern=false;
    }
    public void booUseStroke() {
        UseStroke=true;
    }
    public void UnUseStroke() {
        UseStroke=false;
    }
    public void booUnUsenormal() {
        Usenormal=false;
    }
    public void booUsenormal() {
        Usenormal=true;
    }
    public void booUseShadow() {
        UseShadow=true;
    }
    public void UnUseShadow() {
        UseShadow=false;
    }
    public void booUseBold() {
        UseBold=true;
        invalidate();
    }
    public void UnUseBold() {
        UseBold=false;
        invalidate();
    }
    public void UseStrokeBold() {
    UseStrokeBold=true;
    }
    public void UnUseStrokeBold() {
        UseStrokeBold=false;
    }

    public void booUseGradient() {
        UseGradient=true;
    }
    public void UnUseGradient() {
        UseGradient=false;
    }
    public void booUseStrokeGradient() {
        UseStrokeGradient=true;
    }
    public void UnUseStrokeGradient() {
        UseStrokeGradient=false;
    }
    public void booGrabcolor(){
    }
    public void UnGrabcolor(){
    }

    /**
     * Stored as given and read only while Usepattern is on, by the pattern pass and the stroke and
     * stroke-gradient fills.
     */
    public BitmapShader setBitmapShader(BitmapShader bitmapShader) {
        this.bitmapShader=bitmapShader;
        return bitmapShader;
    }

    public int setStrokecolor(int color) {
        _strokeColor=color;
        return color;
    }
    /**
     * The stored colour reaches the text only through setTextColor in the normal pass and in the
     * stroke pass's non-gradient fill.
     */
    public int setTextcolor(int textcolor) {
        invalidate();
        _TextColor=textcolor;
        return textcolor;
    }

    /**
     * Applied to the paint at the start of every draw. While it is null, Paint falls back to its
     * default typeface, which replaces any typeface set through the TextView.
     */
    public Typeface settypeface(Typeface se) {
        typeface=se;
        return typeface;
    }

    public int setShadowColor(int color) {
        ShadowColor=color;
        return ShadowColor;
    }

    /**
     * Used as the blur radius of setShadowLayer, where a radius of 0 removes the shadow layer.
     */
    public int setShadowRadius(int radius) {
        Shadowradius=radius;
        return  radius;
    }

    public int setShadowX(int x) {
        ShadowX=x;
        return x;
    }

    public int setShadowY(int y) {
        ShadowY=y;
        return y;
    }
}
