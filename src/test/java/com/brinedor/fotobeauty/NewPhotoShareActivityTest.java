/*
 * Robolectric tests that start the share screen with the extras other screens put on its intent:
 * an image path, a video path or a file Uri string, plus the share source. After start-up they
 * read the ImageView and the root background. Then they tap share targets, found by tag inside the
 * share scroll view, and check each started intent for action, package, MIME type and read grant.
 * They also check its stream Uri, which readAll opens through the ContentResolver; the byte count
 * it returns must equal the source file's length. A screenshot put in BitmapCache before start
 * must be the first screen's background, and a second start with the same intent must show none.
 */
package com.brinedor.fotobeauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.brinedor.snapfilters.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import unnamed.BitmapCache;
import unnamed.ImageFileUtils;
import unnamed.StorageDirs;

/**
 * Native graphics mode keeps real pixel storage, so eraseColor and getPixel behave as on a device;
 * the red check at the centre of the shown picture depends on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewPhotoShareActivityTest {

    /**
     * One application context for the whole class, used for the file helpers, the content resolver
     * and the application shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A face-swap result is saved and scanned and its screenshot cached as the face-swap screens do, then shown and sent on. */
    @Test
    public void faceSwapPhotoIsShownAndSentToTheTappedApp() throws Exception {
        // The 40x30 size and the red fill identify this picture once the screen has loaded it back
        // from disk.
        Bitmap result = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        result.eraseColor(Color.RED);
        File file = ImageFileUtils.saveBitmap(result);
        ImageFileUtils.scanFile(file.getAbsolutePath(), app);
        // saveBitmap must write into the media directory that StorageDirs reports, and scanFile
        // must hand the same absolute path to the media scanner shadow.
        assertEquals(StorageDirs.getMediaDir(app), file.getParentFile());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
        Bitmap screenshot = Bitmap.createBitmap(20, 15, Bitmap.Config.ARGB_8888);
        // The exact object put here must come back as the root background, so the screen has to
        // take it from the cache and not decode a copy.
        BitmapCache.getInstance().put("screenshot", screenshot);

        Intent start = new Intent(app, NewPhotoShareActivity.class);
        start.putExtra("image_file_path", file.getAbsolutePath());
        start.putExtra(NewPhotoShareActivity.EXTRA_SHARE_FROM, "share_from_mnewactivity");
        start.putExtra("StartCameraFromShortCut", true);
        // setup() runs create, start and resume, so the picture and background are in place before
        // any view is read.
        NewPhotoShareActivity share = Robolectric.buildActivity(NewPhotoShareActivity.class, start).setup().get();

        // The casts assume the screen sets a BitmapDrawable on the image view; any other drawable
        // would throw ClassCastException here.
        Bitmap shown = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.share_image)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());
        // The point (20, 15) is the centre of the 40x30 picture; the loose thresholds allow small
        // colour shifts if the saved file re-encodes the bitmap.
        assertTrue(Color.red(shown.getPixel(20, 15)) > 200 && Color.green(shown.getPixel(20, 15)) < 60);
        assertSame(screenshot, ((BitmapDrawable) share.findViewById(R.id.share_root).getBackground()).getBitmap());
        // a later share from a screen that caches no screenshot (the preview) shows none
        NewPhotoShareActivity later = Robolectric.buildActivity(NewPhotoShareActivity.class, start).setup().get();
        // Only the kind of background is checked, so null or a plain colour both pass.
        assertFalse(later.findViewById(R.id.share_root).getBackground() instanceof BitmapDrawable);

        share.findViewById(R.id.share_scrollview).findViewWithTag("sync_instagram").performClick();
        // getNextStartedActivity removes the intent it returns, so the next tap's intent is read
        // fresh below.
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.instagram.android", sent.getPackage());
        assertEquals("image/*", sent.getType());
        // Tests one bit with a mask, because other flags may be set alongside the read grant.
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // Reading the Uri back must give the file's full byte count, which shows the content Uri
        // points at the saved picture.
        assertEquals(file.length(), readAll(stream));

        share.findViewById(R.id.share_scrollview).findViewWithTag("sync_more").performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent offered = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, offered.getAction());
        // The intent inside the chooser has no package, so the system offers every app that
        // accepts it, with the same stream as the direct share.
        assertNull(offered.getPackage());
        assertEquals(stream, offered.getParcelableExtra(Intent.EXTRA_STREAM));

        // a target that is not installed: no app opens, a toast says so
        shadowOf(app).checkActivities(true);
        share.findViewById(R.id.share_scrollview).findViewWithTag("sync_twitter").performClick();
        assertNull(shadowOf(share).getNextStartedActivity());
        assertEquals(app.getString(R.string.share_app_not_installed), ShadowToast.getTextOfLatestToast());
    }

    /** The video the player made is sent as a video. */
    @Test
    public void videoFromPlayerIsSentAsVideo() throws Exception {
        // Only the length of this file is compared later, so eight bytes are enough as its
        // content.
        File video = StorageDirs.createOutputFile(false, app);
        FileOutputStream out = new FileOutputStream(video);
        out.write(new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'});
        out.close();

        Intent start = new Intent(app, NewPhotoShareActivity.class);
        start.putExtra("ISSHAREVIDEO", true);
        start.putExtra("VideoFilePath", video.getAbsolutePath());
        NewPhotoShareActivity share = Robolectric.buildActivity(NewPhotoShareActivity.class, start).setup().get();

        share.findViewById(R.id.share_scrollview).findViewWithTag("sync_facebook").performClick();
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.facebook.katana", sent.getPackage());
        assertEquals("video/*", sent.getType());
        assertEquals(video.length(), readAll((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    /** The art-style screen hands over a file:// Uri; with no picture at all the screen closes. */
    @Test
    public void pictureGivenByUriIsSentAndNoPictureCloses() throws Exception {
        Bitmap styled = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        File file = ImageFileUtils.saveBitmap(styled);

        Intent start = new Intent(app, NewPhotoShareActivity.class);
        // The picture comes as a file-scheme Uri string rather than a path, yet the tap below must
        // still send all of its bytes.
        start.putExtra("PhotoShareActivity_ToShareImageUri", Uri.fromFile(file).toString());
        NewPhotoShareActivity share = Robolectric.buildActivity(NewPhotoShareActivity.class, start).setup().get();
        share.findViewById(R.id.share_scrollview).findViewWithTag("sync_line").performClick();
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals("jp.naver.line.android", sent.getPackage());
        assertEquals(file.length(), readAll((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)));

        NewPhotoShareActivity empty = Robolectric.buildActivity(NewPhotoShareActivity.class,
                new Intent(app, NewPhotoShareActivity.class)).setup().get();
        // An intent with none of the picture extras must make the screen finish during setup.
        assertTrue(empty.isFinishing());
    }

    /** The byte count another app reads through the shared Uri. */
    private long readAll(Uri uri) throws Exception {
        InputStream in = app.getContentResolver().openInputStream(uri);
        long count = 0;
        while (in.read() != -1) {
            count++;
        }
        in.close();
        return count;
    }
}
