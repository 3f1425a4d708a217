package evnobex.photoeditor.activities.Photofilters;

import evnobex.photoeditor.activities.setbitmapFilter;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import java.util.Random;
import java.util.function.IntUnaryOperator;

/**
 * The filters of setbitmapFilter. Each one builds a new bitmap from src's pixels (src is left
 * untouched), shows it in iv, leaves it in setbitmapFilter.bitmapEffect and returns it.
 * Channels are clamped to 0..255; alpha is kept.
 */
public class ImageFilters {
    private final Random random = new Random();

    public Bitmap applyBlackFilter(Bitmap src, ImageView iv) {
        return map(src, p -> { int v = lum(p) < 128 ? 0 : 255; return argb(p, v, v, v); }, iv);
    }

    /** type 1, 2, 3 scales red, green or blue by (100 + percent) / 100. */
    public Bitmap applyBoostEffect(Bitmap src, int type, float percent, ImageView iv) {
        double f = 1 + percent / 100.0;
        return map(src, p -> argb(p, Color.red(p) * (type == 1 ? f : 1),
                Color.green(p) * (type == 2 ? f : 1), Color.blue(p) * (type == 3 ? f : 1)), iv);
    }

    public Bitmap applyBrightnessEffect(Bitmap src, int value, ImageView iv) {
        return map(src, p -> argb(p, Color.red(p) + value, Color.green(p) + value, Color.blue(p) + value), iv);
    }

    /** Multiplies each channel by its value / 255. */
    public Bitmap applyColorFilterEffect(Bitmap src, double red, double green, double blue, ImageView iv) {
        return map(src, p -> argb(p, Color.red(p) * red / 255, Color.green(p) * green / 255, Color.blue(p) * blue / 255), iv);
    }

    /** Rounds each channel down to a multiple of bitOffset. */
    public Bitmap applyDecreaseColorDepthEffect(Bitmap src, int bitOffset, ImageView iv) {
        return map(src, p -> argb(p, Color.red(p) / bitOffset * bitOffset,
                Color.green(p) / bitOffset * bitOffset, Color.blue(p) / bitOffset * bitOffset), iv);
    }

    /** Spreads channels away from mid-grey by ((100 + value) / 100)^2. */
    public Bitmap applyContrastEffect(Bitmap src, double value, ImageView iv) {
        double c = Math.pow((100 + value) / 100, 2);
        return map(src, p -> argb(p, (Color.red(p) - 127.5) * c + 127.5,
                (Color.green(p) - 127.5) * c + 127.5, (Color.blue(p) - 127.5) * c + 127.5), iv);
    }

    /** Random noise: each pixel's channels move by one random amount in -32..32. */
    public Bitmap applyFleaEffect(Bitmap src, ImageView iv) {
        return map(src, p -> { int n = random.nextInt(65) - 32;
            return argb(p, Color.red(p) + n, Color.green(p) + n, Color.blue(p) + n); }, iv);
    }

    /** Each channel becomes 255 * (c / 255)^(1 / gamma). */
    public Bitmap applyGammaEffect(Bitmap src, double red, double green, double blue, ImageView iv) {
        return map(src, p -> argb(p, 255 * Math.pow(Color.red(p) / 255.0, 1 / red),
                255 * Math.pow(Color.green(p) / 255.0, 1 / green), 255 * Math.pow(Color.blue(p) / 255.0, 1 / blue)), iv);
    }

    public Bitmap applyGreyscaleEffect(Bitmap src, ImageView iv) {
        return map(src, p -> { int v = lum(p); return argb(p, v, v, v); }, iv);
    }

    /** Turns the hue by level * 30 degrees. */
    public Bitmap applyHueFilter(Bitmap src, int level, ImageView iv) {
        return map(src, p -> { float[] hsv = new float[3]; Color.colorToHSV(p, hsv);
            hsv[0] = (hsv[0] + level * 30) % 360; return Color.HSVToColor(Color.alpha(p), hsv); }, iv);
    }

    public Bitmap applyInvertEffect(Bitmap src, ImageView iv) {
        return map(src, p -> p ^ 0x00FFFFFF, iv);
    }

