/*
 * Shows bottom-sheet time pickers from the jaaksi pickerview library, each with a fixed title and
 * the current time preselected. initParams must run first. It sets the library's global view
 * styles and installs a creator that builds the private PickerDialog, which each timePicker
 * overload then casts to and retitles. PickerDialog inflates its own layout around the picker view
 * and wraps it in a full-width dialog docked to the bottom. It routes the cancel and confirm
 * buttons back to the picker and to an optional choose listener.
 */
package base.picker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.R;

import com.base.utils.XDateUtils;

import org.jaaksi.pickerview.dialog.IGlobalDialogCreator;
import org.jaaksi.pickerview.dialog.IPickerDialog;
import org.jaaksi.pickerview.dialog.OnPickerChooseListener;
import org.jaaksi.pickerview.picker.BasePicker;
import org.jaaksi.pickerview.picker.TimePicker;
import org.jaaksi.pickerview.widget.DefaultCenterDecoration;
import org.jaaksi.pickerview.widget.PickerView;

public class SelectTimeHelper {
    //选择的样式，主要用于选择器内部判断时间逻辑
    public static final int TYPE_YEAR = 0x0001;
    public static final int TYPE_MONTH = 0x0002;
    public static final int TYPE_DAY = 0x0004;

    public static final int TYPE_HOUR = 0x0008;
    public static final int TYPE_MINUTE = 0x0010;

    /**
     * Combined masks: TYPE_DATE is 1|2|4 = 7 and TYPE_TIME is 8|16 = 24, so TYPE_ALL below is 31,
     * all five field bits together.
     */
    public static final int TYPE_DATE = TYPE_YEAR | TYPE_MONTH | TYPE_DAY;// 日期
    public static final int TYPE_TIME = TYPE_HOUR | TYPE_MINUTE;            // 时间

    /**
     * These flags start at bit 5 (32, 64, 128), so they never overlap the five field bits and can
     * be OR-ed with them.
     */
    public static final int TYPE_MIXED_DATE = 0x0001 << 5;      // 仅日期：年-月份
    public static final int TYPE_MIXED_TIME = 0x0001 << 6;      // 仅时间：天-分钟

    public static final int TYPE_12_HOUR = 0x0001 << 7;      // 小时值域为[1,12]

    public static final int TYPE_ALL = TYPE_DATE | TYPE_TIME;

    /**
     * Builds a picker limited to 2000-01-01 00:00:00 through 2050-12-31 23:59:59, retitles its
     * dialog and preselects the current time before showing it.
     */
    public static void timePicker(Context context, int pickerType, TimePicker.OnTimeSelectListener timeSelectListener) {

        TimePicker timePicker = new TimePicker.Builder(context, pickerType, timeSelectListener)
                .setRangDate(XDateUtils.convertTimeToLong("2000-01-01 00:00:00"),
                        XDateUtils.convertTimeToLong("2050-12-31 23:59:59"))
                .create();
        // The cast holds only when initParams has installed its creator, because PickerDialog is
        // private to this class and nothing else here builds it; otherwise it throws
        // ClassCastException.
        PickerDialog pickerDialog = (PickerDialog) timePicker.dialog();
        // mTvTitle is assigned in PickerDialog.onCreate, so this line relies on create() having
        // already run that step for this dialog.
        pickerDialog.mTvTitle.setText("选择时间");
        timePicker.setSelectedDate(System.currentTimeMillis());
        timePicker.show();

    }

    //指定分钟间隔显示数据
    public static void timePicker(Context context, int pickerType, int minuteOffset, TimePicker.OnTimeSelectListener timeSelectListener) {

        // Same fixed range as the first overload, with minuteOffset handed to setTimeMinuteOffset.
        TimePicker timePicker = new TimePicker.Builder(context, pickerType, timeSelectListener)
                .setRangDate(XDateUtils.convertTimeToLong("2000-01-01 00:00:00"),
                        XDateUtils.convertTimeToLong("2050-12-31 23:59:59"))
                .setTimeMinuteOffset(minuteOffset)
                .create();
        PickerDialog pickerDialog = (PickerDialog) timePicker.dialog();
        pickerDialog.mTvTitle.setText("选择时间");
        timePicker.setSelectedDate(System.currentTimeMillis());
        timePicker.show();

    }

    /**
     * The caller chooses the range in epoch milliseconds, but the preselected value is still the
     * current time whatever range is given.
     */
    public static void timePicker(Context context, int pickerType, int minuteOffset, long startTime, long endTime, TimePicker.OnTimeSelectListener timeSelectListener) {

        TimePicker timePicker = new TimePicker.Builder(context, pickerType, timeSelectListener)
                .setRangDate(startTime, endTime)
                .setTimeMinuteOffset(minuteOffset)
                .create();
        PickerDialog pickerDialog = (PickerDialog) timePicker.dialog();
        pickerDialog.mTvTitle.setText("选择时间");
        timePicker.setSelectedDate(System.currentTimeMillis());
        timePicker.show();

    }

