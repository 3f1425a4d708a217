package evnobex.photoeditor.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A stamp on the canvas: its bitmap and where it is drawn. The setters keep copies, so a matrix
 * handed in (from the history or the drag start) is not changed by later edits of the stamp.
 */
public class DraggableBitmap {
    public Bitmap mBitmap;
    private int mId;
    private boolean mActive;
    private boolean mTouched;
    private Matrix mMarginMatrix;
    private Matrix mCurrentMatrix;
    private Matrix mSavedMatrix;

    public DraggableBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public void setmId(int id) {
        mId = id;
    }

    public Matrix getMarginMatrix() {
        return mMarginMatrix;
    }

    public void setMarginMatrix(Matrix matrix) {
        mMarginMatrix = new Matrix(matrix);
    }

    public Matrix getCurrentMatrix() {
        return mCurrentMatrix;
    }

    public void setCurrentMatrix(Matrix matrix) {
        mCurrentMatrix = new Matrix(matrix);
    }

    public Matrix getSavedMatrix() {
        return mSavedMatrix;
    }

    public void setSavedMatrix(Matrix matrix) {
        mSavedMatrix = new Matrix(matrix);
    }

    public void activate() {
        mActive = true;
    }

    public void deActivate() {
        mActive = false;
    }

    public boolean isTouched() {
        return mTouched;
    }

    public void setTouched(boolean touched) {
        mTouched = touched;
    }
}
