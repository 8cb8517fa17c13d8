/*
 * A centred popup that shows download progress: a bar, a current/total size line, the speed and an
 * optional message. Text passed in before the layout is inflated is kept in a field and applied in
 * initPopupContent. The close button dismisses the popup and then runs the callback registered
 * with setOnClose.
 */
package base.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import base.R;

import com.base.utils.XHandler;
import com.lxj.xpopup.core.CenterPopupView;
import com.lzy.okgo.model.Progress;
import com.orhanobut.logger.Logger;

import java.text.DecimalFormat;

public class ProgressPopupView extends CenterPopupView {

    private ProgressBar progressBar;

    private TextView tv_size;

    private TextView tv_speed;

    private TextView tv_text;

    private View close;

    /**
     * Holds text given to setText before tv_text exists.
     */
    private String text = "";

    private XHandler.CallBack back;

    public ProgressPopupView(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_popup_progress;
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        progressBar = findViewById(R.id.progress_bar);
        tv_size = findViewById(R.id.size);
        tv_speed = findViewById(R.id.speed);
        tv_text = findViewById(R.id.text);

        // Applies any text that was buffered before inflation.
        if (!TextUtils.isEmpty(text)) {
            tv_text.setText(text);
        }

        close = findViewById(R.id.close);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The close callback is optional.
                if (back != null) {
                    back.onBack();
                }
            }
        });
    }

    public void setOnClose(XHandler.CallBack back) {
        this.back = back;
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    public void update(Progress progress) {
        // The percentage is computed in long arithmetic and truncated, so 512 of 2048 bytes gives
        // 51200 / 2048 = 25.
        int result = Math.round(progress.currentSize * 100 / progress.totalSize);
        Logger.e("" + result);
        progressBar.setProgress(result);
        progressBar.invalidate();
        // For 1536 of 2048 bytes this shows "1.5 kb/2 kb".
        tv_size.setText(readableFileSize(progress.currentSize) + "/" + readableFileSize(progress.totalSize));
        tv_speed.setText(readableFileSize(progress.speed) + "/s");
    }

    /**
     *
     * @param percent 直接传百分比
     */
    public void update(int percent) {
        progressBar.setProgress(percent);
        progressBar.invalidate();
        // Size and speed are cleared because only a percentage is known.
        tv_size.setText("");
        tv_speed.setText("");
    }

    /**
     * Before initPopupContent has run, tv_text is null, so the text is stored and applied later.
     */
    public void setText(String text) {
        if (tv_text != null) {
            tv_text.setText(text);
        }
        else {
            this.text = text;
        }
    }

    public String readableFileSize(long size) {
        if(size <= 0) return "0";
        final String[] units = new String[] { "b", "kb", "mb", "gb", "tb" };
        // digitGroups is the integer part of log base 1024 of size. For 1536, log1024 is about
        // 1.06, giving 1, and 1536 / 1024 formats as "1.5 kb". Sizes of 0 or less return "0"
        // before the logarithm is taken.
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

}
