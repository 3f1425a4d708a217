/*
 * Loads a web page into a WebView and turns a tap on any link whose extension contains "png" into
 * a DownloadManager download to getFileName() in Photoeditor_Pro/, replacing any earlier file of
 * that name. While the download runs a loading dialog covers the screen. A one-off receiver on the
 * application context waits for that download's completion broadcast, calls setDownloadResult only
 * on success, and then finishes. getPageUrl, getFileName and setDownloadResult are protected so
 * subclasses can change the page, the target file and the result. NetworkStateReceiver is
 * registered in onResume and unregistered in onPause, and it hides or reloads the page as
 * connectivity changes; the scroll listener follows the same pattern with onStart and onStop.
 */
package evnobex.photoeditor.activities;

import evnobex.photoeditor.R;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.File;
import java.util.Vector;

/**
 * Shows the background web page and turns any tapped link whose extension contains "png" into a
 * download to one fixed hidden file. When that download finishes it sets, where it succeeded, a
 * result code chosen by the extra it was started with, then finishes.
 */
public class Download_background extends AppCompatActivity {
    WebView webView;
    /**
     * Holds the last known connectivity: set once in onCreate from the active network, then
     * rewritten by NetworkStateReceiver on each connectivity broadcast.
     */
    public boolean isConnected;
    NetworkStateReceiver receiver;
    /**
     * Kept in a field so onStop removes the same instance that onStart added.
     */
    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener;
    SwipeRefreshLayout swipeLayout;
    /**
     * Assigned before the page is requested, so it is non-null by the time a link tap can lead to
     * setDownloadResult reading its extras.
     */
    Intent startIntent;

