/*
 * Screen that checks a drawn gesture password, with its behaviour chosen by the gestureType int
 * read from shared preferences. After a successful draw, type 1 stores gestureFlag as false, posts
 * a "gestureFlag" event and closes. Type 2 opens GestureRegActivity and removes this activity. Any
 * other value opens MainActivity. The title, the visibility of the back button and the handling of
 * the back key also follow the type.
 */
package main.user;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.base.BaseActivity;
import base.eventbus.MessageWrap;
import base.views.ChaosGestureView;

import com.base.utils.XAct;
import com.base.utils.XSPUtils;
import com.base.views.XToast;
import com.jaeger.library.StatusBarUtil;

import java.util.List;

import main.MainActivity;
import main.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GestureVerifyActivity extends BaseActivity implements ChaosGestureView.GestureCallBack {

    private View title_back;
    private TextView title_text;
    private ChaosGestureView gesture;
    private ViewGroup title_layout;

    /**
     * Stays -1 until initView reads the stored value, which also falls back to -1 when nothing is
     * stored. A value of -1 takes the same title and success path as 0, but the double-click exit
     * on the back key applies only to exactly 0.
     */
    private int gestureType = -1; //0:正常 1:手势密码关闭 2:忘记密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_verify);
        EventBus.getDefault().register(this);
        StatusBarUtil.setColor(mContext, getResources().getColor(R.color.color_main));

        initView();
    }

    private void initView() {
        title_back = findViewById(R.id.title_back);
        title_text = findViewById(R.id.title_text);
        gesture = findViewById(R.id.gesture);
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(MessageWrap.getInstance("gestureFlag"));
                backTo();
            }
        });
        // Read once here, so a later change in preferences does not affect this open screen.
        gestureType = XSPUtils.get("gestureType", -1);
        gesture.setGestureCallBack(this);
        gesture.clearCacheLogin();
        // Types 1 and 2 show a back button; every other value, including 0 and -1, hides it.
        if (gestureType == 2) {
            title_text.setText("验证手势密码");
            title_back.setVisibility(View.VISIBLE);
        } else if (gestureType == 1) {
            title_text.setText("关闭手势密码");
            title_back.setVisibility(View.VISIBLE);
        } else {
            title_text.setText("验证手势密码");
            title_back.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    /**
     * 手势密码监听
     */
    @Override
    public void gestureVerifySuccessListener(int gestureId, List<ChaosGestureView.GestureBean> beans, boolean draw) {
        // Only reacts when draw is true; a callback with draw false does nothing on this screen.
        if (draw) {
            if (gestureType == 1) {
                XSPUtils.put("gestureFlag", false);
                EventBus.getDefault().post(MessageWrap.getInstance("gestureFlag"));
                XToast.normal("手势密码关闭");
                backTo();
                gesture.clearCache();
            } else if (gestureType == 2) {
                XToast.normal("验证通过,请重新设置");
                turnTo(GestureRegActivity.class);
                // After starting registration, this activity is removed through XAct so the flow
                // continues in GestureRegActivity.
                XAct.removeAct(mContext);
            } else {
                XToast.normal("验证通过");
                turnTo(MainActivity.class);
            }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only type 0 intercepts the back key: it calls exitBy2Click and consumes the event. Types
        // 1, 2 and -1 fall through to the default back handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && gestureType == 0) {
            exitBy2Click();    // 调用双击退出函数

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void gestureSetResult(MessageWrap messageWrap) {

    }
}
