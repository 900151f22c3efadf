/*
 * Turns downloaded video-sticker packages and their JSON descriptions into VideoStickerInfo
 * models. loadStickerFromBytes writes the bytes as a zip under the VideoStickerStore directory,
 * extracts it into a folder named from styleFolderPrefix and the id, reads conf.json and hands it
 * to parseVideoSticker. That parser builds the model top-down, calling parseFaceLiquifyInfo,
 * parseStickerVideo (which calls parseStickerItem for each item) and parseFaceSwapInfo. A boolean
 * flag chooses whether file paths are rooted in assets/videosticker or the store directory.
 * parseStickerCategory runs parseVideoSticker over a list. All members are static; the prefix and
 * store directory must agree between extraction and parsing.
 */
package unnamed;

import com.brinedor.ad.StaticFlurryEvent;
import com.brinedor.selfieplus.application.VideoStickerCamApplication;
import com.brinedor.tiezhicam.VideoStickerInfo;
import com.brinedor.tiezhicam.VideoStickerSwipeFaceInfo;
import com.calmedex.ResourceOnlineLibrary.EOnlineResType;
import com.calmedex.model.res.FacebookShareInfo;
import com.calmedex.model.res.InstagramShareInfo;
import com.calmedex.model.res.QQShareInfo;
import com.calmedex.model.res.ShareButtonInfo;
import com.calmedex.model.res.SinaweiboShareInfo;
import com.calmedex.model.res.TencentweiboShareInfo;
import com.calmedex.model.res.TumblrShareInfo;
import com.calmedex.model.res.TwitterShareInfo;
import com.calmedex.model.res.WXMomentsShareInfo;
import com.calmedex.model.res.WechatShareInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;
import jp.co.cyberagent.android.gpuimage.videosticker.export.FaceLiquifyInfo;
import jp.co.cyberagent.android.gpuimage.videosticker.export.VideoStickerItemInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoStickerLoader {
    /**
     * Joined with an underscore and a resource id to name both the zip and its extraction folder;
     * for example, id 42 gives videosticker_style_42. The loader, the zip extractor, the sticker
     * parser and the item parser each rebuild the name from this field, so changing it moves every
     * resolved path at once.
     */
    static String styleFolderPrefix = "videosticker_style";//zip解压后文件夹名称前缀

    /**
     * 保存贴纸压缩包，解压后解析其中的conf.json
     * @param data
     * @param id
     * @return
     */
    public static VideoStickerInfo loadStickerFromBytes(byte[] data,int id){
        // A null payload or an id of zero or less returns null before any file is touched, because
        // the id is needed to name the zip and the folder.
        if (null == data || id <= 0) {
            return null;
        }
        try {
            // Parsing starts only after the zip has been written and fully extracted. A false
            // result from saveAndExtractZip falls through to the null return below.
            if (saveAndExtractZip(data, id)) {
                // 解压成功后加载本地的配置文件
                String sourcePath = VideoStickerStore.getInstance().storage.getDirectoryPath()+"/"+ String.format("%s_%d", styleFolderPrefix, id);
                String zipPath = sourcePath + "/conf.json";

                if (new File(zipPath).exists()) {
                    String zipString = null;
                    try {
                        // A read failure is printed and leaves zipString null. The length check
                        // below then turns that into a null result instead of a thrown exception.
                        zipString = readFileText(zipPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    JSONObject zipJSONObject = null;
                    if(zipString != null && zipString.length() > 0) {
                        try {
                            // Malformed JSON is swallowed here and handled the same way as an
                            // empty file: the method returns null.
                            zipJSONObject = new JSONObject(zipString);
                        } catch (Exception e) {
                            zipJSONObject = null;
                        }
                    }
                    if (zipJSONObject != null) {
                        // Passing false makes parseVideoSticker resolve music, video, sound and
                        // icon paths against the store directory instead of the assets folder,
                        // which matches where the zip was just extracted.
                        return parseVideoSticker(zipJSONObject, false);
                    }
                }
            }
            return null;
        } catch (Throwable e) {
            // Because Throwable is caught, any failure during extraction or parsing reaches the
            // caller only as null. This includes runtime errors from enum ordinal lookups in the
            // sub-parsers.
            return null;
        }
    }

    /**
     * 保存并解压zip压缩包
     * @param data
     * @param id
     * @return
     */
    private static boolean saveAndExtractZip(byte[] data, int id) {
        boolean result;
        String rootPath = VideoStickerStore.getInstance().storage.getDirectoryPath();
        String name = String.format("%s_%d", styleFolderPrefix, id);
        // The zip sits next to its extraction folder. For example, <store
        // dir>/videosticker_style_42.zip is extracted into <store dir>/videosticker_style_42.
        String tempZipPath = rootPath+"/"+ name + ".zip";
        String zipFolderPath = rootPath+"/"+ name;
        File tmpFolderFile = new File(tempZipPath);

        if (!tmpFolderFile.exists()) {
            try {
                // Creates an empty file so the write below has a target. If creation fails, the
                // method returns false before any data is written.
                tmpFolderFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        // The result of this write decides whether extraction happens. If the write reports
        // failure, the method returns false and skips unzipping.
        result = ZipHelper.writeToFile(data , tempZipPath);

        if (result) {
            try {
                ZipHelper.unzip(tmpFolderFile,zipFolderPath);
            } catch (Exception e) {
                // Any unzip error becomes false, which makes loadStickerFromBytes return null.
                result = false;
            }

            // The zip is deleted only after a successful extraction. After a failed unzip it stays
            // on disk next to the folder.
            if (result && tmpFolderFile.exists()) {
                tmpFolderFile.delete();
            }
        }
        return result;
    }

    /**
     * Builds a VideoStickerInfo from one sticker description. The flag picks the path root: true
     * gives assets/videosticker/<folder>/, false gives the store directory; the flag is also
     * stored as isLocal. Returns null when neither id nor rid is non-zero. Otherwise it returns an
     * object, and the sub-parsers fill baseInfo in this order: face liquify, videos, face swaps.
     */
    public static VideoStickerInfo parseVideoSticker(JSONObject jsonObject, boolean toneworksmaterial) throws JSONException {
        VideoStickerInfo videoStickerInfo = new VideoStickerInfo();

        // id takes priority over rid. rid is read only when id is missing or 0; for example,
        // {id:0, rid:15} gives resId 15. If both are 0, the sticker is rejected with null.
        videoStickerInfo.resId = JsonHelper.optInt(jsonObject, "id", 0);

        if (videoStickerInfo.resId == 0) {
            videoStickerInfo.resId =JsonHelper.optInt(jsonObject, "rid", 0);
        }
        if (videoStickerInfo.resId == 0) {
            return null;
        }

        // The folder name comes from resId, not from any path in the JSON. The id inside conf.json
        // must therefore equal the id the zip was extracted under.
        String folderName = String.format("%s_%d", styleFolderPrefix, videoStickerInfo.resId);
        String localPath = VideoStickerStore.getInstance().storage.getDirectoryPath();

        videoStickerInfo.version = JsonHelper.optString(jsonObject, "version", "");
        // The key iconUrl (capital U) takes precedence. The lowercase iconurl is used when the
        // first is absent or empty, and the final default is an empty string.
        String iconUrl = JsonHelper.optString(jsonObject, "iconUrl", null);
        if ((iconUrl == null) || (iconUrl.equals(""))) {
            iconUrl = JsonHelper.optString(jsonObject, "iconurl", "");
        }

        // toFilterType maps the configured name to a beauty filter type. An unrecognised name and
        // Origin both produce null here.
        videoStickerInfo.mFilterType = toFilterType( JsonHelper.getString(jsonObject, "filterName"));
        videoStickerInfo.mFilterLevel = JsonHelper.getFloat(jsonObject, "filterLevel");
        // A level read as exactly 0 is raised to 1.0, so a zero level never reaches the model. A
        // value of 0.5 stays 0.5.
        if(videoStickerInfo.mFilterLevel == 0.0f){
            videoStickerInfo.mFilterLevel = 1.0f;
        }

        videoStickerInfo.icon = iconUrl;
        // When their keys are absent, price, previewUrl, needReviewing and vip default to 0, an
        // empty string, false and false.
        videoStickerInfo.price = JsonHelper.optInt(jsonObject, "price", 0);
        videoStickerInfo.previewUrl = JsonHelper.optString(jsonObject, "previewUrl", "");
        videoStickerInfo.needReviewing = JsonHelper.optBoolean(jsonObject, "needReviewing", false);
        videoStickerInfo.isVip = JsonHelper.optBoolean(jsonObject, "vip", false);
        // dlurl is preferred. When it is absent or empty, the download URL falls back to zipUrl,
        // which can itself be null.
        if ((JsonHelper.optString(jsonObject, "dlurl", null) == null) || (JsonHelper.optString(jsonObject, "dlurl", null).equals(""))) {
            videoStickerInfo.dlUrl = JsonHelper.optString(jsonObject, "zipUrl", null);
        } else {
            videoStickerInfo.dlUrl = JsonHelper.optString(jsonObject, "dlurl", null);
        }

        //是否有音乐
        videoStickerInfo.baseInfo.hasMusic = (JsonHelper.optInt(jsonObject, "havemusic", 0) == 1);
        //音乐路径
        String musicFile = "";
        // The music path is built even when hasMusic is false. With no music key it ends in a
        // slash and points at the sticker folder itself.
        if (toneworksmaterial) {
            musicFile = "assets/videosticker/" + folderName + "/" + JsonHelper.optString(jsonObject, "music", "");
        } else {
            musicFile = localPath + "/" + folderName + "/" + JsonHelper.optString(jsonObject, "music", "");
        }
        videoStickerInfo.baseInfo.musicPath = musicFile;

        // Entries are parsed in array order. parseFaceLiquifyInfo returns null for a null element,
        // and that result is still passed to addLiquifyInfo, whereas the video loop below skips
        // nulls.
        JSONArray facearray = JsonHelper.getJSONArray(jsonObject, "faceliquify");
        if (facearray != null) {

            if(facearray.length() > 0)
            {
                for (int i = 0; i < facearray.length(); i++) {
                    FaceLiquifyInfo faceliquinfo = parseFaceLiquifyInfo(JsonHelper.getObjectAt(facearray, i));
                    videoStickerInfo.baseInfo.addLiquifyInfo(faceliquinfo);
                }
            }

        }

        //根据id创建文件夹名称
        videoStickerInfo.folderName = folderName;

        //添加视频文件信息
        JSONArray videoarray = JsonHelper.getJSONArray(jsonObject, "videolist");

        // needLoad starts true and is cleared only when videolist has at least one entry. It later
        // decides whether the icon is rewritten to a file path inside the sticker folder.
        videoStickerInfo.needLoad = true;
        // loadpath is shared with the face-swap loop below. It stays empty when there are no
        // videos, in which case face-swap image paths are just the raw imageurl value.
        String loadpath = "";
        if (videoarray != null) {

            if(videoarray.length() > 0)
            {

                videoStickerInfo.needLoad = false;
                for (int i = 0; i < videoarray.length(); ++i) {
                    // The prefix is recomputed on every pass, but it depends only on the flag and
                    // the folder name. Every video in one sticker therefore gets the same prefix,
                    // for example <store dir>/videosticker_style_42/.
                    if (toneworksmaterial) {
                        loadpath = "assets/videosticker/" + folderName + "/";
                    } else {
                        loadpath = localPath + "/" + folderName + "/";
                        // isLocalOnlineRes is set only on the store-directory branch, and only
                        // when at least one video entry exists.
                        videoStickerInfo.isLocalOnlineRes = true;
                    }
                    StickerAudioGroup stickerVideo = parseStickerVideo(JsonHelper.getObjectAt(videoarray, i), loadpath, videoStickerInfo.resId, toneworksmaterial);
                    // Video groups that come back null, which happens for null array elements, are
                    // skipped instead of being added.
                    if (stickerVideo != null)
                        videoStickerInfo.baseInfo.addVideo(stickerVideo);
                }
            }

        }

        //add faceswap info

        JSONArray faceswaparray = JsonHelper.getJSONArray(jsonObject,"faceswap");
        if(faceswaparray != null) {

            if(faceswaparray.length() > 0)
            {
                for (int i = 0; i < faceswaparray.length(); i++) {

                    // Face-swap images are resolved against loadpath from the video loop, so their
                    // location depends on the videos having been parsed first. Null results from
                    // parseFaceSwapInfo are still passed on.
                    FaceSwapInfo faceswapinfo = parseFaceSwapInfo(JsonHelper.getObjectAt(faceswaparray, i), loadpath);
                    videoStickerInfo.baseInfo.addFaceSwapInfo(faceswapinfo);
                }
            }

        }

        // When videos are present, the icon becomes a file inside the sticker folder; for example,
        // icon.png becomes <root>/videosticker_style_42/icon.png. Otherwise icon keeps the raw
        // iconUrl value assigned earlier.
        if (!videoStickerInfo.needLoad) {
            String iconFile = "";
            if (toneworksmaterial) {
                iconFile = "assets/videosticker/" + folderName + "/" + iconUrl;
            } else {
                iconFile = localPath + "/" + folderName + "/" + iconUrl;
            }

            videoStickerInfo.icon = iconFile;
        }
        // isLocal mirrors the flag: true for stickers backed by assets, false for those extracted
        // into the store directory.
        videoStickerInfo.isLocal = toneworksmaterial;

        //tencentweiboShareInfo
        if (jsonObject.has("tencentweiboShareInfo")) {
            // This block and the eight share blocks after it follow one pattern. The sub-object is
            // read only if its key exists, and each of its seven fields is copied only when
            // present, so absent fields keep the share class defaults. expiredTime and backUrlID
            // are read as ints.
            JSONObject tencentweiboShareInfo = JsonHelper.getJSONObject(jsonObject, "tencentweiboShareInfo");
            // If JsonHelper yields null for an existing key, the matching share field on the
            // sticker is left unset.
            if (tencentweiboShareInfo != null) {
                TencentweiboShareInfo shareInfo = new TencentweiboShareInfo();
                if (tencentweiboShareInfo.has("shareTag")) {
                    shareInfo.shareTag = JsonHelper.getString(tencentweiboShareInfo, "shareTag");
                }
                if (tencentweiboShareInfo.has("backUrl")) {
                    shareInfo.backUrl = JsonHelper.getString(tencentweiboShareInfo, "backUrl");
                }
                if (tencentweiboShareInfo.has("alertText")) {
                    shareInfo.alertText = JsonHelper.getString(tencentweiboShareInfo, "alertText");
                }
                if (tencentweiboShareInfo.has("okText")) {
                    shareInfo.okText = JsonHelper.getString(tencentweiboShareInfo, "okText");
                }
                if (tencentweiboShareInfo.has("cancelText")) {
                    shareInfo.cancelText = JsonHelper.getString(tencentweiboShareInfo, "cancelText");
                }
                if (tencentweiboShareInfo.has("expiredTime")) {
                    shareInfo.expiredTime = JsonHelper.getInt(tencentweiboShareInfo, "expiredTime");
                }
                if (tencentweiboShareInfo.has("backUrlID")) {
                    shareInfo.backUrlID = JsonHelper.getInt(tencentweiboShareInfo, "backUrlID");
                }
                videoStickerInfo.tencentweiboShareInfo = shareInfo;
            }

        }

        //sinaweiboShareInfo
        if (jsonObject.has("sinaweiboShareInfo")) {
            JSONObject sinaweiboShareInfo = JsonHelper.getJSONObject(jsonObject, "sinaweiboShareInfo");
            if (sinaweiboShareInfo != null) {
                SinaweiboShareInfo shareInfo = new SinaweiboShareInfo();
                if (sinaweiboShareInfo.has("shareTag")) {
                    shareInfo.shareTag = JsonHelper.getString(sinaweiboShareInfo, "shareTag");
                }
                if (sinaweiboShareInfo.has("backUrl")) {
                    shareInfo.backUrl = JsonHelper.getString(sinaweiboShareInfo, "backUrl");
                }
                if (sinaweiboShareInfo.has("alertText")) {
                    shareInfo.alertText = JsonHelper.getString(sinaweiboShareInfo, "alertText");
                }
                if (sinaweiboShareInfo.has("okText")) {
                    shareInfo.okText = JsonHelper.getString(sinaweiboShareInfo, "okText");
                }
                if (sinaweiboShareInfo.has("cancelText")) {
                    shareInfo.cancelText = JsonHelper.getString(sinaweiboShareInfo, "cancelText");
                }
                if (sinaweiboShareInfo.has("expiredTime")) {
                    shareInfo.expiredTime = JsonHelper.getInt(sinaweiboShareInfo, "expiredTime");
                }
                if (sinaweiboShareInfo.has("backUrlID")) {
                    shareInfo.backUrlID = JsonHelper.getInt(sinaweiboShareInfo, "backUrlID");
                }
                videoStickerInfo.sinaweiboShareInfo = shareInfo;
            }

        }

        //wechatShareInfo
        if (jsonObject.has("wechatShareInfo")) {
            JSONObject wechatShareInfo = JsonHelper.getJSONObject(jsonObject, "wechatShareInfo");
            if (wechatShareInfo != null) {
                WechatShareInfo shareInfo = new WechatShareInfo();
                if (wechatShareInfo.has("shareTag")) {
                    shareInfo.shareTag = JsonHelper.getString(wechatShareInfo, "shareTag");
                }
                if (wechatShareInfo.has("backUrl")) {
                    shareInfo.backUrl = JsonHelper.getString(wechatShareInfo, "backUrl");
                }
                if (wechatShareInfo.has("alertText")) {
                    shareInfo.alertText = JsonHelper.getString(wechatShareInfo, "alertText");
                }
                if (wechatShareInfo.has("okText")) {
                    shareInfo.okText = JsonHelper.getString(wechatShareInfo, "okText");
                }
                if (wechatShareInfo.has("cancelText")) {
                    shareInfo.cancelText = JsonHelper.getString(wechatShareInfo, "cancelText");
                }
                if (wechatShareInfo.has("expiredTime")) {
                    shareInfo.expiredTime = JsonHelper.getInt(wechatShareInfo, "expiredTime");
                }
                if (wechatShareInfo.has("backUrlID")) {
                    shareInfo.backUrlID = JsonHelper.getInt(wechatShareInfo, "backUrlID");
                }
                videoStickerInfo.wechatShareInfo = shareInfo;
            }

        }

        //wxMomentsShareInfo
        if (jsonObject.has("wxMomentsShareInfo")) {
            JSONObject wxMomentsShareInfo = JsonHelper.getJSONObject(jsonObject, "wxMomentsShareInfo");
            if (wxMomentsShareInfo != null) {
                WXMomentsShareInfo shareInfo = new WXMomentsShareInfo();
                if (wxMomentsShareInfo.has("shareTag")) {
                    shareInfo.shareTag = JsonHelper.getString(wxMomentsShareInfo, "shareTag");
                }
                if (wxMomentsShareInfo.has("backUrl")) {
                    shareInfo.backUrl = JsonHelper.getString(wxMomentsShareInfo, "backUrl");
                }
                if (wxMomentsShareInfo.has("alertText")) {
                    shareInfo.alertText = JsonHelper.getString(wxMomentsShareInfo, "alertText");
                }
                if (wxMomentsShareInfo.has("okText")) {
                    shareInfo.okText = JsonHelper.getString(wxMomentsShareInfo, "okText");
                }
                if (wxMomentsShareInfo.has("cancelText")) {
                    shareInfo.cancelText = JsonHelper.getString(wxMomentsShareInfo, "cancelText");
                }
                if (wxMomentsShareInfo.has("expiredTime")) {
                    shareInfo.expiredTime = JsonHelper.getInt(wxMomentsShareInfo, "expiredTime");
                }
                if (wxMomentsShareInfo.has("backUrlID")) {
                    shareInfo.backUrlID = JsonHelper.getInt(wxMomentsShareInfo, "backUrlID");
                }
                videoStickerInfo.wxMomentsShareInfo = shareInfo;
            }
        }

        //facebookShareInfo
        if (jsonObject.has("facebookShareInfo")) {
            JSONObject facebookShareInfo = JsonHelper.getJSONObject(jsonObject, "facebookShareInfo");
            if (facebookShareInfo != null) {
                FacebookShareInfo shareInfo = new FacebookShareInfo();
                if (facebookShareInfo.has("shareTag")) {
                    shareInfo.shareTag = JsonHelper.getString(facebookShareInfo, "shareTag");
                }
                if (facebookShareInfo.has("backUrl")) {
                    shareInfo.backUrl = JsonHelper.getString(facebookShareInfo, "backUrl");
                }
                if (facebookShareInfo.has("alertText")) {
                    shareInfo.alertText = JsonHelper.getString(facebookShareInfo, "alertText");
                }
                if (facebookShareInfo.has("okText")) {
                    shareInfo.okText = JsonHelper.getString(facebookShareInfo, "okText");
                }
                if (facebookShareInfo.has("cancelText")) {
                    shareInfo.cancelText = JsonHelper.getString(facebookShareInfo, "cancelText");
                }
                if (facebookShareInfo.has("expiredTime")) {
                    shareInfo.expiredTime = JsonHelper.getInt(facebookShareInfo, "expiredTime");
                }
                if (facebookShareInfo.has("backUrlID")) {
                    shareInfo.backUrlID = JsonHelper.getInt(facebookShareInfo, "backUrlID");
                }
                videoStickerInfo.facebookShareInfo = shareInfo;
            }
        }

        //twitterShareInfo
        if (jsonObject.has("twitterShareInfo")) {
            JSONObject twitterShareInfo = JsonHelper.getJSONObject(jsonObject, "twitterShareInfo");
            if (twitterShareInfo != null) {
                TwitterShareInfo shareInfo = new TwitterShareInfo();
                if (twitterShareInfo.has("shareTag")) {
                    shareInfo.shareTag = JsonHelper.getString(twitterShareInfo, "shareTag");
                }
                if (twitterShareInfo.has("backUrl")) {
                    shareInfo.backUrl = JsonHelper.getString(twitterShareInfo, "backUrl");
                }
                if (twitterShareInfo.has("alertText")) {
                    shareInfo.alertText = JsonHelper.getString(twitterShareInfo, "alertText");
                }
                if (twitterShareInfo.has("okText")) {
                    shareInfo.okText = JsonHelper.getString(twitterShareInfo, "okText");
                }
                if (twitterShareInfo.has("cancelText")) {
                    shareInfo.cancelText = JsonHelper.getString(twitterShareInfo, "cancelText");
                }
                if (twitterShareInfo.has("expiredTime")) {
                    shareInfo.expiredTime = JsonHelper.getInt(twitterShareInfo, "expiredTime");
                }
                if (twitterShareInfo.has("backUrlID")) {
                    shareInfo.backUrlID = JsonHelper.getInt(twitterShareInfo, "backUrlID");
                }
                videoStickerInfo.twitterShareInfo = shareInfo;
            }
        }

        //qqShareInfo
        if (jsonObject.has("qqShareInfo")) {
            JSONObject qqShareInfo = JsonHelper.getJSONObject(jsonObject, "qqShareInfo");
            if (qqShareInfo != null) {
                QQShareInfo shareInfo = new QQShareInfo();
                if (qqShareInfo.has("shareTag")) {
                    shareInfo.shareTag = JsonHelper.getString(qqShareInfo, "shareTag");
                }
                if (qqShareInfo.has("backUrl")) {
                    shareInfo.backUrl = JsonHelper.getString(qqShareInfo, "backUrl");
                }
                if (qqShareInfo.has("alertText")) {
                    shareInfo.alertText = JsonHelper.getString(qqShareInfo, "alertText");
                }
                if (qqShareInfo.has("okText")) {
                    shareInfo.okText = JsonHelper.getString(qqShareInfo, "okText");
                }
                if (qqShareInfo.has("cancelText")) {
                    shareInfo.cancelText = JsonHelper.getString(qqShareInfo, "cancelText");
                }
                if (qqShareInfo.has("expiredTime")) {
                    shareInfo.expiredTime = JsonHelper.getInt(qqShareInfo, "expiredTime");
                }
                if (qqShareInfo.has("backUrlID")) {
                    shareInfo.backUrlID = JsonHelper.getInt(qqShareInfo, "backUrlID");
                }
                videoStickerInfo.qqShareInfo = shareInfo;
            }
        }

        //instagramShareInfo
        if (jsonObject.has("instagramShareInfo")) {
            JSONObject instagramShareInfo = JsonHelper.getJSONObject(jsonObject, "instagramShareInfo");
            if (instagramShareInfo != null) {
                InstagramShareInfo shareInfo = new InstagramShareInfo();
                if (instagramShareInfo.has("shareTag")) {
                    shareInfo.shareTag = JsonHelper.getString(instagramShareInfo, "shareTag");
                }
                if (instagramShareInfo.has("backUrl")) {
                    shareInfo.backUrl = JsonHelper.getString(instagramShareInfo, "backUrl");
                }
                if (instagramShareInfo.has("alertText")) {
                    shareInfo.alertText = JsonHelper.getString(instagramShareInfo, "alertText");
                }
                if (instagramShareInfo.has("okText")) {
                    shareInfo.okText = JsonHelper.getString(instagramShareInfo, "okText");
                }
                if (instagramShareInfo.has("cancelText")) {
                    shareInfo.cancelText = JsonHelper.getString(instagramShareInfo, "cancelText");
                }
                if (instagramShareInfo.has("expiredTime")) {
                    shareInfo.expiredTime = JsonHelper.getInt(instagramShareInfo, "expiredTime");
                }
                if (instagramShareInfo.has("backUrlID")) {
                    shareInfo.backUrlID = JsonHelper.getInt(instagramShareInfo, "backUrlID");
                }
                videoStickerInfo.instagramShareInfo = shareInfo;
            }
        }

        //tumblrShareInfo
        if (jsonObject.has("tumblrShareInfo")) {
            JSONObject tumblrShareInfo = JsonHelper.getJSONObject(jsonObject, "tumblrShareInfo");
            if (tumblrShareInfo != null) {
                TumblrShareInfo shareInfo = new TumblrShareInfo();
                if (tumblrShareInfo.has("shareTag")) {
                    shareInfo.shareTag = JsonHelper.getString(tumblrShareInfo, "shareTag");
                }
                if (tumblrShareInfo.has("backUrl")) {
                    shareInfo.backUrl = JsonHelper.getString(tumblrShareInfo, "backUrl");
                }
                if (tumblrShareInfo.has("alertText")) {
                    shareInfo.alertText = JsonHelper.getString(tumblrShareInfo, "alertText");
                }
                if (tumblrShareInfo.has("okText")) {
                    shareInfo.okText = JsonHelper.getString(tumblrShareInfo, "okText");
                }
                if (tumblrShareInfo.has("cancelText")) {
                    shareInfo.cancelText = JsonHelper.getString(tumblrShareInfo, "cancelText");
                }
                if (tumblrShareInfo.has("expiredTime")) {
                    shareInfo.expiredTime = JsonHelper.getInt(tumblrShareInfo, "expiredTime");
                }
                if (tumblrShareInfo.has("backUrlID")) {
                    shareInfo.backUrlID = JsonHelper.getInt(tumblrShareInfo, "backUrlID");
                }
                videoStickerInfo.tumblrShareInfo = shareInfo;
            }
        }

        //shareButtonInfo
        if (!jsonObject.isNull("shareButtonInfo")) {
            // Unlike the share blocks, this check uses isNull, so an explicit JSON null is skipped
            // as well. The ShareButtonInfo is attached before any reads, so if the value is not an
            // object, the caught JSONException leaves an empty ShareButtonInfo on the sticker.
            videoStickerInfo.shareButtonInfo = new ShareButtonInfo();
            try {
                JSONObject shareButtonInfo = jsonObject.getJSONObject("shareButtonInfo");
                if (!shareButtonInfo.isNull("adUrl")) {
                    videoStickerInfo.shareButtonInfo.adUrl = shareButtonInfo.getString("adUrl");
                }
                if (!shareButtonInfo.isNull("imgUrl")) {
                    videoStickerInfo.shareButtonInfo.imgUrl = shareButtonInfo.getString("imgUrl");
                }
                if (!shareButtonInfo.isNull("expiredTime")) {
                    // expiredTime is read as a long here, while the share blocks above read theirs
                    // as ints.
                    videoStickerInfo.shareButtonInfo.expiredTime = shareButtonInfo.getLong("expiredTime");
                }
                // The folder name and resource type are set only when every read above succeeds,
                // because they sit inside the same try block.
                videoStickerInfo.shareButtonInfo.setFolderName(folderName);
                videoStickerInfo.shareButtonInfo.setEOnlineResType(EOnlineResType.TIEZHI);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /* 增加中英文字段 */
        videoStickerInfo.actionTips_cn = JsonHelper.getString(jsonObject, "actionTips_cn");
        // The three tip strings are read through JsonHelper.getString rather than optString. A
        // missing key therefore gives whatever that helper returns, not a chosen default.
        videoStickerInfo.actionTips_en = JsonHelper.getString(jsonObject, "actionTips_en");
        videoStickerInfo.actionTips_tw = JsonHelper.getString(jsonObject, "actionTips_tw");

        //瘦脸
        videoStickerInfo.enableslim = JsonHelper.optBoolean(jsonObject,"enableslim",false);
        // When the keys are absent, slimlevel defaults to 0 and enableslim to false.
        videoStickerInfo.slimlevel = JsonHelper.optInt(jsonObject,"slimlevel",0);

        return videoStickerInfo;
    }


    /**
     * Maps a filter name from the JSON to a beauty filter type, with case-sensitive matching. Some
     * different names share one type: Mono and bw both give the HEIBAI LUT, Lighten and light both
     * give LIANGBAI, and OldTime and Old-time both give OLDTIME.
     */
    private static GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE toFilterType(String filterName){
        switch (filterName) {
            case "Origin":
                // Origin returns null, the same result as an unrecognised name, so
                // parseVideoSticker stores null for both.
                return null;
            case "Lighten":
                return GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_LIANGBAI;
            case "Sexy":
                return GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_ABAO;
            case "Dionysus":
                return GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_TEST_06;
            case "Sweet":
                return GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_TIANMI;
            case "Juicy":
                return GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_ABAO_LIBRA;
            case "Fresh":
                return GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_QINGXIN;
            case "Crisp":
                return GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_QINGSHUANG;
            case "Hera":
                return GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_TEST_05;
            case "Morning":
                return GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_XIAOQINGXIN;
            case "Serene":
                return GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_JINGMI;
            case "Dream":
                return GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_DREAM;
            case "Mono":
                return GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_HEIBAI;
            case "Carme":
                return GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_INSTAGRAM_SOOC;
            case "OldTime":
                return GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_OLDTIME;

            // The lowercase entries from here on are separate case labels from the capitalised
            // ones above. For example, sweet and Sweet both resolve to TIANMI, but only through
            // their own case.
            case "natural":
                return GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_MF1;
            case "warm":
                return GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_LUANFENG;
            case "pole":
                return GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_LIANGLI;
            case "bw":
                return GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_HEIBAI;
            case "light":
                return GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_LIANGBAI;
            case "haze":
                return GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_MENGLONG;
            case "sweet":
                return GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_TIANMI;
            case "abclor":
                return GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_ABAO;
            case "juicy":
                return GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_ABAO_LIBRA;
            case "summer":
                return GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_XIARI;
            case "fresh":
                return GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_QINGXIN;
            case "crisp":
                return GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_QINGSHUANG;
            case "morning":
                return GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_XIAOQINGXIN;
            case "serene":
                return GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_JINGMI;
            case "Old-time":
                return GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_OLDTIME;
        }
        // Any name not listed falls through to null, including a known name in different casing
        // such as FRESH.
        return null;
    }


    /**
     * 从assets本地中读取json文件
     * @param name
     * @return
     */
    public static JSONObject readAssetJson(String name)
    {
        try {
            // Reads a JSON file bundled in the app assets through the application context. Any
            // failure, from opening through parsing, is logged through StaticFlurryEvent and gives
            // null.
            InputStream is = VideoStickerCamApplication.appContext.getAssets().open(name);
            // The buffer is sized from available() and filled with a single read call. The bytes
            // are then decoded with the platform default charset.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            String result = new String(buffer);
            // An empty or non-object document makes the JSONObject constructor throw, which lands
            // in the same catch and returns null.
            return new JSONObject(result);
        } catch(Exception e) {
            StaticFlurryEvent.logException(e);
        }

        return null;
    }

    /**
     * 读取文件json信息
     * @param filePath
     * @return
     */
    public static String readFileText(String filePath) throws IOException
    {
        // Reads the file line by line and joins the lines with no separator, so line breaks are
        // removed. Open and read errors propagate to the caller as IOException.
        FileReader f_reader = new FileReader(filePath);
        BufferedReader b_reader = new BufferedReader(f_reader);
        String item_str = null;
        StringBuffer strBuffer = new StringBuffer();
        while ((item_str = b_reader.readLine()) != null) {
            strBuffer.append(item_str);
        }
        b_reader.close();
        f_reader.close();

        // An empty file gives an empty string, which loadStickerFromBytes treats as having no
        // configuration.
        return strBuffer.toString();
    }


    /**
     * 解析贴换脸信息
     * @param faceswapjson
     * @param folderName
     * @return
     */
    public static FaceSwapInfo parseFaceSwapInfo(JSONObject faceswapjson,String folderName)
    {
        FaceSwapInfo faceswapinfo;

        // A null element returns null, and parseVideoSticker passes that null to addFaceSwapInfo.
        if(faceswapjson == null)
        {
            return null;
        }

        faceswapinfo = new FaceSwapInfo();
        //透明度
        float f = JsonHelper.getFloat(faceswapjson,"opacity");
        // Values within 0.01 of zero, on either side, become 1.0, so a zero opacity means full
        // opacity. For example, 0 or -0.005 gives 1.0, while 0.4 or -0.3 is kept.
        faceswapinfo.opacity = (Math.abs(f) < 0.01f) ? 1.0f : f;
        //颜色调节
        f = JsonHelper.getFloat(faceswapjson,"brightness");
        // Brightness follows the same rule: 0 becomes 1.0 and 1.2 stays 1.2.
        faceswapinfo.brightness = (Math.abs(f) < 0.01f) ? 1.0f : f;
        //贴图是否需要mask
        faceswapinfo.needMask = JsonHelper.getBoolean(faceswapjson,"needmask");
        //是否闭嘴巴
        faceswapinfo.shutMouth = JsonHelper.getBoolean(faceswapjson,"shutmouth");
        //换脸目标
        int index = JsonHelper.getInt(faceswapjson,"faceindex");
        // The face index is limited to 1 through 5. A value outside that range, such as 0 or 6,
        // falls back to 1, while 3 stays 3.
        faceswapinfo.faceIndex = index < 1 || index > 5 ? 1 : index;
        //贴图
        faceswapinfo.imagePath = folderName + JsonHelper.getString(faceswapjson,"imageurl");

        //设置定点信息
        faceswapinfo.pointsConfigPath = "assets/videosticker/standard.json";
        // Every face swap uses the same bundled points file, whatever the flag is set to. That
        // file is parsed again for each entry through VideoStickerSwipeFaceInfo.
        faceswapinfo.configPoints = VideoStickerSwipeFaceInfo.parseConfigPoints(faceswapinfo.pointsConfigPath);

        return faceswapinfo;
    }

    /**
     * 解析美型信息
     * @param facejson
     * @return
     */
    public static FaceLiquifyInfo parseFaceLiquifyInfo(JSONObject facejson)
    {
        FaceLiquifyInfo faceliquifyinfo;

        if(facejson== null)
        {
            return null;
        }

        faceliquifyinfo = new FaceLiquifyInfo();
        // The liquify type is fixed to bulge for every entry; the JSON is never consulted for it.
        faceliquifyinfo.a = FaceLiquifyInfo.LiquifyType.Liquify_BULGE;

        // facepart is used as an ordinal into LiquifyFacePart, so it must lie between 0 and the
        // enum size minus one. Other values throw ArrayIndexOutOfBoundsException.
        faceliquifyinfo.b = FaceLiquifyInfo.LiquifyFacePart.values()[JsonHelper.getInt(facejson,"facepart")];

        faceliquifyinfo.d = JsonHelper.getFloat(facejson,"scale");//强度

        faceliquifyinfo.c = JsonHelper.getFloat(facejson,"radius");//范围

        int index = JsonHelper.getInt(facejson, "faceindex");
        // Uses the same 1-to-5 face index limit as face swaps and sticker items: out-of-range
        // values become 1.
        faceliquifyinfo.f = index < 1 || index > 5 ? 1 : index;

        return faceliquifyinfo;

    }



    /**
     * 解析动作信息
     * @param videojson
     * @param folderName
     * @return
     */
    public static StickerAudioGroup parseStickerVideo(JSONObject videojson, String folderName, int resId, boolean toneworksmaterial) throws JSONException {
        // Builds one video group from a videolist entry. Scalar fields are copied straight from
        // the JSON. touchaction and followtype are enum ordinals that must be in range. path is
        // the caller's folder prefix followed by videofile, for example
        // <root>/videosticker_style_42/ plus a.mp4.
        StickerAudioGroup stickervideo = new StickerAudioGroup();


        // A null element returns null, which the video loop in parseVideoSticker skips.
        if(videojson == null)
        {
            return null;
        }

        //视频序号
        stickervideo.videoId = JsonHelper.getInt(videojson,"videoid");
        //开始时间
        stickervideo.startTime = JsonHelper.getFloat(videojson,"starttime");


        //进出场动画时长
        stickervideo.animTime = JsonHelper.getFloat(videojson, "animtime");

        //像素宽度
        stickervideo.pixelWidth = JsonHelper.getInt(videojson,"pixelwidth");
        stickervideo.pixelHeight = JsonHelper.getInt(videojson,"pixelheight");

        //读取视频文件名并添加
        stickervideo.path = folderName + JsonHelper.getString(videojson,"videofile");

        //是否需要触摸
        stickervideo.needTouch = JsonHelper.getInt(videojson,"needtouch") == 1;
        //触摸动作
        stickervideo.touchAction = VideoStickerItemInfo.FACE_TOUCH_ACTION.values()[JsonHelper.getInt(videojson, "touchaction")];

        //是否跟随
        stickervideo.useFollow = JsonHelper.getInt(videojson, "usefollow") == 1;
        //跟随类型
        stickervideo.followType = VideoStickerItemInfo.FACE_FOLLOW_TYPE.values()[JsonHelper.getInt(videojson,"followtype")];

        //跟随开始时间
        stickervideo.followStartTime = JsonHelper.getFloat(videojson, "followstarttime");
        //跟随结束时间
        stickervideo.followEndTime = JsonHelper.getFloat(videojson,"followendtime");

        //播放次数
        stickervideo.playTimes = JsonHelper.getInt(videojson,"playtimes");

        //添加静态贴纸信息
        JSONArray iteminfolist = videojson.getJSONArray("iteminfo");
        // iteminfo is read with the org.json getJSONArray, which throws JSONException when the key
        // is missing or is not an array. Every video entry must therefore carry an item list, and
        // the exception propagates out through parseVideoSticker.
        for(int i = 0;i < iteminfolist.length();i++)
        {
            // Each element is cast to JSONObject, so a non-object element throws
            // ClassCastException. resId and the flag are passed on only to build sound paths.
            VideoStickerItemInfo iteminfo = parseStickerItem((JSONObject)iteminfolist.get(i) ,resId, toneworksmaterial);
            // Items that come back null are dropped, so the items list can be shorter than
            // iteminfo.
            if(iteminfo != null)
                stickervideo.items.add(iteminfo);
        }


        return stickervideo;
    }



    /**
     * 添加静态贴纸信息
     * @param stickeritemjson
     * @return
     */
    public static VideoStickerItemInfo parseStickerItem(JSONObject stickeritemjson, int resId, boolean toneworksmaterial) throws JSONException {
        VideoStickerItemInfo stickeritem = new VideoStickerItemInfo();

        // A null element returns null, which parseStickerVideo drops from its item list.
        if(stickeritemjson == null)
        {
            return null;
        }

        //读取相关的子信息
        stickeritem.a = JsonHelper.getInt(stickeritemjson,"itemid");
        stickeritem.g =JsonHelper.getInt(stickeritemjson, "startx");
        stickeritem.h =JsonHelper.getInt(stickeritemjson, "starty");

        stickeritem.i=JsonHelper.getInt(stickeritemjson,"endx");
        stickeritem.j=JsonHelper.getInt(stickeritemjson,"endy");

        stickeritem.k=JsonHelper.getInt(stickeritemjson,"materialstartx");
        stickeritem.l=JsonHelper.getInt(stickeritemjson,"materialendx");

        //脸部贴图类型
        stickeritem.c = VideoStickerItemInfo.STICKERFACETYPE.values()[JsonHelper.getInt(stickeritemjson, "facetype")];
        //脸部贴图方向
        stickeritem.d = VideoStickerItemInfo.STICKERFACEALIGN.values()[JsonHelper.getInt(stickeritemjson, "facealign")];
        //贴图位置
        stickeritem.b = VideoStickerItemInfo.STICKERPOSITION.values()[JsonHelper.getInt(stickeritemjson, "position")];
        //边界赋值
        stickeritem.e = JsonHelper.getFloat(stickeritemjson,"margin");
        //贴图缩放比例调整
        stickeritem.f = JsonHelper.getFloat(stickeritemjson,"ratio");
        // Ratio values below 0.01, including zero and negatives, become 1.0; for example, -2 or 0
        // gives 1.0, while 0.8 stays 0.8. This compares the raw value, unlike the absolute-value
        // test used for face-swap opacity.
        stickeritem.f = stickeritem.f < 0.01 ? 1.0f : stickeritem.f;

        //是否需要触摸
        stickeritem.m = JsonHelper.getInt(stickeritemjson,"needtouch") == 1;
        //触摸动作
        stickeritem.n = VideoStickerItemInfo.FACE_TOUCH_ACTION.values()[JsonHelper.getInt(stickeritemjson, "touchaction")];

        //播放次数
        stickeritem.o = JsonHelper.getInt(stickeritemjson,"playtimes");
        //显示原因类型
        stickeritem.p = JsonHelper.getInt(stickeritemjson,"displayreason");

        //是否有声音
        stickeritem.q = JsonHelper.getInt(stickeritemjson,"havesound") == 1;
        //声音文件
        if(stickeritem.q)
        {
        	// The sound path is rebuilt here from resId, using the same prefix and the same choice
        	// of root as parseVideoSticker. It therefore lands in the sticker folder only when
        	// resId is that sticker's id, and it is set only when havesound is 1.
        	String folderName = String.format("%s_%d", styleFolderPrefix, resId);
        	String localPath = VideoStickerStore.getInstance().storage.getDirectoryPath();
        	if (toneworksmaterial) {
        		stickeritem.r = "assets/videosticker/" + folderName + "/" + JsonHelper.optString(stickeritemjson, "sound", "");
        	} else {
        		stickeritem.r = localPath+ "/" + folderName + "/" + JsonHelper.optString(stickeritemjson, "sound", "");
        	}
        }

        //对应的人脸索引，从1开始，到5
        int index = JsonHelper.getInt(stickeritemjson,"faceindex");
        // Values outside 1 to 5 fall back to 1; for example, 9 becomes 1 and 2 stays 2.
        stickeritem.s = index < 1 || index > 5 ? 1 : index;

        return stickeritem;
    }


    /**
     * 解析单个贴纸类信息
     * @param jsonObject
     * @return
     */
    public static VideoStickerGroup parseStickerCategory(JSONObject jsonObject, boolean toneworksmaterial) {
        // Builds a category from a list object and parses each listArray entry as a sticker,
        // passing on the same flag.
        VideoStickerGroup videoStickerCategory = new VideoStickerGroup();
        videoStickerCategory.typeId = JsonHelper.getInt(jsonObject, "listId");
        // name takes the listNameCN value, title takes listNameTW, and path takes listNameEN.
        videoStickerCategory.name = JsonHelper.getString(jsonObject, "listNameCN");
        videoStickerCategory.title = JsonHelper.getString(jsonObject, "listNameTW");
        videoStickerCategory.path = JsonHelper.getString(jsonObject, "listNameEN");

        // The sticker list is always created, so a category with a missing or empty listArray
        // returns an empty list, not null.
        videoStickerCategory.stickers = new ArrayList<VideoStickerInfo>();
        JSONArray stickerJSONArray = JsonHelper.getJSONArray(jsonObject, "listArray");

        if(stickerJSONArray != null) {

            if(stickerJSONArray.length() > 0)
            {
                for (int i = 0; i < stickerJSONArray.length(); ++i) {
                    try
                    {
                        // Each element is cast to JSONObject and parsed. A JSONException drops
                        // only that entry and the loop continues; entries rejected for a zero id
                        // are skipped as well.
                        VideoStickerInfo videoSticker = parseVideoSticker((JSONObject) stickerJSONArray.get(i), toneworksmaterial);
                        if (videoSticker != null) {
                            // Each sticker's typeId is overwritten with the category's typeId (its listId).
                            videoSticker.typeId = videoStickerCategory.typeId;
                            videoStickerCategory.stickers.add(videoSticker);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        return videoStickerCategory;
    }


}
