// Stand-in for the unserved GSYVideoPlayer (com.shuyu.gsyvideoplayer): only the members this app calls.
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.Locale;

/**
 * A video player: the video with a top bar (back button, title) and a bottom bar (play/pause, seek bar, time).
 * Tap shows or hides the bars, double tap pauses or plays, and a drag seeks (sideways) or changes the volume
 * (up/down on the right half) or the brightness (up/down on the left half).
 * A subclass whose getLayoutId() is not 0 gets that layout over the video instead of the bars.
 */
public class StandardGSYVideoPlayer extends FrameLayout {
    protected boolean mChangePosition, mChangeVolume, mBrightness;
    private final VideoView video;
    private ImageView backButton;
    private TextView title, time;
    private ImageView play;
    private SeekBar seekBar;
    private View top, bottom;
    private float downX, downY;
    private int downPosition, downVolume;
    private float downBrightness;
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            showProgress();
            postDelayed(this, 500);
        }
    };

    /**
     * The fullFlag argument is ignored in this stub, unlike GSYVideoPlayer, which uses it to mark
     * the new player as a full-screen one.
     */
    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        this(context, (AttributeSet) null);
    }

    public StandardGSYVideoPlayer(Context context) {
        this(context, (AttributeSet) null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF000000);
        video = new VideoView(context);
        addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        backButton = new ImageView(context);
        if (getLayoutId() != 0) {
            LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        } else {
            buildBars(context);
        }
        video.setOnPreparedListener(mp -> {
            if (seekBar != null) seekBar.setMax(mp.getDuration());
        });
        video.setOnCompletionListener(mp -> showProgress());
        final GestureDetector gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (top != null) {
                    int visibility = top.getVisibility() == VISIBLE ? GONE : VISIBLE;
                    top.setVisibility(visibility);
                    bottom.setVisibility(visibility);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                touchDoubleUp();
                return true;
            }
        });
        setOnTouchListener((v, event) -> {
            gestures.onTouchEvent(event);
            onDrag(event);
            return true;
        });
    }

    /** The layout put over the video instead of the standard bars; 0 for the standard bars. */
    public int getLayoutId() {
        // Returns 0 here, so the bars are built in code, unlike GSYVideoPlayer, whose standard
        // player returns its own layout resource and finds its views in it.
        return 0;
    }

    private void buildBars(Context context) {
        LinearLayout topBar = new LinearLayout(context);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setBackgroundColor(0x66000000);
        backButton.setImageResource(android.R.drawable.ic_media_previous);
        backButton.setOnClickListener(v -> {
            if (getContext() instanceof Activity) ((Activity) getContext()).onBackPressed();
        });
        topBar.addView(backButton);
        title = new TextView(context);
        title.setTextColor(0xFFFFFFFF);
        topBar.addView(title);
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        top = topBar;

        LinearLayout bottomBar = new LinearLayout(context);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        bottomBar.setBackgroundColor(0x66000000);
        play = new ImageView(context);
        play.setOnClickListener(v -> touchDoubleUp());
        bottomBar.addView(play);
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int position, boolean fromUser) {
                if (fromUser) video.seekTo(position);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        bottomBar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        time = new TextView(context);
        time.setTextColor(0xFFFFFFFF);
        bottomBar.addView(time);
        addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        bottom = bottomBar;
        showProgress();
    }

    /** Sets the video to play; the cache flag is not used (the video streams). */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        if (this.title != null) this.title.setText(title);
        if (url == null || url.isEmpty()) return false;
        video.setVideoURI(Uri.parse(url));
        return true;
    }

    public void startPlayLogic() {
        video.start();
        removeCallbacks(progress);
        post(progress);
    }

    public ImageView getBackButton() {
        // When a subclass layout is used, this button is created but never added to the view,
        // unlike GSYVideoPlayer, which takes the back button from the inflated layout by its id.
        return backButton;
    }

    public void release() {
        removeCallbacks(progress);
        video.stopPlayback();
    }

    /** Double tap: pause a playing video, play a paused one. */
    protected void touchDoubleUp() {
        if (video.isPlaying()) {
            video.pause();
        } else {
            video.start();
            removeCallbacks(progress);
            post(progress);
        }
        showProgress();
    }

    /** A drag started: decides whether it seeks (mostly sideways) or sets the volume or brightness (mostly up/down). */
    protected void touchSurfaceMoveFullLogic(float deltaX, float deltaY) {
        if (deltaX > deltaY) {
            mChangePosition = true;
        } else if (downX < getWidth() / 2f) {
            mBrightness = true;
        } else {
            mChangeVolume = true;
        }
    }

    private void onDrag(MotionEvent event) {
        AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                mChangePosition = mChangeVolume = mBrightness = false;
                downPosition = video.getCurrentPosition();
                downVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                downBrightness = getContext() instanceof Activity
                        ? ((Activity) getContext()).getWindow().getAttributes().screenBrightness : -1;
                if (downBrightness < 0) downBrightness = 0.5f;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX, dy = event.getY() - downY;
                float threshold = 20 * getResources().getDisplayMetrics().density;
                if (!mChangePosition && !mChangeVolume && !mBrightness) {
                    if (Math.abs(dx) < threshold && Math.abs(dy) < threshold) break;
                    touchSurfaceMoveFullLogic(Math.abs(dx), Math.abs(dy));
                }
                if (mChangePosition && video.getDuration() > 0) {
                    video.seekTo(Math.max(0, Math.min(video.getDuration(), downPosition + (int) (dx / getWidth() * video.getDuration()))));
                    showProgress();
                } else if (mChangeVolume) {
                    int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    int volume = downVolume - (int) (dy / getHeight() * maxVolume);
                    audio.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(maxVolume, volume)), 0);
                } else if (mBrightness && getContext() instanceof Activity) {
                    WindowManager.LayoutParams lp = ((Activity) getContext()).getWindow().getAttributes();
                    lp.screenBrightness = Math.max(0.01f, Math.min(1f, downBrightness - dy / getHeight()));
                    ((Activity) getContext()).getWindow().setAttributes(lp);
                }
                break;
        }
    }

    private void showProgress() {
        if (play != null) play.setImageResource(video.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        if (seekBar != null) seekBar.setProgress(video.getCurrentPosition());
        if (time != null) time.setText(format(video.getCurrentPosition()) + "/" + format(Math.max(0, video.getDuration())));
    }

    private static String format(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(progress);
        super.onDetachedFromWindow();
    }
}
