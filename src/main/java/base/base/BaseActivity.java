/*
 * Base activity that turns off fragment transition animations, cancels pending OkGo requests when
 * going back, switches the status bar between white and transparent, and offers a
 * press-twice-to-exit helper. Requests are cancelled by the activity's simple class name, so only
 * requests tagged with that name are caught.
 */
package base.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import com.base.XActivity;
import com.base.utils.XAct;
import com.base.views.XToast;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.OkGo;

import java.util.Timer;
import java.util.TimerTask;

import me.yokeyword.fragmentation.anim.DefaultNoAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class BaseActivity extends XActivity {

	/**
	 * Static, so one two-second exit window is shared by every BaseActivity instance.
	 */
	private static Boolean isExit = false;

	@Override
	public FragmentAnimator onCreateFragmentAnimator() {
		// 设置无动画
		return new DefaultNoAnimator();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void backTo() {
		// Cancelling runs before super.backTo. For an activity class named MainActivity the tag is
		// "MainActivity".
		OkGo.getInstance().cancelTag(mContext.getClass().getSimpleName());
		super.backTo();
	}


	public void statusBarWhite(boolean isWhite){
		if(isWhite){
			statusBarTextImgColor(true);
			// Below API 23 the white color is set with alpha 40; from 23 up it is set with 0.
			if (Build.VERSION.SDK_INT < 23) {
				StatusBarUtil.setColor(mContext, Color.parseColor("#ffffff"),40);
			}else {
				StatusBarUtil.setColor(mContext, Color.parseColor("#ffffff"), 0);
				statusBarTextImgColor(true);
			}
		}else{
			// Transparent bar with the text flag set to false.
			StatusBarUtil.setColor(mContext, Color.parseColor("#00000000"), 0);
			statusBarTextImgColor(false);
		}
	}
	
	/**
	 * 按两次
	 * 退出程序
	 */
	protected void exitBy2Click() {
		// The first press sets the flag and starts a 2000 ms timer that clears it. A second press
		// inside that window exits; a press after it starts the cycle again with a new Timer.
		if (!isExit) {
			isExit=true;
			XToast.normal("再次点击退出");
			Timer timer=new Timer();
			timer.schedule(new TimerTask(){
				@Override
				public void run() {
					isExit=false;
				}			
			}, 2000);
		}else{
			XAct.appExit();
		}
	}

}