    private StartAppAd startAppAd = new StartAppAd(this);
    LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_download_background);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Shown by MyBrowser when a download is queued and cancelled by that download's completion
        // receiver.
        progressDialog = new LoadingDialog(this);

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when no network is active, so that case counts as
        // disconnected.
        if (networkInfo != null && networkInfo.isConnected()) {
            isConnected = true;
        } else {
            isConnected = false;
        }
        // Only created here; onResume, which always follows onCreate, registers it.
        receiver = new NetworkStateReceiver(this);

        Banner startAppBanner = findViewById(R.id.startAppBanner);
        startAppBanner.showBanner();
        startIntent = getIntent();
        webView = findViewById(R.id.webView);
        webView.loadUrl(getPageUrl());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setUserAgentString(
                    WebSettings.getDefaultUserAgent(getApplicationContext()));
        }
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        WebSettings webSettings = webView.getSettings();
        webView.getSettings().setLoadsImagesAutomatically(true);

        webSettings.setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);

        webView.clearCache(true);

        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Cached copies are preferred even when stale, but the cache was emptied just above, so
        // the first load still goes to the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setAppCacheEnabled(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // MyBrowser intercepts link taps for downloads and drives the pull-to-refresh spinner.
        webView.setWebViewClient(new MyBrowser());

        swipeLayout = findViewById(R.id.swiperefresh);
        swipeLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        webView.reload();
                    }
                }
        );
    }

    /**
     * The page's address; Download_Stamps and Download_Frames name their own pages.
     */
    protected String getPageUrl() {
        return getString(R.string.urldownloadBackgrounds);
    }

    /**
     * The file in Photoeditor_Pro/ that a download is written to.
     */
    protected String getFileName() {
        return ".backgroundthumb";
    }

    /**
     * Sets the result when a download completes successfully. With none of the three extras, no
     * result is set and the caller gets RESULT_CANCELED.
     */
    protected void setDownloadResult() {
        // The extras are checked in this order and the first match wins, so an intent carrying
        // both BACKGROUNDdownload_NEW and BACKGROUNDdownload_CUSTOMSIZE gets 119.
        if (startIntent.getExtras() != null && startIntent.getExtras().containsKey("BACKGROUNDdownload_NEW")) {
            setResult(119);//new background
        } else if (startIntent.getExtras() != null && startIntent.getExtras().containsKey("BACKGROUNDdownload_CUSTOMSIZE")) {
            setResult(117);//new custom background
        } else if (startIntent.getExtras() != null && startIntent.getExtras().containsKey("BACKGROUNDdownload_OLDSIZE")) {
            setResult(118);//new same size background
        }
    }

    @Override
    public void onStart() {
        // Re-enables pull-to-refresh on every scroll of the tree.
        swipeLayout.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener =
                new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        swipeLayout.setEnabled(true);
                    }
                });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 3000);

        super.onStart();
    }

    @Override
    public void onStop() {
        // onStart adds the listener again.
        swipeLayout.getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
        super.onStop();
    }


    /**
     * Shows an ad only if isReady already reports true right after the load is requested;
     * otherwise nothing is shown.
     */
    public void ShowStartappAd() {
        startAppAd.loadAd();
        if (startAppAd.isReady()) {
            startAppAd.showAd();
        }
    }

    @Override
    protected void onPause() {
        // Must stay paired with the registration in onResume, because unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

    }

    public class MyBrowser extends WebViewClient {
        Vector<String> rets = new Vector<>();

        /**
         * Returns false for every URL, so the WebView keeps handling the navigation itself; png
         * links also start a download.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {

            // Registered on the application context for every download completion; only the one
            // queued here ends this activity, with its result where the download succeeded.
            final long[] queued = {-1};
            BroadcastReceiver onComplete = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A broadcast without the id extra gives -1. queued is a one-element array so
                    // that this receiver, created before enqueue, can read the id that enqueue
                    // assigns later.
                    long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    if (id != queued[0]) {
                        return;
                    }
                    context.unregisterReceiver(this);
                    progressDialog.cancel();
                    Cursor download = ((DownloadManager) context.getSystemService(DOWNLOAD_SERVICE)).query(new DownloadManager.Query().setFilterById(id));
                    // If the query finds no row, for example because the download was removed, no
                    // result is set and the activity still finishes.
                    if (download.moveToFirst() && download.getInt(download.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                        setDownloadResult();
                    }
                    download.close();
                    finish();
                }
            };
            // getFileExtensionFromUrl ignores any query or fragment and returns an empty string
            // when the URL has no extension. For example, ".../bg1.png?v=2" gives "png", while a
            // URL without an extension never matches.
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            if (extension.toLowerCase().contains("png")) {
                DownloadManager downloadManager = (DownloadManager) Download_background.this.getSystemService(DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                File thumbfile;
                thumbfile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Photoeditor_Pro/" + getFileName());
                // Any earlier file at the same path is deleted before the new download is queued.
                if (thumbfile.exists()) {
                    thumbfile.delete();
                    String path = thumbfile + "";
                    File file = new File(path);
                    if (file.isFile()) {
                        rets.add(path);
                    }
                    String[] retArray = new String[rets.size()];
                    rets.toArray(retArray);
                }
                webView.stopLoading();
                progressDialog.show();
                request.allowScanningByMediaScanner();
                request.setMimeType("image/*"); //if you want to download only image file
                // Hidden visibility requires the DOWNLOAD_WITHOUT_NOTIFICATION permission; the
                // loading dialog is then the only sign of progress.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                request.setDestinationUri(Uri.fromFile(thumbfile));
                // The id returned by enqueue is the one the completion receiver compares against.
                queued[0] = downloadManager.enqueue(request);
                // Registered only after enqueue; it unregisters itself when its download completes.
                getApplicationContext().registerReceiver(onComplete, new IntentFilter(
                        DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            }


            return false;
        }

        public void onPageFinished(WebView view, String url) {
            // Turns off the spinner that onPageStarted turned on, including after a
            // pull-to-refresh reload.
            swipeLayout.setRefreshing(false);
            super.onPageFinished(view, url);
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            swipeLayout.setRefreshing(true);
        }
    }

    /**
     * Also uses the outer activity's webView directly, so it must only run while that activity's
     * views exist.
     */
    public class NetworkStateReceiver extends BroadcastReceiver {
        private Download_background download_background;


        public NetworkStateReceiver(Download_background download_background) {
            this.download_background = download_background;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager CManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo NInfo = CManager.getActiveNetworkInfo();

            // If the Internet is connected, load the webView

            if (NInfo != null && NInfo.isConnected()) {
                download_background.isConnected = true;
                download_background.setTitle(R.string.app_name);
                webView.setVisibility(View.VISIBLE);
                // CONNECTIVITY_ACTION is a sticky broadcast, so registering in onResume delivers
                // the current state at once; while connected, every resume therefore reloads the
                // page.
                webView.reload();
            } else {
                download_background.isConnected = false;
                download_background.setTitle(R.string.networkrequest);
                webView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first and finishes only when there is no history
        // left; finishing this way sets no result.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
