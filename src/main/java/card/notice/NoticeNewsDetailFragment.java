/*
 * Loads the full HTML body of one campus news item by its id and shows it in a web view; the item
 * comes from the activity store, where the news list puts it on tap.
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

import com.afollestad.ason.Ason;
import com.base.utils.XUtils;
import com.base.views.XWebView;

public class NoticeNewsDetailFragment extends CardBaseFragment {
    private View title_back;
    private TextView title_text;

    private XWebView xWebView;
    private Notice notice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_card_notice_news_detail);
    }

    @Override
    protected void initView() {
        title_back = findViewById(R.id.title_back);
        title_text = findViewById(R.id.title_text);
        xWebView = findViewById(R.id.xWebView);
        // Read once in initView, so later initData calls from reshows or refresh fetch the same
        // item.
        notice = mActivity.get("notice", new Notice());
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backTo();
            }
        });
        title_text.setText("校园新闻");
    }

    @Override
    protected void initData() {
        // An item without an id, that is id 0, sends no request and the page stays blank.
        if (notice != null && notice.getId() != 0) {
            HttpHelper.getInstance(mActivity).setParams("newsId", XUtils.convertToStr(notice.getId()))
            .executeData("getdata/10021", new OnOkGo<Ason>() {
                @Override
                public void onSuccess(Ason data) {
                    // A missing contenttext loads an empty page.
                    xWebView.loadData(data.get("contenttext",""),"text/html","utf-8");
                }

                // Failures leave the page as it was.
                @Override
                public void onError(String msg) {

                }
            });
        }
    }
}
