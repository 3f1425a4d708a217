/*
 * Converts a size in scaled pixels to pixels with the context's display metrics, so the user's
 * font scale is included.
 */
package evnobex.photoeditor.Edittext;

import android.content.Context;
import android.util.TypedValue;

public class ConvertUtil {
    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }
}
