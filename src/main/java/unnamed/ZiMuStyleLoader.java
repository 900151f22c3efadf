/*
 * Turns downloaded ZiMu style packages and catalog JSON into TZiMuResInfo, ZiMuTypeInfo and
 * ZiMuListInfo objects. loadStyleFromBytes saves the zip bytes, unpacks them into a folder named
 * from folderPrefix and the style id, and reads that folder's conf.json. loadStyleFromFolder reads
 * an already unpacked folder the same way. Both hand the parsed JSON to parseStyleInfo, which
 * builds the label list and the per-platform share settings. The catalog path runs parseTypeInfo,
 * then parseListInfo, then parseResInfo, each dropping entries that come back null. All frame and
 * size values are multiplied by the screen density in parseFrame and parseSize.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;

import com.brinedor.ad.StaticFlurryEvent;
import com.brinedor.fotoproedit.activity.zimu.TZiMuLabelInfo;
import com.brinedor.fotoproedit.activity.zimu.TZiMuResInfo;
import com.brinedor.selfieplus.application.VideoStickerCamApplication;
import com.calmedex.ResourceOnlineLibrary.EOnlineResType;
import com.calmedex.model.res.EResType;
import com.calmedex.model.res.FacebookShareInfo;
import com.calmedex.model.res.InstagramShareInfo;
import com.calmedex.model.res.QQShareInfo;
import com.calmedex.model.res.SINADLShareInfo;
import com.calmedex.model.res.ShareButtonInfo;
import com.calmedex.model.res.SinaweiboShareInfo;
import com.calmedex.model.res.TencentweiboShareInfo;
import com.calmedex.model.res.TumblrShareInfo;
import com.calmedex.model.res.TwitterShareInfo;
import com.calmedex.model.res.WXDLShareInfo;
import com.calmedex.model.res.WXMomentsShareInfo;
import com.calmedex.model.res.WechatShareInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZiMuStyleLoader {

	/**
	 * Every folder and zip name is built as "%s_%d" from this prefix and an id, so id 12 gives
	 * "ZiMu_style_12"; unpacking, both loaders and parseStyleInfo must agree on it.
	 */
	static String folderPrefix = "ZiMu_style";

	/**
	 * Unlike parseStyleInfo, which rejects only id 0, this method also rejects negative ids, so -3
	 * returns null before anything is written to disk.
	 */
	public static TZiMuResInfo loadStyleFromBytes(byte[] zipBytes, int styleId) {
		TZiMuResInfo finalStyle = null;
		if (zipBytes == null || styleId <= 0) {
			return null;
		}

		// The conf.json path has to match the folder that unpackStyleZip extracts into; both take
		// their root from the ResourceManager local store directory.
		if (unpackStyleZip(zipBytes, styleId)) {
			String script_path = ResourceManager.getInstance().getLocalStore().getDirectoryPath() + "/"
					+ String.format("%s_%d", folderPrefix, styleId) + "/conf.json";
			JSONObject jsonscript = null;

			// A missing conf.json yields null. A read failure is only printed and leaves s null,
			// which also yields null.
			if (new File(script_path).exists()) {
				String s = null;
				try {
					s = readTextFile(script_path);
				} catch (IOException e3) {
					e3.printStackTrace();
				}

				// An empty file and JSON that does not parse both end with jsonscript null, so
				// callers see null rather than an exception.
				if (s != null && s.length() > 0) {
					try {
						jsonscript = new JSONObject(s);
					} catch (Exception e) {
						jsonscript = null;
					}
				}

				if (jsonscript != null) {
					finalStyle = parseStyleInfo(jsonscript, styleId);
				}
			}
		}
		return finalStyle;
	}

	/**
	 * Reads the same conf.json layout under a caller-chosen root and never unpacks anything, so
	 * the folder must already exist. The id is not checked here, but id 0 still returns null
	 * through parseStyleInfo.
	 */
	public static TZiMuResInfo loadStyleFromFolder(String folderRoot, int styleId) {
		TZiMuResInfo finalStyle = null;
		String script_path = folderRoot + "/" + String.format("%s_%d", folderPrefix, styleId) + "/conf.json";

		JSONObject jsonscript = null;
		if (new File(script_path).exists()) {
			String s = null;
			try {
				s = readTextFile(script_path);
			} catch (IOException e3) {
				e3.printStackTrace();
			}

			if (s != null && s.length() > 0) {
				try {
					jsonscript = new JSONObject(s);
				} catch (Exception e) {
					jsonscript = null;
				}
			}

			if (jsonscript != null) {
				finalStyle = parseStyleInfo(jsonscript, styleId);
			}
		}

		return finalStyle;
	}

	/**
	 * Lines are joined with no separator, so a file holding "a" and "b" on two lines returns "ab".
	 * For JSON spread over several lines this only removes whitespace between tokens.
	 */
	public static String readTextFile(String file) throws IOException {

		FileReader fr = new FileReader(file);
		BufferedReader bfr = new BufferedReader(fr);
		StringBuffer sb = new StringBuffer();
		String newString;

		while ((newString = bfr.readLine()) != null) {
			sb.append(newString);
		}
		bfr.close();
		fr.close();
		return sb.toString();
	}

	// ///////////////////////////////////////////////////////////////////////////
	// internal utils functions
	// ///////////////////////////////////////////////////////////////////////////
	private static boolean unpackStyleZip(byte[] zipBytes, int styleId) {
		// Writes the bytes to <root>/ZiMu_style_<id>.zip and extracts them to
		// <root>/ZiMu_style_<id>. It returns false if the zip file cannot be created, if writing
		// fails, or if unzip throws.
		boolean result = false;

		String rootPath = ResourceManager.getInstance().getLocalStore().getDirectoryPath();
		String localFolder = String.format("%s_%d", folderPrefix, styleId);

		String path_zip_file = rootPath + "/" + localFolder + ".zip";
		String path_output = rootPath + "/" + localFolder;

		File fzip = new File(path_zip_file);
		// If the empty zip file cannot be created, the method returns false before any bytes are
		// written.
		if (!fzip.exists()) {
			try {
				fzip.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}

		// The result of the write decides whether unzipping is tried at all.
		result = ZipHelper.writeToFile(zipBytes, path_zip_file);
		File zipfile = new File(path_zip_file);
		if (result) {
			try {
				ZipHelper.unzip(zipfile, path_output);
			} catch (Exception e) {
				result = false;
			}

			// The zip is deleted only after a successful unzip; after a failed unzip it stays on
			// disk.
			if (result == true && zipfile.exists()) {
				zipfile.delete();
			}
		}

		return result;
	}

	/**
	 * 从脚本生成资源包对象
	 * @param object 脚本json对象
	 * @param styleId 资源ID
	 * @return 资源包对象，脚本无效时为 null
	 */
	public static TZiMuResInfo parseStyleInfo(JSONObject object, int styleId) {
		// Only null JSON and id 0 are rejected here; any other id, including a negative one,
		// continues.
		if (object == null || styleId == 0) {
			return null;
		}
		String icon = null;

		if (object.has("iconUrl")) {
			icon = JsonHelper.getString(object, "iconUrl");
		}

		// "iconUrl" is mandatory. Without it the whole style is discarded, even if it has valid
		// child views.
		if (icon == null) {
			return null;
		}
		TZiMuResInfo res = new TZiMuResInfo();

		// The folder name uses the same format as the folder unpackStyleZip extracts into, and
		// every label and the share button carry it too.
		String filterFolder = String.format("%s_%d", folderPrefix, styleId);
		res.folderName = filterFolder;

		res.resId = styleId;
		res.version = JsonHelper.getString(object, "version");
		res.setResType(EResType.NETWORK);
		res.icon = icon;
		// The timestamp is taken at parse time, so loading an existing folder also records the
		// current time.
		res.downloadTime = System.currentTimeMillis();

		res.expiredTime = JsonHelper.getInt(object, "expiredTime");
		res.shareTag = JsonHelper.getString(object, "shareTag");
		res.isRepeat = JsonHelper.getBoolean(object, "isrepeat");

		// When "viewsize" is absent, viewSize keeps the default of TZiMuResInfo.
		if (object.has("viewsize")) {
			res.viewSize = ZiMuStyleLoader.parseSize(JsonHelper.getJSONObject(object, "viewsize"));
		}

		if (object.has("childviews")) {
			JSONArray array = JsonHelper.getJSONArray(object, "childviews");
			if (array.length() > 0) {

				for (int i = 0; i < array.length(); i++) {
					JSONObject item = null;
					try {
						// An element that cannot be fetched leaves item null and is skipped, so
						// later labels are still parsed.
						item = (JSONObject) array.get(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (item != null) {
						TZiMuLabelInfo labelInfo = new TZiMuLabelInfo();
						labelInfo.type = TZiMuLabelInfo.typeFromValue(JsonHelper.getInt(item, "type"));

						labelInfo.folderName = filterFolder;
						// frame
						labelInfo.frame = ZiMuStyleLoader.parseFrame(JsonHelper.getJSONObject(item, "frame"));
						// text
						labelInfo.text = JsonHelper.getString(item, "text");
						// textcolor
						String textcolor_str = JsonHelper.getString(item, "textColor");
						// Only exactly six characters are accepted, and a '#' is prepended, so
						// "FF8800" becomes an opaque colour. An eight-digit value or one already
						// starting with '#' falls back to white.
						if (textcolor_str != null && textcolor_str.length() == 6) {
							labelInfo.textColor = Color.parseColor("#" + textcolor_str);
						} else {
							labelInfo.textColor = Color.WHITE;
						}
						// rotate，文字旋转
						labelInfo.rotate = JsonHelper.getFloat(item, "rotate");
						// maxsize
						labelInfo.maxLength = JsonHelper.getInt(item, "maxLength");
						// alignment
						labelInfo.alignment = TZiMuLabelInfo.alignmentFromValue(JsonHelper.getInt(item, "alignment"));
						// image
						labelInfo.image = JsonHelper.getString(item, "image");
						// 描边颜色
						String strokeColor_str = JsonHelper.getString(item, "strokeColor");
						if (strokeColor_str != null && strokeColor_str.length() == 6) {
							labelInfo.strokeColor = Color.parseColor("#" + strokeColor_str);
						} else {
							// Without a valid six-character stroke colour the stroke is
							// transparent, so it draws nothing whatever its width.
							labelInfo.strokeColor = Color.TRANSPARENT;
						}
						// 描边宽度
						float scale_desity = VideoStickerCamApplication.appContext.getResources().getDisplayMetrics().density;

						// The scaled width is truncated to an int: width 1 at density 1.5 gives 1,
						// and 2 at density 3 gives 6.
						labelInfo.strokeWidth = (int)(JsonHelper.getInt(item, "strokeWidth") * scale_desity);

						// 阴影颜色
						String shadowColor_str = JsonHelper.getString(item, "shadowColor");
						if (shadowColor_str != null && shadowColor_str.length() == 6) {
							labelInfo.shadowColor = Color.parseColor("#" + shadowColor_str);
						} else {
							// A missing or malformed shadow colour gives transparent, like the
							// stroke colour.
							labelInfo.shadowColor = Color.TRANSPARENT;
						}

						labelInfo.shadowWidth =  (int)(JsonHelper.getInt(item, "shadowWidth") * scale_desity);

						// 是否为字体渐变
						labelInfo.isImageTexture = JsonHelper.getBoolean(item, "isImageTexture");

						labelInfo.textureImage = JsonHelper.getString(item, "textureImage");
						// 是否为线性渐变
						labelInfo.isLinearImage = JsonHelper.getBoolean(item, "isLinearImage");
						// 是否为正体
						labelInfo.isTraditional = JsonHelper.getBoolean(item, "isTraditional");

						labelInfo.fontAndroid = JsonHelper.getString(item, "fontAndroid");

						labelInfo.fontIosZip = JsonHelper.getString(item, "fontIosZip");
						// 字体名字
						labelInfo.fontShowName = JsonHelper.getString(item, "fontShowName");
						// 文件名
						labelInfo.fontFileName = JsonHelper.getString(item, "fontFileName");

						labelInfo.fontSize = JsonHelper.getFloat(item, "fontSize");
						// 是否支持合字替换相关
						labelInfo.isCompose = JsonHelper.getBoolean(item, "isCompose");

						// The text frame uses the same density scaling and the same empty-Rect
						// fallback as frame.
						labelInfo.textFrame = ZiMuStyleLoader.parseFrame(JsonHelper.getJSONObject(item, "textFrame"));

						// //////////////////////////////////////////////////////////////////////
						// 追加行间距,是否横向设定。
						// //////////////////////////////////////////////////////////////////////

						labelInfo.isHorizontal = JsonHelper.getBoolean(item, "isHorizional");

						// Spacing is scaled but kept as a float: 1.5 at density 2 gives 3.0.
						labelInfo.spacing = JsonHelper.getFloat(item, "spacing") * scale_desity;


						// 背景相关
						labelInfo.foregroundUrl = JsonHelper.getString(item, "foregroundbgUrl");
						// The JSON keys end in "bgUrl" while the fields do not; both frames fall
						// back to an empty Rect when absent.
						labelInfo.foregroundFrame = ZiMuStyleLoader.parseFrame(JsonHelper.getJSONObject(item, "foregroundFrame"));
						labelInfo.backgroundUrl = JsonHelper.getString(item, "backgroundbgUrl");
						labelInfo.backgroundFrame = ZiMuStyleLoader.parseFrame(JsonHelper.getJSONObject(item, "backgroundFrame"));

						labelInfo.position = TZiMuLabelInfo.positionFromValue(JsonHelper.getInt(item, "position"));

						// The list is created lazily, so a style with no usable child views keeps
						// viewArray null, not empty.
						if (res.viewArray == null) {
							res.viewArray = new ArrayList<TZiMuLabelInfo>();
						}

						res.viewArray.add(labelInfo);
					}
				}
			}
		}


		// The same pattern repeats for nine platforms. A share object is attached only when its
		// key is present and JsonHelper returns a non-null object. Each field is copied only when
		// its key exists, so missing keys keep the class defaults.
		if (object.has("tencentweiboShareInfo")) {
			JSONObject info = JsonHelper.getJSONObject(object, "tencentweiboShareInfo");
			if (info != null) {
				TencentweiboShareInfo tencentweiboShareInfo = new TencentweiboShareInfo();
				if (info.has("shareTag")) {
					tencentweiboShareInfo.shareTag = JsonHelper.getString(info, "shareTag");
				}
				if (info.has("backUrl")) {
					tencentweiboShareInfo.backUrl = JsonHelper.getString(info, "backUrl");
				}
				if (info.has("alertText")) {
					tencentweiboShareInfo.alertText = JsonHelper.getString(info, "alertText");
				}
				if (info.has("okText")) {
					tencentweiboShareInfo.okText = JsonHelper.getString(info, "okText");
				}
				if (info.has("cancelText")) {
					tencentweiboShareInfo.cancelText = JsonHelper.getString(info, "cancelText");
				}
				if (info.has("expiredTime")) {
					// expiredTime is read as an int in every platform block, unlike the long read
					// for shareButtonInfo below.
					tencentweiboShareInfo.expiredTime = JsonHelper.getInt(info, "expiredTime");
				}
				if (info.has("backUrlID")) {
					tencentweiboShareInfo.backUrlID = JsonHelper.getInt(info, "backUrlID");
				}


				res.tencentweiboShareInfo = tencentweiboShareInfo;
			}
		}

		// The Sina Weibo block follows the Tencent Weibo block exactly, with the same seven
		// optional keys.
		if (object.has("sinaweiboShareInfo")) {
			JSONObject info = JsonHelper.getJSONObject(object, "sinaweiboShareInfo");
			if (info != null) {
				SinaweiboShareInfo sinaweiboShareInfo = new SinaweiboShareInfo();
				if (info.has("shareTag")) {
					sinaweiboShareInfo.shareTag = JsonHelper.getString(info, "shareTag");
				}
				if (info.has("backUrl")) {
					sinaweiboShareInfo.backUrl = JsonHelper.getString(info, "backUrl");
				}
				if (info.has("alertText")) {
					sinaweiboShareInfo.alertText = JsonHelper.getString(info, "alertText");
				}
				if (info.has("okText")) {
					sinaweiboShareInfo.okText = JsonHelper.getString(info, "okText");
				}
				if (info.has("cancelText")) {
					sinaweiboShareInfo.cancelText = JsonHelper.getString(info, "cancelText");
				}
				if (info.has("expiredTime")) {
					sinaweiboShareInfo.expiredTime = JsonHelper.getInt(info, "expiredTime");
				}
				if (info.has("backUrlID")) {
					sinaweiboShareInfo.backUrlID = JsonHelper.getInt(info, "backUrlID");
				}

				res.sinaweiboShareInfo = sinaweiboShareInfo;
			}
		}

		// The WeChat block: an empty JSON object still attaches a share object whose fields are
		// all defaults.
		if (object.has("wechatShareInfo")) {
			JSONObject info = JsonHelper.getJSONObject(object, "wechatShareInfo");

			if (info != null) {
				WechatShareInfo wechatShareInfo = new WechatShareInfo();
				if (info.has("shareTag")) {
					wechatShareInfo.shareTag = JsonHelper.getString(info, "shareTag");
				}
				if (info.has("backUrl")) {
					wechatShareInfo.backUrl = JsonHelper.getString(info, "backUrl");
				}
				if (info.has("alertText")) {
					wechatShareInfo.alertText = JsonHelper.getString(info, "alertText");
				}
				if (info.has("okText")) {
					wechatShareInfo.okText = JsonHelper.getString(info, "okText");
				}
				if (info.has("cancelText")) {
					wechatShareInfo.cancelText = JsonHelper.getString(info, "cancelText");
				}
				if (info.has("expiredTime")) {
					wechatShareInfo.expiredTime = JsonHelper.getInt(info, "expiredTime");
				}
				if (info.has("backUrlID")) {
					wechatShareInfo.backUrlID = JsonHelper.getInt(info, "backUrlID");
				}
				res.wechatShareInfo = wechatShareInfo;
			}
		}

		// The lowercase "wxMomentsShareInfo" key read here fills WXMomentsShareInfo; parseResInfo
		// reads a differently capitalised key into a different class.
		if (object.has("wxMomentsShareInfo")) {
			JSONObject info = JsonHelper.getJSONObject(object, "wxMomentsShareInfo");

			if (info != null) {
				WXMomentsShareInfo wxMomentsShareInfo = new WXMomentsShareInfo();
				if (info.has("shareTag")) {
					wxMomentsShareInfo.shareTag = JsonHelper.getString(info, "shareTag");
				}
				if (info.has("backUrl")) {
					wxMomentsShareInfo.backUrl = JsonHelper.getString(info, "backUrl");
				}
				if (info.has("alertText")) {
					wxMomentsShareInfo.alertText = JsonHelper.getString(info, "alertText");
				}
				if (info.has("okText")) {
					wxMomentsShareInfo.okText = JsonHelper.getString(info, "okText");
				}
				if (info.has("cancelText")) {
					wxMomentsShareInfo.cancelText = JsonHelper.getString(info, "cancelText");
				}
				if (info.has("expiredTime")) {
					wxMomentsShareInfo.expiredTime = JsonHelper.getInt(info, "expiredTime");
				}
				if (info.has("backUrlID")) {
					wxMomentsShareInfo.backUrlID = JsonHelper.getInt(info, "backUrlID");
				}
				res.wxMomentsShareInfo = wxMomentsShareInfo;
			}
		}

		// The Facebook block has the same seven optional keys as the others.
		if (object.has("facebookShareInfo")) {
			JSONObject info = JsonHelper.getJSONObject(object, "facebookShareInfo");
			if (info != null) {
				FacebookShareInfo facebookShareInfo = new FacebookShareInfo();
				if (info.has("shareTag")) {
					facebookShareInfo.shareTag = JsonHelper.getString(info, "shareTag");
				}
				if (info.has("backUrl")) {
					facebookShareInfo.backUrl = JsonHelper.getString(info, "backUrl");
				}
				if (info.has("alertText")) {
					facebookShareInfo.alertText = JsonHelper.getString(info, "alertText");
				}
				if (info.has("okText")) {
					facebookShareInfo.okText = JsonHelper.getString(info, "okText");
				}
				if (info.has("cancelText")) {
					facebookShareInfo.cancelText = JsonHelper.getString(info, "cancelText");
				}
				if (info.has("expiredTime")) {
					facebookShareInfo.expiredTime = JsonHelper.getInt(info, "expiredTime");
				}
				if (info.has("backUrlID")) {
					facebookShareInfo.backUrlID = JsonHelper.getInt(info, "backUrlID");
				}
				res.facebookShareInfo = facebookShareInfo;
			}
		}

		// The Twitter block has the same structure and keys.
		if (object.has("twitterShareInfo")) {
			JSONObject info = JsonHelper.getJSONObject(object, "twitterShareInfo");
			if (info != null) {
				TwitterShareInfo twitterShareInfo = new TwitterShareInfo();
				if (info.has("shareTag")) {
					twitterShareInfo.shareTag = JsonHelper.getString(info, "shareTag");
				}
				if (info.has("backUrl")) {
					twitterShareInfo.backUrl = JsonHelper.getString(info, "backUrl");
				}

				if (info.has("alertText")) {
					twitterShareInfo.alertText = JsonHelper.getString(info, "alertText");
				}
				if (info.has("okText")) {
					twitterShareInfo.okText = JsonHelper.getString(info, "okText");
				}
				if (info.has("cancelText")) {
					twitterShareInfo.cancelText = JsonHelper.getString(info, "cancelText");
				}
				if (info.has("expiredTime")) {
					twitterShareInfo.expiredTime = JsonHelper.getInt(info, "expiredTime");
				}
				if (info.has("backUrlID")) {
					twitterShareInfo.backUrlID = JsonHelper.getInt(info, "backUrlID");
				}
				res.twitterShareInfo = twitterShareInfo;
			}
		}

		// The QQ block has the same structure and keys.
		if (object.has("qqShareInfo")) {
			JSONObject info = JsonHelper.getJSONObject(object, "qqShareInfo");
			if (info != null) {
				QQShareInfo qqShareInfo = new QQShareInfo();
				if (info.has("shareTag")) {
					qqShareInfo.shareTag = JsonHelper.getString(info, "shareTag");
				}
				if (info.has("backUrl")) {
					qqShareInfo.backUrl = JsonHelper.getString(info, "backUrl");
				}
				if (info.has("alertText")) {
					qqShareInfo.alertText = JsonHelper.getString(info, "alertText");
				}
				if (info.has("okText")) {
					qqShareInfo.okText = JsonHelper.getString(info, "okText");
				}
				if (info.has("cancelText")) {
					qqShareInfo.cancelText = JsonHelper.getString(info, "cancelText");
				}
				if (info.has("expiredTime")) {
					qqShareInfo.expiredTime = JsonHelper.getInt(info, "expiredTime");
				}
				if (info.has("backUrlID")) {
					qqShareInfo.backUrlID = JsonHelper.getInt(info, "backUrlID");
				}
				res.qqShareInfo = qqShareInfo;
			}
		}

		// The Instagram block has the same structure and keys.
		if (object.has("instagramShareInfo")) {
			JSONObject info = JsonHelper.getJSONObject(object, "instagramShareInfo");
			if (info != null) {
				InstagramShareInfo instagramShareInfo = new InstagramShareInfo();
				if (info.has("shareTag")) {
					instagramShareInfo.shareTag = JsonHelper.getString(info, "shareTag");
				}
				if (info.has("backUrl")) {
					instagramShareInfo.backUrl = JsonHelper.getString(info, "backUrl");
				}
				if (info.has("alertText")) {
					instagramShareInfo.alertText = JsonHelper.getString(info, "alertText");
				}
				if (info.has("okText")) {
					instagramShareInfo.okText = JsonHelper.getString(info, "okText");
				}
				if (info.has("cancelText")) {
					instagramShareInfo.cancelText = JsonHelper.getString(info, "cancelText");
				}
				if (info.has("expiredTime")) {
					instagramShareInfo.expiredTime = JsonHelper.getInt(info, "expiredTime");
				}
				if (info.has("backUrlID")) {
					instagramShareInfo.backUrlID = JsonHelper.getInt(info, "backUrlID");
				}
				res.instagramShareInfo = instagramShareInfo;
			}
		}

		// The Tumblr block is the last of the nine platform blocks.
		if (object.has("tumblrShareInfo")) {
			JSONObject info = JsonHelper.getJSONObject(object, "tumblrShareInfo");
			if (info != null) {
				TumblrShareInfo tumblrShareInfo = new TumblrShareInfo();
				if (info.has("shareTag")) {
					tumblrShareInfo.shareTag = JsonHelper.getString(info, "shareTag");
				}
				if (info.has("backUrl")) {
					tumblrShareInfo.backUrl = JsonHelper.getString(info, "backUrl");
				}
				if (info.has("alertText")) {
					tumblrShareInfo.alertText = JsonHelper.getString(info, "alertText");
				}
				if (info.has("okText")) {
					tumblrShareInfo.okText = JsonHelper.getString(info, "okText");
				}
				if (info.has("cancelText")) {
					tumblrShareInfo.cancelText = JsonHelper.getString(info, "cancelText");
				}
				if (info.has("expiredTime")) {
					tumblrShareInfo.expiredTime = JsonHelper.getInt(info, "expiredTime");
				}
				if (info.has("backUrlID")) {
					tumblrShareInfo.backUrlID = JsonHelper.getInt(info, "backUrlID");
				}
				res.tumblrShareInfo = tumblrShareInfo;
			}
		}

		// isNull is true both when the key is absent and when its value is JSON null. Because
		// ShareButtonInfo is created before the try, a malformed block still leaves an attached
		// object with no folder or type set.
		if (!object.isNull("shareButtonInfo")) {
			res.shareButtonInfo = new ShareButtonInfo();

			try {
				// These are the throwing org.json getters. Any JSONException skips the remaining
				// fields and the folder and type assignments.
				JSONObject jsonObject = object.getJSONObject("shareButtonInfo");
				if (!jsonObject.isNull("adUrl")) {
					res.shareButtonInfo.adUrl = jsonObject.getString("adUrl");
				}

				if (!jsonObject.isNull("imgUrl")) {
					res.shareButtonInfo.imgUrl = jsonObject.getString("imgUrl");
				}

				if (!jsonObject.isNull("expiredTime")) {
					// The expiry here is read as a long, unlike the int expiry of the platform
					// share blocks.
					res.shareButtonInfo.expiredTime = jsonObject.getLong("expiredTime");
				}

				// The folder and resource type are set only after all three optional fields were
				// read without error.
				res.shareButtonInfo.setFolderName(filterFolder);
				res.shareButtonInfo.setEOnlineResType(EOnlineResType.ZIMU);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return res;
	}

	/**
	 * 生成字精分组对象。
	 * @param object 分组json对象
	 * @return 分组对象，分组类型不可用时为 null
	 */
	public static ZiMuTypeInfo parseTypeInfo(JSONObject object) {

		// The typeId is read first because availability is decided from it alone. An unavailable
		// type returns null before any names or lists are parsed.
		ZiMuTypeInfo typeInfo = new ZiMuTypeInfo();
		typeInfo.typeId = JsonHelper.getInt(object, "typeId");

		if (!ResourceManager.getInstance().isTypeAvailable(typeInfo.typeId)) {
			return null;
		}

		typeInfo.typeNameCN = JsonHelper.getString(object, "typeNameCN");
		typeInfo.typeNameZH = JsonHelper.getString(object, "typeNameZH");
		typeInfo.typeNameEN = JsonHelper.getString(object, "typeNameEN");

		typeInfo.listInfos = new ArrayList<ZiMuListInfo>();

		// Lists come from the "typeArray" key. listInfos is always non-null, and it stays empty
		// when the array is missing or empty.
		JSONArray listArray = JsonHelper.getJSONArray(object, "typeArray");
		if (listArray != null && listArray.length() > 0) {
			for (int i = 0; i < listArray.length(); i++) {
				try {
					JSONObject jsonObj = (JSONObject) listArray.get(i);
					ZiMuListInfo zmListInfo = parseListInfo(jsonObj);
					// Null lists are dropped, and a JSONException on one element only skips that
					// element.
					if (zmListInfo != null) {
						typeInfo.listInfos.add(zmListInfo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return typeInfo;
	}

	/**
	 * 生成字精分组内容
	 * @param obj 内容json
	 * @return 字精列表明细的字精记录列表
	 */
	public static ZiMuListInfo parseListInfo(JSONObject obj) {

		// The list id and the three names are read without presence checks, so missing keys take
		// whatever JsonHelper returns.
		ZiMuListInfo listInfo = new ZiMuListInfo();
		listInfo.listId = JsonHelper.getInt(obj, "listId");
		listInfo.listNameCN = JsonHelper.getString(obj, "listNameCN");
		listInfo.listNameZH = JsonHelper.getString(obj, "listNameZH");
		listInfo.listNameEN = JsonHelper.getString(obj, "listNameEN");

		// resInfos is always non-null, even when "listArray" is missing.
		listInfo.resInfos = new ArrayList<TZiMuResInfo>();

		// 字精分组明细
		JSONArray resArray = JsonHelper.getJSONArray(obj, "listArray");
		if (resArray != null && resArray.length() > 0) {

			for (int i = 0; i < resArray.length(); i++) {
				try {
					JSONObject obj_res = (JSONObject) resArray.get(i);
					TZiMuResInfo resInfo = parseResInfo(obj_res);
					// parseResInfo returns null for a malformed entry, so one bad resource removes
					// only itself from the list.
					if (resInfo != null) {
						listInfo.resInfos.add(resInfo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return listInfo;
	}

	/**
	 * 取得字精分组单个元素对象
	 * @param dict 元素json对象
	 * @return 字精分组信息列表对象
	 */
	public static TZiMuResInfo parseResInfo(JSONObject dict) {
		if (dict == null) {
			return null;
		}
		// A SharingChecker is created for every resource parsed, using the application context.
		TZiMuResInfo resInfo = new TZiMuResInfo();
		Context context = VideoStickerCamApplication.getInstance().getApplicationContext();

		SharingChecker sharingChecker = new SharingChecker(context);

		if (dict == null) {
			return null;
		}

		try {

			// 取得 res ID 信息
			if (dict.has("id")) {
				// Fields inside has() checks are set only when the key exists, so absent keys keep
				// the defaults of TZiMuResInfo.
				resInfo.resId = JsonHelper.getInt(dict, "id");
			}

			// 取得 version 值
			if (dict.has("version")) {
				resInfo.version = JsonHelper.getString(dict, "version");
			}

			// 取得 name 值
			if (dict.has("name")) {
				resInfo.name = JsonHelper.getString(dict, "name");
			}

			// 取得 icon值
			if (dict.has("iconUrl")) {
				resInfo.icon = JsonHelper.getString(dict, "iconUrl");
			}

			// 取得 preview值
			if (dict.has("previewUrl")) {
				resInfo.previewUrl = JsonHelper.getString(dict, "previewUrl");
			}

			// 取得 下载值
			if (dict.has("dlurl")) {
				resInfo.dlUrl = JsonHelper.getString(dict, "dlurl");
			}

			// zipUrl, shareStyleID and otherAppStoreId are read without presence checks, so their
			// value for a missing key is whatever JsonHelper returns.
			resInfo.zipUrl = JsonHelper.getString(dict, "zipUrl");

			// 取得分享样式ID值
			resInfo.shareStyleID = JsonHelper.getString(dict, "shareStyleID");

			// 取得其他的appstoreid值
			resInfo.otherAppStoreId = JsonHelper.getString(dict, "otherAppStoreId");

			// This capitalised key fills WXDLShareInfo, not WXMomentsShareInfo. Only the presence
			// of this block makes needSharing consult the SharingChecker.
			if (dict.has("WXMomentsShareInfo") && !dict.isNull("WXMomentsShareInfo")) {
				JSONObject jobject = JsonHelper.getJSONObject(dict, "WXMomentsShareInfo");
				if (jobject != null) {
					// needSharing is combined with OR. On this freshly created object it stays
					// true if already true and otherwise takes the checker's answer.
					resInfo.needSharing = resInfo.needSharing || sharingChecker.isSharingRequired();

					resInfo.wxdlShareInfo = new WXDLShareInfo();
					if (jobject.has("title")) {
						resInfo.wxdlShareInfo.title = jobject.getString("title");
					}

					if (jobject.has("thumbUrl")) {
						resInfo.wxdlShareInfo.thumbUrl = jobject.getString("thumbUrl");
					}

					if (jobject.has("description")) {
						resInfo.wxdlShareInfo.description = jobject.getString("description");
					}

					if (jobject.has("webpageUrl")) {
						resInfo.wxdlShareInfo.webpageUrl = jobject.getString("webpageUrl");
					}

					if (jobject.has("message")) {
						resInfo.wxdlShareInfo.message = jobject.getString("message");
					}
				}
			}

			// The Sina block reads only an image URL and a message; absent keys leave those fields
			// unset.
			if (dict.has("SinaDLShareInfo") && !dict.isNull("SinaDLShareInfo")) {
				JSONObject jobject = JsonHelper.getJSONObject(dict, "SinaDLShareInfo");
				if (jobject != null) {
					resInfo.sinadlShareInfo = new SINADLShareInfo();
					if (jobject.has("imageUrl")) {
						resInfo.sinadlShareInfo.imageUrl = jobject.getString("imageUrl");
					}

					if (jobject.has("message")) {
						resInfo.sinadlShareInfo.message = jobject.getString("message");
					}
				}
			}

			// needReviewing is read unconditionally from the top-level object.
			resInfo.needReviewing = JsonHelper.getBoolean(dict, "needReviewing");

		} catch (Exception e) {
			// Any exception in the block discards the whole resource. It is printed and reported
			// through StaticFlurryEvent.logException before null is returned.
			e.printStackTrace();
			StaticFlurryEvent.logException( e );
			return null;
		}

		return resInfo;
	}

	/**
	 * 从JSONObject 创建一个 Rect 对象
	 * @param value 符合位置关系要求的json对象
	 * @return 根据json描述的位置信息的Rect对象，如果json对象为空，生成一个初始化的对象
	 */
	private static Rect parseFrame(JSONObject value) {
		// 条件判断
		if (value == null) {
			return new Rect();
		}
		// 变量定义
		int x = 0;
		int y = 0;
		int w = 0;
		int h = 0;

		// 临时变量
		float scale_desity = 1.0f;
		// 数值计算处理
		try {
			// The JSON holds x, y, w and h, and each is scaled and then truncated. If the density
			// lookup or a read throws, the values read so far are kept and the rest stay 0.
			scale_desity = VideoStickerCamApplication.appContext.getResources().getDisplayMetrics().density;
			x = (int)(JsonHelper.getInt(value, "x") * scale_desity);
			y = (int)(JsonHelper.getInt(value, "y") * scale_desity);
			w = (int)(JsonHelper.getInt(value, "w") * scale_desity);
			h = (int)(JsonHelper.getInt(value, "h") * scale_desity);
		} catch (Exception e) {
			e.printStackTrace();

			StaticFlurryEvent.logException( e );
		}

		// 结果生成返回
		if (w != 0 && h != 0) {
			// Width and height are turned into right and bottom edges: x=10, y=20, w=100, h=50 at
			// density 2 gives Rect(20, 40, 220, 140).
			return new Rect(x, y, w + x, h + y);
		}

		// A zero width or height after truncation, such as w=0 or a negative product rounding to
		// 0, gives an empty Rect and ignores x and y.
		return new Rect();
	}


	/**
	 * 从JSONObject 创建一个 IntSize 对象
	 * @param value 含有宽高的json对象
	 * @return 根据json描述的尺寸信息的IntSize对象，如果json对象为空或宽高为0，生成一个 0x0 的对象
	 */
	private static IntSize parseSize(JSONObject value) {
		// 条件判断
		if (value == null) {
			return new IntSize(0, 0);
		}
		// 变量定义
		int w = 0;
		int h = 0;

		// 临时变量
		float scale_desity = 1.0f;
		// 数值计算处理
		try {
			// Uses the same scaling as parseFrame: w=60 and h=40 at density 1.5 give 90 by 60.
			scale_desity = VideoStickerCamApplication.appContext.getResources().getDisplayMetrics().density;
			w = (int)(JsonHelper.getInt(value, "w") * scale_desity);
			h = (int)(JsonHelper.getInt(value, "h") * scale_desity);
		} catch (Exception e) {
			e.printStackTrace();
			StaticFlurryEvent.logException( e );
		}

		// 结果生成返回
		if (w != 0 && h != 0) {
			return new IntSize(w, h);
		}

		// A zero result for either dimension gives 0 by 0, so a size is never half-empty.
		return new IntSize(0, 0);
	}


}
