/*
 * Exercises the screen that previews a captured video or photo, adds a caption and hands the
 * result to the share screen, together with the two video decoders it depends on. Robolectric
 * cannot read or write real media, so the tests seed what the platform's retriever and extractor
 * report for a copied clip. Mp4Muxer replaces the muxer's output with a bundled file, and
 * NoRotation hides rotation metadata. Helpers copy test resources into the cache directory, open
 * the screen with the camera's extras, type a caption and poll for the next started screen while
 * work runs on real threads.
 */
package com.brinedor.beautyui.gpuimage.sample.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.VideoView;

import com.brinedor.fotobeauty.NewPhotoShareActivity;
import com.brinedor.snapfilters.R;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.cyberagent.android.gpuimage.grafika.video.export.VideoProcessActivity;
import unnamed.PausableVideoDecoder;
import unnamed.StickerFixture;
import unnamed.StickerMovieDecoder;

@RunWith(RobolectricTestRunner.class)
public class ActivityMediaPlayerNewTest {

    /** The platform muxer writes no MP4 here: at stop this one writes exported.mp4 (120x160, 20 frames). */
    @Implements(MediaMuxer.class)
    public static class Mp4Muxer extends ShadowMediaMuxer {
        /**
         * The path is kept at construction because stop() is the point where the output file gets
         * written.
         */
        private String path;

        @Override
        @Implementation
        protected void __constructor__(String path, int format) throws java.io.IOException {
            // Calling the parent constructor keeps the base shadow's own state for the muxer's
            // other calls.
            super.__constructor__(path, format);
            this.path = path;
        }

        @Implementation
        protected void stop() throws Exception {
            // The samples the code wrote are ignored, and the file at the muxer's path is replaced
            // with the bundled export.
            copy("exported.mp4", new File(path));
        }
    }

    /** A video file that carries no rotation metadata (Robolectric's retriever answers "0" by default). */
    @Implements(MediaMetadataRetriever.class)
    public static class NoRotation extends ShadowMediaMetadataRetriever {
        @Implementation
        protected String extractMetadata(int key) {
            // Only the rotation key answers null; every other key falls back to the base shadow,
            // including any metadata a test added.
            return key == MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION ? null : super.extractMetadata(key);
        }
    }

    static File copy(String resource, File to) throws Exception {
        try (InputStream in = ActivityMediaPlayerNewTest.class.getResourceAsStream(resource)) {
            // REPLACE_EXISTING lets several tests and calls reuse the same cache names, such as
            // clip.mp4.
            Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return to;
    }

    private File cache(String name) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    }

