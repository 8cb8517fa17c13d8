/*
 * Shows a bottom popup for editing one PianoHVACBean: a title, two switch buttons, four mode
 * buttons, four speed buttons and a temperature seek bar. Each click writes the chosen value
 * straight into the held bean and then calls setViewState, which repaints every control from the
 * bean. When the switch value is 2, the mode and speed buttons are drawn in the disabled style and
 * ignore clicks, and the seek bar is disabled. Confirm hands the same bean to the listener and
 * closes the popup.
 */
package piano.fragment.piano;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.BottomPopupView;
import com.ruffian.library.widget.RTextView;
import com.warkiz.tickseekbar.OnSeekChangeListener;
import com.warkiz.tickseekbar.SeekParams;
import com.warkiz.tickseekbar.TickSeekBar;

import piano.R;

public class PianoHVACLayout extends BottomPopupView implements View.OnClickListener {


    private OnConfirmListener listener;
    /**
     * Edits go straight into this object, so after setData the caller's own bean changes as the
     * user clicks, even if the popup is later cancelled.
     */
    private PianoHVACBean item=new PianoHVACBean();


    /**
     * 初始化方法
     */
    public void setData(PianoHVACBean item,OnConfirmListener listener){
        this.item=item;
        this.listener=listener;
        // If setData runs before initPopupContent has bound the views, hvac_title is still null
        // and setViewState throws; the catch swallows that, and initPopupContent repaints from the
        // new item once the views exist.
        try{
            setViewState();
        }catch (Exception e){
        }
    }

    public PianoHVACLayout(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        // The popup base class inflates this layout, and every findViewById in initPopupContent
        // looks up its ids.
        return R.layout.layout_hvac_popup;
    }

    private View hvac_cancel;
    private View hvac_confirm;
    private TextView hvac_title;
    private RTextView hvac_switchBtn_1;
    private RTextView hvac_switchBtn_2;
    private RTextView hvac_model_1;
    private RTextView hvac_model_2;
    private RTextView hvac_model_3;
    private RTextView hvac_model_4;
    private RTextView hvac_speed_1;
    private RTextView hvac_speed_2;
    private RTextView hvac_speed_3;
    private RTextView hvac_speed_4;
    private TickSeekBar hvac_temperature;
    /**
     * Binds the views, attaches the listeners and then paints the first state; setViewState needs
     * these fields, so the binding must come first.
     */
    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        hvac_cancel=findViewById(R.id.hvac_cancel);
        hvac_confirm=findViewById(R.id.hvac_confirm);
        hvac_title=findViewById(R.id.hvac_title);
        hvac_switchBtn_1=findViewById(R.id.hvac_switchBtn_1);
        hvac_switchBtn_2=findViewById(R.id.hvac_switchBtn_2);
        hvac_model_1=findViewById(R.id.hvac_model_1);
        hvac_model_2=findViewById(R.id.hvac_model_2);
        hvac_model_3=findViewById(R.id.hvac_model_3);
        hvac_model_4=findViewById(R.id.hvac_model_4);
        hvac_speed_1=findViewById(R.id.hvac_speed_1);
        hvac_speed_2=findViewById(R.id.hvac_speed_2);
        hvac_speed_3=findViewById(R.id.hvac_speed_3);
        hvac_speed_4=findViewById(R.id.hvac_speed_4);
        hvac_temperature=findViewById(R.id.hvac_temperature);

        hvac_temperature.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {

            }

            @Override
            public void onStartTrackingTouch(TickSeekBar seekBar) {

            }

