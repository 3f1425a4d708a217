package evnobex.photoeditor.model;

import android.graphics.Matrix;

/**
 * One step of the canvas history: a stamp, the matrix it had then and whether it was new.
 */
public class BitmapOperationMap {
    public enum OPERATION {
        NEW,
        ADD
    }

    private final DraggableBitmap mDraggableBitmap;
    private final Matrix mOperationMatrix;
    private final OPERATION mOption;

    public BitmapOperationMap(DraggableBitmap draggableBitmap, Matrix operationMatrix, OPERATION option) {
        mDraggableBitmap = draggableBitmap;
        mOperationMatrix = operationMatrix;
        mOption = option;
    }

    public DraggableBitmap getDraggableBitmap() {
        return mDraggableBitmap;
    }

    public Matrix getOperationMatrix() {
        return mOperationMatrix;
    }

    public OPERATION getOption() {
        return mOption;
    }
}
