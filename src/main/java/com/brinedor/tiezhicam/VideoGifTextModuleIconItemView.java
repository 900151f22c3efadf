/*
 * Draws one grid cell for a sticker: the icon, a selection overlay, a download or refresh badge, a
 * progress bar and a music badge. setVideoGifInfo binds a VideoStickerInfo and loads its icon
 * through the given loader, or from the sticker's own bitmap if there is none. It then shows the
 * progress bar while isLoading is set, or the badge that needLoad selects.
 * startDownloadStickerInfo checks connectivity, marks the sticker as loading and passes it to
 * VideoStickerDownloader. setSelected shows or hides the overlay.
 */
package com.brinedor.tiezhicam;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brinedor.beautyui.newui.MNewImageItemView;
import com.brinedor.snapfilters.R;
import com.calmedex.model.res.TResInfo;

import unnamed.DensityUtils;
import unnamed.VideoStickerDownloader;
import unnamed.VideoStickerIconLoader;

public class VideoGifTextModuleIconItemView extends FrameLayout {
    /**
     * Package-private so that the scroll view's click handler can read it directly. It is null
     * until the first setVideoGifInfo.
     */
    VideoStickerInfo curstickerinfo;
    ImageView imageview,loadview, musicview;
    FrameLayout selectview;
    ProgressBar progressBar;


    public VideoGifTextModuleIconItemView(Context context) {
        super(context);
        init();
    }

    public VideoGifTextModuleIconItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootview = inflater.inflate(R.layout.videogif_textmodule_iconview_item,this,true);
        imageview = (ImageView) rootview.findViewById(R.id.imageview);
        selectview = (FrameLayout) rootview.findViewById(R.id.selectview);
        loadview = (ImageView) rootview.findViewById(R.id.downloadview);
        progressBar = (ProgressBar) rootview.findViewById(R.id.progressBar2);
        // The progress bar stays hidden until a download starts.
        progressBar.setVisibility(GONE);
        musicview = (ImageView) rootview.findViewById(R.id.musicview);

        MNewImageItemView selImgCircleView = (MNewImageItemView) rootview.findViewById(R.id.selimagecircleview);
        // The selected drawable is set here, with the special yellow color for both color
        // arguments.
        selImgCircleView.setResourceID(R.drawable.gr_selected, getResources().getColor(R.color.color_special_yellow), getResources().getColor(R.color.color_special_yellow));

    }


    /**
     * Returns the bound sticker typed as TResInfo, which VideoStickerInfo must extend or implement
     * for this to compile.
     */
    public TResInfo getCurstickerinfo() {
        return curstickerinfo;
    }

    /**
     * Needs a prior setVideoGifInfo, because curstickerinfo is dereferenced once the device is
     * online. When offline, it shows a toast and leaves isLoading untouched.
     */
    public void startDownloadStickerInfo() {
        if (!DensityUtils.isNetworkConnected(this.getContext())) {

            Toast.makeText(this.getContext(),
                    R.string.network_connect_error, Toast.LENGTH_SHORT)
                    .show();

            return;
        }
        // Repeated taps during a download are ignored, so each sticker starts at most one download
        // at a time.
        if (curstickerinfo.isLoading) {
            return;
        } else {
            // The flag is set on the shared info before the download call, so any rebind of this
            // sticker keeps showing the progress bar.
            curstickerinfo.isLoading = true;
            progressBar.setVisibility(VISIBLE);
            VideoStickerDownloader.getInstance().download(curstickerinfo);
        }
    }

    public ImageView getImageview() {
        return imageview;
    }

    public void setVideoGifInfo(VideoStickerInfo info, VideoStickerIconLoader mCurImageWorker) {
        curstickerinfo = info;
        // The badges are reset first because recycled cells carry the previous sticker's state.
        // The music badge is hidden on every bind.
        loadview.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        musicview.setVisibility(GONE);
        // Without a loader, the cell shows the sticker's own icon bitmap directly.
        if (mCurImageWorker != null) {
            mCurImageWorker.loadIcon(curstickerinfo, imageview);
        }
        else {
            Bitmap bitmap =  curstickerinfo.getIconImage();
            imageview.setImageBitmap(bitmap);
        }
        if (curstickerinfo.isLoading) {
            progressBar.setVisibility(VISIBLE);
            loadview.setVisibility(GONE);
        }else {
            progressBar.setVisibility(GONE);
            setLoadViewImage(false);

        }
    }

    /**
     * The badge shows only while the sticker needs a download. needRefresh picks the refresh image;
     * false picks the download image.
     */
    public void setLoadViewImage(boolean needRefresh) {
        if(curstickerinfo.needLoad){
            loadview.setVisibility(VISIBLE);
            if(needRefresh)
            {
                loadview.setImageResource(R.drawable.btn_refresh_l);
            }
            else
            {
                loadview.setImageResource(R.drawable.btn_dl_l);
            }
        }else {
            loadview.setVisibility(GONE);

        }
    }



    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        if(selected)
        {
            selectview.setVisibility(VISIBLE);
        }else
        {
            selectview.setVisibility(GONE);
        }

    }

}
