/*
 * Returns the smallest sub-bitmap that holds every pixel not equal to Color.TRANSPARENT (0). Four
 * scans find the first column, the first row, the last column and the last row. Example: in a
 * 10x10 image with content only in columns and rows 3 to 6, the bounds are 3, 3, 7 and 7, giving a
 * 4x4 result. An image with no such pixel keeps the full bounds and is returned whole.
 */
package evnobex.photoeditor.activities;

import android.graphics.Bitmap;
import android.graphics.Color;

public class CropTransparencyBitmap {
    public static Bitmap Cropped(Bitmap image){
        try{
            int imgHeight = image.getHeight();
            int imgWidth  = image.getWidth();

            int smallX=0;
            int largeX=imgWidth;
            int smallY=0;
            int largeY=imgHeight;
            // Row-major order: the pixel at (x, y) is at index x + y*width.
            int[] pixels = new int[image.getWidth() * image.getHeight()];//get all pixels
            image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());

            loop:
            for(int i=0;i<image.getWidth();i++){
                for(int j=0;j<image.getHeight();j++){
                    // Only a value of exactly 0 counts as empty, so a pixel with alpha 0 but
                    // nonzero color bits is kept.
                    if(pixels[i+(j*image.getWidth())]!=Color.TRANSPARENT){
                        smallX=i;//the X coordinate of the first non-transparent pixel
                        break loop;
                    }
                }
            }
            loop:
            for(int i=0;i<image.getHeight();i++){
                // Columns left of smallX are already known to be empty, so the scan starts at
                // smallX.
                for(int j=smallX;j<image.getWidth();j++){
                    if(pixels[j+(i*image.getWidth())]!=Color.TRANSPARENT){
                        smallY=i;//the Y coordinate of the first non-transparent pixel
                        break loop;
                    }
                }
            }
            loop:
            for(int i=largeX-1;i>=smallX;i--){
                for(int j=largeY-1;j>=smallY;j--){
                    if(pixels[i+(j*image.getWidth())]!=Color.TRANSPARENT){
                        largeX=i+1;//one past the X coordinate of the last non-transparent pixel
                        break loop;
                    }
                }
            }
            loop:
            for(int i=largeY-1;i>=smallY;i--){
                for(int j=image.getWidth()-1;j>=smallX;j--){
                    if(pixels[j+(i*image.getWidth())]!=Color.TRANSPARENT){
                        largeY=i+1;//one past the Y coordinate of the last non-transparent pixel
                        break loop;
                    }
                }
            }

            // largeX and largeY are exclusive, so their differences give the width and height
            // directly.
            return Bitmap.createBitmap(image,smallX,smallY,largeX-smallX,largeY-smallY);
        }catch(ArrayIndexOutOfBoundsException e){
            e.printStackTrace();
        }
        return null;
    }

}
