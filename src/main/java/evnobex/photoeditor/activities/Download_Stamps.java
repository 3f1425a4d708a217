package evnobex.photoeditor.activities;

import evnobex.photoeditor.R;

/**
 * The stamps page: a downloaded stamp is written to Photoeditor_Pro/.thumb and handed back with
 * result 1 (StampChooseActivity's DOWNLOAD_STAMPS).
 */
public class Download_Stamps extends Download_background {

    @Override
    protected String getPageUrl() {
        return getString(R.string.urldownloadStamps);
    }

    @Override
    protected String getFileName() {
        return ".thumb";
    }

    @Override
    protected void setDownloadResult() {
        setResult(StampChooseActivity.DOWNLOAD_STAMPS);
    }
}
