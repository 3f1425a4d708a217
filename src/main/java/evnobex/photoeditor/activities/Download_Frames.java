package evnobex.photoeditor.activities;

import evnobex.photoeditor.R;

/**
 * The frames and shapes page: a downloaded frame is written to Photoeditor_Pro/.thumb and handed
 * back with result 100 (DOWNLOAD_FRAMES of StampFrame and Cropimage_inShape).
 */
public class Download_Frames extends Download_background {

    @Override
    protected String getPageUrl() {
        return getString(R.string.urldownloadFrames);
    }

    @Override
    protected String getFileName() {
        return ".thumb";
    }

    @Override
    protected void setDownloadResult() {
        setResult(100);
    }
}
