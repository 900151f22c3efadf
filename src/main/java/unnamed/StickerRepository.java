/*
 * Keeps the app's sticker catalog in memory as one lazily built instance. That catalog holds
 * code-built liquify stickers, sticker groups from a bundled config, face-swap groups from a
 * bundled asset, and video-sticker and text-module groups from two remote feeds. Construction
 * first restores the sticker, group and gallery lists from ArchiveStorage as Gson JSON, then fills
 * whatever is still empty from assets and writes the archive back. fetchRemote requests both
 * feeds, caches each raw response in preferences, and falls back to those cached strings when
 * offline or when a request fails. Parsing runs on a fresh thread that calls back into the shared
 * instance and ends with saveArchive, which serializes the lists through an ArchiveTask.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.brinedor.ad.StaticFlurryEvent;
import android.os.AsyncTask;
import com.brinedor.selfieplus.application.VideoStickerCamApplication;
import com.brinedor.tiezhicam.VideoStickerInfo;
import com.brinedor.tiezhicam.VideoStickerSwipeFaceInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import jp.co.cyberagent.android.gpuimage.videosticker.export.FaceLiquifyInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lists below are public mutable fields: parsing threads assign and append to them, and
 * ArchiveTask serializes them on a background thread, so they are touched from more than one
 * thread.
 */
public class StickerRepository {
    /**
     * Built on the first getInstance call; nothing resets it.
     */
    private static StickerRepository instance = null;
    /**
     * Storage key for the flat sticker list, read in loadArchive and written by ArchiveTask.
     */
    public static String archiveKey = "videosticker_archive";
    /**
     * Storage key for the sticker group list.
     */
    public static String archiveListKey = "videosticker_archive_list";
    /**
     * Storage key for galleryStickers, which is only restored from and written back to this key in
     * the shown code.
     */
    public static String galleryArchiveKey = "FACESWAP_archive_list_gallery";
    public static String staticArchiveKey = "videosticker_archive_static";
    /**
     * Preference key for the raw response of the GIF URL, which parseVideoStickerJson reads for
     * its videostickerdata and textmoduledata arrays.
     */
    public static String gifJsonKey = "GIFJSONDATA";
    /**
     * Preference key for the raw response of the video sticker URL, which parseGroupJson reads for
     * its data array.
     */
    public static String videoStickerJsonKey = "VIDEOSTICKERJSONDATA";
    /**
     * Starts with one permit. Each ArchiveTask releases one in onPreExecute and, when it has
     * stickers to write, acquires one after its writes, so the count returns to where it started.
     */
    private static Semaphore archiveLock = new Semaphore(1);
    /**
     * Taken from VideoStickerStore in the constructor; loadArchive and ArchiveTask use it for
     * every read, write and delete.
     */
    private ArchiveStorage storage;

    /**
     * The field initializers declared below run before this body, so the lists already exist here.
     * storage must be set before loadArchive, because every read goes through it. The archive is
     * loaded before any asset so that restored data wins and the assets only fill gaps.
     */
    private StickerRepository() {
        if (storage == null) {
            storage = VideoStickerStore.getInstance().storage;
        }
        loadArchive();
        boolean unarchived = false;
        // loadArchive never sets faceSwapGroup, so this branch runs on every construction and
        // saveArchive below is always reached.
        if (faceSwapGroup == null) {
            createFaceSwapGroup();
            unarchived = true;
        }
        // groups is checked for null as well as for emptiness because loadArchive replaces it with
        // whatever Gson returned.
        if (groups == null || groups.size() == 0) {
            loadConfig();
            unarchived = true;
        }
        // faceSwapGroups is not archived, so it is rebuilt from the asset each time the instance
        // is created.
        if (faceSwapGroups == null || faceSwapGroups.size() <= 0) {
            loadFaceSwapGroups();
            unarchived = true;
        }
        // The write happens later, on a background thread; the constructor does not wait for it.
        if (unarchived) {
            saveArchive();
        }
    }

    /**
     * The first call does the storage reads and asset parsing on the calling thread. Parsing
     * threads also reach the repository through this method.
     */
    public static StickerRepository getInstance() {
        if (instance == null) {
            instance = new StickerRepository();
        }
        return instance;
    }

