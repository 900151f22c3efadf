/*
 * Plays one clip for the inherited list of PlaybackReceivers. open prepares a
 * PausableVideoDecoder, starts it and pauses it at once, so nothing is delivered until resume.
 * Each decoder onFrame callback first passes through several filters: not ready, stale timestamp,
 * past the end, or before the start. It then maps the time through toDecoderTime and hands the
 * decoder's output texture to every receiver, and to the observer's video encoder if one is set.
 * Playback ends, with onEnd sent to all receivers and a call to stop, when the frame time reaches
 * startMs + durationMs or when the decoder reports its own end.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

/**
 * 资源播放器
 */
public class MoviePlayer extends ListenerSupport implements PausableVideoDecoder.FrameListener {
    private static final String TAG = "bdd";
    // 播放状态
    private boolean ready = false;
    private Context context;
    // 播放器
    private PausableVideoDecoder decoder;
    // 回调时间的偏移量
    private long baseOffset;
    // 资源播放起始时间
    private long startMs;
    // 资源播放时长
    private long durationMs;
    /**
     * Highest frame time accepted so far. onFrame drops any earlier time, and stop resets this to
     * 0.
     */
    private long lastPosition = 0;
    /**
     * True until the first accepted frame sends onStart. open and stop set it back, so onStart
     * fires once per opening.
     */
    private boolean firstPending = true;
    private String path = null;
    private String sourceId = null;
    private EncoderWrapper observer = null;

    // 时间缩放系数
    private float timeScale = 1.0f;
    private float playbackSpeed;

    /**
     * 资源加载
     */
    public void open(Context context, String path, String uuid) throws IOException {
        // Returns without throwing. ready is false, so resume and onFrame then do nothing.
        if (null == path || null == context) {
            ready = false;
            return;
        }
        this.context = context;
        this.path = path;
        this.sourceId = uuid;

        // 播放资源初始化
        decoder = new PausableVideoDecoder();
        decoder.setFrameListener(this);
        firstPending = true;
        playbackSpeed = 1.f;
        // The decoder plays the clip once, ending at onEnd. It is started and paused at once, so
        // frames flow only after resume.
        if (decoder.prepare(context, path, false, false)) {
            decoder.start();
            decoder.pausePlayback();
            startMs = 0;
            // With startMs at 0, the end threshold that onFrame checks equals the clip's own
            // duration.
            durationMs = decoder.getDurationMs();
            Log.e(TAG ,"init  and  pause");
        } else {
            // A clip without a picture track cannot be played.
            throw new IOException("no video track: " + path);
        }
        // Reached only after prepare succeeded and the decoder was started and paused.
        ready = true;
    }

    public void setBaseOffset(long offset) {

        // Added to every time passed to the receivers, after the scaling step in toDecoderTime.
        this.baseOffset = offset;
    }

    public void resume() {

        // Before a successful open, or after stop, there is no decoder to resume.
        if (!ready) {
            return;
        }

        Log.e(TAG ,"resume");
        decoder.resumePlayback();
    }

    public void stop() {
        if (null != decoder) {
            // stop is also reached from onFrame and onEnd once playback ends. The null check means
            // a repeated call only resets the fields.
            decoder.stop();
            decoder.finish();
            decoder = null;
        }

        ready = false;
        firstPending = true;
        lastPosition = 0;
    }

    /**
     * Forwarded to the decoder only. toDecoderTime keeps dividing by timeScale, which this does
     * not touch.
     */
    public void setSpeed(float speed) {
        if (null != decoder) {
            decoder.setSpeed(speed);
        }
    }

    public void setObserver(EncoderWrapper encoder) {
        this.observer = encoder;
    }

    private void notifyStart() {
        if (null != listeners) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onStart(sourceId);
            }
        }
    }

    @Override
    public void onFrame(long wallTime) {

        if (!ready)
            return;

        if (listeners == null) {
            return;
        }

        // Equal times pass. For example, after 2000 is accepted, a callback at 1500 returns here,
        // but another at 2000 goes on.
        if (wallTime < lastPosition)
            return;

        lastPosition = wallTime;

        // Sent before the end check, so a first frame that is already past the end produces
        // onStart followed by onEnd.
        if (firstPending) {
            notifyStart();
            firstPending = false;
        }

        // Example: startMs 0 and durationMs 5000 end playback once wallTime reaches 5,000,000.
        if (wallTime >= (startMs + durationMs) * 1000) {
            // 既定播放时长已过
            if (null != decoder) {
                // 播放结束
                if (null != listeners) {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onEnd(sourceId);
                    }
                }

                // stop sets decoder to null and ready to false, so later callbacks return at the
                // ready check.
                stop();
            }

            return;
        }

        long targetTime = toDecoderTime(wallTime);
        if (targetTime < 0)// 尚未开始播放
            return;

        for (int i = 0; i < listeners.size(); i++) {
            PlaybackReceiver receiver = listeners.get(i);

            // A receiver gets a frame only when the decoder's output texture id is positive.
            // mirror is always passed as true.
            if (null != decoder && null != decoder.getOutputSurface() && decoder.getOutputSurface().getTextureId() > 0  && wallTime >= 0) {// 播放可用
                // 播放资源纹理回调
                receiver.onFrame(targetTime, decoder.getOutputSurface().getTextureId(), true, decoder.getRotation());
            }
        }

        // The encoder gets the same surface, rotation and mapped time that the receivers saw for
        // this frame.
        if (null != observer) {
            if (null != observer.getVideoEncoder()) {
                // 录制当前帧
                observer.getVideoEncoder().encodeFrame(decoder.getOutputSurface(),
                        decoder.getRotation(), targetTime);
            }
        }
    }

    private long toDecoderTime(long srcWallTime) {
        // Example: wallTime 3000, startMs 1, timeScale 2 and baseOffset 500 give (3000 - 1000) /
        // 2 + 500 = 1500. The result is negative when wallTime is before startMs * 1000 and
        // baseOffset does not make up the difference.
        return (long)((srcWallTime - (startMs * 1000)) / timeScale) + baseOffset;
    }

    @Override
    public void onEnd() {
        Log.e(TAG ,"decoder wrapper onReachEnd~~ mReceiverList = " + listeners);
        if (null != listeners) {
            Log.e(TAG ,"decoder wrapper onReachEnd~~ mReceiverList.size = " + listeners.size());
            for (int j = 0; j < listeners.size(); j++) {
                listeners.get(j).onEnd(sourceId);
            }
        }

        stop();
    }
}
