/*
 * Holds one video sticker resource on top of TResInfo, with its filter type and level, slimming
 * settings, an audio set, download flags, a role in the grid and action tips in three languages.
 * The constructor sets filter level 1.0, a new audio set and the Default role. clone makes a
 * shallow copy, getIconImage decodes the icon from APK assets or from a file, and getActionTip
 * picks a tip by the device language.
 */
package com.brinedor.tiezhicam;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brinedor.selfieplus.application.VideoStickerCamApplication;
import com.calmedex.model.res.TResInfo;

import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;

import unnamed.DensityUtils;
import unnamed.StickerAudioSet;

public class VideoStickerInfo extends TResInfo implements Cloneable{

    /**
     * Created in the constructor, so it is not null on a new instance; clone shares this object
     * rather than copying it.
     */
    public StickerAudioSet baseInfo;

    public float mFilterLevel;

    public GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE mFilterType;

    public boolean isLocal;

    public boolean isFromGallery = false;

    /**
     * When true, a tap in the icon grid starts a download instead of selecting the sticker.
     */
    public boolean needLoad;
    public boolean isLoading;

    public enum StickerInfo_Use {
        Default,
        GalleryButton,
        NoneButton,
    };

    /**
     * GalleryButton entries are passed to the listener without taking the grid highlight.
     */
    public StickerInfo_Use stickerInfoUse = StickerInfo_Use.Default;


    public int slimlevel;

    public boolean enableslim;

    public String actionTips_en;
    public String actionTips_cn;
    public String actionTips_tw;

    public int typeId;


    public VideoStickerInfo()
    {
        super();
        mFilterLevel = 1.0f;

       baseInfo=new StickerAudioSet();

        isFromGallery = false;
        stickerInfoUse = StickerInfo_Use.Default;
    }

    /**
     * Uses Object.clone, so every reference field is shared with the source; any failure is
     * printed and null is returned.
     */
    @Override
    public Object clone() {
        VideoStickerInfo o = null;
        try {
            o = (VideoStickerInfo )super.clone();
        } catch (Throwable e) {
            System.out.println(e.toString());
        }
        return o;
    }

    public Bitmap getIconImage()
    {
        String path=icon;
        // A path containing "assets" loses its first "assets/".length() characters and is opened
        // through the AssetManager, e.g. "assets/stickers/a.png" becomes "stickers/a.png"; other
        // paths are decoded as file paths.
        if(path.contains("assets")) {
            path = path.substring("assets/".length());
            AssetManager manager =  VideoStickerCamApplication.appContext.getAssets();
            try (InputStream in = manager.open(path)) {

                Bitmap bmp = BitmapFactory.decodeStream(in);
                if(bmp!=null)
                {
                    return bmp;
                }
            }catch (Throwable e)
            {

            }
        }else
        {
            Bitmap bmp=BitmapFactory.decodeFile(icon);


            if(bmp!=null)
            {
                return  bmp;
            }



        }
        // Reached when decoding gives null or opening the asset fails, since the catch block
        // swallows the error.
        return  null;

    }

    /**
     * Simplified Chinese is checked before traditional Chinese; every other locale gets the
     * English tip.
     */
    public String getActionTip() {
        if (DensityUtils.isSimplifiedChinese()) {
            return actionTips_cn;
        }else
        if (DensityUtils.isTraditionalChinese()) {
            return actionTips_tw;
        }
        return actionTips_en;
    }
}
