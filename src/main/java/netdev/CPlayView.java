/*
 * A SurfaceView with a black background. The one-argument constructor delegates to the
 * two-argument one, so both set the background, and the two public fields are left for other code
 * to write.
 */
package netdev;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * 实时视频的显示窗口：m_dwWinIndex 为 SDK 中的窗口号，m_bCanDrawFrame 为是否正在播放
 */
public class CPlayView extends SurfaceView {
    public int m_dwWinIndex;
    public boolean m_bCanDrawFrame;

    public CPlayView(Context context) {
        this(context, null);
    }

    public CPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }
}
