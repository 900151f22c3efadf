/*
 * Shows one sticker cell: its icon, a download or refresh badge with a progress spinner, a music
 * badge, a delete badge and a selection overlay. setVideoStickerInfo binds a sticker and resets
 * every overlay; startDownloadStickerInfo hands it to the shared VideoStickerDownloader;
 * updateViewDldData applies the result. Locked, unpaid stickers found during binding are added to
 * FilterOnlineHelper's refresh-lock list, which VideoStickerCaptureButton checks before capturing.
 */
package com.brinedor.tiezhicam;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brinedor.snapfilters.R;
import com.calmedex.model.res.TResInfo;

import unnamed.DensityUtils;
import unnamed.FilterOnlineHelper;
import unnamed.PurchaseState;
import unnamed.VideoStickerDownloader;
import unnamed.VideoStickerIconLoader;
import unnamed.VideoStickerListener;

public class VideoStickerIconItemView extends LinearLayout{

    VideoStickerInfo curstickerinfo;
    ImageView imageview,loadview,musicview,deleteview;
    FrameLayout selectview;
    ProgressBar progressBar ;
    /**
     * Records whether the delete badge is up; prepareDelete and cancelDelete are the only code
     * here that sets it.
     */
    boolean isPrepareDel = false;
    VideoStickerListener mListener = null;

    public VideoStickerIconItemView(Context context) {
        super(context);
        init();
    }

    public VideoStickerIconItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setListener(VideoStickerListener listener) {
        mListener = listener;
    }

    private void init(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.videosticker_view_iconview_item, this, true);

        imageview = (ImageView)view.findViewById(R.id.imageview);
        selectview = (FrameLayout)view.findViewById(R.id.selectview);

        loadview = (ImageView)view.findViewById(R.id.downloadview);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar2);
        progressBar.setVisibility(GONE);

        musicview = (ImageView)view.findViewById(R.id.musicview);
        deleteview = (ImageView) view.findViewById(R.id.deleteview);
        // Reports the bound sticker, which is null until setVideoStickerInfo supplies one.
        deleteview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null)
                    mListener.onStickerDeselected(curstickerinfo);
            }
        });
    }

    public TResInfo getCurstickerinfo() {
        return curstickerinfo;
    }

    public void startDownloadStickerInfo(){
        // A visible spinner marks a download already started, so repeated taps start nothing new.
        if(progressBar.getVisibility() == VISIBLE){
            return;
        }

        if(!DensityUtils.isNetworkConnected(getContext())){
            Toast.makeText(getContext(),R.string.network_connect_error,Toast.LENGTH_SHORT).show();
            return;
        }

        // A null sticker does nothing; otherwise the badge gives way to the spinner before the
        // download is requested.
        if(curstickerinfo !=null){
            loadview.setVisibility(GONE);
            progressBar.setVisibility(VISIBLE);
            VideoStickerDownloader.getInstance().download(curstickerinfo);
        }
    }

    public ImageView getImageview() {
        return imageview;
    }

    public void setVideoStickerInfo(VideoStickerInfo info,VideoStickerIconLoader loader){
        curstickerinfo = info;
        // Every overlay is reset first, so a reused cell never keeps the previous sticker's
        // badges.
        loadview.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        musicview.setVisibility(GONE);
        deleteview.setVisibility(GONE);
        if(info != null){
            if(loader != null)
                loader.loadIcon(info,imageview);
            if(curstickerinfo.needLoad){
                loadview.setVisibility(VISIBLE);
                // The spinner is restored when the downloader already has this resId in progress,
                // for example when the cell is rebound mid-download.
                if(VideoStickerDownloader.getInstance().isDownloading(info.resId)){
                    progressBar.setVisibility(VISIBLE);
                }

                // A sticker that is in the lock-face list but not paid for goes on the
                // refresh-lock list here, and only while it still needs loading.
                if(FilterOnlineHelper.getLockFaceList().contains(""+info.resId) && !PurchaseState.isVideoStickerBought()){
                    FilterOnlineHelper.addRefreshLock(""+info.resId);
                }

            }else{
                // INVISIBLE, unlike GONE, keeps the badge's space in the layout.
                loadview.setVisibility(INVISIBLE);
            }

            if(curstickerinfo.baseInfo.hasMusic){
                musicview.setVisibility(VISIBLE);
            }else{
                musicview.setVisibility(GONE);
            }
        }
        setSelected(false);
    }

    public void setLockViewState(boolean setLock) {
        // Half alpha needs all three conditions: setLock, the resId in the lock-face list, and no
        // purchase; curstickerinfo must already be bound.
        if(setLock && FilterOnlineHelper.getLockFaceList().contains(""+curstickerinfo.resId) && !PurchaseState.isVideoStickerBought()){
            this.setAlpha(0.5f);
        }else {
            this.setAlpha(1.0f);
        }
    }

    public void setLoadViewImage(boolean needUpdateIcon) {
        // The instanceof test is also false for null, so an unbound cell is left alone.
        if(curstickerinfo instanceof VideoStickerInfo){
            if(curstickerinfo.needLoad){
                loadview.setVisibility(VISIBLE);
                // true shows the refresh image, which is used after a failed download; false shows
                // the download image.
                if(needUpdateIcon){
                    loadview.setImageResource(R.drawable.btn_refresh_l);
                }else{
                    loadview.setImageResource(R.drawable.btn_dl_l);
                }

            }else{
                loadview.setVisibility(GONE);
            }
        }
    }

    /**
     * This overlay is separate from View's own selected state.
     */
    public void setSelectedViewState(boolean value){
        if(value){
            selectview.setVisibility(VISIBLE);
        }else{
            selectview.setVisibility(GONE);
        }
    }

    public void prepareDelete() {
        deleteview.setVisibility(VISIBLE);
        isPrepareDel = true;
    }

    public void cancelDelete() {
        deleteview.setVisibility(GONE);
        isPrepareDel = false;
    }

    public void updateViewDldData(boolean isSuccess, VideoStickerInfo sticker){
        // On success the downloaded sticker replaces the bound one, and its needLoad decides
        // whether the badge hides; on failure the old sticker stays and the refresh badge shows.
        if(isSuccess){
            curstickerinfo = sticker;
            setLoadViewImage(false);
            progressBar.setVisibility(GONE);
            // Any failure to get the icon is caught and printed, so the cell keeps its previous
            // image.
            try {
                Bitmap bmp = sticker.getIconImage();
                getImageview().setImageBitmap(bmp);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }else{
            setLoadViewImage(true);
            progressBar.setVisibility(GONE);
        }
    }

}
