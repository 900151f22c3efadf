/*
 * Reads what to share from the intent extras, either a file path or a content Uri, and closes at
 * once when neither arrives. It shows a screen-sized preview of the picture or a video frame, and
 * puts the blurred screenshot taken from BitmapCache behind it. When a share-bar key is picked, it
 * builds one ACTION_SEND intent with a readable content Uri. "More" opens the system chooser, a
 * known key is sent to its mapped package, and a missing app shows a toast. Every pick is logged
 * with the source screen.
 */
package com.brinedor.fotobeauty;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.brinedor.ad.StaticFlurryEvent;
import com.brinedor.share.ShareScrollView;
import com.brinedor.snapfilters.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import unnamed.BitmapCache;
import unnamed.BitmapUtils;
import unnamed.DebugLog;
import unnamed.ShareCallback;

/**
 * The share screen every result screen ends in. It shows the saved picture (or a frame of the saved
 * video) over the blurred screenshot the result screen left in BitmapCache ("screenshot"), and
 * sends the file to the app picked in the share bar with ACTION_SEND; "More" offers the system
 * chooser.
 * <p>
 * Extras: "image_file_path" (a file path) or "PhotoShareActivity_ToShareImageUri" (a file:// or
 * content:// Uri string) for a picture; "ISSHAREVIDEO" = true and "VideoFilePath" for a video;
 * EXTRA_SHARE_FROM, the screen the share comes from.
 */
public class NewPhotoShareActivity extends Activity implements ShareCallback {

    /**
     * The key of the screen the share comes from.
     */
    public static final String EXTRA_SHARE_FROM = "PhotoActivity_from";

    /**
     * Intent extra keys read by readExtras; callers must use these exact strings.
     */
    private static final String EXTRA_IMAGE_FILE_PATH = "image_file_path";
    private static final String EXTRA_IMAGE_URI = "PhotoShareActivity_ToShareImageUri";
    private static final String EXTRA_IS_VIDEO = "ISSHAREVIDEO";
    private static final String EXTRA_VIDEO_FILE_PATH = "VideoFilePath";

    /**
     * The share-bar key that opens the chooser instead of a fixed app.
     */
    private static final String KEY_MORE = "sync_more";

    /**
     * The app each share-bar key sends to.
     */
    private static final HashMap<String, String> TARGET_PACKAGES = new HashMap<String, String>();

    static {
        // Keys missing from this map are logged but send nothing.
        TARGET_PACKAGES.put("sync_facebook", "com.facebook.katana");
        TARGET_PACKAGES.put("sync_instagram", "com.instagram.android");
        TARGET_PACKAGES.put("sync_twitter", "com.twitter.android");
        TARGET_PACKAGES.put("sync_line", "jp.naver.line.android");
        // Two keys send to the same package, so both produce the same intent.
        TARGET_PACKAGES.put("sync_moment", "com.tencent.mm");
        TARGET_PACKAGES.put("sync_wechat", "com.tencent.mm");
        TARGET_PACKAGES.put("sync_qqzone", "com.qzone");
        TARGET_PACKAGES.put("sync_qq", "com.tencent.mobileqq");
        TARGET_PACKAGES.put("sync_sina", "com.sina.weibo");
    }

    /**
     * The file to share when it is given by path; else contentUri holds the picture.
     */
    private String filePath;
    /**
     * Set only for image Uris whose scheme is neither empty nor file; in every other case filePath
     * is used.
     */
    private Uri contentUri;
    private boolean isVideo;
    private String shareFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_photo_share);

        readExtras(getIntent());
        // Nothing to show or send, so the screen closes before any view is wired.
        if (filePath == null && contentUri == null) {
            finish();
            return;
        }

        showPreview();

        // the blurred screenshot the result screen left behind, as the background; taken once, so
        // a later share from a screen that caches none does not show it
        Bitmap screenshot = BitmapCache.getInstance().remove("screenshot");
        // With no cached screenshot, the layout's own background stays.
        if (screenshot != null) {
            findViewById(R.id.share_root).setBackground(new BitmapDrawable(getResources(), screenshot));
        }

        ShareScrollView shareBar = (ShareScrollView) findViewById(R.id.share_scrollview);
        shareBar.setCallback(this);

        findViewById(R.id.share_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void readExtras(Intent intent) {
        // The video flag is read first, because it decides which extras count.
        isVideo = intent.getBooleanExtra(EXTRA_IS_VIDEO, false);
        shareFrom = intent.getStringExtra(EXTRA_SHARE_FROM);
        if (isVideo) {
            // For a video, only the path extra is used and the Uri extra is ignored.
            filePath = intent.getStringExtra(EXTRA_VIDEO_FILE_PATH);
            return;
        }
        filePath = intent.getStringExtra(EXTRA_IMAGE_FILE_PATH);
        String uriString = intent.getStringExtra(EXTRA_IMAGE_URI);
        // A path extra takes precedence; the Uri extra is used only without it.
        if (filePath == null && uriString != null) {
            Uri uri = Uri.parse(uriString);
            if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                filePath = uri.getPath();
            } else {
                contentUri = uri;
            }
        }
    }

    /**
     * Shows the picture sampled to the screen size, or a frame of the video.
     */
    private void showPreview() {
        Bitmap preview = null;
        if (isVideo) {
            // createVideoThumbnail returns null when no frame can be read, leaving the layout's
            // image in place.
            preview = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
        } else {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            try {
                // decodeSampled receives two separately opened streams of the same picture,
                // bounded by the screen size; an open failure is logged and leaves no preview.
                preview = BitmapUtils.decodeSampled(openPicture(), openPicture(), dm.widthPixels, dm.heightPixels);
            } catch (IOException e) {
                DebugLog.logThrowable(e);
            }
        }
        // A null preview keeps whatever image the layout already shows.
        if (preview != null) {
            ((ImageView) findViewById(R.id.share_image)).setImageBitmap(preview);
        }
    }

    private InputStream openPicture() throws IOException {
        if (contentUri != null) {
            return getContentResolver().openInputStream(contentUri);
        }
        return new FileInputStream(filePath);
    }

    /**
     * A content Uri other apps may read: the given one, or the file's through this app's
     * FileProvider.
     */
    private Uri sharedUri() {
        if (contentUri != null) {
            return contentUri;
        }
        // The authority must match the FileProvider declared for this package;
        // FileProvider.getUriForFile throws IllegalArgumentException for a file outside its
        // configured paths.
        return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(filePath));
    }

    @Override
    public void onShareSelected(String key, ShareScrollView view) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(isVideo ? "video/*" : "image/*");
        send.putExtra(Intent.EXTRA_STREAM, sharedUri());
        // Lets the receiving app read the content Uri without holding its own storage permission.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // String.valueOf turns a missing source screen into the text "null", not an exception.
        StaticFlurryEvent.logEventKV("NewPhotoShare", key, String.valueOf(shareFrom));

        // The chooser wraps the same intent, so the read grant and stream go with it.
        if (KEY_MORE.equals(key)) {
            startActivity(Intent.createChooser(send, getString(R.string.share_to)));
            return;
        }

        String targetPackage = TARGET_PACKAGES.get(key);
        // Unmapped keys end here, after the pick has been logged.
        if (targetPackage == null) {
            return;
        }
        send.setPackage(targetPackage);
        try {
            // An uninstalled target package throws ActivityNotFoundException, which becomes a
            // toast.
            startActivity(send);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.share_app_not_installed, Toast.LENGTH_SHORT).show();
        }
    }
}
