/*
 * Runs each ImageFilters method on a small 4 x 4 source and compares one or two output pixels with
 * values worked out by hand, allowing 1 per colour channel. Every call uses the same ImageView,
 * and check requires that the result is a new bitmap, that it is left in the static
 * setbitmapFilter.bitmapEffect and shown in the view, and that the source is unchanged. The flea
 * filter is random, so it is checked only for noise within a bound.
 */
package evnobex.photoeditor.activities.Photofilters;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import evnobex.photoeditor.activities.setbitmapFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFiltersTest {
    static final int P0 = Color.rgb(200, 100, 40), P1 = Color.rgb(30, 160, 90), P2 = Color.rgb(90, 60, 220),
            P3 = Color.rgb(240, 230, 210), LAST = Color.rgb(1, 2, 3);

    final ImageFilters f = new ImageFilters();
    final ImageView iv = new ImageView(RuntimeEnvironment.getApplication());
    /** 4x4: quadrants P0 P1 / P2 P3, pixel (0,3) LAST. */
    final Bitmap src = source();
    /**
     * An immutable snapshot, used to prove that the filters leave src as it was.
     */
    final Bitmap before = src.copy(Bitmap.Config.ARGB_8888, false);

    static Bitmap source() {
        Bitmap quads = Bitmap.createBitmap(new int[]{P0, P1, P2, P3}, 2, 2, Bitmap.Config.ARGB_8888);
        // Scaling without filtering makes each colour a 2 x 2 block; the copy is mutable so that
        // setPixel can mark (0, 3).
        Bitmap b = Bitmap.createScaledBitmap(quads, 4, 4, false).copy(Bitmap.Config.ARGB_8888, true);
        b.setPixel(0, 3, LAST);
        return b;
    }

    /** The result is new, shown, left in bitmapEffect, and the source is untouched. */
    Bitmap check(Bitmap out) {
        assertNotSame(src, out);
        assertSame(out, setbitmapFilter.bitmapEffect);
        assertSame(out, ((BitmapDrawable) iv.getDrawable()).getBitmap());
        assertTrue(src.sameAs(before));
        return out;
    }

    void expect(int x, int y, int want, Bitmap out) {
        int got = check(out).getPixel(x, y);
        String msg = Integer.toHexString(want) + " != " + Integer.toHexString(got);
        assertEquals(msg, Color.alpha(want), Color.alpha(got));
        assertEquals(msg, Color.red(want), Color.red(got), 1);
        assertEquals(msg, Color.green(want), Color.green(got), 1);
        assertEquals(msg, Color.blue(want), Color.blue(got), 1);
    }

    @Test
    public void eachFilterGivesItsKnownPixel() {
        // Invert: 255 - (200, 100, 40) = (55, 155, 215).
        expect(0, 0, Color.rgb(55, 155, 215), f.applyInvertEffect(src, iv));
        // 0.299 * 200 + 0.587 * 100 + 0.114 * 40 = 59.8 + 58.7 + 4.6 ≈ 123.
        expect(0, 0, Color.rgb(123, 123, 123), f.applyGreyscaleEffect(src, iv));
        expect(0, 0, Color.BLACK, f.applyBlackFilter(src, iv));
        expect(3, 3, Color.WHITE, f.applyBlackFilter(src, iv));
        // Each channel is rounded down to a multiple of 64: 200 to 192, 100 to 64, 40 to 0.
        expect(0, 0, Color.rgb(192, 64, 0), f.applyDecreaseColorDepthEffect(src, 64, iv));
        // 255 * (200 / 255)^(1 / 1.8) ≈ 223 and 255 * (100 / 255)^(1 / 1.8) ≈ 152.
        expect(0, 0, Color.rgb(223, 152, 91), f.applyGammaEffect(src, 1.8, 1.8, 1.8, iv));
        expect(0, 0, Color.rgb(255, 180, 120), f.applyBrightnessEffect(src, 80, iv));
        expect(0, 0, Color.rgb(255, 48, 0), f.applyContrastEffect(src, 70, iv));
        expect(0, 0, Color.rgb(138, 129, 124), f.applySepiaToningEffect(src, 10, 1.5, 0.6, 0.12, iv));
        // Cyan has no red, so red becomes 0 and green and blue are kept.
        expect(0, 0, Color.rgb(0, 100, 40), f.applyShadingFilter(src, Color.CYAN, iv));
        expect(0, 0, Color.rgb(200, 130, 40), f.applyBoostEffect(src, 2, 30, iv));
        expect(0, 0, Color.rgb(0, 100, 0), f.applyColorFilterEffect(src, 0, 255, 0, iv));
        expect(0, 0, Color.rgb(140, 200, 40), f.applyHueFilter(src, 2, iv));
        expect(0, 0, Color.rgb(200, 75, 0), f.applySaturationFilter(src, 1, iv));
        expect(0, 0, Color.rgb(156, 77, 255), f.applyTintEffect(src, 100, iv));
        // 9 * P0 less its neighbours: 6 P0 - 2 P1 - 2 P2 - P3, clamped; a flat area is kept
        expect(1, 1, Color.rgb(255, 0, 0), f.applyMeanRemovalEffect(src, iv));
        expect(0, 0, P0, f.applyMeanRemovalEffect(src, iv));
        // corners cut, inside kept
        expect(0, 0, Color.TRANSPARENT, f.applyRoundCornerEffect(src, 45, iv));
        expect(1, 1, P0, f.applyRoundCornerEffect(src, 45, iv));
        // the lower half mirrored below: the last row first
        Bitmap reflected = f.applyReflection(src, iv);
        // The 4 source rows plus 2 mirrored rows make 6.
        assertEquals(6, reflected.getHeight());
        expect(0, 4, LAST, reflected);
        expect(0, 5, P2, reflected);
        expect(0, 0, P0, reflected);
    }

    @Test
    public void fleaAddsBoundedNoise() {
        Bitmap out = check(f.applyFleaEffect(src, iv));
        assertFalse(out.sameAs(src));
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 4; x++) {
                int a = src.getPixel(x, y), b = out.getPixel(x, y);
                assertEquals(0xFF, Color.alpha(b));
                // Each channel may move by at most 32, while alpha stays opaque.
                assertEquals(Color.red(a), Color.red(b), 32);
                assertEquals(Color.green(a), Color.green(b), 32);
                assertEquals(Color.blue(a), Color.blue(b), 32);
            }
        }
    }
}
