/*
 * Robolectric tests of StickerRepository. The first checks the catalogue built from bundled assets
 * and waits for it to be written as archives under files/videosticker. It then clears the
 * singletons and checks the catalogue read back. The second serves feeds from a temporary folder
 * through StickerDownloadServer. It checks that fetchRemote uses the feed cached in preferences
 * when the server does not answer, and replaces the groups and caches both feeds when it does. The
 * StickerFixture rule resets the singletons before and after each test.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brinedor.tiezhicam.VideoStickerInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;

@RunWith(RobolectricTestRunner.class)
public class StickerRepositoryTest {
    @Rule
    public StickerFixture fixture = new StickerFixture();
    @Rule
    public TemporaryFolder serverRoot = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void catalogueLoadsFromBundledAssetsAndSurvivesSaveAndReload() throws Exception {
        // After the rule's reset, this getInstance call builds a fresh catalogue.
        assertBundledCatalogue(StickerRepository.getInstance());
        File dir = new File(app.getFilesDir(), "videosticker");
        final File stickers = new File(dir, "videosticker_archive.archive");
        final File groups = new File(dir, "videosticker_archive_list.archive");
        // The archives appear later, so the test polls for all three files before reloading.
        StickerFixture.await("the saved catalogue", () -> stickers.isFile() && groups.isFile()
                && new File(dir, "FACESWAP_archive_list_gallery.archive").isFile());

        StickerFixture.reload();
        StickerRepository reloaded = StickerRepository.getInstance();
        // an archive that cannot be read is deleted and the assets are read again
        assertTrue(stickers.isFile() && groups.isFile());
        assertBundledCatalogue(reloaded);
        // These fields of 1002 and 1003 must survive the round trip: the filter type, two liquify
        // entries, one group item and face-swap config points.
        VideoStickerInfo fresh = reloaded.findSticker(1002);
        assertEquals(GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_QINGXIN, fresh.mFilterType);
        assertEquals(2, fresh.baseInfo.liquifyInfos.size());
        assertEquals(1, fresh.baseInfo.groups.get(0).items.size());
        assertNotNull(reloaded.findSticker(1003).baseInfo.faceSwapInfos.get(0).configPoints);
    }

    private static void assertBundledCatalogue(StickerRepository repo) {
        assertEquals(2, repo.groups.size());
        assertGroup(repo.groups.get(0), 13, "Hot", "热门", "熱門", 1001, 1002);
        assertGroup(repo.groups.get(1), 14, "Cute", "可爱", "可愛", 1003, 2001);
        // 2001 exists only inside its group. It is marked for download, with a bare zip name and
        // an icon path under assets.
        VideoStickerInfo remote = repo.findStickerInGroups(2001);
        assertTrue(remote.needLoad);
        assertEquals("videosticker_style_2001.zip", remote.dlUrl);
        assertEquals("assets/videostickericon/sticker_2001.png", remote.icon);
        VideoStickerInfo bundled = repo.findSticker(1001);
        assertEquals("assets/videosticker/videosticker_style_1001/icon.png", bundled.icon);
        assertEquals("assets/videosticker/videosticker_style_1001/v.mp4", bundled.baseInfo.groups.get(0).path);
        // the flat list: the 8 built-in face-shape stickers and the bundled ones that need no download
        assertEquals(11, repo.stickers.size());
        assertNull(repo.findSticker(2001));
        // The face-shape stickers form group 1501 of 8, and 1511 is reachable through the flat
        // lookup.
        assertEquals(1501, repo.faceSwapGroup.typeId);
        assertEquals(8, repo.faceSwapGroup.stickers.size());
        assertNotNull(repo.findSticker(1511));

        assertEquals(2, repo.faceSwapGroups.size());
        assertEquals("Characters", repo.faceSwapGroups.get(0).groupName);
        assertEquals("assets/newfaceswap/group_scenes.png", repo.faceSwapGroups.get(1).iconUrl);
        // Type 2 holds three swipe-face entries, and 202 is one of them.
        assertEquals(3, repo.getSwipeFaceInfos(2).size());
        assertEquals("Forest", repo.findSwipeFaceInfo(202).strName);
        assertEquals(2, repo.findSwipeFaceInfo(202).typeId);
        assertEquals(3, repo.swipeFaceInfos.size());
        assertEquals(3, repo.decorations.size());
    }

    /**
     * Every sticker must carry the group's typeId, and the resIds must match in order.
     */
    private static void assertGroup(VideoStickerGroup group, int typeId, String path, String name, String title, int... resIds) {
        assertEquals(typeId, group.typeId);
        assertEquals(path, group.path);
        assertEquals(name, group.name);
        assertEquals(title, group.title);
        // Collecting the resIds first lets assertArrayEquals report order and length mismatches
        // together.
        int[] found = new int[group.stickers.size()];
        for (int i = 0; i < found.length; i++) {
            found[i] = group.stickers.get(i).resId;
            assertEquals(typeId, group.stickers.get(i).typeId);
        }
        assertArrayEquals(resIds, found);
    }

    @Test
    public void remoteFeedsReplaceTheGroupsAndAFailedFetchFallsBackToTheCachedFeed() throws Exception {
        File feeds = serverRoot.newFolder("videosticker");
        // Group 20 holds a new sticker, 3001, while the GIF group 30 reuses 1001, which the
        // catalogue already has.
        write(new File(feeds, "list.json"), feed("data", 20, "New", 3001));
        write(new File(feeds, "gif.json"), feed("videostickerdata", 30, "Gif", 1001));
        StickerDownloadServer server = new StickerDownloadServer(serverRoot.getRoot());
        // Starting and stopping gives an address nothing listens on, so the first fetchRemote
        // cannot reach the server.
        String gone = server.start();
        server.stop();
        PrefsHelper.putString(app, ScreenSizeHelper.STICKER_SERVER_PREF, gone);
        // the feed an earlier start cached
        PrefsHelper.putString(app, StickerRepository.videoStickerJsonKey, feed("data", 21, "Cached", 3002));
        final StickerRepository repo = StickerRepository.getInstance();

        repo.fetchRemote(app);
        // With the server unreachable, the groups come from the cached feed, group 21 alone.
        StickerFixture.await("the cached groups", () -> onlyGroup(repo.groups, 21));
        assertEquals("Cached", repo.groups.get(0).path);

        // start() is called again, and the address it returns is stored, so the second fetch
        // reaches the live server.
        PrefsHelper.putString(app, ScreenSizeHelper.STICKER_SERVER_PREF, server.start());
        try {
            repo.fetchRemote(app);
            StickerFixture.await("the remote groups", () -> onlyGroup(repo.groups, 20) && onlyGroup(repo.videoStickerGroups, 30));
        } finally {
            server.stop();
        }
        // 3001 is not bundled, so it arrives marked for download and takes its group's listId as
        // typeId.
        VideoStickerInfo remote = repo.groups.get(0).stickers.get(0);
        assertEquals(3001, remote.resId);
        assertTrue(remote.needLoad);
        assertEquals(20, remote.typeId);
        // a GIF group takes the sticker the catalogue already has
        assertSame(repo.findSticker(1001), repo.videoStickerGroups.get(0).stickers.get(0));
        // Both fetched feeds are cached in preferences, under videoStickerJsonKey and gifJsonKey.
        assertTrue(PrefsHelper.getString(app, StickerRepository.videoStickerJsonKey, "").contains("3001"));
        assertTrue(PrefsHelper.getString(app, StickerRepository.gifJsonKey, "").contains("\"listId\":30"));
    }

    private static boolean onlyGroup(List<VideoStickerGroup> groups, int typeId) {
        return groups.size() == 1 && groups.get(0).typeId == typeId;
    }

    /**
     * Builds one group with one sticker, for example feed("data", 20, "New", 3001) gives
     * {"data":[{"listId":20,"listNameEN":"New","listArray":[{"id":3001,...}]}]}.
     */
    private static String feed(String key, int listId, String title, int resId) {
        return "{\"" + key + "\":[{\"listId\":" + listId + ",\"listNameEN\":\"" + title + "\",\"listArray\":[{\"id\":" + resId
                + ",\"iconUrl\":\"icon.png\",\"dlurl\":\"videosticker_style_" + resId + ".zip\"}]}]}";
    }

    private static void write(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The text is encoded as UTF-8 explicitly, so the bytes served do not depend on the
            // platform default charset.
            out.write(text.getBytes("UTF-8"));
        }
    }
}
