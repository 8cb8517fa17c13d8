/*
 * Screen for setting a gesture password. When the gesture view reports a successful pattern, it
 * stores gestureFlag as true in shared preferences, posts a "gestureFlag" event on EventBus and
 * closes. The back button posts the same event without changing the stored flag. The activity
 * registers with EventBus in onCreate and unregisters in onDestroy, and its subscriber method is
 * empty.
 */
package main.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import base.base.BaseActivity;
import base.eventbus.MessageWrap;
import base.views.ChaosGestureView;

import com.base.utils.XSPUtils;
import com.base.views.XToast;
import com.jaeger.library.StatusBarUtil;

import java.util.List;

import main.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GestureRegActivity extends BaseActivity implements ChaosGestureView.GestureCallBack {

    private View title_back;
    private TextView title_text;
    private ChaosGestureView gesture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_reg);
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
                // Posts the same event as a successful setup even though the stored flag is
                // untouched here.
                EventBus.getDefault().post(MessageWrap.getInstance("gestureFlag"));
                backTo();
            }
        });
        title_text.setText("设置手势密码");
        gesture.setGestureCallBack(this);
        gesture.clearCache();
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
        // The flag is written before the event is posted, so a subscriber that reads gestureFlag
        // when the event arrives sees true.
        XSPUtils.put("gestureFlag", true);
        EventBus.getDefault().post(MessageWrap.getInstance("gestureFlag"));
        XToast.normal("设置成功");
        backTo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void gestureSetResult(MessageWrap messageWrap) {

    }
}
