package evnobex.photoeditor.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that carries the name of what it shows: an asset path, a stamp set, or a colour
 * such as "#FF0000".
 */
public class ImageViewNameMap extends ImageView {
    private String mName;

    public ImageViewNameMap(Context context) {
        super(context);
    }

    public ImageViewNameMap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }
}
