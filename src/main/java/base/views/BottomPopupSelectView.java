/*
 * Shows a bottom sheet with one tappable row per string in an array, plus an optional title and
 * cancel row. Callers store the title, cancel label and items with setValue, and the listener with
 * setItemClick_, before the popup builds its content. initPopupContent then rebuilds every row
 * from those fields. A row tap reports the view, index and text to the listener, while only the
 * cancel row dismisses the popup.
 */
package base.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.R;

import com.base.utils.XUtils;
import com.lxj.xpopup.core.BottomPopupView;

/**
 * 底部弹出选择菜单
 */
public class BottomPopupSelectView extends BottomPopupView {

	private TextView title;
	private TextView cancel;
	private View title_line;
	private View cancel_line;
	private LinearLayout layout;
	private String s_title;
	/**
	 * Has a default label, so the cancel row shows unless the three-argument setValue passes an
	 * empty or null label.
	 */
	private String s_cancel = "取消";
	private String[] datas;
	private View navigationView;

	public BottomPopupSelectView(Context context) {
		super(context);
	}

	@Override
	protected int getImplLayoutId() {
		return R.layout.layout_bottom_popup_select;
	}

	@Override
	protected void initPopupContent() {
		super.initPopupContent();
		title = (TextView) findViewById(R.id.tv_title);
		cancel = (TextView) findViewById(R.id.tv_cancel);
		title_line = findViewById(R.id.title_line);
		cancel_line = findViewById(R.id.cancel_line);
		layout = (LinearLayout) findViewById(R.id.layout);
		navigationView = (View) findViewById(R.id.navigationView);
		ViewGroup.LayoutParams params = navigationView.getLayoutParams();
		// The spacer gets the navigation bar height only on MIUI with the bar shown, otherwise 0;
		// the casts require an Activity context.
		params.height=XUtils.isMIUI()&&XUtils.isMIUINavigationBarShow((Activity)getContext())?XUtils.getNavigationBarHeight((Activity)getContext()):0;
		// Clearing first keeps a rebuild from duplicating rows.
		layout.removeAllViews();
		LinearLayout.LayoutParams lp_item = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams lp_line = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, XUtils.value2dp(  1));
		// datas must be set before this runs; each item adds a row and a 1dp divider, so three
		// items give six children.
		for (int i = 0; i < datas.length; i++) {
			final int position = i;
			String value = datas[i];
			TextView v_value = new TextView(getContext());
			v_value.setGravity(Gravity.CENTER);
			v_value.setTextColor(Color.parseColor(  "#222222"));
			v_value.setTextSize(16);
			v_value.setLayoutParams(lp_item);
			v_value.setPadding(0, XUtils.value2dp(  14), 0, XUtils.value2dp(  14));
			v_value.setText(value);
			v_value.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps before a listener is set do nothing, and this handler never dismisses
					// the popup.
					if (null != itemClick) {
						itemClick.onClick(v, position, value);
					}
				}
			});
			View v_line = new View(getContext());
			v_line.setBackgroundColor(Color.parseColor(  "#eeeeee"));
			v_line.setLayoutParams(lp_line);
			layout.addView(v_value);
			layout.addView(v_line);
		}
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// An empty or null title hides both the title and its divider.
		if (TextUtils.isEmpty(s_title)) {
			title.setVisibility(View.GONE);
			title_line.setVisibility(View.GONE);
		} else {
			title.setText(s_title);
		}
		if (TextUtils.isEmpty(s_cancel)) {
			cancel.setVisibility(View.GONE);
			cancel_line.setVisibility(View.GONE);
		} else {
			cancel.setText(s_cancel);
		}
	}

	public interface OnItemClick_ {
		void onClick(View view, int position, String value);
	}

	OnItemClick_ itemClick;

	public void setItemClick_(OnItemClick_ itemClick) {
		this.itemClick = itemClick;
	}

	/**
	 * Leaves the current cancel label unchanged.
	 */
	public void setValue(String s_title, String[] datas) {
		this.s_title = s_title;
		this.datas = datas;
	}

	public void setValue(String s_title, String s_cancel, String[] datas) {
		this.s_title = s_title;
		this.s_cancel = s_cancel;
		this.datas = datas;
	}
}
