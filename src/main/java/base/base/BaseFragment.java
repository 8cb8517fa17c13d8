/*
 * Base fragment that runs the subclass's initView and initData when its view is created, and
 * reloads data when the fragment is shown again after being hidden. It reapplies a configurable
 * status bar color on each show. The onInit and onRefresh flags stop a reload on the first hidden
 * change and on one within 500 ms of refresh. On back it cancels requests tagged with the host
 * activity's simple class name.
 */
package base.base;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.base.XFragment;
import com.base.utils.XHandler;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.OkGo;

public abstract class BaseFragment extends XFragment {

  protected boolean onInit = true;
  protected boolean onRefresh = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // A reload happens only when the fragment becomes visible and neither flag is set. Every other
    // case, hiding included, clears the XHandler tasks.
    if (!hidden && !onInit && !onRefresh) {
      this.initData();
      this.onPageShow();
    } else {
      XHandler.get().clearAllTask();
    }
    // Both flags reset after each change. onInit is true only from construction, so only the first
    // change after creation is skipped.
    onInit = false;
    onRefresh = false;
  }

  @Override
  protected void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
  }

  @Override
  public void backTo() {
    OkGo.getInstance().cancelTag(mActivity.getClass().getSimpleName());
    super.backTo();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // onPageShow runs before initView and initData, so the status bar is set before the views are
    // built.
    this.onPageShow();
    this.initView();
    this.initData();
  }

  /**
   * Defaults are white, alpha 0 and dark text. statusColor must be a string Color.parseColor
   * accepts, such as "#ffffff", or the next show throws IllegalArgumentException.
   */
  private String statusColor = "#ffffff";
  private boolean statusBarTextBlack = true;
  private int alpha = 0;

  public void setStatusColor(String statusColor, int alpha, boolean statusBarTextBlack) {
    this.alpha = alpha;
    this.statusColor = statusColor;
    this.statusBarTextBlack = statusBarTextBlack;
  }

  /**
   * isWhite is not used here. The stored color, alpha and text flag are applied exactly as
   * onPageShow does.
   */
  public void statusBarWhite(boolean isWhite) {
    mActivity.statusBarTextImgColor(this.statusBarTextBlack);
    StatusBarUtil.setColor(mActivity, Color.parseColor(statusColor), alpha);
  }

  protected void onPageShow() {
    mActivity.statusBarTextImgColor(this.statusBarTextBlack);
    StatusBarUtil.setColor(mActivity, Color.parseColor(statusColor), alpha);
  }

  @Override
  protected void refresh() {
    // onRefresh stays true for 500 ms, so a hidden change in that window does not reload a second
    // time.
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
