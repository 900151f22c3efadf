package unnamed;

/**
 * MoviePlayer passes a wallTime already mapped by its toDecoderTime, and always passes mirror as
 * true.
 */
public interface PlaybackReceiver {
    /**
     *  回调通知帧画面
     * @param wallTime  相对时间戳
     * @param textureId 当前帧画面的纹理ID
     * @param mirror  是否需要镜像反转
     * @param rotation 画面旋转角度
     */
    public void onFrame(long wallTime, int textureId, boolean mirror, int rotation);

    /**
     * 播放开始时回调通知
     * @param sourceId 资源ID
     */
    public void onStart(String sourceId);

    /**
     * 播放完毕后回调通知
     * @param sourceId 资源ID
     */
    public void onEnd(String sourceId);
}
