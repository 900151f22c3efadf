/*
 * Holds one face-swap resource on top of TResInfo: its name, image, icon and config paths, a
 * config type, a use type and a FaceSwapInfo with a model flag and config points. initWithJson
 * fills the fields from a JSON object and, when a config path is given, parses its points through
 * readFileString, JSONObject and getConfigPointsByJson. Paths that contain "assets" are read from
 * APK assets through the application context, and other paths from the file system. A static block
 * loads a native library when the class first loads; a failure there is only printed.
 */
package com.brinedor.tiezhicam;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brinedor.selfieplus.application.VideoStickerCamApplication;
import com.calmedex.model.res.TResInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.FaceSwapInfo;
import unnamed.JsonHelper;

public class VideoStickerSwipeFaceInfo extends TResInfo {

    static {
        try {
            System.loadLibrary("fotobeautyengine");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public int typeId;
    public String strName = "";
    public String bmppath = "";
    public String iconPath = "";
    public String configFilePath = "";

    public INFO_USE mCurInfoUse = INFO_USE.DEFAULT;
    public FaceSwapInfo mBaseInfo = new FaceSwapInfo();

    public boolean isSelected = false;
    public boolean needLoad = false;
    public boolean isFromGallary = false;

    public SWAP_CONFIG_TYPE mCfgType;

    public enum SWAP_CONFIG_TYPE {

        STATIC, DYNAMIC;

        /**
         * Maps 0 to STATIC and 1 to DYNAMIC; any other value gives null, so mCfgType can be null
         * after initWithJson.
         */
        public static SWAP_CONFIG_TYPE fromInteger(int x) {
            switch (x) {
                case 0:
                    return STATIC;
                case 1:
                    return DYNAMIC;
            }
            return null;
        }
    }

    ;

    //使用的用途：普通用途　相册选择　装饰品
    public static enum INFO_USE {
        DEFAULT, GALLERY, DECORATION;


        /**
         * Maps 0, 1 and 2 in order; any other value falls back to DEFAULT rather than null.
         */
        public static INFO_USE fromInteger(int x) {
            switch (x) {
                case 0:
                    return DEFAULT;
                case 1:
                    return GALLERY;
                case 2:
                    return DECORATION;
            }
            return DEFAULT;
        }
    }

;


    public void initWithJson(JSONObject jsonObject)
    {
        // Missing keys give resId 0 and empty strings.
        resId = JsonHelper.optInt(jsonObject, "resId", 0);
        strName = JsonHelper.optString(jsonObject, "strName", "");
        bmppath = JsonHelper.optString(jsonObject, "bmppath", "");
        iconPath = JsonHelper.optString(jsonObject, "iconPath", "");
        configFilePath = JsonHelper.optString(jsonObject, "configFilePath", "");
        // hasFaceModel is true exactly when configFilePath is non-empty.
        if (configFilePath.equals("")){
            mBaseInfo.hasFaceModel = false;
        }else
        {
            mBaseInfo.hasFaceModel = true;
        }
        mCfgType = SWAP_CONFIG_TYPE.fromInteger(JsonHelper.optInt(jsonObject,"mCfgType",0));
        mCurInfoUse = INFO_USE.fromInteger(JsonHelper.optInt(jsonObject,"mCurInfoUse",0));
        // Points are parsed only when there is a model; otherwise configPoints keeps its earlier
        // value.
        if (mBaseInfo.hasFaceModel){
            mBaseInfo.configPoints = parseConfigPoints(configFilePath);
        }

        // Marks the record as ready, so it needs no download.
        needLoad = false;
    }

    public Bitmap getSrcImage()
    {
        return getImageByPath(bmppath);
    }

    public Bitmap getIconImage()
    {
        return getImageByPath(iconPath);
    }

    /**
     * Applies the same "assets" prefix rule as the rest of the class; returns null when decoding
     * fails, or when opening the asset throws, which is printed.
     */
    public static Bitmap getImageByPath(String path) {
        Bitmap bmp = null;
        if (path.contains("assets")) {
            String assetName = path.substring("assets/".length());
            AssetManager assetManager = VideoStickerCamApplication.appContext.getAssets();
            try (InputStream is = assetManager.open(assetName)) {
                bmp = BitmapFactory.decodeStream(is);
                if (bmp != null) {
                    return bmp;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        else {
            bmp = BitmapFactory.decodeFile(path);
            if (bmp != null) {
                return bmp;
            }
        }
        return bmp;
    }

    /**
     * Returns null when the file text is empty, is not valid JSON, or its points fail the count
     * check. Because readFileString returns "" on read errors, a missing file also ends up null
     * here.
     */
    public static float[] parseConfigPoints(String strPath){
        String text;
        JSONObject data;
        try {
            text = readFileString(strPath);
            data = null;
            if(text != null && text.length() > 0){
                try {
                    data = new JSONObject(text);
                }catch (Exception e){
                    data = null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        float[] arrayPoint = null;

        if (data != null) {
            try {
                arrayPoint = getConfigPointsByJson(data);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        return arrayPoint;
    }

    /**
     * Needs a "pts" array holding exactly two values per point, with the point count in "n".
     * Example: n = 3 with six values gives a float[6]; a missing "n" gives -1, which needs length
     * -2 and so always returns null. Each value goes through getInt, so fractional values are
     * truncated. "type" is read but has no effect on the result.
     */
    public static float[] getConfigPointsByJson(JSONObject data) throws JSONException {
        int type = JsonHelper.optInt(data,"type", -1);
        int count = JsonHelper.optInt(data,"n", -1);

        JSONArray points = JsonHelper.getJSONArray(data, "pts");
        if (null == points || points.length() != count*2) {
            return null;
        }
        float[] arrayConfig = new float[points.length()];
        for (int i = 0; i < points.length(); i ++) {
            arrayConfig[i] = points.getInt(i);
        }
        return arrayConfig;
    }


    /**
     * Joins lines with no separator between them and uses the platform's default charset;
     * IOException reaches the caller.
     */
    public static String loadTextByFilePath(String filePath) throws IOException {
        // read the file
        FileReader reader = new FileReader(filePath);
        BufferedReader br = new BufferedReader(reader);

        // read the file line by line
        StringBuffer textBuffer = new StringBuffer();
        String line;
        while ((line = br.readLine()) != null) {
            textBuffer.append(line);
        }

        // close resources
        br.close();
        reader.close();

        return textBuffer.toString();
    }



    /**
     * For asset paths, reads UTF-8 lines and joins them with no separator. For other paths, reads
     * the file in one go into a buffer sized by available() and decodes it with the default
     * charset, keeping the newlines. Both branches catch every Throwable, print it and return "".
     */
    public static String readFileString(String strFileName) throws IOException
    {
        StringBuilder sb = new StringBuilder();
        if (strFileName.contains("assets")) {
            String name = strFileName.substring("assets/".length());
            try {
                AssetManager assetManager = VideoStickerCamApplication.appContext.getAssets();
                InputStream is = assetManager.open(name);
                BufferedReader mbufferedReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

                String nextLine;

                while ((nextLine = mbufferedReader.readLine())!= null)
                {
                    sb.append(nextLine);
                }
                mbufferedReader.close();
                return sb.toString();
            }catch (Throwable e)
            {
                e.printStackTrace();
                return "";
            }
        }
        try{
            File file = new File(strFileName);
            FileInputStream is = new FileInputStream(file);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            return new String(buffer);

        }catch (Throwable e)
        {
            e.printStackTrace();
        }

        return "";
    }
}
