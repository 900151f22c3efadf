/*
 * Runs the video-sticker download path end to end under Robolectric. A local server serves a zip
 * built from a bundled sticker's files. The tests either tap the sticker in the camera's sticker
 * pager or call the downloader directly. They then check the files unpacked under the app's files
 * dir, the repository and grid entries, and the ACTION_VIDEO_STICKER_DOWNLOADED broadcast. One
 * test checks that using a downloaded but unbought sticker only raises dialogs and records
 * nothing, and another that a corrupt zip or a stopped server leaves the repository as it was. The
 * server's address reaches the app through a preference set before each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.brinedor.beautyui.gpuimage.sample.activity.ActivityCameraNew;
import com.brinedor.beautyui.gpuimage.sample.activity.CameraFixture;
import com.brinedor.snapfilters.R;
import com.brinedor.tiezhicam.VideoStickerIconScrollView;
import com.brinedor.tiezhicam.VideoStickerInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class VideoStickerDownloaderTest {
    @Rule
    public StickerFixture fixture = new StickerFixture();
    /**
     * A fresh folder is made for every test, so a zip overwritten in one test does not carry into
     * the next.
     */
    @Rule
    public TemporaryFolder serverRoot = new TemporaryFolder();
    private StickerDownloadServer server;
    private Application app;
    /**
     * Kept as a field so the third test can overwrite the served zip in place.
     */
    private File zipOnServer;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the bundled conf.json names sticker 2001's zip relative to the sticker server
        zipOnServer = new File(serverRoot.newFolder("videosticker"), "videosticker_style_2001.zip");
        // The zip repackages bundled sticker 1001's icon and video under a conf.json for id 2001.
        write(zipOnServer, stickerZip(2001));
        server = new StickerDownloadServer(serverRoot.getRoot());
        // start() returns the address stored in the preference, and it is written before any
        // activity is built or download begun, so both use this server.
        PrefsHelper.putString(app, ScreenSizeHelper.STICKER_SERVER_PREF, server.start());
    }

    @After
    public void tearDown() {
        // Runs after every test, including the third, which has already stopped the server itself.
        server.stop();
    }

    @Test
    public void tappedStickerIsDownloadedUnzippedAddedAndHandedToTheCameraGrid() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityCameraNew.launchRealtime(home, 1);
        // launchRealtime starts the camera from the home activity, so the intent is read back from
        // its shadow and used to build the camera.
        Intent intent = shadowOf(home).getNextStartedActivity();
        ActivityCameraNew camera = Robolectric.buildActivity(ActivityCameraNew.class, intent).setup().get();
        ViewPager pager = StickerFixture.openStickers(camera);
        pager.setCurrentItem(2); // Local, Hot, Cute
        // The cell for 2001 is polled for rather than read at once, because the page's cells need
        // not exist right after setCurrentItem.
        StickerFixture.await("the Cute page", () -> StickerFixture.cell(pager, 2001) != null);
        View cell = StickerFixture.cell(pager, 2001);
        // The cell's parent grid holds the sticker list whose entry is checked after the download.
        VideoStickerIconScrollView grid = (VideoStickerIconScrollView) cell.getParent();
        // Before the tap the download badge shows, marking 2001 as not yet on the device.
        assertEquals(View.VISIBLE, cell.findViewById(R.id.downloadview).getVisibility());

        StickerFixture.tap(cell);
        // The download counts as done once the grid's entry for 2001 no longer needs loading.
        StickerFixture.await("the downloaded sticker in the grid", () -> !entry(grid, 2001).needLoad);

        Intent sent = lastBroadcast();
        // The defaults of 0 and false make the checks fail if the broadcast lacks either extra.
        assertEquals(2001, sent.getIntExtra(ActivityCameraNew.EXTRA_VIDEO_RES_ID, 0));
        assertTrue(sent.getBooleanExtra(ActivityCameraNew.EXTRA_HAS_LOADED, false));
        File folder = new File(app.getFilesDir(), "videosticker/videosticker_style_2001");
        VideoStickerInfo added = StickerRepository.getInstance().findSticker(2001);
        // The check is for the same instance, not an equal copy: the grid holds the very entry the
        // repository now returns.
        assertSame(added, entry(grid, 2001));
        assertEquals(new File(folder, "icon.png").getPath(), added.icon);
        assertTrue(new File(folder, "v.mp4").isFile());
        assertEquals(new File(folder, "v.mp4").getPath(), added.baseInfo.groups.get(0).path);
        // The downloaded zip is gone once unpacked, so only the folder is left.
        assertFalse(new File(folder.getPath() + ".zip").exists());
        assertSame(added, StickerRepository.getInstance().findStickerInGroups(2001));
        // The badge's hiding is polled for, because the redraw need not happen at the moment the
        // entry changes.
        StickerFixture.await("the cell redrawn", () -> StickerFixture.cell(pager, 2001).findViewById(R.id.downloadview).getVisibility() != View.VISIBLE);
    }

    @Test
    public void lockedStickerAsksToBuyOnTapAndOnHoldAndTakesNothing() throws Exception {
        Activity home = CameraFixture.caller();
        ActivityCameraNew.launchCamera(home, 1111);
        ActivityCameraNew camera = CameraFixture.start(home);
        ViewPager pager = StickerFixture.openStickers(camera);
        pager.setCurrentItem(2);
        StickerFixture.await("the Cute page", () -> StickerFixture.cell(pager, 2001) != null);
        VideoStickerIconScrollView grid = (VideoStickerIconScrollView) StickerFixture.cell(pager, 2001).getParent();
        StickerFixture.tap(StickerFixture.cell(pager, 2001));
        StickerFixture.await("the downloaded sticker", () -> !entry(grid, 2001).needLoad);
        // The now-downloaded cell is tapped again, so the record button below is pressed with 2001
        // chosen.
        StickerFixture.tap(StickerFixture.cell(pager, 2001));

        View button = camera.findViewById(R.id.button_continous_record);
        // A short press (down then up) must bring up PurchaseDialog, and clicking its primary
        // button still leaves the video sticker unbought.
        CameraFixture.touch(button, MotionEvent.ACTION_DOWN);
        CameraFixture.touch(button, MotionEvent.ACTION_UP);
        Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(pay instanceof PurchaseDialog && pay.isShowing());
        pay.findViewById(R.id.purchase_primary).performClick();
        assertFalse(PurchaseState.isVideoStickerBought());

        // A 700 ms hold raises a further showing dialog, distinct from the first one.
        CameraFixture.hold(button, 700);
        assertTrue(ShadowDialog.getLatestDialog() != pay && ShadowDialog.getLatestDialog().isShowing());
        CameraFixture.settle();
        // After settling, an empty media dir and no started activity show that nothing was
        // recorded or opened.
        assertEquals(0, StorageDirs.getMediaDir(camera).list().length);
        assertNull(shadowOf(camera).getNextStartedActivity());
    }

    @Test
    public void brokenZipOrUnreachableServerAddsNothingAndReportsNotLoaded() throws Exception {
        StickerRepository repo = StickerRepository.getInstance();
        VideoStickerInfo wanted = repo.findStickerInGroups(2001);
        // The count of repository stickers is taken up front, so any sticker added by a failed
        // download shows as a change in size.
        int before = repo.stickers.size();

        // Bytes that are not a zip let the fetch succeed but make the unpack step fail.
        write(zipOnServer, "not a zip".getBytes("UTF-8"));
        VideoStickerDownloader.getInstance().download(wanted);
        StickerFixture.await("the broken download's broadcast", () -> lastBroadcast() != null);
        assertNotLoaded(repo, before);

        // This is cleared so lastBroadcast cannot return the first failure's intent while the
        // second failure is awaited.
        shadowOf(app).clearBroadcastIntents();
        // With the server stopped, the fetch itself fails.
        server.stop();
        VideoStickerDownloader.getInstance().download(wanted);
        StickerFixture.await("the failed download's broadcast", () -> lastBroadcast() != null);
        assertNotLoaded(repo, before);
    }

    private void assertNotLoaded(StickerRepository repo, int stickersBefore) {
        // The default is true, so a broadcast without the flag fails this check.
        assertFalse(lastBroadcast().getBooleanExtra(ActivityCameraNew.EXTRA_HAS_LOADED, true));
        assertEquals(2001, lastBroadcast().getIntExtra(ActivityCameraNew.EXTRA_VIDEO_RES_ID, 0));
        assertNull(repo.findSticker(2001));
        assertEquals(stickersBefore, repo.stickers.size());
        // The group entry still needs loading, and the downloader no longer counts 2001 as in
        // progress.
        assertTrue(repo.findStickerInGroups(2001).needLoad);
        assertFalse(VideoStickerDownloader.getInstance().isDownloading(2001));
    }

    private Intent lastBroadcast() {
        // Searches newest first so the latest download broadcast wins, and gives null until one is
        // sent, which is the condition the awaits poll.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (ActivityCameraNew.ACTION_VIDEO_STICKER_DOWNLOADED.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    private static VideoStickerInfo entry(VideoStickerIconScrollView grid, int resId) {
        // Returns the grid's own object, so callers can compare it by identity, or null when the
        // grid has no entry for that id.
        for (VideoStickerInfo info : grid.getStickerList()) {
            if (info.resId == resId) {
                return info;
            }
        }
        return null;
    }

    private byte[] stickerZip(int id) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // toByteArray runs after this block, once the zip stream is closed and its central
        // directory written, since bytes read earlier would not unzip.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("conf.json"));
            // conf.json names icon.png and v.mp4 relative to the zip, and the first test sees
            // these turned into paths under the unpacked folder.
            zip.write(("{\"id\":" + id + ",\"iconUrl\":\"icon.png\",\"filterName\":\"Origin\",\"videolist\":"
                    + "[{\"videoid\":1,\"videofile\":\"v.mp4\",\"usefollow\":1,\"iteminfo\":[{\"itemid\":1}]}]}").getBytes("UTF-8"));
            for (String name : new String[]{"icon.png", "v.mp4"}) {
                zip.putNextEntry(new ZipEntry(name));
                // Both entries are copied from bundled sticker 1001's assets, 4096 bytes at a
                // time.
                try (InputStream in = app.getAssets().open("videosticker/videosticker_style_1001/" + name)) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        zip.write(buffer, 0, n);
                    }
                }
            }
        }
        return bytes.toByteArray();
    }

    private static void write(File file, byte[] data) throws Exception {
        // Overwrites any existing file, which the third test uses to corrupt the served zip.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
