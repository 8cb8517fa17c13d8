/*
 * Video player view built on StandardGSYVideoPlayer that uses its own layout and ignores double
 * taps and swipe gestures on the surface, so touch cannot change playback position, volume or
 * brightness.
 */
package base.utils;

import android.content.Context;
import android.util.AttributeSet;

import base.R;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class EmptyControlVideo extends StandardGSYVideoPlayer {
    public EmptyControlVideo(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public EmptyControlVideo(Context context) {
        super(context);
    }

    public EmptyControlVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.empty_control_video;
    }

    @Override
    protected void touchDoubleUp() {
        //不需要双击暂停, 所以双击不做逻辑处理。
    }

    /**
     * 屏蔽滑动调节进度、音量和亮度
     */
    @Override
    protected void touchSurfaceMoveFullLogic(float deltaX, float deltaY) {
        super.touchSurfaceMoveFullLogic(deltaX, deltaY);
        // Super still runs its move handling first; clearing these three flags afterwards keeps
        // the rest of the gesture from being handled as a seek, a volume change or a brightness
        // change.
        mChangePosition = false;
        mChangeVolume = false;
        mBrightness = false;
    }

}