    /**
     * Sticker categories. They come from the archive or from conf.json, and parseGroupJson
     * replaces them wholesale through clearGroups and addGroup.
     */
    public ArrayList<VideoStickerGroup> groups = new ArrayList<>();
    /**
     * Flat list of stickers looked up by resId. The lookups and the addGroup and addGroupEntry
     * substitutions search it, and ArchiveTask writes it to archiveKey.
     */
    public ArrayList<VideoStickerInfo> stickers = new ArrayList<>();
    public ArrayList<VideoStickerInfo> galleryStickers = new ArrayList<>();
    /**
     * Holds the separately parsed DEFAULT infos from loadFaceSwapGroups, not the objects kept
     * inside faceSwapGroups.
     */
    public ArrayList<VideoStickerSwipeFaceInfo> swipeFaceInfos = new ArrayList<>();
    public ArrayList<VideoStickerSwipeFaceInfo> cachedSwipeFaceInfos = new ArrayList<>();
    /**
     * Holds infos that were already DECORATION in the asset. Infos switched to DECORATION in
     * loadFaceSwapGroups are not added here.
     */
    public ArrayList<VideoStickerSwipeFaceInfo> decorations = new ArrayList<>();
    public ArrayList<FaceSwapGroupInfo> faceSwapGroups = new ArrayList<>();
    /**
     * Replaced by a new list whenever a GIF feed carries a non-empty textmoduledata array.
     */
    public ArrayList<VideoStickerGroup> textModuleGroups = new ArrayList<>();
    /**
     * Replaced by a new list whenever a GIF feed carries a non-empty videostickerdata array.
     */
    public ArrayList<VideoStickerGroup> videoStickerGroups = new ArrayList<>();

    /**
     * Built in code by createFaceSwapGroup and passed to ArchiveTask. loadArchive does not restore
     * it.
     */
    public VideoStickerGroup faceSwapGroup = null;

