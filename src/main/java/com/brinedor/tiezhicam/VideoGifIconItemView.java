/*
 * Shows one video sticker in a list cell, with its icon, a download or refresh button, a progress
 * bar and a selection frame. init inflates the cell layout into this view and finds its children.
 * setVideoGifInfo binds a sticker and sets the icon and download state from it, and
 * startDownloadStickerInfo hands the sticker to the shared VideoStickerDownloader. setVideoGifInfo
 * must run before the download and load-button methods, which read the bound sticker.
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

import unnamed.VideoStickerDownloader;
import unnamed.VideoStickerIconLoader;
import unnamed.DensityUtils;

public class VideoGifIconItemView extends FrameLayout {

    FrameLayout selectview;  //选择框
    ImageView imageview;    //图标
    ImageView loadview;     //下载按钮
    ProgressBar progressBar;    //进度条
    ImageView musicview;        //音符图标

    /**
     * Sticker bound by setVideoGifInfo; its isLoading and needLoad flags drive the progress bar
     * and the download button.
     */
    VideoStickerInfo curstickerinfo;

    public VideoGifIconItemView(Context context) {
        super(context);
        init();
    }

    public VideoGifIconItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Attaches the inflated layout to this view and hides the progress bar until a download
     * starts; the selection circle gets the same yellow for both of its colours.
     */
    protected void init() {
        ((LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.videogif_view_iconview_item, this, true);

        imageview = (ImageView) findViewById(R.id.imageview);
        selectview = (FrameLayout) findViewById(R.id.selectview);
        loadview = (ImageView) findViewById(R.id.downloadview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar2);
        progressBar.setVisibility(View.GONE);

        musicview = (ImageView)findViewById(R.id.musicview);

        MNewImageItemView selImageCircleView = (MNewImageItemView)findViewById(R.id.selimagecircleview);
        selImageCircleView.setResourceID(R.drawable.gr_selected,getResources().getColor(R.color.color_special_yellow),
                getResources().getColor(R.color.color_special_yellow));
    }


    /**
     * Returned as TResInfo, so VideoStickerInfo must be a subtype of it.
     */
    public TResInfo getCurstickerinfo()
    {
        return curstickerinfo;
    }

    /**
     * Without a network connection only a toast is shown. Setting isLoading before the handoff
     * makes a second tap return early instead of starting a duplicate download.
     */
    public void startDownloadStickerInfo()
    {
        if (!DensityUtils.isNetworkConnected(this.getContext())){
            Toast.makeText(this.getContext(), R.string.network_connect_error, Toast.LENGTH_SHORT).show();
            return;
        }

        if (curstickerinfo.isLoading){
            return;
        }

        curstickerinfo.isLoading = true;
        progressBar.setVisibility(View.VISIBLE);

        VideoStickerDownloader.getInstance().download(curstickerinfo);
    }

    public ImageView getImageview() {
        return imageview;
    }


    public void setVideoGifInfo(VideoStickerInfo videogifinfo,VideoStickerIconLoader videogificonloader)
    {
        this.curstickerinfo = videogifinfo;

        loadview.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        musicview.setVisibility(View.GONE);

        // A loader, when given, fills the image view; otherwise the sticker's own icon bitmap is
        // shown.
        if (videogificonloader != null){
            videogificonloader.loadIcon(videogifinfo,imageview);
        }
        else{
            Bitmap icon = videogifinfo.getIconImage();
            imageview.setImageBitmap(icon);
        }

        // During a download the spinner shows instead of the button; otherwise the button shows in
        // its download form.
        if (this.curstickerinfo.isLoading){
            progressBar.setVisibility(View.VISIBLE);
            loadview.setVisibility(View.GONE);
        }
        else{
            progressBar.setVisibility(View.GONE);
            setLoadViewImage(false);
        }
    }



    /**
     * Shows the button only while the sticker still needs loading; needRefresh picks the refresh
     * icon over the download icon.
     */
    public void setLoadViewImage(boolean needRefresh)
    {
        if (this.curstickerinfo.needLoad){
            loadview.setVisibility(View.VISIBLE);
            if (needRefresh){
                loadview.setImageResource(R.drawable.btn_refresh_l);
            }
            else{
                loadview.setImageResource(R.drawable.btn_dl_l);
            }
        }
        else{
            loadview.setVisibility(View.GONE);
        }
    }

    /**
     * The selection frame follows the selected state.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected){
            selectview.setVisibility(View.VISIBLE);

        }
        else{
            selectview.setVisibility(View.GONE);
        }
    }


}