            // Temperature is written to the bean only when the finger lifts, so intermediate
            // onSeeking values are never stored.
            @Override
            public void onStopTrackingTouch(TickSeekBar seekBar) {
                item.setTemperature(seekBar.getProgress());
            }
        });

        //初始化事件
        hvac_cancel.setOnClickListener(this);
        hvac_confirm.setOnClickListener(this);
        hvac_switchBtn_1.setOnClickListener(this);
        hvac_switchBtn_2.setOnClickListener(this);
        hvac_model_1.setOnClickListener(this);
        hvac_model_2.setOnClickListener(this);
        hvac_model_3.setOnClickListener(this);
        hvac_model_4.setOnClickListener(this);
        hvac_speed_1.setOnClickListener(this);
        hvac_speed_2.setOnClickListener(this);
        hvac_speed_3.setOnClickListener(this);
        hvac_speed_4.setOnClickListener(this);



        // Painting from the bean here covers both a default bean and one passed to setData before
        // the views existed.
        setViewState();
    }

    /**
     * Rebuilds the whole UI from item on every call rather than changing only the clicked button,
     * so the bean is the single source of the displayed state.
     */
    private void setViewState(){
        hvac_title.setText(item.getDevicename());
        hvac_temperature.setMin(item.getMinTemperature());
        hvac_temperature.setMax(item.getMaxTemperature());
        // The range comes from the bean's own min and max, and the progress is set after them so
        // it falls within that range.
        hvac_temperature.setTickCount(2);
        hvac_temperature.setProgress(item.getTemperature());
        // The switch buttons pass false for disableState, so they stay clickable-looking in every
        // state; only one of them is highlighted, and neither is when the value is neither 1 nor
        // 2.
        setStyle(hvac_switchBtn_1,item.getSwitchbutton()==1,false);
        setStyle(hvac_switchBtn_2,item.getSwitchbutton()==2,false);

        // For example, with model 3 and switch 1, model_3 gets the selected enabled style and the
        // other three get the unselected enabled style; with switch 2, model_3 gets the selected
        // disabled style instead.
        setStyle(hvac_model_1,item.getModel()==1,item.getSwitchbutton()==2);
        setStyle(hvac_model_2,item.getModel()==2,item.getSwitchbutton()==2);
        setStyle(hvac_model_3,item.getModel()==3,item.getSwitchbutton()==2);
        setStyle(hvac_model_4,item.getModel()==4,item.getSwitchbutton()==2);

        setStyle(hvac_speed_1,item.getWindspeed()==1,item.getSwitchbutton()==2);
        setStyle(hvac_speed_2,item.getWindspeed()==2,item.getSwitchbutton()==2);
        setStyle(hvac_speed_3,item.getWindspeed()==3,item.getSwitchbutton()==2);
        setStyle(hvac_speed_4,item.getWindspeed()==4,item.getSwitchbutton()==2);

        // Disabling the bar stops dragging, so onStopTrackingTouch cannot change the temperature
        // while the switch is 2.
        if (item.getSwitchbutton()==2){
            hvac_temperature.setEnabled(false);
        }else {
            hvac_temperature.setEnabled(true);
        }
    }

    @Override
    protected void onShow() {
        super.onShow();

    }

    /*
    * 根据传递过来的样式标签设置按钮样式
    * */
    private void setStyle(RTextView view,boolean tag,boolean disableState) {
        // Picks one of four fixed colour sets for background, text and border from the two flags,
        // applying the same colour to each of the three text and border states passed to the
        // helper.
        if (tag) {// 选中
            if (!disableState){// 非禁用状态
                view.getHelper().setBackgroundColorNormal(Color.parseColor("#1788FF"));
                view.getHelper().setTextColor(Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF"));
                view.getHelper().setBorderColor(Color.parseColor("#1788FF"), Color.parseColor("#1788FF"), Color.parseColor("#1788FF"));
            }else {// 禁用状态
                view.getHelper().setBackgroundColorNormal(Color.parseColor("#F5F5F5"));
                view.getHelper().setTextColor(Color.parseColor("#999999"), Color.parseColor("#999999"), Color.parseColor("#999999"));
                view.getHelper().setBorderColor(Color.parseColor("#F5F5F5"), Color.parseColor("#F5F5F5"), Color.parseColor("#F5F5F5"));
            }

        } else {// 未选中
            if (!disableState){// 非禁用状态

                view.getHelper().setBackgroundColorNormal(Color.parseColor("#FFFFFF"));
                view.getHelper().setTextColor(Color.parseColor("#666666"), Color.parseColor("#666666"), Color.parseColor("#666666"));
                view.getHelper().setBorderColor(Color.parseColor("#BFBFBF"), Color.parseColor("#BFBFBF"), Color.parseColor("#BFBFBF"));

            }else {// 禁用状态
                view.getHelper().setBackgroundColorNormal(Color.parseColor("#FFFFFF"));
                view.getHelper().setTextColor(Color.parseColor("#999999"), Color.parseColor("#999999"), Color.parseColor("#999999"));
                view.getHelper().setBorderColor(Color.parseColor("#F5F5F5"), Color.parseColor("#F5F5F5"), Color.parseColor("#F5F5F5"));
            }
        }
    }

    /**
     * Branches on the view id; every mode and speed branch is guarded by the switch check, so
     * clicks made while the switch is 2 leave the bean unchanged and trigger no repaint.
     */
    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.hvac_cancel){
            dismiss();
        }else if(view.getId()==R.id.hvac_confirm){
            // A null listener is allowed: the popup still closes, but nobody receives the bean.
            if (listener!=null)listener.onConfirm(item);
            dismiss();
        }else if(view.getId()==R.id.hvac_switchBtn_1){
            // Changing the switch also changes the disabled styling of the mode and speed buttons,
            // hence the full repaint.
            item.setSwitchbutton(1);
            setViewState();
        }else if(view.getId()==R.id.hvac_switchBtn_2){
            item.setSwitchbutton(2);
            setViewState();
        }else if(view.getId()==R.id.hvac_model_1){
            if (item.getSwitchbutton()!=2){
                item.setModel(1);
                setViewState();
            }
        }else if(view.getId()==R.id.hvac_model_2){
            if (item.getSwitchbutton()!=2){
                item.setModel(2);
                setViewState();
            }
        }else if(view.getId()==R.id.hvac_model_3){
            if (item.getSwitchbutton()!=2){
                item.setModel(3);
                setViewState();
            }
        }else if(view.getId()==R.id.hvac_model_4){
            if (item.getSwitchbutton()!=2){
                item.setModel(4);
                setViewState();
            }
        }else if(view.getId()==R.id.hvac_speed_1){
            if (item.getSwitchbutton()!=2){
                item.setWindspeed(1);
                setViewState();
            }

        }else if(view.getId()==R.id.hvac_speed_2){
            if (item.getSwitchbutton()!=2){
                item.setWindspeed(2);
                setViewState();
            }
        }else if(view.getId()==R.id.hvac_speed_3){
            if (item.getSwitchbutton()!=2){
                item.setWindspeed(3);
                setViewState();
            }
        }else if(view.getId()==R.id.hvac_speed_4){
            if (item.getSwitchbutton()!=2){
                item.setWindspeed(4);
                setViewState();
            }
        }
    }

    /**
     * Receives the same bean instance the popup edited, not a copy.
     */
    public interface OnConfirmListener{
        void onConfirm(PianoHVACBean item);
    }
}
