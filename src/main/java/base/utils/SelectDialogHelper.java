/*
 * Static helpers that open bottom dialogs from the bigkoo pickerview library: date-time,
 * date-only, single-list and two-level option pickers. Each one builds its picker as a dialog with
 * a shared title size, colors and line spacing, hides the soft keyboard and then shows it. The
 * choice comes back through ObjectBack as a string plus an int. The option pickers first pass
 * through setDialog, which resizes the dialog to full width, docks it at the bottom and makes it
 * cancelable.
 */
package base.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import base.R;

import com.base.utils.XSoftInputUtils;
import com.base.utils.XUtils;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnBtnClickListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.BasePickerView;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SelectDialogHelper {


    /**
     * Result callback; what the string and the int hold differs per method, as each listener
     * shows.
     */
    public interface ObjectBack {
        void onBack(String object, int pos);
    }


    /**
     * 时间选择弹出框
     */
    public static void showTimeSelect(Activity activity, final ObjectBack callBack) {
        // Starts the wheels at the current date and time.
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTime(new Date());
        TimePickerView pvTime = new TimePickerBuilder(activity, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Builds year-month-day hour:minute; Calendar.MONTH is 0-based, so March arrives
                // as 2 and is sent as 3, and pos is always 0.
                callBack.onBack(XUtils.convertToStr(calendar.get(Calendar.YEAR)) + "-" + XUtils.getZero(XUtils.convertToStr(calendar.get(Calendar.MONTH) + 1)) + "-" +  XUtils.getZero(XUtils.convertToStr(calendar.get(Calendar.DATE))) + " " + XUtils.getZero(XUtils.convertToStr(calendar.get(Calendar.HOUR_OF_DAY))) + ":" + XUtils.getZero(XUtils.convertToStr(calendar.get(Calendar.MINUTE))), 0);
            }
        }).setType(new boolean[]{true, true, true, true, true, false})
                .setDate(selectedDate)
                .setTitleSize(15)
                .setSubCalSize(15)
                .setTitleText("请选择时间")
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setCancelColor(activity.getResources().getColor(R.color.color_text_title))
                .setSubmitColor(activity.getResources().getColor(R.color.color_text_title))
                .setLineSpacingMultiplier(2F)
                .isDialog(true)
                .build();
        // Unlike the option pickers, the time pickers are not passed to setDialog, so their dialog
        // keeps the library's own layout and animation.
        XSoftInputUtils.hide(activity);//收起键盘
        pvTime.show(false);
    }
    /**
     * 日期选择弹出框
     */
    public static void showDateSelect(Activity activity, final ObjectBack callBack) {
        // Same setup as showTimeSelect, but only the year, month and day wheels are shown.
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTime(new Date());
        TimePickerView pvTime = new TimePickerBuilder(activity, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Sends year-month-day only, with the same 0-based month adjustment and pos 0.
                callBack.onBack(XUtils.convertToStr(calendar.get(Calendar.YEAR)) + "-" + XUtils.getZero(XUtils.convertToStr(calendar.get(Calendar.MONTH) + 1)) + "-" +  XUtils.getZero(XUtils.convertToStr(calendar.get(Calendar.DATE))), 0);
            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setDate(selectedDate)
                .setTitleSize(15)
                .setSubCalSize(15)
                .setTitleText("请选择时间")
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setCancelColor(activity.getResources().getColor(R.color.color_text_title))
                .setSubmitColor(activity.getResources().getColor(R.color.color_text_title))
                .setLineSpacingMultiplier(2F)
                .isDialog(true)
                .build();
        XSoftInputUtils.hide(activity);//收起键盘
        pvTime.show(false);
    }

    /**
     * 选项选择弹出框
     */
    public static <T extends IPickerViewData> void showCustomSelect(Activity activity, final List<T> datas, String title, final ObjectBack callBack) {
        // Single-level list: the callback gets the chosen item's getPickerViewText and its index.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(activity, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                callBack.onBack(datas.get(options1).getPickerViewText(), options1);
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            // Scroll changes are ignored; only the confirmed choice is reported.
            @Override
            public void onOptionsSelectChanged(int options1, int options2, int options3) {
            }
        })
                .setTitleSize(15)
                .setSubCalSize(15)
                .setSelectOptions(0)
                .setCancelText("取消")
                .setSubmitText("确定")
                .setTitleText(title)
                .setCancelColor(Color.parseColor("#1a1a1a"))
                .setSubmitColor(Color.parseColor("#1a1a1a"))
                .setLineSpacingMultiplier(2F)
                .isDialog(true)
                .build();
        // The dialog is adjusted before the data is set and before it is shown.
        setDialog(pvOptions);
        pvOptions.setPicker(datas);//添加数据源
        XSoftInputUtils.hide(activity);//收起键盘
        pvOptions.show(false);
    }

    /**
     * 选项选择弹出框
     */
    public static <T extends IPickerViewData> void showCustomSelect(Activity activity, final List<T> datas, String cancelText, String confirmText, String title, OnBtnClickListener listener, final ObjectBack callBack) {
        // Same as the other showCustomSelect, but with caller-chosen button texts and an
        // OnBtnClickListener passed to the builder.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(activity, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                callBack.onBack(datas.get(options1).getPickerViewText(), options1);
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            @Override
            public void onOptionsSelectChanged(int options1, int options2, int options3) {

            }
        })
                .setOnBtnClickListener(listener)
                .setTitleSize(15)
                .setSubCalSize(15)
                .setSelectOptions(0)
                .setCancelText(cancelText)
                .setSubmitText(confirmText)
                .setTitleText(title)
                .setCancelColor(Color.parseColor("#1a1a1a"))
                .setSubmitColor(Color.parseColor("#1a1a1a"))
                .setLineSpacingMultiplier(2F)
                .isDialog(true)
                .build();
        setDialog(pvOptions);
        pvOptions.setPicker(datas);//添加数据源
        XSoftInputUtils.hide(activity);//收起键盘
        pvOptions.show(false);
    }


    /**
     * 二级选项选择弹出框
     */
    public static <T extends IPickerViewData> void showOptionsSelect(Activity activity, final List<T> options1Items, final List<List<T>> options2Items, String title, final ObjectBack callBack) {
        // Two-level picker: options2Items holds one child list per first-level entry, at the same
        // index.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(activity, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                callBack.onBack(String.valueOf(options1), option2);
            }

        })
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {


                    }
                })
                .setTitleSize(15)
                .setSubCalSize(15)
                .setSelectOptions(0)
                .setTitleText(title)
                .setCancelColor(Color.parseColor("#1a1a1a"))
                .setSubmitColor(Color.parseColor("#1a1a1a"))
                .setLineSpacingMultiplier(2F)
                .isDialog(true)
                .build();
        setDialog(pvOptions);

        pvOptions.setPicker(options1Items, options2Items);//二级选择器
        XSoftInputUtils.hide(activity);//收起键盘
        pvOptions.show(false);
    }


    /**
     * 字符串选项选择弹出框
     */
    public static void showStringSelect(Activity activity, final List<String> datas, String title, final ObjectBack callBack) {
        // Plain string list: the callback gets the chosen string itself and its index.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(activity, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                callBack.onBack(datas.get(options1), options1);
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            @Override
            public void onOptionsSelectChanged(int options1, int option2, int options3) {
            }
        })
                .setTitleSize(15)
                .setSubCalSize(15)
                .setSelectOptions(0)
                .setTitleText(title)
                .setCancelColor(Color.parseColor("#1a1a1a"))
                .setSubmitColor(Color.parseColor("#1a1a1a"))
                .setLineSpacingMultiplier(2F)
                .isDialog(true)
                .build();
        setDialog(pvOptions);
        pvOptions.setPicker(datas);//添加数据源
        XSoftInputUtils.hide(activity);//收起键盘
        pvOptions.show(false);
    }

    /**
     * 支持弹窗的底部布局
     */
    private static void setDialog(BasePickerView bvp) {
        // The null check skips pickers that have no dialog; every caller here builds with
        // isDialog(true).
        Dialog mDialog = bvp.getDialog();
        if (mDialog != null) {
            Window window = mDialog.getWindow();
            // Tapping outside or pressing back closes the picker.
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            // Stretches the picker container to full width with no side margins and pins it to the
            // bottom of the dialog.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            bvp.getDialogContainerLayout().setLayoutParams(params);
            if (window != null) {
                // The window matches the container: full width, content height and bottom gravity,
                // with the library's slide animation.
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
                window.setWindowAnimations(com.bigkoo.pickerview.R.style.picker_view_slide_anim);//修改动画样式
                window.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
            }
        }
    }
}