    /** 3x3 sharpening: 9 times the pixel less its eight neighbours (edges repeat). */
    public Bitmap applyMeanRemovalEffect(Bitmap src, ImageView iv) {
        int w = src.getWidth(), h = src.getHeight();
        int[] in = pixels(src), out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double r = 0, g = 0, b = 0;
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        int q = in[Math.min(h - 1, Math.max(0, y + dy)) * w + Math.min(w - 1, Math.max(0, x + dx))];
                        int k = dx == 0 && dy == 0 ? 9 : -1;
                        r += k * Color.red(q);
                        g += k * Color.green(q);
                        b += k * Color.blue(q);
                    }
                }
                out[y * w + x] = argb(in[y * w + x], r, g, b);
            }
        }
        return show(Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888), iv);
    }

    /** The image with its lower half mirrored below it: h + h / 2 rows. */
    public Bitmap applyReflection(Bitmap src, ImageView iv) {
        int w = src.getWidth(), h = src.getHeight();
        int[] in = pixels(src), out = new int[w * (h + h / 2)];
        System.arraycopy(in, 0, out, 0, w * h);
        for (int k = 0; k < h / 2; k++) {
            System.arraycopy(in, (h - 1 - k) * w, out, (h + k) * w, w);
        }
        return show(Bitmap.createBitmap(out, w, h + h / 2, Bitmap.Config.ARGB_8888), iv);
    }

    /** Corners cut to the radius round, transparent outside (hard edge: pixels are in or out). */
    public Bitmap applyRoundCornerEffect(Bitmap src, float round, ImageView iv) {
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(0);
        paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), round, round, paint);
        return show(out, iv);
    }

    /** Multiplies the saturation by 1 + level (at most full). */
    public Bitmap applySaturationFilter(Bitmap src, int level, ImageView iv) {
        return map(src, p -> { float[] hsv = new float[3]; Color.colorToHSV(p, hsv);
            hsv[1] = Math.min(1f, hsv[1] * (1 + level)); return Color.HSVToColor(Color.alpha(p), hsv); }, iv);
    }

    /** Greyscale, then depth * red, green, blue added to the channels. */
    public Bitmap applySepiaToningEffect(Bitmap src, int depth, double red, double green, double blue, ImageView iv) {
        return map(src, p -> { int v = lum(p); return argb(p, v + depth * red, v + depth * green, v + depth * blue); }, iv);
    }

    /** Each pixel ANDed with shadingColor. */
    public Bitmap applyShadingFilter(Bitmap src, int shadingColor, ImageView iv) {
        return map(src, p -> p & shadingColor, iv);
    }

    /** Turns the colour by degree degrees around the grey axis (YIQ), keeping its luma. */
    public Bitmap applyTintEffect(Bitmap src, int degree, ImageView iv) {
        double cos = Math.cos(Math.toRadians(degree)), sin = Math.sin(Math.toRadians(degree));
        return map(src, p -> {
            int r = Color.red(p), g = Color.green(p), b = Color.blue(p);
            double y = 0.299 * r + 0.587 * g + 0.114 * b;
            double i0 = 0.596 * r - 0.274 * g - 0.322 * b, q0 = 0.211 * r - 0.523 * g + 0.312 * b;
            double i = i0 * cos - q0 * sin, q = i0 * sin + q0 * cos;
            return argb(p, y + 0.956 * i + 0.621 * q, y - 0.272 * i - 0.647 * q, y - 1.106 * i + 1.703 * q);
        }, iv);
    }

    private Bitmap map(Bitmap src, IntUnaryOperator f, ImageView iv) {
        int[] px = pixels(src);
        for (int i = 0; i < px.length; i++) {
            px[i] = f.applyAsInt(px[i]);
        }
        return show(Bitmap.createBitmap(px, src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888), iv);
    }

    private static int[] pixels(Bitmap src) {
        int[] px = new int[src.getWidth() * src.getHeight()];
        src.getPixels(px, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        return px;
    }

    private static Bitmap show(Bitmap out, ImageView iv) {
        iv.setImageBitmap(out);
        setbitmapFilter.bitmapEffect = out;
        return out;
    }

    private static int lum(int p) {
        return (int) Math.round(0.299 * Color.red(p) + 0.587 * Color.green(p) + 0.114 * Color.blue(p));
    }

    private static int argb(int p, double r, double g, double b) {
        return (p & 0xFF000000) | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
    }

    private static int clamp(double v) {
        return (int) Math.round(Math.max(0, Math.min(255, v)));
    }
}
