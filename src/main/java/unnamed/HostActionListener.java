/*
 * Implemented by the hosting activity and called by its camera fragments, so the fragments reach
 * camera control, the picker, purchases and saved-file handling without knowing the activity's
 * class. Each saved-media method hands over a single string for the activity to act on.
 */
package unnamed;

import com.brinedor.beautyui.gpuimage.sample.activity.ActivityCameraNew;
import com.brinedor.paymodel.AppPayGroup;

import java.util.ArrayList;

/**
 * What the camera fragments ask of the activity that hosts them: camera switching and focusing,
 * the photo picker, the purchase page, and what to do with a saved photo, GIF or video.
 */
public interface HostActionListener {

    /** Switch between the front and the back camera. */
    void switchCamera();

    /** The user tapped the preview to focus. */
    void onManualFocusRequested();

    /** Open the photo picker for the given use; the picked photo goes back to the fragment. */
    void selectCamPhoto(ActivityCameraNew.SELECT_CAM_PHOTO_USE use);

    /** The preview area got its size in pixels. */
    void onPreviewSizeChanged(int width, int height);

    /** Show the purchase page with these groups, the given one selected. */
    void openPayDetails(ArrayList<AppPayGroup> groups, AppPayGroup selected);

    /** A photo was saved; uri is a file or content URI string or a file path. */
    void onPhotoSaved(String uri);

    /**
     * Gets the path of the saved GIF; unlike onPhotoSaved it receives a path, not a URI string.
     */
    void onGifSaved(String path);

    void onVideoSaved(String path);
}