    /**
     * Rebuilds the three face-swap lists from the newfaceswap asset. A missing file or a missing
     * data array leaves them empty.
     */
    private void loadFaceSwapGroups() {
        // Clearing first keeps a second call from stacking duplicate entries.
        faceSwapGroups.clear();
        swipeFaceInfos.clear();
        decorations.clear();
        JSONObject data = VideoStickerLoader.readAssetJson("newfaceswap/newfaceswap.json");
        if (data != null) {
            JSONArray listArray = JsonHelper.getJSONArray(data, "data");
            if (listArray != null) {
                for (int i = 0; i < listArray.length(); i++) {
                    JSONObject groupData = JsonHelper.getObjectAt(listArray, i);
                    if (groupData != null) {
                        FaceSwapGroupInfo fsGroup = new FaceSwapGroupInfo();
                        fsGroup.parse(groupData);
                        faceSwapGroups.add(fsGroup);
                        // The static sticker screen lists the characters and the scenes of every
                        // group. A character's face goes onto the photo there (an entry of its own),
                        // while the cosplay gallery puts the user's face into its picture.
                        FaceSwapGroupInfo listed = new FaceSwapGroupInfo();
                        // Parsing the same JSON a second time gives independent objects. The index
                        // j used below assumes that both parses yield the same infos in the same
                        // order.
                        listed.parse(groupData);
                        for (int j = 0; j < fsGroup.swipeFaceInfos.size(); j++) {
                            VideoStickerSwipeFaceInfo info = fsGroup.swipeFaceInfos.get(j);
                            // The separate copy is listed while it still reads DEFAULT, and only
                            // then is the group's own object switched to DECORATION. Because of
                            // the else-if, a switched info is not also added to decorations.
                            if (info.mCurInfoUse == VideoStickerSwipeFaceInfo.INFO_USE.DEFAULT) {
                                swipeFaceInfos.add(listed.swipeFaceInfos.get(j));
                                info.mCurInfoUse = VideoStickerSwipeFaceInfo.INFO_USE.DECORATION;
                            } else if (info.mCurInfoUse == VideoStickerSwipeFaceInfo.INFO_USE.DECORATION) {
                                decorations.add(info);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the group's own live list rather than a copy, for the first group whose groupId
     * matches. When no group matches, it returns a new empty list rather than null.
     */
    public ArrayList<VideoStickerSwipeFaceInfo> getSwipeFaceInfos(int groupId) {
        for (int i = 0; i < faceSwapGroups.size(); i++) {
            FaceSwapGroupInfo group = faceSwapGroups.get(i);
            if (group == null) continue;
            if (group.groupId == groupId) {
                return group.swipeFaceInfos;
            }
        }
        return new ArrayList<>();
    }

    /**
     * Searches the lists inside faceSwapGroups, not swipeFaceInfos, so a match is the group's
     * object, whose mCurInfoUse may have been switched to DECORATION. Returns null when no group
     * holds the resId.
     */
    public VideoStickerSwipeFaceInfo findSwipeFaceInfo(int resId) {
        for (int i = 0; i < faceSwapGroups.size(); i++) {
            FaceSwapGroupInfo group = faceSwapGroups.get(i);
            if (group == null) continue;
            for (int j = 0; j < group.swipeFaceInfos.size(); j++) {
                VideoStickerSwipeFaceInfo swipeFaceInfo = group.swipeFaceInfos.get(j);
                if (swipeFaceInfo.resId == resId) {
                    return swipeFaceInfo;
                }
            }
        }
        return null;
    }

    /**
     * Appends each category parsed from conf.json's typeArray to groups without clearing them
     * first; the constructor calls it only when groups is empty.
     */
    private void loadConfig() {
        JSONObject data = VideoStickerLoader.readAssetJson("videosticker/conf.json");
        if (data != null) {
            if (data.has("typeArray")) {
                JSONArray typeArray = JsonHelper.getJSONArray(data, "typeArray");
                if (typeArray != null && typeArray.length() > 0) {
                    for (int i = 0; i < typeArray.length(); i++) {
                        JSONObject typeJson = JsonHelper.getObjectAt(typeArray, i);
                        VideoStickerGroup group = VideoStickerLoader.parseStickerCategory(typeJson, true);
                        if (group != null) {
                            groups.add(group);
                        }
                    }
                    // A second pass copies into the flat stickers list every group sticker whose
                    // needLoad is false. Stickers still marked needLoad stay only in their group.
                    for (int i = 0; i < groups.size(); i++) {
                        VideoStickerGroup group = groups.get(i);
                        for (int j = 0; j < group.stickers.size(); j++) {
                            VideoStickerInfo sticker = group.stickers.get(j);
                            if (!sticker.needLoad) {
                                stickers.add(sticker);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The three archives are read in separate try blocks, so a bad entry under one key does not
     * stop the others from loading. Each failing key is deleted so that the same data is not
     * parsed again later.
     */
    private void loadArchive() {
        try {
            Object archiveObj = storage.read(archiveKey, new ArchiveOptions());
            if (archiveObj != null) {
                // A stored value that is not a String throws ClassCastException, which the catch
                // below turns into deleting the key.
                String archiveStickersJson = (String) archiveObj;
                Gson gson = new Gson();
                Type typeofT = new TypeToken<List<VideoStickerInfo>>(){}.getType();
                // Replaces the stickers list outright. Gson builds an ArrayList for a List type,
                // which lets the result go into the ArrayList field.
                stickers = gson.fromJson(archiveStickersJson, typeofT);
                List<VideoStickerInfo> needRemove = new ArrayList<>();
                for (int i = 0; i < stickers.size(); i++) {
                    VideoStickerInfo info = stickers.get(i);
                    // Entries with a null or empty icon are gathered here and removed after the
                    // loop. Removing them inside the index loop would shift the remaining indices
                    // and skip entries.
                    if (info.icon == null || (info.icon != null && info.icon.length() == 0)) {
                        needRemove.add(info);
                    }
                }
                if (needRemove.size() > 0) {
                    for (int i = 0; i < needRemove.size(); i++) {
                        stickers.remove(needRemove.get(i));
                    }
                }
                if (stickers != null) {
                    for (int i = 0; i < stickers.size(); i++) {
                        // Only stickers with a baseInfo and a faceSwapInfos list get their points
                        // rebuilt.
                        if (stickers.get(i).baseInfo != null && stickers.get(i).baseInfo.faceSwapInfos != null) {
                            for (int k = 0; k < stickers.get(i).baseInfo.faceSwapInfos.size(); k++) {
                                FaceSwapInfo faceSwapInfo = stickers.get(i).baseInfo.faceSwapInfos.get(k);
                                // configPoints are rebuilt from pointsConfigPath on every load, so
                                // the in-memory points always follow the stored config.
                                faceSwapInfo.configPoints = VideoStickerSwipeFaceInfo.parseConfigPoints(faceSwapInfo.pointsConfigPath);
                            }
                        }
                    }
                }

            }
        } catch (Throwable e) {
            // Any Throwable lands here, including a parse error and a failed points rebuild.
            // stickers keeps whatever state it reached before the failure.
            storage.delete(archiveKey);
            e.printStackTrace();
            Log.e("VideoStickerManager", "unarchive Throwable ARCHIVEFILENAME");
        }
        try {
            Object archiveListObj = storage.read(archiveListKey, new ArchiveOptions());
            if (archiveListObj != null) {
                String archiveListJson = (String) archiveListObj;
                Gson gson = new Gson();
                Type typegroup = new TypeToken<List<VideoStickerGroup>>(){}.getType();
                // Replaces groups wholesale; the constructor calls loadConfig only if the result
                // is null or empty.
                groups = gson.fromJson(archiveListJson, typegroup);
            }
        } catch (Throwable e) {
            storage.delete(archiveListKey);
            e.printStackTrace();
            Log.e("VideoStickerManager", "unarchive Throwable ARCHIVEFILENAMELIST");
            // Clearing leaves groups empty, so the constructor's check reloads conf.json.
            groups.clear();
        }
        try {
            Object archiveListObj = storage.read(galleryArchiveKey, new ArchiveOptions());
            if (archiveListObj != null) {
                String archiveListJson = (String) archiveListObj;
                Gson gson = new Gson();
                Type typegroup = new TypeToken<List<VideoStickerInfo>>(){}.getType();
                galleryStickers = gson.fromJson(archiveListJson, typegroup);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Only the key is deleted here; galleryStickers keeps its previous value.
            storage.delete(galleryArchiveKey);
        }
    }

    public void saveArchive(){
        // Posted to the main looper, because AsyncTask.execute must be called on the UI thread.
        // Callers include background parsing threads.
        new Handler(VideoStickerCamApplication.appContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (ArchiveTask.class) {
                    // The task receives the live list references, so it serializes whatever they
                    // hold when doInBackground runs. As an inner class, it also reads
                    // galleryStickers and storage from this instance directly.
                    new ArchiveTask(stickers, groups, faceSwapGroup).execute();
                }
            }
        });
    }

    public void clearGroups() {
        // Empties the list in place rather than replacing it, so a pending ArchiveTask holding
        // this list also sees it empty.
        groups.clear();
    }

    /**
     * An entry with the same resId is replaced in place. The sticker is
     * appended only when none matched.
     */
    public void updateSticker(VideoStickerInfo sticker){
        boolean replaced = false;
        for (int i = 0; i < stickers.size(); i++) {
            VideoStickerInfo si = stickers.get(i);
            if (sticker.resId == si.resId) {
                stickers.set(i, sticker);
                replaced = true;
                break;
            }
        }
        if (!replaced) {
            stickers.add(sticker);
        }
        // Each group's first entry with a matching resId is also replaced, so groups and the flat
        // list end up sharing one object. For example, if resId 1503 sits in two groups, both are
        // pointed at the new sticker. Groups without that resId are left alone.
        for (int i = 0; i < groups.size(); i++) {
            VideoStickerGroup group = groups.get(i);
            for (int j = 0; j < group.stickers.size(); j++) {
                VideoStickerInfo stk = group.stickers.get(j);
                if (stk.resId == sticker.resId) {
                    group.stickers.set(j, sticker);
                    break;
                }
            }
        }
    }

    public void addGroup(VideoStickerGroup inGroup) {


        // For a group with the face-swap typeId, entries with a matching resId are swapped for the
        // code-built objects that carry the liquify data, and those objects are marked loaded.
        if (faceSwapGroup != null && inGroup.typeId == faceSwapGroup.typeId) {
            if (inGroup.stickers != null) {
                for (int i = 0; i < inGroup.stickers.size(); i++) {
                    VideoStickerInfo groupSticker = inGroup.stickers.get(i);
                    if (groupSticker == null) {
                        continue;
                    }
                    for (int j = 0; j < faceSwapGroup.stickers.size(); j++) {
                        VideoStickerInfo sn = faceSwapGroup.stickers.get(j);
                        if (sn.resId == groupSticker.resId) {
                            sn.needLoad = false;
                            inGroup.stickers.set(i, sn);
                            break;
                        }
                    }
                }
            }
        }

        // This second pass runs after the face-swap pass, so a match in the flat list wins. For
        // example, an incoming resId 1507 first becomes faceSwapGroup's object, then becomes the
        // archived 1507 sticker if the restored stickers hold one.
        if (inGroup.stickers != null) {
            for (int i = 0; i < inGroup.stickers.size(); i++) {
                VideoStickerInfo groupSticker = inGroup.stickers.get(i);
                if (groupSticker == null) {
                    continue;
                }
                for (int j = 0; j < stickers.size(); j++) {
                    VideoStickerInfo s = stickers.get(j);
                    if (s.resId == groupSticker.resId) {
                        s.needLoad = false;
                        inGroup.stickers.set(i, s);
                        break;
                    }
                }
            }
        }
        // Appended without replacing an existing group; parseGroupJson calls clearGroups before
        // its run of addGroup calls, so a full reload does not stack.
        groups.add(inGroup);
    }

    /**
     * Returns the first entry in the flat list whose resId matches, or null when there is none.
     */
    public VideoStickerInfo findSticker(int resId){
        for (int i = 0; i < stickers.size(); i++) {
            VideoStickerInfo s = stickers.get(i);
            if (s.resId == resId) {
                return s;
            }
        }
        return null;
    }

    /**
     * Answers the same question as findSticker returning non-null, without handing out the object.
     */
    public boolean hasSticker(int resId) {
        for (int i = 0; i < stickers.size(); i++) {
            VideoStickerInfo s = stickers.get(i);
            if (s.resId == resId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Searches groups in order and returns the first match. This can be a different object from
     * findSticker's when addGroup found no flat-list entry to substitute.
     */
    public VideoStickerInfo findStickerInGroups(int resId){
        for (int i = 0; i < groups.size(); i++) {
            VideoStickerGroup group = groups.get(i);
            for (int j = 0; j < group.stickers.size(); j++) {
                VideoStickerInfo sticker = group.stickers.get(j);
                if (sticker.resId == resId) {
                    return sticker;
                }
            }
        }
        return null;
    }

    /**
     * Builds the face-swap group of eight liquify stickers entirely in code. Each sticker gets one
     * or two FaceLiquifyInfo entries through baseInfo.addLiquifyInfo.
     */
    private void createFaceSwapGroup() {
        faceSwapGroup = new VideoStickerGroup();
        faceSwapGroup.typeId = 1501;
        faceSwapGroup.name = "换脸";
        faceSwapGroup.title = "换脸";
        faceSwapGroup.path = "FaceSwap";
        faceSwapGroup.selected = false;

        VideoStickerInfo sticker = null;
        VideoStickerInfo liquifyS = new VideoStickerInfo();
        FaceLiquifyInfo faceLiquifyInfo = new FaceLiquifyInfo();
        FaceSwapInfo faceSwapInfo = new FaceSwapInfo();
        //1
        sticker = new VideoStickerInfo();
        sticker.typeId = 1501;
        sticker.resId = 1499;
        sticker.name = "liquify1";
        sticker.icon = "assets/faceswap/icon/liquify1.png";
        faceLiquifyInfo = new FaceLiquifyInfo();
        faceLiquifyInfo.a = FaceLiquifyInfo.LiquifyType.Liquify_BULGE;
        faceLiquifyInfo.b = FaceLiquifyInfo.LiquifyFacePart.Liquify_Face_EYES;
        faceLiquifyInfo.d = -0.3f;
        // Relies on a new VideoStickerInfo already holding a baseInfo, because none is assigned
        // here.
        sticker.baseInfo.addLiquifyInfo(faceLiquifyInfo);
        faceLiquifyInfo = new FaceLiquifyInfo();
        faceLiquifyInfo.a = FaceLiquifyInfo.LiquifyType.Liquify_BULGE;
        faceLiquifyInfo.b = FaceLiquifyInfo.LiquifyFacePart.Liquify_Face_CHEEK;
        faceLiquifyInfo.d = 0.3f;
        sticker.baseInfo.addLiquifyInfo(faceLiquifyInfo);
        faceSwapGroup.stickers.add(sticker);
        //2
        sticker = new VideoStickerInfo();
        sticker.typeId = 1501;
        sticker.resId = 1501;
        sticker.name = "liquify2";
        sticker.icon = "assets/faceswap/icon/liquify2.png";
        faceLiquifyInfo = new FaceLiquifyInfo();
        faceLiquifyInfo.a = FaceLiquifyInfo.LiquifyType.Liquify_BULGE;
        faceLiquifyInfo.b = FaceLiquifyInfo.LiquifyFacePart.Liquify_Face_MOUSE;
        faceLiquifyInfo.d = 0.3f;
        faceLiquifyInfo.c = 0.3f;
        sticker.baseInfo.addLiquifyInfo(faceLiquifyInfo);
        faceLiquifyInfo = new FaceLiquifyInfo();
        faceLiquifyInfo.a = FaceLiquifyInfo.LiquifyType.Liquify_BULGE;
        faceLiquifyInfo.b = FaceLiquifyInfo.LiquifyFacePart.Liquify_Face_EYES;
        faceLiquifyInfo.d = -0.3f;
        sticker.baseInfo.addLiquifyInfo(faceLiquifyInfo);
        faceSwapGroup.stickers.add(sticker);
        //3
        sticker = new VideoStickerInfo();
        sticker.typeId = 1501;
        sticker.resId = 1503;
        sticker.name = "liquify3";
        sticker.icon = "assets/faceswap/icon/liquify3.png";
        faceLiquifyInfo = new FaceLiquifyInfo();
        faceLiquifyInfo.a = FaceLiquifyInfo.LiquifyType.Liquify_BULGE;
        faceLiquifyInfo.b = FaceLiquifyInfo.LiquifyFacePart.Liquify_Face_EYES;
        faceLiquifyInfo.d = 0.3f;
        sticker.baseInfo.addLiquifyInfo(faceLiquifyInfo);
        faceLiquifyInfo = new FaceLiquifyInfo();
        faceLiquifyInfo.a = FaceLiquifyInfo.LiquifyType.Liquify_BULGE;
        faceLiquifyInfo.b = FaceLiquifyInfo.LiquifyFacePart.Liquify_Face_CHEEK;
        faceLiquifyInfo.d = 0.3f;
        faceLiquifyInfo.c = 0.3f;
        sticker.baseInfo.addLiquifyInfo(faceLiquifyInfo);
        faceSwapGroup.stickers.add(sticker);
        //4
        sticker = new VideoStickerInfo();
        sticker.typeId = 1501;
        sticker.resId = 1505;
        sticker.name = "liquify4";
        sticker.icon = "assets/faceswap/icon/liquify4.png";
        faceLiquifyInfo = new FaceLiquifyInfo();
        faceLiquifyInfo.a = FaceLiquifyInfo.LiquifyType.Liquify_BULGE;
        faceLiquifyInfo.b = FaceLiquifyInfo.LiquifyFacePart.Liquify_Face_EYES;
        faceLiquifyInfo.d = 0.2f;
        sticker.baseInfo.addLiquifyInfo(faceLiquifyInfo);
        faceLiquifyInfo = new FaceLiquifyInfo();
        faceLiquifyInfo.a = FaceLiquifyInfo.LiquifyType.Liquify_BULGE;
        faceLiquifyInfo.b = FaceLiquifyInfo.LiquifyFacePart.Liquify_Face_CHEEK;
        faceLiquifyInfo.d = -0.3f;
        sticker.baseInfo.addLiquifyInfo(faceLiquifyInfo);
        faceSwapGroup.stickers.add(sticker);
        //5
        sticker = new VideoStickerInfo();
        sticker.typeId = 1501;
        sticker.resId = 900005;
        sticker.name = "liquify5";
        sticker.icon = "assets/faceswap/icon/liquify5.png";
        faceLiquifyInfo = new FaceLiquifyInfo();
        faceLiquifyInfo.a = FaceLiquifyInfo.LiquifyType.Liquify_STRETCH;
        faceLiquifyInfo.b = FaceLiquifyInfo.LiquifyFacePart.Liquify_Face_NOSE;
        faceLiquifyInfo.c = 1.f;
        sticker.baseInfo.addLiquifyInfo(faceLiquifyInfo);
        faceSwapGroup.stickers.add(sticker);
        //6
        sticker = new VideoStickerInfo();
        sticker.typeId = 1501;
        sticker.resId = 1507;
        sticker.name = "liquify6";
        sticker.icon = "assets/faceswap/icon/liquify6.png";
        faceLiquifyInfo = new FaceLiquifyInfo();
        faceLiquifyInfo.a = FaceLiquifyInfo.LiquifyType.Liquify_BULGE;
        faceLiquifyInfo.b = FaceLiquifyInfo.LiquifyFacePart.Liquify_Face_NOSE;
        faceLiquifyInfo.d = -0.3f;
        faceLiquifyInfo.c = 0.8f;
        sticker.baseInfo.addLiquifyInfo(faceLiquifyInfo);
        faceSwapGroup.stickers.add(sticker);
        //7
        sticker = new VideoStickerInfo();
        sticker.typeId = 1501;
        sticker.resId = 1509;
        sticker.name = "liquify7";
        sticker.icon = "assets/faceswap/icon/liquify7.png";
        faceLiquifyInfo = new FaceLiquifyInfo();
        faceLiquifyInfo.a = FaceLiquifyInfo.LiquifyType.Liquify_BULGE;
        faceLiquifyInfo.b = FaceLiquifyInfo.LiquifyFacePart.Liquify_Face_MOUSE;
        faceLiquifyInfo.d = -0.3f;
        faceLiquifyInfo.c = 0.2f;
        sticker.baseInfo.addLiquifyInfo(faceLiquifyInfo);
        faceLiquifyInfo = new FaceLiquifyInfo();
        faceLiquifyInfo.a = FaceLiquifyInfo.LiquifyType.Liquify_BULGE;
        faceLiquifyInfo.b = FaceLiquifyInfo.LiquifyFacePart.Liquify_Face_EYES;
        faceLiquifyInfo.d = 0.3f;
        sticker.baseInfo.addLiquifyInfo(faceLiquifyInfo);
        faceSwapGroup.stickers.add(sticker);
        //8
        sticker = new VideoStickerInfo();
        sticker.typeId = 1501;
        sticker.resId = 1511;
        sticker.name = "liquify8";
        sticker.icon = "assets/faceswap/icon/liquify8.png";
        faceLiquifyInfo = new FaceLiquifyInfo();
        faceLiquifyInfo.a = FaceLiquifyInfo.LiquifyType.Liquify_BULGE;
        faceLiquifyInfo.b = FaceLiquifyInfo.LiquifyFacePart.Liquify_Face_CHIN;
        faceLiquifyInfo.d = -0.3f;
        faceLiquifyInfo.c = 0.5f;
        sticker.baseInfo.addLiquifyInfo(faceLiquifyInfo);
        faceLiquifyInfo = new FaceLiquifyInfo();
        faceLiquifyInfo.a = FaceLiquifyInfo.LiquifyType.Liquify_BULGE;
        faceLiquifyInfo.b = FaceLiquifyInfo.LiquifyFacePart.Liquify_Face_EYES;
        faceLiquifyInfo.d = -0.3f;
        sticker.baseInfo.addLiquifyInfo(faceLiquifyInfo);
        faceSwapGroup.stickers.add(sticker);

        // Only the resIds of stickers five to eight are checked. Finding any one of them means the
        // built-ins came back from the archive, so none of the eight is appended again. For
        // example, an archive holding only 1509 adds nothing, while an empty archive gets all
        // eight. Stickers 1499, 1501, 1503 and 1505 do not affect this check.
        boolean hasFaceSwap = false;
        for (VideoStickerInfo s : stickers) {
            if (s.resId == 1511 ||
                    s.resId == 1509 ||
                    s.resId == 1507 ||
                    s.resId == 900005) {
                hasFaceSwap = true;
                break;
            }
        }
        if (!hasFaceSwap) {
            stickers.addAll(faceSwapGroup.stickers);
        }
    }

    /**
     * The work runs on the main looper of the given context. The two requests are independent:
     * each success caches its raw JSON and parses it, and each failure falls back to its own
     * cache.
     */
    public void fetchRemote(Context context) {
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Offline, both caches are parsed and no request is made.
                if (!DensityUtils.isNetworkConnected(VideoStickerCamApplication.appContext)) {
                    loadCachedVideoStickers();
                    loadCachedGifs();
                    return;
                }
                String url = ScreenSizeHelper.getVideoStickerUrl();
                Log.e("VideoStickerManager", "videosticker url:" + url);
                JsonRequest request = new JsonRequest();
                request.setTimeout(20000);
                UsageTracker.logEvent(VideoStickerCamApplication.appContext, "Videostickerrequest", "startrequest");
                request.request(VideoStickerCamApplication.appContext, url, new JsonCallback() {
                    @Override
                    public void onSuccess(int status, final JSONObject response) {
                        // Only a non-null response is cached. Parsing still gets called with null,
                        // and parseGroupJson's null check then makes it do nothing.
                        if (response != null) {
                            PrefsHelper.putString(VideoStickerCamApplication.appContext, videoStickerJsonKey, response.toString());
                        }
                        // The video sticker feed goes to parseGroupJson, which replaces groups.
                        parseGroupJson(response, false);
                        UsageTracker.logEvent(VideoStickerCamApplication.appContext, "Videostickerrequest", "success");
                    }

                    @Override
                    public void onFailure(int status, String err) {
                        loadCachedVideoStickers();
                        UsageTracker.logEvent(VideoStickerCamApplication.appContext, "Videostickerrequest", "failure");
                    }
                });
                String gifUrl = ScreenSizeHelper.getGifUrl();
                Log.e("VideoStickerManager", "GIF url:" + gifUrl);
                JsonRequest gifRequest = new JsonRequest();
                gifRequest.setTimeout(20000);
                gifRequest.request(VideoStickerCamApplication.appContext, gifUrl, new JsonCallback() {
                    @Override
                    public void onSuccess(int status, final JSONObject response) {
                        if (response != null) {
                            PrefsHelper.putString(VideoStickerCamApplication.appContext, gifJsonKey, response.toString());
                        }
                        // The GIF feed goes to parseVideoStickerJson, which fills
                        // videoStickerGroups and textModuleGroups.
                        parseVideoStickerJson(response, false);
                    }

                    @Override
                    public void onFailure(int status, String err) {
                        loadCachedGifs();
                    }
                });
            }
        });
    }

    /**
     * A stored string that does not parse as a JSON object is ignored, leaving groups as they are.
     */
    private void loadCachedVideoStickers() {
        String vsJsonStr = PrefsHelper.getString(VideoStickerCamApplication.appContext, videoStickerJsonKey, "");
        try {
            JSONObject data = new JSONObject(vsJsonStr);
            parseGroupJson(data, false);
        } catch (Throwable e) {
        }
    }

    /**
     * Same fallback for the GIF feed; a string that does not parse leaves the two remote group
     * lists unchanged.
     */
    private void loadCachedGifs() {
        String vsJsonStr = PrefsHelper.getString(VideoStickerCamApplication.appContext, gifJsonKey, "");
        try {
            JSONObject data = new JSONObject(vsJsonStr);
            parseVideoStickerJson(data, false);
        } catch (Throwable e) {
        }
    }

    /**
     * Parses on a new thread. Each array, when present and non-empty, replaces its target list and
     * refills it through addGroupEntry. An absent or empty array keeps the previous list.
     */
    private void parseVideoStickerJson(final JSONObject json, final boolean isFromRefresh) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (json != null && json.length() > 0) {
                        JSONArray list = JsonHelper.getJSONArray(json, "videostickerdata");
                        if (list != null && list.length() > 0) {
                            videoStickerGroups = new ArrayList<>();
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject _data = JsonHelper.getObjectAt(list, i);
                                if (_data == null || _data.length() <= 0) {
                                    continue;
                                }
                                VideoStickerGroup group = VideoStickerLoader.parseStickerCategory(_data, false);
                                if (group != null) {
                                    StickerRepository.getInstance().addGroupEntry(group, false);
                                }
                            }
                        }

                        JSONArray localList = JsonHelper.getJSONArray(json, "textmoduledata");
                        if (localList != null && localList.length() > 0) {
                            textModuleGroups = new ArrayList<>();

                            for (int i = 0; i < localList.length(); i++) {
                                JSONObject _data = JsonHelper.getObjectAt(localList, i);
                                if (_data == null || _data.length() <= 0) {
                                    continue;
                                }
                                VideoStickerGroup group = VideoStickerLoader.parseStickerCategory(_data, false);
                                if (group != null) {
                                    StickerRepository.getInstance().addGroupEntry(group, true);
                                }
                            }
                        }

                        // Reached whenever the JSON is non-empty, even when neither array is
                        // present. ArchiveTask does not write videoStickerGroups or
                        // textModuleGroups, so those live only in memory and in the preference
                        // cache.
                        StickerRepository.getInstance().saveArchive();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Applies the same resId substitution as addGroup's second pass: matching entries become the
     * flat-list objects and are marked loaded. isLocal is true for textmoduledata groups, which go
     * to textModuleGroups; all others go to videoStickerGroups.
     */
    public void addGroupEntry(VideoStickerGroup inGroup, boolean isLocal) {
        if (inGroup.stickers != null) {
            for (int i = 0; i < inGroup.stickers.size(); i++) {
                VideoStickerInfo groupSticker = inGroup.stickers.get(i);
                if (groupSticker == null) {
                    continue;
                }
                for (int j = 0; j < stickers.size(); j++) {
                    VideoStickerInfo s = stickers.get(j);
                    if (s.resId == groupSticker.resId) {
                        s.needLoad = false;
                        inGroup.stickers.set(i, s);
                        break;
                    }
                }
            }
        }
        if (isLocal) {
            textModuleGroups.add(inGroup);
        }
        else {
            videoStickerGroups.add(inGroup);
        }
    }

    /**
     * groups is cleared only when a non-empty data array is present. For example, a response of
     * {"data":[]} leaves groups untouched and saves nothing.
     */
    private void parseGroupJson(final JSONObject object, final boolean isFromRefresh) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Clean existing caches and reload.
                try {
                    if(object != null && object.length() > 0) {
                        JSONArray list = JsonHelper.getJSONArray(object, "data");
                        if (list != null && list.length() > 0) {
                            StickerRepository.getInstance().clearGroups();
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject _data = JsonHelper.getObjectAt(list, i);
                                if (_data == null || _data.length() <= 0) {
                                    continue;
                                }
                                VideoStickerGroup group = VideoStickerLoader.parseStickerCategory(_data, false);
                                if (group != null) {
                                    // Uses addGroup rather than addGroupEntry, so the face-swap
                                    // substitution also applies here.
                                    StickerRepository.getInstance().addGroup(group);
                                }
                            }
                            StickerRepository.getInstance().saveArchive();
                        }
                    }

                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Serializes the repository lists off the main thread and writes them under the archive keys.
     */
    class ArchiveTask extends AsyncTask<Void, Void, Void>
    {
        private List<VideoStickerInfo> stickers = null;
        private List<VideoStickerGroup> groups = null;
        private VideoStickerGroup group = null;

        public ArchiveTask(List<VideoStickerInfo> inStickers, List<VideoStickerGroup> inGroups, VideoStickerGroup inGroup) {
            stickers = inStickers;
            groups = inGroups;
            group = inGroup;
        }
        @Override
        protected Void doInBackground(Void... params) {
            // With a null or empty sticker list nothing is written, so the stored archive is never
            // overwritten by an empty one.
            if (stickers != null && stickers.size() > 0) {
                try {
                    Log.v("VideoStickerManager", "VideoStickerManager AsyncArChiveTask archive begin size:" + stickers.size());

                    Gson gson = new Gson();
                    // Every list is serialized before any write. A Gson failure therefore skips
                    // all the writes and lands in the outer catch.
                    String stickersJson = gson.toJson(stickers);
                    String groupsJson = gson.toJson(groups);
                    String groupJson = gson.toJson(group);
                    String galleryJson = gson.toJson(galleryStickers);

                    try {
                        // If one write throws, the writes after it in this block are skipped, and
                        // the exception is passed to the event logger.
                        storage.write(archiveKey, stickersJson, new ArchiveOptions());
                        storage.write(archiveListKey, groupsJson, new ArchiveOptions());
                        storage.write(galleryArchiveKey, galleryJson, new ArchiveOptions());
                    }
                    catch (Exception e) {
                        StaticFlurryEvent.logException(e);
                    }


                    // Paired with the release in onPreExecute, which runs first on the main
                    // thread.
                    archiveLock.acquire();
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Runs on the main thread before doInBackground starts.
                archiveLock.release();
            }
            catch (Throwable e) {

            }
        }

        @Override
        protected void onPostExecute(Void v)
        {
            super.onPostExecute(v);
        }
    }
}