    /** A light grey photo as the camera saves it. */
    private File photo() throws Exception {
        // The photo is 300 x 400, a 3:4 image, and later tests check that a captioned save keeps
        // these exact sizes.
        Bitmap b = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.LTGRAY);
        File f = cache("photo.png");
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f;
    }

    /** Opens the screen with the extras the camera puts (CAPTURE_RADIO is absent for Ratio_none). */
    private ActivityMediaPlayerNew open(String key, File file, Float ratio) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMediaPlayerNew.class);
        intent.putExtra(key, file.getPath());
        // Without the extra, the screen uses its own default ratio, which the first test shows is
        // 0.75.
        if (ratio != null) intent.putExtra("CAPTURE_RADIO", ratio);
        ActivityMediaPlayerNew a = Robolectric.buildActivity(ActivityMediaPlayerNew.class, intent).setup().get();
        // Idling runs the layout and setup work that onCreate posted, so the views are sized when
        // the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private void caption(ActivityMediaPlayerNew a, String text) {
        // One tap switches the caption to BgText and shows the edit box, and the text is typed
        // into it.
        a.findViewById(R.id.addtextbutton).performClick();
        ((EditText) a.findViewById(R.id.videoedittext)).setText(text);
        // The 500 ms idle lets the screen's delayed steps for the caption run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Work runs on real threads: idles the main looper until the screen starts the next one. */
    private Intent next(ActivityMediaPlayerNew a) throws Exception {
        // The loop makes at most 1000 rounds of a 20 ms looper idle plus a 20 ms sleep, which is
        // about 40 s before it gives up.
        for (int i = 0; i < 1000; i++) {
            Intent started = shadowOf(a).getNextStartedActivity();
            if (started != null) return started;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        throw new AssertionError("nothing started");
    }

    /** The preview is laid out as wide as the screen and as high as the ratio gives. */
    private static void assertRatio(ActivityMediaPlayerNew a, float ratio) {
        View container = a.findViewById(R.id.view_container);
        int width = container.getLayoutParams().width;
        assertTrue(width > 0);
        // Height is width divided by the ratio. At 1080 px wide, for example, a 0.75 ratio gives
        // 1440 and a 1.0 ratio gives 1080.
        assertEquals((int) (width / ratio), container.getLayoutParams().height);
    }

    @Test
    public void opensOnVideoAndPhotoInTheirRatioAndBackFinishes() throws Exception {
        File clip = copy("clip.mp4", cache("clip.mp4"));
        ActivityMediaPlayerNew a = open("movie_name", clip, null);
        View video = a.findViewById(R.id.vvcameracapture);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.photocapture).getVisibility());
        assertEquals(clip.getAbsolutePath(), shadowOf((VideoView) video).getVideoPath());
        MediaPlayer player = new MediaPlayer();
        // The prepared callback is invoked by hand with a fresh MediaPlayer to check that the
        // screen turns looping on.
        shadowOf((VideoView) video).getOnPreparedListener().onPrepared(player);
        assertTrue(player.isLooping());
        assertRatio(a, 0.75f);
        a.findViewById(R.id.img_back_movie).performClick();
        assertTrue(a.isFinishing());

        a = open("capturephotopath", photo(), 1.0f);
        ImageView photo = a.findViewById(R.id.photocapture);
        assertEquals(View.VISIBLE, photo.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.vvcameracapture).getVisibility());
        // A height of 400 shows the photo is displayed at its full size rather than scaled down.
        assertEquals(400, ((BitmapDrawable) photo.getDrawable()).getBitmap().getHeight());
        assertRatio(a, 1.0f);
    }

    @Test
    public void addTextCyclesCaptionStyles() throws Exception {
        ActivityMediaPlayerNew a = open("movie_name", copy("clip.mp4", cache("clip.mp4")), 0.75f);
        VideoTextComposeView text = a.findViewById(R.id.freetextview);
        EditText edit = a.findViewById(R.id.videoedittext);
        // scaledDensity converts sp to pixels, so the expected sizes are 30 sp and 18 sp.
        float sp = a.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(VideoTextComposeView.VideoTextState.Default, text.getmCurstate());
        View add = a.findViewById(R.id.addtextbutton);
        add.performClick();
        // Taps cycle the states Default, then BgText, then FreeText, then back to BgText, with
        // FreeText at 30 sp and BgText at 18 sp.
        assertEquals(VideoTextComposeView.VideoTextState.BgText, text.getmCurstate());
        assertEquals(View.VISIBLE, edit.getVisibility());
        add.performClick();
        assertEquals(VideoTextComposeView.VideoTextState.FreeText, text.getmCurstate());
        assertEquals(30 * sp, edit.getTextSize(), 0.01f);
        add.performClick();
        assertEquals(VideoTextComposeView.VideoTextState.BgText, text.getmCurstate());
        assertEquals(18 * sp, edit.getTextSize(), 0.01f);
    }

    @Test
    public void shareWithoutTextHandsTheFileOn() throws Exception {
        File clip = copy("clip.mp4", cache("clip.mp4"));
        ActivityMediaPlayerNew a = open("movie_name", clip, 0.75f);
        a.findViewById(R.id.shareButton).performClick();
        // With no caption, the share screen starts at once on the click, so no polling is needed.
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(NewPhotoShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getBooleanExtra("ISSHAREVIDEO", false));
        assertEquals(clip.getPath(), share.getStringExtra("VideoFilePath"));

        File photo = photo();
        a = open("capturephotopath", photo, 0.75f);
        a.findViewById(R.id.shareButton).performClick();
        share = shadowOf(a).getNextStartedActivity();
        assertEquals(NewPhotoShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(Uri.fromFile(photo).toString(), share.getStringExtra("PhotoShareActivity_ToShareImageUri"));
    }

    /**
     * Native graphics is needed so that drawing the caption really changes pixels in the saved
     * bitmap.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void captionOnPhotoIsDrawnIntoTheSavedImage() throws Exception {
        File photo = photo();
        ActivityMediaPlayerNew a = open("capturephotopath", photo, 0.75f);
        caption(a, "Hello caption");
        a.findViewById(R.id.shareButton).performClick();
        String uri = next(a).getStringExtra("PhotoShareActivity_ToShareImageUri");
        File saved = new File(Uri.parse(uri).getPath());
        assertFalse(saved.equals(photo));
        Bitmap b = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(300, b.getWidth());
        assertEquals(400, b.getHeight());
        int changed = 0;
        // Every second pixel on both axes is sampled, 150 x 200 = 30000 samples, and a sample
        // counts when its red channel is more than 40 away from light grey. More than 100 such
        // samples means the text was drawn.
        for (int y = 0; y < b.getHeight(); y += 2) {
            for (int x = 0; x < b.getWidth(); x += 2) {
                if (Math.abs(Color.red(b.getPixel(x, y)) - Color.red(Color.LTGRAY)) > 40) changed++;
            }
        }
        assertTrue("caption pixels: " + changed, changed > 100);
    }

    @Test
    @Config(shadows = Mp4Muxer.class)
    public void videoWithCaptionIsExportedMergedWithItsSoundAndShared() throws Exception {
        File clip = copy("clip.mp4", cache("clip.mp4"));
        // what the platform's retriever and extractor read from the clip
        DataSource source = DataSource.toDataSource(clip.getPath());
        // Duration and rotation come from the retriever, and the 160 x 120 video track comes from
        // the extractor. All are registered under the clip's own path so the export can read them.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 160, 120);
        format.setLong(MediaFormat.KEY_DURATION, 2000000L);
        ShadowMediaExtractor.addTrack(source, format, new byte[30 * 64]);

        ActivityMediaPlayerNew a = open("movie_name", clip, 0.75f);
        caption(a, "Hello caption");
        a.findViewById(R.id.shareButton).performClick();
        Intent share = next(a);

        assertTrue(share.getBooleanExtra("ISSHAREVIDEO", false));
        File merged = new File(share.getStringExtra("VideoFilePath"));
        // The merged file lives in the video processing output directory, which afterwards holds
        // only that file.
        assertEquals(VideoProcessActivity.getOutputDir(a), merged.getParentFile());
        // the export itself is deleted once merged
        assertEquals(1, merged.getParentFile().list().length);
        // The clip's sound samples are counted with mp4parser as the reference for the merged
        // track.
        int audio = 0;
        for (Track t : MovieCreator.build(new FileDataSourceImpl(clip)).getTracks()) {
            if ("soun".equals(t.getHandler())) audio = t.getSamples().size();
        }
        int sound = -1, picture = -1;
        for (Track t : MovieCreator.build(new FileDataSourceImpl(merged)).getTracks()) {
            if ("soun".equals(t.getHandler())) sound = t.getSamples().size();
            if ("vide".equals(t.getHandler())) picture = t.getSamples().size();
        }
        assertEquals(audio - 12, sound);
        // The merged file's 20 video samples are the 20 frames of the bundled export that Mp4Muxer
        // writes.
        assertEquals(20, picture);
    }

    @Test
    public void exportOfAClipThePlayerCannotOpenEndsItsWait() throws Exception {
        File clip = copy("clip.mp4", cache("clip.mp4"));
        // the platform cannot read the clip, so the export's player cannot open it
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(clip.getPath()), new IllegalArgumentException());
        ActivityMediaPlayerNew a = open("movie_name", clip, 0.75f);
        caption(a, "Hello caption");
        a.findViewById(R.id.shareButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Whether the export fails at once or later, the progress dialog must be dismissed and the
        // recording flag read through reflection must be false.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse((Boolean) ReflectionHelpers.getField(a, "recording"));

        // a clip the platform reads but that holds no picture track
        a = open("movie_name", copy("clip.mp4", cache("sound.mp4")), 0.75f);
        caption(a, "Hello caption");
        a.findViewById(R.id.shareButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void captionOnAPhotoThatCannotBeDecodedSharesThePhoto() throws Exception {
        File photo = cache("broken.jpg");
        // Three bytes are not a decodable image.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        ActivityMediaPlayerNew a = open("capturephotopath", photo, 0.75f);
        caption(a, "Hello caption");
        a.findViewById(R.id.shareButton).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        // When decoding fails, the caption is dropped and the original photo's URI is shared
        // unchanged.
        assertEquals(Uri.fromFile(photo).toString(), share.getStringExtra("PhotoShareActivity_ToShareImageUri"));
    }

    /** The clip as the platform reads it: one 160x120 video track of 30 short samples. */
    private String track() throws Exception {
        File clip = copy("clip.mp4", cache("track.mp4"));
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 160, 120);
        format.setLong(MediaFormat.KEY_DURATION, 2000000L);
        // The extractor data is registered for this copy's path only, so each test that calls
        // track() gets its own registration.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip.getPath()), format, new byte[30 * 64]);
        return clip.getPath();
    }

    @Test
    @Config(shadows = NoRotation.class)
    public void decodersOpenAVideoWithoutRotationMetadata() throws Exception {
        String clip = track();
        assertTrue(new StickerMovieDecoder().prepare(RuntimeEnvironment.getApplication(), clip, 24, false, null));
        PausableVideoDecoder decoder = new PausableVideoDecoder();
        assertTrue(decoder.prepare(RuntimeEnvironment.getApplication(), clip, false, false));
        // With no rotation metadata, the decoder reports a rotation of 0.
        assertEquals(0, decoder.getRotation());
    }

    @Test
    public void stickerDecoderStopWaitReturnsOnceThePlayThreadHasEnded() throws Exception {
        StickerMovieDecoder decoder = new StickerMovieDecoder();
        decoder.prepare(RuntimeEnvironment.getApplication(), track(), 24, false, null);
        decoder.start();
        final StickerMovieDecoder.PlaybackTask task = decoder.playTask;
        // The play thread sets stopped once it has played through the 30 samples, since looping is
        // off here.
        StickerFixture.await("the end of the play thread", () -> task.stopped);
        // waitForStop is called on a separate thread with a 5 s join, so a wait that never returns
        // fails the test instead of hanging it.
        Thread waiter = new Thread(new Runnable() {
            public void run() {
                task.waitForStop();
            }
        });
        waiter.start();
        waiter.join(5000);
        assertFalse(waiter.isAlive());
    }

    @Test
    public void loopingVideoDecoderPlaysOnPastTheEnd() throws Exception {
        final PausableVideoDecoder decoder = new PausableVideoDecoder();
        final AtomicInteger frames = new AtomicInteger();
        decoder.setFrameListener(new PausableVideoDecoder.FrameListener() {
            public void onFrame(long timestampUs) {
                frames.incrementAndGet();
            }

            public void onEnd() {
            }
        });
        // The third argument turns looping on, which is what lets more frames arrive than the
        // track holds.
        decoder.prepare(RuntimeEnvironment.getApplication(), track(), true, false);
        decoder.start();
        // More than 100 frames from a 30-sample track proves playback wrapped past the end. The
        // done check stops the wait early if the decoder ends instead.
        StickerFixture.await("100 frames or the end", () -> frames.get() > 100 || decoder.decodeTask.done);
        assertFalse(decoder.decodeTask.done);
        decoder.stop();
        // stop() must end the decode task, which had not ended on its own.
        assertTrue(decoder.decodeTask.done);
    }
}
