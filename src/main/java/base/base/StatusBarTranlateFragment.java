/*
 * Fragment base like BaseFragment, except that each show makes the status bar transparent with the
 * text flag false. It runs initView and initData when the view is created and reloads when the
 * fragment becomes visible again. onInit and onRefresh skip the first visibility change after the
 * view is created and any change within 500 ms of refresh, and onPause also clears onInit.
 */
package base.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.base.XFragment;
import com.base.utils.XHandler;
import com.jaeger.library.StatusBarUtil;

public abstract class StatusBarTranlateFragment extends XFragment {

  protected boolean onInit = true;
  protected boolean onRefresh = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // Unlike BaseFragment, no XHandler tasks are cleared when the change is skipped or the
    // fragment is hidden.
    if (!hidden && !onInit && !onRefresh) {
      this.initData();
      this.onPageShow();
    }
    onInit = false;
    onRefresh = false;
  }

  @Override
  protected void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
  }

  @Override
  public void onPause() {
    super.onPause();
    // A fragment paused before its first hidden change will therefore reload the next time it is
    // shown.
    onInit = false;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // onInit is set again on each view creation, so the first hidden change after a recreated view
    // is skipped.
    onInit = true;
    this.onPageShow();
    this.initView();
    this.initData();
  }

  public void statusBarWhite(boolean isWhite) {
    if (isWhite) {
      mActivity.statusBarTextImgColor(true);
      if (Build.VERSION.SDK_INT < 23) {
        // Alpha is 20 below API 23 and 0 from 23 up.
        StatusBarUtil.setColor(mActivity, Color.parseColor("#ffffff"), 20);
      } else {
        StatusBarUtil.setColor(mActivity, Color.parseColor("#ffffff"), 0);
        mActivity.statusBarTextImgColor(true);
      }
    } else {
      StatusBarUtil.setColor(mActivity, Color.parseColor("#00000000"), 0);
      mActivity.statusBarTextImgColor(false);
    }
  }

  protected void onPageShow() {
    // The bar is always transparent; subclasses can override this to change it.
    this.statusBarWhite(false);
  }

  @Override
  protected void refresh() {
    // Flag held for 500 ms so a visibility change right after a refresh does not reload again.
    onRefresh = true;
    XHandler.get().putTask(500, new XHandler.CallBack() {
      @Override
      public void onBack() {
        onRefresh = false;
      }
    });
    this.initData();
    this.onPageShow();
  }

  protected abstract void initView();

  protected abstract void initData();
}
