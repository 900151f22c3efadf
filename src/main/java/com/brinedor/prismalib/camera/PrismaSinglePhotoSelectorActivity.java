/*
 * Lets the user pick one photo, from the device's albums or from a camera shot, and returns its
 * URI to the caller. After storage permission is granted it binds MediaStoreScannerService; when
 * the scan ends it picks the first album and adds a grid fragment tagged "files", and
 * toggleCollectionView swaps that grid with an album list tagged "collection", with
 * currentFragment recording which is in front. The fragments call back into getPhotoItems,
 * getAlbums, onPhotoClicked and onAlbumSelected. A picked photo or a successful capture sets
 * RESULT_OK with the URI as data, may open the face swap screen, and finishes.
 */
package com.brinedor.prismalib.camera;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.FlurryAgent;
import com.brinedor.ad.ApplicationState;
import com.brinedor.ad.FotoAdFactory;
import com.brinedor.ad.FotoAdMediationDB;
import com.brinedor.photoselector.MediaStorePhotosDB;
import com.brinedor.photoselector.MediaStoreScannerService;
import com.brinedor.photoselector.activity.CurFragment;
import com.brinedor.photoselector.activity.PhotoActionBarView;
import com.brinedor.photoselector.activity.PhotoSelectorGridFragment;
import com.brinedor.photoselector.ui.PhotoColletionListFragment;
import com.brinedor.tiezhicam.OnePhotoSwapActivity;

import java.io.File;
import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.PurchaseState;
import unnamed.PermissionUtils;
import unnamed.PhotoManager;
import unnamed.PrismaAlbum;
import unnamed.PrismaImageItem;
import unnamed.PrismaMediaItem;
import unnamed.PromoteConfig;
import com.brinedor.snapfilters.R;

public class PrismaSinglePhotoSelectorActivity extends FullscreenActivity implements MediaStoreScannerService.ScanListener, PhotoActionBarView.OnAcceptListener, PhotoSelectorGridFragment.GridCallback, PhotoColletionListFragment.CollectionCallback {

    public static String proeditTypeKey = "Proedit_type";

    private static final File cameraDir = new File(Environment.getExternalStorageDirectory()+"/DCIM/Camera");
    /**
     * Set as soon as the bind is requested and cleared on unbind, so onDestroy only calls
     * unbindService after a bindScannerService call.
     */
    private boolean isServiceBound = false;

    /**
     * Album whose items the grid shows; while it is null getPhotoItems returns an empty list.
     */
    protected PrismaAlbum currentAlbum;
    protected PhotoActionBarView actionBarView;
    /**
     * Which fragment is in front: files for the photo grid, folder for the album list.
     * onBackPressed reads it to decide between closing the list and leaving the activity.
     */
    protected CurFragment currentFragment = CurFragment.files;

    /**
     * Both colors start at zero, get package-based defaults from initThemeColors and may be
     * replaced by intent extras; the album list fragment receives them when it is created.
     */
    protected int selectedColor = 0;
    protected int normalColor = 0;
    FrameLayout promoteContainer;

    private ProgressDialog loadingDialog;

    private MediaStoreScannerService scannerService;
    private File captureFile;
    private Intent pendingIntent = null;


