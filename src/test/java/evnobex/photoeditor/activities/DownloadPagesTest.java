/*
 * Checks the download pages reached from the stamp chooser, from the frame and shape screens, and
 * from the editor's background tool. download opens a page, finds the request that the png link
 * queued, writes the file at the request's destination, and broadcasts completion. The page must
 * ignore other downloads, finish, and unregister its receiver. Its result code is then handed back
 * to the screen that opened it, and each test reads what that screen shows. Non-png links must
 * queue nothing, and failed downloads must hand back RESULT_CANCELED.
 */
package evnobex.photoeditor.activities;

import static evnobex.photoeditor.EditorHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.ImageView;

import evnobex.photoeditor.R;
import evnobex.photoeditor.custom.DraggableImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadPagesTest {
    EditActivity editor;

    /**
     * Opens the page the caller started, checks its address, taps a png link on it and plays the
     * download: the file is written where the page asked, then the download completes.
     */
    <T extends Download_background> T download(Activity caller, Class<T> screen, String page, String file, Bitmap content) throws Exception {
        T activity = open(caller, screen);
        WebView web = activity.findViewById(R.id.webView);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // Even a png link with an upper-case extension returns false; the page's reaction shows
        // only as the request queued below.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page + "a.PNG"));
        ShadowDownloadManager.ShadowRequest request = queued(activity);
        File to = new File(Environment.getExternalStorageDirectory(), "Photoeditor_Pro/" + file);
        assertEquals(to.getPath(), request.getDestination().getPath());
        // The test writes the file itself, so what the caller later shows comes from content.
        try (FileOutputStream out = new FileOutputStream(to)) {
            content.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // another download of the device's ends first: the page waits for its own
        complete(request.getId() + 1);
        assertFalse(activity.isFinishing());
        // The page finishes only once the request's status is successful and its own id has been
        // broadcast.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        complete(request.getId());
        assertTrue(activity.isFinishing());
        // After finishing, no receiver for ACTION_DOWNLOAD_COMPLETE may remain registered.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
        return activity;
    }

    static ShadowDownloadManager.ShadowRequest queued(Activity page) {
        ShadowDownloadManager dm = shadowOf((DownloadManager) page.getSystemService(DownloadManager.class));
        // Takes the newest request, at count minus one, which is the one the link just queued.
        return shadowOf(dm.getRequest(dm.getRequestCount() - 1));
    }

    static void complete(long download) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, download));
        // idle runs the queued main-thread work, so the page has handled the broadcast when
        // complete returns.
        idle();
    }

    /** The backgrounds page, opened from the editor for a new background. */
    Download_background newBackgroundPage() throws Exception {
        editor = startEditor();
        press(editor, R.id.tool_background);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        return open(editor, Download_background.class);
    }

    Bitmap shown(Activity screen, int id) {
        return ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void downloadedStampIsAddedToThePicture() throws Exception {
        editor = startEditor();
        press(editor, R.id.tool_stamp);
        StampChooseActivity chooser = open(editor, StampChooseActivity.class);
        press(chooser, R.id.btn_Downloadstamps);
        Download_Stamps page = download(chooser, Download_Stamps.class, "http://localhost/stamps/", ".thumb", solid(30, 10, Color.GREEN));
        // The stamp page finishes with 1, and the chooser then reports -3 to the editor; the 30x10
        // green image becomes the first overlay.
        assertEquals(1, shadowOf(page).getResultCode());
        handBack(chooser, page);
        assertEquals(-3, shadowOf(chooser).getResultCode());
        handBack(editor, chooser);
        DraggableImageView canvas = editor.findViewById(R.id.canvas);
        Bitmap stamp = canvas.getOverlayList().get(0).mBitmap;
        assertEquals(30, stamp.getWidth());
        assertEquals(Color.GREEN, stamp.getPixel(5, 5));
    }

    @Test
    public void downloadedFrameAndShapeAreShown() throws Exception {
        editor = startEditor();
        addStamp(editor, solid(40));
        // The frame tool opens StampFrame and the shape tool opens Cropimage_inShape; both use
        // Download_Frames and show the result in main_img.
        int[] tools = {R.id.tool_frame, R.id.tool_shape};
        Class<?>[] screens = {StampFrame.class, Cropimage_inShape.class};
        int[] colours = {Color.MAGENTA, Color.CYAN};
        for (int i = 0; i < 2; i++) {
            press(editor, tools[i]);
            Activity screen = open(editor, screens[i].asSubclass(Activity.class));
            press(screen, R.id.DownloadFrames);
            Download_Frames page = download(screen, Download_Frames.class, "http://localhost/frames/", ".thumb", solid(60, 50, colours[i]));
            // Code 100 is the frame page's success result; the shown frame keeps the download's
            // 60-pixel width and its colour at the centre, (30, 25).
            assertEquals(100, shadowOf(page).getResultCode());
            handBack(screen, page);
            Bitmap frame = shown(screen, R.id.main_img);
            assertEquals(60, frame.getWidth());
            assertEquals(colours[i], frame.getPixel(30, 25));
        }
    }

    @Test
    public void backgroundIsDownloadedNewCustomOrSameSize() throws Exception {
        editor = startEditor();
        DraggableImageView canvas = editor.findViewById(R.id.canvas);
        int width = ((BitmapDrawable) canvas.getDrawable()).getBitmap().getWidth();
        // Same size scales the download to the picture's size, New keeps its own, Custom size
        // goes on to the resize screen.
        int[] choices = {2, 0, 1};
        // Result codes 118, 119 and 117 go with choices 2, 0 and 1. Only Same size scales the
        // 50-pixel download to the picture's width.
        int[] results = {118, 119, 117};
        int[] widths = {width, 50, 50};
        for (int i = 0; i < 3; i++) {
            press(editor, R.id.tool_background);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, choices[i], choices[i]);
            Download_background page = download(editor, Download_background.class, "http://localhost/backgrounds/", ".backgroundthumb", solid(50, 30, Color.RED));
            assertEquals(results[i], shadowOf(page).getResultCode());
            handBack(editor, page);
            Bitmap background = ((BitmapDrawable) canvas.getDrawable()).getBitmap();
            assertEquals(widths[i], background.getWidth());
            assertEquals(Color.RED, background.getPixel(5, 5));
        }
        // Custom size, run last, leaves ResizeImage as the next started activity.
        assertEquals(ResizeImage.class.getName(), shadowOf(editor).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aLinkThatIsNotPngLoadsAsAPage() throws Exception {
        Download_background page = newBackgroundPage();
        WebView web = page.findViewById(R.id.webView);
        // A link that does not end in png queues no download, and the page stays open.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/backgrounds/more.html"));
        assertEquals(0, shadowOf((DownloadManager) page.getSystemService(DownloadManager.class)).getRequestCount());
        assertFalse(page.isFinishing());
    }

    @Test
    public void aFailedDownloadHandsNothingBack() throws Exception {
        Download_background page = newBackgroundPage();
        WebView web = page.findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/backgrounds/a.png");
        ShadowDownloadManager.ShadowRequest request = queued(page);
        request.setStatus(DownloadManager.STATUS_FAILED);
        complete(request.getId());
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
    }
}
