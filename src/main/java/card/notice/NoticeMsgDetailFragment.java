/*
 * Shows the full text and time of one notice or message that the list stored in the activity, and
 * for personal messages tells the server it has been read.
 */
package card.notice;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import base.bean.main.Notice;
import base.http.HttpHelper;
import base.http.OnOkGo;

import card.CardBaseFragment;
import card.R;

import com.base.utils.XDateUtils;

import java.util.Date;

public class NoticeMsgDetailFragment extends CardBaseFragment {
    private View title_back;
    private TextView title_text;

    private Notice item;
    private TextView text;
    private TextView desc;
    private int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_card_notice_msg_detail);
    }

    @Override
    protected void initView() {
        title_back = findViewById(R.id.title_back);
        title_text = findViewById(R.id.title_text);
        text = findViewById(R.id.text);
        desc = findViewById(R.id.desc);
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backTo();
            }
        });
        title_text.setText("详细信息");
    }

    @Override
    protected void initData() {
        // The list passes its tab index here, 0 for notices or 2 for messages, since news rows
        // open elsewhere; it defaults to 0 if absent.
        type = mActivity.get("noticeType", 0);
        item = mActivity.get("notice", new Notice());
        // Notices carry preformatted text and date strings; messages carry msgcontent and an
        // epoch-millisecond addtime that is formatted here.
        text.setText(type == 0 ? item.getContent() : item.getMsgcontent());
        desc.setText("发布时间：" + (type == 0 ? item.getDate() : XDateUtils.getFormatDateTime(new Date(item.getAddtime()), "yyyy-MM-dd HH:mm")));
        // 标记消息为已读
        if (type == 2)
            HttpHelper.getInstance(mActivity).setParams("msgId", item.getMsgId())
                    .executeWithNoDialog("optdata/70022_1", new OnOkGo<String>() {
                        // The read-mark reply is ignored; nothing on this screen changes whether
                        // it succeeds or fails.
                        @Override
                        public void onSuccess(String result) {

                        }

                        @Override
                        public void onError(String msg) {

                        }
                    });
    }
}
