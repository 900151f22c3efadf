/*
 * Robolectric tests for the home screen. home() builds it and drains the main looper; each test
 * then taps a tile, found by its title text, or a recommendation row, found by functype. They
 * answer the permission request through an activity result, as the system does, and use started()
 * to check and consume the next screen started. Static state that tests change, the purchase flag
 * of the ad SKU and the default Locale, is restored in tearDown so later tests start from the
 * normal state.
 */
package com.brinedor.fotobeauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.ad.ApplicationState;
import com.brinedor.beautyui.gpuimage.sample.activity.ActivityCameraNew;
import com.brinedor.beautyui.gpuimage.sample.activity.fotobeautySettingActivity;
import com.brinedor.faceswap.FaceSwapHandleActivity;
import com.brinedor.faceswap.SnapCosplayActivity;
import com.brinedor.fotoproedit.activity.*;
import com.brinedor.paycommon.AppPayMainFragment;
import com.brinedor.prismalib.camera.PrismaCameraNoGpuActivityNew;
import com.brinedor.prismalib.camera.PrismaSinglePhotoSelectorActivity;
import com.brinedor.recommendapp.RecommendFuncInfo;
import com.brinedor.snapfilters.R;
import com.brinedor.tiezhicam.StaticStickerActivity;
import com.brinedor.tiezhicam.VideoStickerSwipeFaceInfo;
import com.calmedex.activity.photoselector.PhotoSelectorActivity;
import com.calmedex.activity.photoselector.PhotoSelectorForCollageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import unnamed.AppLauncher;
import unnamed.GuideConfig;
import unnamed.PhotoManager;
import unnamed.PrefsHelper;
import unnamed.PurchaseState;
import unnamed.SkuProvider;
import unnamed.StickerRepository;

@RunWith(RobolectricTestRunner.class)
public class VideoStickerCamActivityTest {

