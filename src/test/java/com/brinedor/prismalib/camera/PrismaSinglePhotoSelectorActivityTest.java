/*
 * Checks the single photo picker against a fake media store with one photo. setUp registers that
 * store as the media store provider, serves a JPEG for its content Uri and binds the scanner
 * service in-process, so the picker's scan and grid work without a device. One test checks that an
 * album chosen while a scan is still running keeps a single grid when the scan ends. The other
 * checks that a picked photo returns to the caller as the activity result.
 */
package com.brinedor.prismalib.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.photoselector.MediaStorePhotosDB;
import com.brinedor.photoselector.MediaStoreScannerService;
import com.brinedor.photoselector.activity.PhotoSelectorGridFragment;
import com.brinedor.snapfilters.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrismaSinglePhotoSelectorActivityTest {

    /** The media store with one photo: id 7 in the album "Camera". */
    public static class MediaStoreWithOnePhoto extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        /**
         * Every query gets the same single row, whatever the Uri, projection or selection: id 7 in
         * bucket 11 named "Camera"; id 7 is the photo Uri's last segment.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
            cursor.addRow(new Object[]{7L, 11L, "Camera"});
            return cursor;
        }

        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Inserts, deletes and updates change nothing.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The content Uri of the store's only row; the picker must hand back exactly this Uri.
     */
    private final Uri photo = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");

    /** One photo in the media store, storage allowed, and the scanner service bound for real. */
    @Before
    public void setUp() {
        // Storage is granted up front, so the picker reads the media store without a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreWithOnePhoto());
        final byte[] jpeg = PrismaPhotos.jpeg(64, 48);
        // A new stream on every call, so each open reads the JPEG from its first byte.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(photo, new Supplier<InputStream>() {
            public InputStream get() {
                return new ByteArrayInputStream(jpeg);
            }
        });
        // The service is created here, which starts its scan; the picker's bindService gets this
        // service's binder.
        MediaStoreScannerService service = Robolectric.buildService(MediaStoreScannerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaStoreScannerService.class), service.onBind(new Intent()));
    }

    /** Opens the picker with the caller's intent and taps the first photo of its grid. */
    private PrismaSinglePhotoSelectorActivity pickFirstPhoto(Intent intent) throws Exception {
        final PrismaSinglePhotoSelectorActivity picker =
                Robolectric.buildActivity(PrismaSinglePhotoSelectorActivity.class, intent).setup().get();
        // The grid is null until its fragment's view is attached, and has no children until the
        // scan fills it.
        PrismaPhotos.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                GridView grid = picker.findViewById(R.id.photo_selector_grid);
                return grid != null && grid.getChildCount() > 0;
            }
        });
        GridView grid = picker.findViewById(R.id.photo_selector_grid);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        return picker;
    }

    @Test
    public void albumPickedBeforeTheScanEndsKeepsItsOneGrid() throws Exception {
        // These albums come from the scan of the service created in setUp; the MediaStorePhotosDB
        // instance keeps them, so the picker already lists them.
        PrismaPhotos.waitFor(new Callable<Boolean>() { // the albums of an earlier scan
            public Boolean call() {
                return MediaStorePhotosDB.getInstance().getAlbums().size() == 2;
            }
        });
        // Built but not created, so this scanner has not started scanning; it is bound in place of
        // the setUp service.
        ServiceController<MediaStoreScannerService> scanner = Robolectric.buildService(MediaStoreScannerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaStoreScannerService.class), scanner.get().onBind(new Intent()));
        final PrismaSinglePhotoSelectorActivity picker =
                Robolectric.buildActivity(PrismaSinglePhotoSelectorActivity.class).setup().get();

        // The title bar opens the album list.
        picker.findViewById(R.id.photo_actionbar_title_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView albums = picker.findViewById(R.id.photo_collection_list);
        // The row view is made by the adapter itself rather than taken from the list's children;
        // row 1 must be the album that the title later shows as "Camera".
        albums.performItemClick(albums.getAdapter().getView(1, null, albums), 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The scan ends only after the album was chosen, which is the order this test is about.
        scanner.create(); // the scan starts late and ends now
        PrismaPhotos.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // firstScanDone is read by reflection, because it is not reachable from the test
                // otherwise.
                return ReflectionHelpers.getField(scanner.get(), "firstScanDone");
            }
        });
        // Runs what the scan's end posted to the main thread, such as grid updates.
        shadowOf(Looper.getMainLooper()).idle();

        // A late scan must not add a second grid fragment next to the one the album choice made.
        int grids = 0;
        for (Fragment fragment : picker.getSupportFragmentManager().getFragments()) {
            grids += fragment instanceof PhotoSelectorGridFragment ? 1 : 0;
        }
        assertEquals(1, grids);
        assertEquals("Camera", ((TextView) picker.findViewById(R.id.photo_actionbar_title)).getText().toString());
    }

    @Test
    public void pickedPhotoGoesBackToTheCaller() throws Exception {
        // No requestCode extra here: this is the path that returns the photo as the result.
        PrismaSinglePhotoSelectorActivity picker =
                pickFirstPhoto(new Intent(app, PrismaSinglePhotoSelectorActivity.class));

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(photo, shadowOf(picker).getResultIntent().getData());
        // Nothing else is started, unlike the openFromPicker helper of OnePhotoSwapActivityTest,
        // which passes a requestCode and gets the swap screen started.
        assertNull(shadowOf(picker).getNextStartedActivity());
    }
}