    /**
     * Sets process-wide static defaults, so it affects every picker built afterwards and has to
     * run before any timePicker call.
     */
    public static void initParams() {
        //设置部分默认值
        PickerView.sDefaultItemSize = 44;
        PickerView.sOutTextSize = 14;
        PickerView.sCenterTextSize = 14;
        PickerView.sCenterColor = Color.parseColor("#222222");
        PickerView.sOutColor = Color.parseColor("#999999");

        // Every picker created after this gets a new PickerDialog, which is what lets the casts in
        // the timePicker overloads succeed.
        BasePicker.sDefaultDialogCreator = new IGlobalDialogCreator() {
            @Override
            public IPickerDialog create(Context context) {
                return new PickerDialog();
            }
        };

        // The default center decoration gets a zero-width white line.
        DefaultCenterDecoration.sDefaultLineWidth = 0;
        DefaultCenterDecoration.sDefaultLineColor = Color.WHITE;

    }

    /**
     * Dialog wrapper that the library drives through IPickerDialog: onCreate builds the views and
     * the Dialog, showDialog displays it, and onClick turns button taps into confirm or cancel.
     */
    private static class PickerDialog implements IPickerDialog, View.OnClickListener {
        private ImageView mBtnCancel;
        private TextView mBtnConfirm;

        private TextView mTvTitle;

        private Dialog dialog;
        protected OnPickerChooseListener mOnPickerChooseListener;

        /**
         * Read once when onCreate builds the Dialog, so changing it later has no effect on a
         * dialog that already exists.
         */
        public boolean sDefaultCanceledOnTouchOutside;
        private BasePicker picker;

        {
            sDefaultCanceledOnTouchOutside = true;
        }


        public void setOnPickerChooseListener(OnPickerChooseListener listener) {
            this.mOnPickerChooseListener = listener;
        }

        public Dialog getDialog() {
            return dialog;
        }

        @Override
        public void onCreate(BasePicker picker) {
            this.picker = picker;
            View view = picker.view();

            Context context = view.getContext();
            // Inflated with no parent; the root must be a LinearLayout and must contain the
            // cancel, confirm and title views.
            LinearLayout rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_time_picker, null);
            mBtnCancel = rootView.findViewById(R.id.cancel);
            mBtnConfirm = rootView.findViewById(R.id.confirm);
            mTvTitle = rootView.findViewById(R.id.title);
            mBtnCancel.setOnClickListener(this);
            mBtnConfirm.setOnClickListener(this);
            // Inserts the picker view at child index 2, so the layout needs at least two children
            // ahead of it or addView throws IndexOutOfBoundsException.
            rootView.addView(view, 2);

            // The subclass's onCreate runs when the dialog is first created for showing, after
            // this field has been assigned, so reading the dialog field inside it does not see
            // null.
            dialog = new Dialog(context, R.style.dialog_pickerview) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    Window window = dialog.getWindow();
                    if (window != null) {
                        window.setWindowAnimations(R.style.picker_dialog_anim);
                        // Full screen width and content height, docked to the bottom with the
                        // picker animation.
                        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        window.setGravity(Gravity.BOTTOM);
                    }
                }
            };
            dialog.setCanceledOnTouchOutside(sDefaultCanceledOnTouchOutside);
            dialog.setContentView(rootView);
        }

        @Override
        public void showDialog() {
            dialog.show();
        }

        @Override
        public void onClick(View v) {
            // While the picker reports that it cannot be selected, taps on either button are
            // ignored.
            if (!picker.canSelected()) {
                return;
            }
            if (v == getBtnConfirm()) {
                // A listener that returns false from onConfirm keeps the dialog open and skips the
                // picker's confirm; with no listener, confirm always proceeds.
                if (mOnPickerChooseListener == null || mOnPickerChooseListener.onConfirm()) {
                    dialog.dismiss();// 先关闭对话框
                    picker.onConfirm();// 再回调
                }
            } else if (v == getBtnCancel()) {
                // Cancel always dismisses first, and the listener is only notified afterwards, so
                // it cannot keep the dialog open.
                onCancel();
                if (mOnPickerChooseListener != null) {
                    mOnPickerChooseListener.onCancel();
                }
            }
        }

        public View getBtnCancel() {
            return mBtnCancel;
        }

        public View getBtnConfirm() {
            return mBtnConfirm;
        }

        public TextView getTitleView() {
            return mTvTitle;
        }

        public void onCancel() {
            dialog.dismiss();
        }
    }

}