    /**
     * Once bound, stores the service taken from its local binder and registers this activity as
     * its scan listener, so onScanFinished and onMediaChanged are delivered here; a lost
     * connection only clears the reference.
     */
    private ServiceConnection scannerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            scannerService = ((MediaStoreScannerService.LocalBinder)service).getService();
            onScannerConnected();
            scannerService.setScanListener(PrismaSinglePhotoSelectorActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            scannerService = null;
        }
    };

    private void onScannerConnected() {


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The layout must supply every view looked up by id in this class: the action bar, the
        // promote button and its image, the fragment container and the banner container.
        setContentView(R.layout.activity_prisma_singlephotoselector);
        actionBarView = (PhotoActionBarView) findViewById(R.id.actionBarView);
        actionBarView.setActionBarTitle(getResources().getString(R.string.album_choose));
        actionBarView.setIsNextButtonShow(false);

        actionBarView.setOnAcceptListener(this);

        promoteContainer = (FrameLayout) findViewById(R.id.app_btn);
        promoteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPromoteClicked();
            }
        });

        // 颜色，由传递过来的参数指定
        initThemeColors();
        if (getIntent()!=null){

            normalColor = getIntent().getIntExtra("NORMAL_COLOR", normalColor);
            selectedColor = getIntent().getIntExtra("SELECTED_COLOR", selectedColor);

        }

        hidePromoteButton();

        // Request code 251 ties this check to onRequestPermissionsResult; when the permission is
        // not yet held, binding the scanner waits for that callback.
        boolean granted = PermissionUtils.checkPermissions(this, 251, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        if(granted){
            bindScannerService();
        }

    }

    /**
     * Package names are compared ignoring case against the three theme packages in AppConfig; any
     * other package gets title_gray and primary_blue.
     */
    private void initThemeColors(){
        String packageName = getPackageName();
        if (packageName.equalsIgnoreCase(AppConfig.CYAN_THEME_PACKAGE)){
            normalColor = getResources().getColor(R.color.title_gray);
            selectedColor = Color.parseColor("#00BDD0");
        }
        else if (packageName.equalsIgnoreCase(AppConfig.CORAL_THEME_PACKAGE)){
            normalColor = Color.WHITE;
            selectedColor = Color.parseColor("#F96468");
        }
        else if (packageName.equalsIgnoreCase(AppConfig.BLUE_THEME_PACKAGE)) {
            normalColor = Color.WHITE;
            selectedColor = Color.parseColor("#ff007aff");
        }
        else{
            normalColor = getResources().getColor(R.color.title_gray);
            selectedColor = getResources().getColor(R.color.primary_blue);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch (requestCode){
            case 251:
            {
                boolean haspermission = true;
                // The service is bound only if every entry is granted; an empty result array, as
                // on a cancelled request, neither binds nor shows the toast.
                if (grantResults.length > 0){
                    for(int i=0; i<grantResults.length; i++){
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED){
                            haspermission = false;
                            break;
                        }
                    }

                    if (haspermission){
                        bindScannerService();
                    }
                    else{
                        Toast.makeText(this, "Permission denied!!", Toast.LENGTH_SHORT).show();
                    }

                }
                break;
            }
            default:
                break;
        }
    }

    protected String getPromoteAppPackage(){
        return PromoteConfig.getInstance(this).getPackageName();
    }
    private void hidePromoteButton(){
        promoteContainer.setVisibility(View.INVISIBLE);
    }
    private void onPromoteClicked(){

        try {
            // %% in the format yields a literal %, so the referrer value is utm_source%3D followed
            // by this app's package, the URL-encoded form of utm_source= and that package.
            String apkUrl = String.format("market://details?id=%s&referrer=utm_source%%3D%s", getPromoteAppPackage(), getApplicationContext().getPackageName());
            // The two click events are logged only if opening the link did not throw; any
            // exception goes to Crashlytics and nothing is shown to the user.
            AppConfig.openUrl(this, apkUrl);
            // 统计推荐app的点击次数
            FlurryAgent.logEvent("AppPromoteClicked");
            Answers.getInstance().logCustom(new CustomEvent("AppPromoteClicked"));
        } catch (ActivityNotFoundException e) {
            Crashlytics.logException(e);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Runs on every focus gain and loss, setting the drawable again and restarting its frames; the
     * cast requires promote_app_btn_ani to be an AnimationDrawable.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // promote btn ani
        ImageView imageView = (ImageView) findViewById(R.id.app_imgView);
        imageView.setImageResource(R.drawable.promote_app_btn_ani);
        AnimationDrawable animator = (AnimationDrawable) imageView.getDrawable();
        animator.start();
    }


    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Guarded by isServiceBound, so an activity that never got the permission does not unbind.
        unbindScannerService();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    void bindScannerService()
    {
        ComponentName componentName = new ComponentName(this, MediaStoreScannerService.class);
        Intent intent = new Intent();
        intent.setComponent(componentName);
        // BIND_AUTO_CREATE starts the service if it is not running; the explicit component names
        // the scanner class directly.
        bindService(intent, scannerConnection, Context.BIND_AUTO_CREATE);
        isServiceBound = true;
    }

    void unbindScannerService()
    {
        if(isServiceBound) {
            unbindService(scannerConnection);
            isServiceBound = false;
        }
    }

    @Override
    public void onScanFinished(final boolean bSuccess)
    {

        // runOnUiThread gets the work onto the main thread whatever thread the service calls from,
        // and the Handler, created there, posts it to a later pass of the main message loop.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                new Handler().post(new Runnable() {
                    @Override
                    public void run() {

                        // Runs on both success and failure, before any fragment work; it is empty
                        // here and open to subclasses.
                        onMediaLoaded();

                        try {
                            if (bSuccess) {
                                // An album picked before the scan ended has made the grid
                                // already: it stays, with its album.
                                if (getSupportFragmentManager().findFragmentByTag("files") != null) {
                                    return;
                                }
                                // The first album the photo DB lists becomes current; with no
                                // albums currentAlbum keeps its old value, null on a first scan,
                                // and the grid starts empty.
                                ArrayList<? extends PrismaMediaItem> albums = getAlbums(null);
                                if (albums != null && albums.size() > 0) {
                                    currentAlbum = (PrismaAlbum) albums.get(0);
                                    actionBarView.setActionBarTitle(currentAlbum.getName());

                                }

                                // The "files" tag is how every other method here finds this grid
                                // again.
                                PhotoSelectorGridFragment gridFragment = PhotoSelectorGridFragment.newInstance("files");
                                FragmentTransaction ft = getSupportFragmentManager()
                                        .beginTransaction();
                                ft.add(R.id.encryptActivityContent, gridFragment, "files");
                                currentFragment = CurFragment.files;
                                // commitAllowingStateLoss lets the add go through even if the scan
                                // ends after the activity's state was saved, accepting that such a
                                // change may be lost on restore.
                                ft.commitAllowingStateLoss();
                            } else {
                                // On failure no grid is added, so the content area stays empty.
                                Log.e("SinglePhotoSelectorActivity", "Load media data failed");
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                    }
                });

            }
        });

    }

    @Override
    public void onMediaChanged(final boolean success){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Only a grid that exists and is on screen is refreshed; a hidden grid keeps its
                // old items until onAlbumSelected passes new ones.
                PhotoSelectorGridFragment frag = (PhotoSelectorGridFragment) getSupportFragmentManager()
                        .findFragmentByTag("files");
                if (frag != null && frag.isVisible()) {
                    frag.setPhotoItems(getPhotoItems("files"));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The banner is made visible and created on every resume unless ad removal was purchased;
        // with ads removed it keeps the layout's own visibility.
        if (PurchaseState.hasAdRemoved()) {
        } else {
            RelativeLayout adBanner = (RelativeLayout) findViewById(R.id.bannerContainerID);
            adBanner.setVisibility(View.VISIBLE);
            FotoAdFactory.createAdBanner(this, adBanner);
        }

        FlurryAgent.onPageView();
        Log.v("SinglePhotoSelectorActivity", "onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, FotoAdMediationDB.getFlurryID(this));
        ApplicationState.setIsNeedInterstitialAd(true);
        // App 状态的变化的检测处理
        ApplicationState.checkAppStateAfterOnStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);

        ApplicationState.checkAppStateAfterOnStop(this);
    }



    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Fragment frag = fm.findFragmentByTag("files");

        Fragment collectionFrag = fm.findFragmentByTag("collection");
        // With the album list in front, back closes it with the pop-out animation and shows the
        // grid again; otherwise the default back handling runs, and with no result set the caller
        // gets RESULT_CANCELED.
        if (currentFragment == CurFragment.folder) {
            ft.setCustomAnimations(0, R.anim.fragment_album_pop_out);
            if (frag != null) {
                ft.show(frag);
            }
            if (collectionFrag != null) {
                ft.hide(collectionFrag);
            }
            ft.commitAllowingStateLoss();
            currentFragment = CurFragment.files;
            hidePromoteButton();
            actionBarView.transformTitleImage(currentFragment == CurFragment.files ? true : false);
        } else {
            super.onBackPressed();
        }
    }

    public void backBtnClicked(View view){
        onBackPressed();
    }

    public void CameraBtnClicked(View view){
        startCameraCapture();
    }

    @Override
    protected void finalize() throws Throwable {


        super.finalize();
    }


    @Override
    public void onAcceptClicked() {


    }

    @Override
    public void onBackClicked() {
        onBackPressed();
    }

    @Override
    public ArrayList<? extends PrismaMediaItem> getPhotoItems(String tag) {
        // The tag is ignored; with no album chosen a fresh empty list is returned.
        return currentAlbum == null ? new ArrayList<PrismaMediaItem>() : currentAlbum.getItems();
    }

    @Override
    public void onPhotoClicked(String tag, PrismaMediaItem clicked) {
        // Only image items are acted on; any other clicked item is ignored.
        if (clicked instanceof PrismaImageItem){
            PrismaImageItem imageItem = (PrismaImageItem) clicked;

            Uri selectImageUri = imageItem.getUri();

            //保存选择的图片
            Intent intent = new Intent();
            intent.setData(selectImageUri);
            setResult(RESULT_OK, intent);
            openFaceSwapIfRequested(selectImageUri);

            // finish runs straight after openFaceSwapIfRequested returns, without waiting for its
            // import callback.
            finish();
        }
    }

    @Override
    public void onAlbumSelected(String tag, Object dateItem) {

        // Anything but a PrismaAlbum is ignored. A chosen album becomes current, the list is
        // hidden, the grid is shown with its items or created, the title shows the album name and
        // the scanner is told the album id.
        if (dateItem instanceof PrismaAlbum) {
            currentAlbum = (PrismaAlbum) dateItem;

            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();
            PhotoColletionListFragment collectionFragment = (PhotoColletionListFragment) getSupportFragmentManager().findFragmentByTag("collection");
            collectionFragment.setSelectedAlbumId(currentAlbum.getId());
            ft.setCustomAnimations(0, R.anim.fragment_album_pop_out);
            if (collectionFragment != null)
                ft.hide(collectionFragment);

            PhotoSelectorGridFragment frag = (PhotoSelectorGridFragment) getSupportFragmentManager()
                    .findFragmentByTag("files");
            if (frag == null) {
                // A newly created grid is not handed items here.
                frag = PhotoSelectorGridFragment.newInstance("files");
                ft.add(R.id.encryptActivityContent, frag, "files");
            } else {
                frag.setPhotoItems(currentAlbum.getItems());
                ft.show(frag);
            }

            ft.commitAllowingStateLoss();
            currentFragment = CurFragment.files;
            actionBarView.transformTitleImage(currentFragment == CurFragment.files ? true : false, currentAlbum.getName());

            if (isServiceBound) {
                scannerService.setCurrentAlbumId(currentAlbum.getId());
            }
        }
    }

    @Override
    public ArrayList<? extends PrismaMediaItem> getAlbums(String tag) {
        // The tag is ignored; albums come from the shared MediaStorePhotosDB instance.
        MediaStorePhotosDB photos = MediaStorePhotosDB.getInstance();
        return photos.getAlbums();
    }

    @Override
    public void toggleCollectionView() {

        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        // The pop-in enter animation serves the two cases that bring the list forward; hiding a
        // visible list swaps it for the pop-out exit animation.
        ft.setCustomAnimations(R.anim.fragment_album_pop_in, 0);
        PhotoColletionListFragment frag = (PhotoColletionListFragment) getSupportFragmentManager().findFragmentByTag("collection");
        Fragment filesFragment = getSupportFragmentManager().findFragmentByTag("files");
        // Three cases: with no list yet one is created with the theme colors and added while the
        // grid is hidden; a hidden list is shown over the grid; a visible list is hidden and the
        // grid shown. A list that is neither hidden nor visible leaves the transaction empty and
        // currentFragment unchanged.
        if (frag == null) {
            frag = PhotoColletionListFragment.newInstance("collection", selectedColor, normalColor);
            ft.add(R.id.encryptActivityContent, frag, "collection");

            if (filesFragment != null) {
                ft.hide(filesFragment);
            }
            currentFragment = CurFragment.folder;
        } else {

            if (frag.isHidden()) {
                ft.show(frag);
                if (filesFragment != null) {
                    ft.hide(filesFragment);
                }
                currentFragment = CurFragment.folder;
            } else if (frag.isVisible()) {
                ft.setCustomAnimations(0, R.anim.fragment_album_pop_out);
                ft.hide(frag);
                if (filesFragment != null) {
                    ft.show(filesFragment);
                }
                currentFragment = CurFragment.files;
            }
        }
        ft.commitAllowingStateLoss();

        // The title image follows currentFragment, true while the grid is in front.
        actionBarView.transformTitleImage(currentFragment == CurFragment.files ? true : false);

    }

    public void onMediaLoaded()
    {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {


    }

    /**
     * Needs mounted external storage; the camera app is pointed at .tmp/capture.jpg under its
     * root, the same file name for every capture. Request code 3023 brings the result back to
     * onActivityResult. With no camera app the ActivityNotFoundException is swallowed and nothing
     * happens.
     */
    protected void startCameraCapture() {

        try {

            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {

                File path = new File(Environment.getExternalStorageDirectory().getPath()+"/.tmp/");
                path.mkdirs();
                captureFile = new File(path, "capture.jpg");

                Uri newImageUri = Uri.fromFile(captureFile);

                Intent intent = new Intent(
                        android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                // MediaStore.EXTRA_OUTPUT tells the camera app where to write the full-size image.
                intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, newImageUri);
                intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, newImageUri);
                startActivityForResult(intent, 3023);

            } else {
                // Without mounted storage only a cancelable no_sd_card message is shown.
                AlertDialog.Builder bld = new AlertDialog.Builder(this);
                bld.setMessage(getResources().getString(R.string.no_sd_card)).setCancelable(true).create().show();
            }
        } catch (ActivityNotFoundException anfe) {

        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        // Only an OK result with request code 3023 reaches onCameraResult; any other OK code is
        // ignored, and a non-OK result only logs, leaving this activity open.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                case 3023: {
                    onCameraResult(requestCode, resultCode, data);
                    break;
                }
            }

        }
        else{
            Log.v("SinglePhotoSelectorActivity","camera failed");
        }
    }


    protected void onCameraResult(int requestCode, int resultCode, Intent data) {

        try{

            // The path is rebuilt to match the one startCameraCapture used rather than read from
            // captureFile; the returned data intent is not read, since the full image sits at the
            // EXTRA_OUTPUT location.
            File photoFile = new File(Environment.getExternalStorageDirectory().getPath() + "/.tmp/capture.jpg");
            Uri selectedImageUri = Uri.fromFile(photoFile);
            Log.v("url",selectedImageUri.toString());

            if (selectedImageUri!=null){

                //保存选择的图片
                Intent intent = new Intent();
                intent.setData(selectedImageUri);
                setResult(RESULT_OK, intent);
                openFaceSwapIfRequested(selectedImageUri);
            }

            finish();
        }
        catch(Exception e){
            // Any exception here still finishes the activity, with RESULT_CANCELED and no data.
            setResult(RESULT_CANCELED, null);
            finish();
        }

    }

    /**
     * Callers that pass the extra "requestCode" 3026 (face clone) or 3027 (multi-face) get the
     * picked photo opened in the one-photo face swap (copymode true for 3026, false for 3027);
     * nothing else is done with their result.
     */
    private void openFaceSwapIfRequested(Uri photoUri) {
        // Defaults to -1 when the caller passed no requestCode extra, which skips the face swap.
        final int requestCode = getIntent().getIntExtra("requestCode", -1);
        if (requestCode != 3026 && requestCode != 3027) {
            return;
        }
        // onSuccess opens OnePhotoSwapActivity from this activity; onFailure only logs, and the
        // picked URI is returned to the caller either way.
        PhotoManager.getInstance().importPhoto(this, photoUri, new PhotoManager.PhotoCallback() {
            @Override
            public void onSuccess() {
                Intent swapIntent = new Intent(PrismaSinglePhotoSelectorActivity.this, OnePhotoSwapActivity.class);
                swapIntent.putExtra("copymode", requestCode == 3026);
                startActivity(swapIntent);
            }

            @Override
            public void onFailure() {
                Log.e("SinglePhotoSelectorActivity", "picked photo could not be read");
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Only id 1 builds a dialog: an indeterminate, non-cancelable Loading... progress dialog,
        // also kept in loadingDialog; any other id returns null.
        switch (id) {
            case 1:
                loadingDialog = new ProgressDialog(this);
                loadingDialog.setMessage("Loading...");
                loadingDialog.setIndeterminate(true);
                loadingDialog.setCancelable(false);
                dialog = loadingDialog;

                break;

        }

        return dialog;
    }

}
