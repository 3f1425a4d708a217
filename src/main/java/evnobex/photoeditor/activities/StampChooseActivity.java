/*
 * Offers stamps and colors to pick from and returns the choice to the caller. The tab strip and
 * rows are filled by StampChooseActivityHelper, and onClick handles clicks on tab icons and list
 * rows. A tab click clears the list, starts the loading animation and switches tab. A row whose
 * name starts with "#" returns a color with result RESULT_OK - 1, which is -2; any other row
 * decodes an asset into the static EditActivity.Stampchooser and returns -3. The download button
 * opens Download_Stamps, and a matching result loads the ".thumb" file into the same static field.
 */
package evnobex.photoeditor.activities;

import evnobex.photoeditor.R;
import evnobex.photoeditor.activities.helper.StampChooseActivityHelper;
import evnobex.photoeditor.custom.BaseActivity;
import evnobex.photoeditor.custom.ImageViewNameMap;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.startapp.android.publish.ads.banner.Banner;

import java.io.IOException;
import java.io.InputStream;

public class StampChooseActivity extends BaseActivity implements View.OnClickListener{

    private Animation loading_animation;
    TextView progressBar;
    AssetManager assetManager;
    LoadingDialog loadingDialog;
    HorizontalScrollView stamp_tab;
    ScrollView scrollViewstamp;
    StampChooseActivityHelper mActivityHelper;
    LinearLayout mStampTab;
    LinearLayout mStampList;
    private ProgressDialog mProgressDialog = null;
    AlertDialog.Builder builder;
    AlertDialog alertDialog;
    /**
     * Serves both as the request code and as the result code Download_Stamps must return.
     */
    static final int DOWNLOAD_STAMPS = 1;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stamp);

        Banner banner = findViewById(R.id.startAppBanner);
        banner.showBanner();

        mActivityHelper = new StampChooseActivityHelper(this);
        loadingDialog = new LoadingDialog(this);

        progressBar=findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);

        mStampTab = findViewById(R.id.stamp_tab_layout);
        mStampList = findViewById(R.id.stamp_list_layout);

        mActivityHelper.inflateView();
        scrollViewstamp=findViewById(R.id.stamp_list);
        assetManager = getAssets();

        ImageView downloadStamps=findViewById(R.id.btn_Downloadstamps);

        downloadStamps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intentDownStamps = new Intent(StampChooseActivity.this, Download_Stamps.class);
                startActivityForResult(intentDownStamps, DOWNLOAD_STAMPS);
            }
        });

    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == DOWNLOAD_STAMPS && resultCode == DOWNLOAD_STAMPS) {
            // Result -3 is set even if the file decodes to null.
            EditActivity.Stampchooser = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Photoeditor_Pro/" + ".thumb");
            setResult(-3);
            finish();
        }
    }

    @Override
    public void onClick(View view) {

        int i = view.getId();
        if (i == R.id.stamp_icon) {
            loading_animation = AnimationUtils.loadAnimation(this, R.anim.loading);
            progressBar.startAnimation(loading_animation);
            progressBar.setVisibility(View.VISIBLE);
            // The old tab's rows are removed before the helper switches tabs.
            getStampList().removeAllViews();
            mActivityHelper.switchStampTab(view);
        } else if (i == R.id.stamp_view_row1 || i == R.id.stamp_view_row2 || i == R.id.stamp_view_row3
                || i == R.id.stamp_view_row4 || i == R.id.stamp_view_row5) {
            Intent intent = new Intent();
            // Row views are cast to ImageViewNameMap, whose name is either a "#" color or an asset
            // path.
            ImageViewNameMap img = (ImageViewNameMap)view;
            if (img.getName().startsWith("#")){
                intent.putExtra("color", StampChooseActivityHelper.convertNameToColor(img.getName()));
                setResult(RESULT_OK - 1, intent);
                finish();
            }
            else {
                // try-with-resources closes the asset stream; if opening fails or decoding gives
                // null, the screen stays open with no result.
                try (InputStream istr = assetManager.open(img.getName())) {
                    EditActivity.Stampchooser=BitmapFactory.decodeStream(istr);
                    if (EditActivity.Stampchooser!=null) {
                        setResult(-3, intent);
                        finish();
                    }

                } catch (IOException e) {

                    e.printStackTrace();
                }
            }
        }
    }

    public LinearLayout getStampTab() {
        return mStampTab;
    }

    public void setStampTab(LinearLayout mStampTab) {
        this.mStampTab = mStampTab;
    }

    public LinearLayout getStampList() {
        return mStampList;
    }

    public void setStampList(LinearLayout mStampList) {
        this.mStampList = mStampList;
    }

    public ScrollView getScrollView() {
        return scrollViewstamp;
    }

    public AssetManager getAsset(){
        return null;
    }
    public void showProgress() {

        loadingDialog.show();
    }
    public void hideProgress(){
        loadingDialog.cancel();
        loadingDialog.dismiss();
    }
    public void showprogressbar(){
        // Only shows the view; the animation is started in onClick.
        progressBar.setVisibility(View.VISIBLE);

    }
    public void hideprogressbar(){
        progressBar.setVisibility(View.GONE);
        // Stops the animation started by a tab click and drops the reference, so the next tab
        // click loads a fresh one.
        progressBar.clearAnimation();
        loading_animation = null;

    }

}