    private static final String CAMERA = "android.permission.CAMERA";
    private static final String AUDIO = "android.permission.RECORD_AUDIO";
    private static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * The extra key under which the permission request intent and its result carry the permission
     * names.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    /**
     * Captured when the test instance is built, before any test changes it, so tearDown can put it
     * back.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        // Clears a purchase a test may have set, so later tests see ads as not removed.
        PurchaseState.setBoughtForTest(PurchaseState.getAdSku(), false);
        Locale.setDefault(locale);
    }

    private static VideoStickerCamActivity home() {
        VideoStickerCamActivity activity = Robolectric.buildActivity(VideoStickerCamActivity.class).setup().get();
        // Runs work posted during start-up, so the list, dialogs and posted layout are ready
        // before the test taps anything.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void clickTile(Activity activity, int titleRes) {
        String title = activity.getString(titleRes);
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // findViewsWithText matches any view whose text contains the title, ignoring case, so the
        // loop below also requires the tile title id and exact text.
        activity.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.getId() == R.id.main_item_title && title.equals(((TextView) view).getText().toString())) {
                ((View) view.getParent()).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Fails the test with the missing title rather than silently tapping nothing.
        throw new AssertionError("no tile " + title);
    }

    private static void clickRow(Activity activity, int functype) {
        ListView list = (ListView) activity.findViewById(R.id.scrollgridview);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof RecommendFuncInfo && ((RecommendFuncInfo) item).functype == functype) {
                // The adapter builds a fresh row view for this position, so the click only works
                // if the adapter sets the listener on the row it returns.
                adapter.getView(i, null, list).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + functype);
    }

    /** The next screen started must be the given one; returns its intent. */
    private static Intent started(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Compares class names, so a missing intent fails with the expected name against null
        // instead of throwing; the intent is removed from the queue either way.
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    private static Uri photoFile(int width, int height) throws Exception {
        // Always the same cache file, so each call overwrites the previous photo.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a real JPEG of the given size, so the screen's decoding yields those exact
            // dimensions.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /** Answers the pending permission request (121) as the system does, through its activity result. */
    private static String[] answer(Activity activity, boolean grant) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        // Checks that the screen used request code 121 for the permission request before answering
        // it.
        assertEquals(121, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] names = request.getStringArrayExtra(NAMES);
        int[] results = new int[names.length];
        // 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED, one entry per requested name.
        Arrays.fill(results, grant ? 0 : -1);
        if (grant) {
            // Granting at application level as well makes the screen's later permission checks
            // pass, as they would after a real grant.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(NAMES, names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        // The names are returned so a caller can check which permissions were asked for and in
        // what order.
        return names;
    }

    private static void back(Activity activity) {
        // Only the key-down event is sent, so the screen must react on the down press of Back.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void tilesAskForTheirPermissionsThenOpenTheirScreens() {
        // Columns: tile title, the permissions it must request in that order, the screen it must
        // open, and its startActivityForResult request code, or -1 for a plain start.
        Object[][] tiles = {
                {R.string.main_item_paintlab, new String[]{CAMERA}, PrismaCameraNoGpuActivityNew.class, 3012},
                {R.string.main_item_livesticker, new String[]{CAMERA, AUDIO, WRITE}, ActivityCameraNew.class, 1111},
                {R.string.main_item_instamag, new String[]{WRITE}, PhotoSelectorForCollageActivity.class, -1},
                {R.string.main_item_sticker, new String[]{WRITE}, PrismaSinglePhotoSelectorActivity.class, 3021},
                {R.string.main_item_dualface, new String[]{WRITE}, PhotoSelectorActivity.class, -1},
                {R.string.main_item_cosplay, new String[0], SnapCosplayActivity.class, -1},
        };
        VideoStickerCamActivity activity = home();
        ShadowActivity shadow = shadowOf(activity);
        // the dual face swap needs the external storage first
        clickTile(activity, R.string.main_item_dualface);
        // External storage is not mounted yet, so the dual face tile must show the error toast and
        // request no permission.
        assertEquals(activity.getString(R.string.error_no_external_storage), ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getLastRequestedPermission());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (Object[] tile : tiles) {
            String[] permissions = (String[]) tile[1];
            // Revoked before each tile, so every tile must ask again even if an earlier tile was
            // granted the same permission.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CAMERA, AUDIO, WRITE);
            clickTile(activity, (Integer) tile[0]);
            // The cosplay tile requests nothing, so there is no request to answer.
            if (permissions.length > 0) {
                assertEquals(Arrays.asList(permissions), Arrays.asList(answer(activity, true)));
            }
            // peek leaves the intent queued for started() below; a tile opened with a plain start
            // has no entry, so -1 is compared, as for the dual face tile.
            ShadowActivity.IntentForResult forResult = shadow.peekNextStartedActivityForResult();
            assertEquals((int) (Integer) tile[3], forResult == null ? -1 : forResult.requestCode);
            started(activity, (Class<?>) tile[2]);
        }
    }

    @Test
    public void stickerTileOpensStickerScreenWithThePickedPhoto() throws Exception {
        // Write permission is granted in advance, so the sticker tile opens the picker at once
        // without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        VideoStickerCamActivity activity = home();
        clickTile(activity, R.string.main_item_sticker);
        Intent picker = started(activity, PrismaSinglePhotoSelectorActivity.class);
        // The picker's result goes back to the home screen, which must decode the 64x48 photo into
        // PhotoManager and then open the sticker screen.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photoFile(64, 48)));
        started(activity, StaticStickerActivity.class);
        Bitmap photo = PhotoManager.getInstance().getSourceBitmap();
        assertEquals(64, photo.getWidth());
        assertEquals(48, photo.getHeight());
    }

    @Test
    public void recommendRowsOpenTheirFunctions() {
        VideoStickerCamActivity activity = home();
        ShadowActivity shadow = shadowOf(activity);
        clickRow(activity, 500);
        // Row 500 opens the camera for a result with code 1111.
        assertEquals(1111, shadow.peekNextStartedActivityForResult().requestCode);
        started(activity, ActivityCameraNew.class);
        for (int type : new int[]{501, 502}) {
            clickRow(activity, type);
            Intent picker = started(activity, PrismaSinglePhotoSelectorActivity.class);
            // Rows 501 and 502 pass 3026 and 3027 as a "requestCode" extra on the picker intent,
            // not as the code of the start.
            assertEquals(type == 501 ? 3026 : 3027, picker.getIntExtra("requestCode", -1));
        }
        clickRow(activity, 503);
        started(activity, PhotoSelectorActivity.class);
        clickRow(activity, 504);
        // Row 504 opens the camera with request code 129, the same camera screen as row 500.
        assertEquals(129, shadow.peekNextStartedActivityForResult().requestCode);
        started(activity, ActivityCameraNew.class);
        clickRow(activity, 505);
        started(activity, PhotoSelectorForCollageActivity.class);
    }

    @Test
    public void photoRowsPickAPhotoThenOpenTheirEditor() throws Exception {
        // In functype order: row 506 opens StaticStickerActivity and row 513 opens
        // ProEditSlimBodyActivity.
        Class<?>[] editors = {StaticStickerActivity.class, ProEditFontActivity.class, ProEditZongYiActivity.class,
                ProEditMosaicActivity.class, ProEditCropActivity.class, ProEditAdjustActivity.class,
                ProEditNewStretchActivity.class, ProEditSlimBodyActivity.class};
        Uri photo = photoFile(40, 30);
        VideoStickerCamActivity activity = home();
        for (int i = 0; i < editors.length; i++) {
            clickRow(activity, 506 + i);
            // All eight photo rows share picker request code 3021; the later result sends each
            // photo to the editor of the row last tapped.
            assertEquals(3021, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
            Intent picker = started(activity, PrismaSinglePhotoSelectorActivity.class);
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
            // The editor gets the picked Uri unchanged as the KIMAGEURI extra.
            assertEquals(photo.toString(), started(activity, editors[i]).getStringExtra("KIMAGEURI"));
        }
        // After the last pick, the decoded source bitmap has the photo's width of 40.
        assertEquals(40, PhotoManager.getInstance().getSourceBitmap().getWidth());
    }

    @Test
    public void faceSwapCameraPhotoOpensFaceSwapScreen() {
        VideoStickerCamActivity activity = home();
        clickRow(activity, 504);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("SELECTPHOTO_FILEPATHSTR", "file:///photo.jpg"));

        Intent swap = started(activity, FaceSwapHandleActivity.class);
        // The face swap screen must open with the first face of the first group preselected, both
        // its type and its resource id.
        VideoStickerSwipeFaceInfo first = StickerRepository.getInstance().faceSwapGroups.get(0).swipeFaceInfos.get(0);
        assertEquals(first.typeId, swap.getIntExtra("SELECTED_GROUPID", -1));
        assertEquals(first.resId, swap.getIntExtra("SELECTED_RESID", -1));
        assertEquals("file:///photo.jpg", swap.getStringExtra("SELECTED_BMPPATH"));
    }

    @Test
    public void settingsButtonOpensSettings() {
        VideoStickerCamActivity activity = home();
        activity.findViewById(R.id.img_setting).performClick();
        started(activity, fotobeautySettingActivity.class);
    }

    @Test
    public void removeAdsButtonShowsPricesAndBuysNothing() {
        VideoStickerCamActivity activity = home();
        activity.findViewById(R.id.img_ad_buy).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView primary = (TextView) dialog.findViewById(R.id.purchase_primary);
        // The first button shows the ad SKU price and the second shows the all-features price
        // followed by the premium label.
        assertEquals(PurchaseState.getAdSkuPrice(), primary.getText().toString());
        assertEquals(SkuProvider.getAllBuyPrice(activity) + " " + activity.getString(R.string.get_premium),
                ((TextView) dialog.findViewById(R.id.purchase_secondary)).getText().toString());

        primary.performClick();
        // The first button closes the dialog.
        assertFalse(dialog.isShowing());
        activity.findViewById(R.id.img_ad_buy).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.purchase_secondary).performClick();
        assertFalse(PurchaseState.hasAdRemoved());
        // The second button neither removes ads nor starts any screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void payDetailsShowThePayPageInPlaceOfTheListUntilItCloses() {
        VideoStickerCamActivity activity = home();
        activity.findViewById(R.id.img_ad_buy).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.purchase_tertiary).performClick();
        // The third button shows the pay page; the main looper is drained so the fragment
        // transaction completes before the views are read.
        ShadowLooper.idleMainLooper();
        View page = activity.findViewById(R.id.paymainfragment_container);
        View list = activity.findViewById(R.id.scrollgridview);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        Fragment pay = activity.getSupportFragmentManager().findFragmentById(R.id.paymainfragment_container);
        assertTrue(pay instanceof AppPayMainFragment);
        // A click on the fragment's root view must close the pay page and bring the recommend list
        // back.
        pay.getView().performClick();
        assertEquals(View.GONE, page.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertFalse(PurchaseState.hasAdRemoved());
    }

    @Test
    public void backShowsExitConfirmationThatCloses() {
        VideoStickerCamActivity activity = home();
        back(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.findViewById(R.id.exit_confirm).performClick();
        // Confirming in the exit dialog finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitRuleFallsBackToPressingBackTwice() {
        // not the store build, ads removed, Hong Kong, Singapore: no dialog but a toast; a second
        // press within 2 s closes, a later one only warns again
        for (int variant = 0; variant < 4; variant++) {
            // Variant 0 is a non-store build, 1 has ads removed, 2 uses the zh-HK locale and 3
            // uses en-SG; each alone must replace the exit dialog with the toast.
            ApplicationState.setGoogleApkState(variant != 0);
            PurchaseState.setBoughtForTest(PurchaseState.getAdSku(), variant == 1);
            Locale.setDefault(variant == 2 ? new Locale("zh", "HK") : variant == 3 ? new Locale("en", "SG") : Locale.US);
            // Shadow state is cleared so a dialog or toast from an earlier variant is not taken
            // for this one.
            ShadowDialog.reset();
            ShadowToast.reset();
            VideoStickerCamActivity activity = home();

            back(activity);
            assertNull(ShadowDialog.getLatestDialog());
            assertEquals(activity.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
            // 2100 ms passes the 2 s window, so the next press only warns again; the press right
            // after it falls inside the window and finishes.
            ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
            back(activity);
            assertFalse(activity.isFinishing());
            back(activity);
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void guideAppDownloadStartsAndItsPollStopsWhenDoneOrDestroyed() {
        ActivityController<VideoStickerCamActivity> controller = Robolectric.buildActivity(VideoStickerCamActivity.class).setup();
        VideoStickerCamActivity activity = controller.get();
        // as read back from the prefs file on a later start: an equal string, not the same object
        activity.getSharedPreferences("isGuideNeedDownloadApp_" + GuideConfig.guideKey, Context.MODE_PRIVATE).edit()
                .putString("activity", new String("GuideViewActivity")).putString("appName", AppLauncher.guidePackage).commit();
        assertTrue(activity.checkGuideAppDownload());
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The screen's downloadId must name the request that it enqueued with DownloadManager.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(activity.downloadId));
        request.setStatus(DownloadManager.STATUS_RUNNING);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // While the download is running, the poller stays scheduled on the main handler after a
        // second passes.
        assertTrue(activity.mainHandler.hasCallbacks(activity.downloadPoller));
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Once the status is successful, the poller stops rescheduling itself.
        assertFalse(activity.mainHandler.hasCallbacks(activity.downloadPoller));

        activity.downloadApk(AppLauncher.guidePackage);
        // downloadApk schedules the poller at once.
        assertTrue(activity.mainHandler.hasCallbacks(activity.downloadPoller));
        controller.pause().stop().destroy();
        // Destroying the screen must remove the pending poller, so it does not run after the
        // screen is gone.
        assertFalse(activity.mainHandler.hasCallbacks(activity.downloadPoller));
    }

    @Test
    public void deniedPermissionShowsTheCloseDialog() {
        VideoStickerCamActivity activity = home();
        clickTile(activity, R.string.main_item_paintlab);

        // denied once: the dialog explains and asks again
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        answer(activity, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.permission_alert_close_dialog_content),
                ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString());
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertFalse(dialog.isShowing());

        // denied for good: the dialog sends to the app's settings
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
        answer(activity, false);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.tvTitle).getVisibility());
        dialog.findViewById(R.id.btnConfirm).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(1235, settings.requestCode);
    }

    @Test
    public void recommendListIsLeftOutWhenItCannotOpenAdsAreRemovedOrTheScreenIsSmall() {
        VideoStickerCamActivity activity = home();
        // 15 rows in the recommend list by default.
        assertEquals(15, ((ListView) activity.findViewById(R.id.scrollgridview)).getAdapter().getCount());

        for (int variant = 0; variant < 3; variant++) {
            // Each variant turns on one condition only: the cannot-open flag, ads removed, or a
            // small screen.
            PrefsHelper.putBoolean(activity, "recommend_cannotopen", variant == 0);
            PurchaseState.setBoughtForTest(PurchaseState.getAdSku(), variant == 1);
            if (variant == 2) {
                // Shrinks the screen for this home() and for any later one in this test.
                RuntimeEnvironment.setQualifiers("w320dp-h400dp");
            }
            activity = home();
            assertNull(((ListView) activity.findViewById(R.id.scrollgridview)).getAdapter());
            ViewGroup homeLayout = (ViewGroup) activity.findViewById(R.id.homepageview);
            // Whichever condition applies, the list has no adapter and a RecommendHeadView is the
            // last child of the home layout; the ad button hides only when ads are removed.
            assertTrue(homeLayout.getChildAt(homeLayout.getChildCount() - 1) instanceof RecommendHeadView);
            assertEquals(variant == 1 ? View.GONE : View.VISIBLE, activity.findViewById(R.id.img_ad_buy).getVisibility());
        }
    }
}
