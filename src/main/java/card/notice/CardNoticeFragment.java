/*
 * Shows three paged lists in one ListView, picked by tabs: platform notices, campus news and
 * personal messages. The field type holds the selected tab index; tabChange reads it to choose
 * which list request to send, and the adapter reads it to choose which of three row layouts to
 * show. Switching tabs or refreshing resets pageIndex to 1 so the reply replaces datas, while
 * pulling up increments pageIndex and the reply is appended. A value stored under noticeIndex in
 * the activity selects a tab on the next load and is then reset to -1. Tapping a row stores it in
 * the activity and opens a detail fragment.
 */
package card.notice;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.bean.main.Notice;
import base.bean.main.User;
import base.http.HttpHelper;
import base.http.OnOkGo;

import card.CardBaseFragment;
import card.R;

import com.afollestad.ason.Ason;
import com.afollestad.ason.AsonArray;
import com.base.adapter.CommonAdapter;
import com.base.adapter.ViewHolder;
import com.base.utils.XAsonUtils;
import com.base.utils.XDateUtils;
import com.base.utils.XHandler;
import com.base.views.XToast;
import com.bumptech.glide.Glide;
import com.flyco.tablayout.UnScrollTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.flyco.tablayout.widget.TabEntity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CardNoticeFragment extends CardBaseFragment {
    private View title_back;
    private RelativeLayout title_layout;
    private TextView title_text;
    private UnScrollTabLayout tabLayout;
    /**
     * Tab titles in order; their positions 0, 1 and 2 are the values type takes.
     */
    private ArrayList<CustomTabEntity> entities;
    private SmartRefreshLayout refreshLayout;
    /**
     * Backing list for the adapter, holding every page loaded for the current tab; it is cleared
     * only when a page-1 reply arrives.
     */
    private List<Notice> datas;
    private CommonAdapter<Notice> adapter;
    private View empty;
    private ListView listView;

    /**
     * Selected tab index: 0 notices, 1 news, and any other value messages, matching the switch in
     * tabChange.
     */
    private int type = 0;
    /**
     * Page number is 1-based, since page 1 is the one that clears the list before filling it.
     */
    private int pageIndex = 1;
    private int pageSize = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_card_notice);
    }

    @Override
    protected void initView() {
        title_back = findViewById(R.id.title_back);
        title_layout = findViewById(R.id.title_layout);
        title_text = findViewById(R.id.title_text);
        tabLayout = findViewById(R.id.tabLayout);
        refreshLayout = findViewById(R.id.refreshLayout);
        empty = findViewById(R.id.empty);
        listView = findViewById(R.id.listView);
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backTo();
            }
        });
        title_text.setText("消息公告");
        entities = new ArrayList<>();
        entities.add(new TabEntity("平台公告"));
        entities.add(new TabEntity("校园新闻"));
        entities.add(new TabEntity("我的消息"));
        tabLayout.setTabData(entities);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // A new tab starts from page 1, so its reply clears the old tab's rows instead of
                // appending to them.
                type = position;
                pageIndex = 1;
                tabChange();
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                // Asks for the next page of the current tab; for example after page 1 with 20 rows
                // this requests page 2, whose rows are appended for 40 in all. On failure onError
                // steps the index back.
                pageIndex++;
                tabChange();
            }
        });
        datas = new ArrayList<>();
        adapter = new CommonAdapter<Notice>(mActivity, datas, R.layout.layout_item_notice) {
            @Override
            public void convert(ViewHolder helper, Notice item) {
                ViewGroup layout_notice = (ViewGroup) helper.getView(R.id.layout_notice);
                ViewGroup layout_news = (ViewGroup) helper.getView(R.id.layout_news);
                ViewGroup layout_msg = (ViewGroup) helper.getView(R.id.layout_message);
                // The layout follows the current tab, not the item's typeId, so every row is drawn
                // in the layout of the selected tab.
                switch (type) {
                    case 0:
                        layout_notice.setVisibility(View.VISIBLE);
                        layout_news.setVisibility(View.GONE);
                        layout_msg.setVisibility(View.GONE);
                        helper.setText(R.id.notice_title, item.getContent());
                        helper.setText(R.id.notice_type, "发布人：" + item.getAuthor());
                        helper.setText(R.id.notice_date, item.getDate());
                        break;
                    case 1:
                        layout_notice.setVisibility(View.GONE);
                        layout_news.setVisibility(View.VISIBLE);
                        layout_msg.setVisibility(View.GONE);
                        ImageView news_image = (ImageView) helper.getView(R.id.news_image);
                        // News images are stored as a path that is joined onto the tenant's sysUri
                        // to form the load URL.
                        Glide.with(CardNoticeFragment.this).load(User.get().getTenant().getSysUri() + item.getImage()).into(news_image);
                        helper.setText(R.id.news_title, item.getContent());
                        helper.setText(R.id.news_type, item.getType());
                        helper.setText(R.id.news_date, item.getDate());
                        break;
                    case 2:
                        layout_notice.setVisibility(View.GONE);
                        layout_news.setVisibility(View.GONE);
                        layout_msg.setVisibility(View.VISIBLE);
                        helper.setText(R.id.msg_text, item.getMsgcontent());
                        // Message rows come straight from deserialization, so addtime is raw epoch
                        // milliseconds, as Date(long) expects, and is formatted here at display
                        // time.
                        helper.setText(R.id.msg_desc, "发布时间：" + XDateUtils.getFormatDateTime(new Date(item.getAddtime()), "yyyy-MM-dd HH:mm"));
                        // The mark shows only for messages not yet read.
                        helper.getView(R.id.msg_mark).setVisibility(item.isIsreaded() ? View.GONE : View.VISIBLE);
                        break;
                }
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Notice item = datas.get(position);
                // News rows open the news detail; notice and message rows share the message
                // detail, which also gets the tab index to choose which fields to show.
                if (type == 1) {
                    mActivity.put("notice", item);
                    toggleTo(NoticeNewsDetailFragment.class);
                } else {
                    mActivity.put("noticeType", type);
                    mActivity.put("notice", item);
                    toggleTo(NoticeMsgDetailFragment.class);
                }
            }
        });
    }

    @Override
    protected void refresh() {
        // Reset before super.refresh() runs initData, so the reload fetches page 1 and replaces
        // the list.
        pageIndex = 1;
        super.refresh();
    }

    @Override
    protected void initData() {
        // Every load, whether first view, reshow or refresh, fetches the current pageIndex of the
        // current tab.
        tabChange();
    }

    private void tabChange() {
        // A pending tab selection in the activity store overrides type and moves the tab
        // indicator; -1 means none is pending.
        int position = mActivity.get("noticeIndex", -1);
        if (position != -1) {
            type = position;
            tabLayout.setCurrentTab(type);
        }
        // Consumed once, so later loads keep whatever tab the user picks.
        mActivity.put("noticeIndex", -1);
        switch (type) {
            case 0:
                // Notices: newest first by AddTime, one page of pageSize rows, filtered with
                // medias set to 1.
                HttpHelper.getInstance(mActivity).setParams("sort", XAsonUtils.getArray().add(XAsonUtils.getAson().put("sortField", "AddTime").put("sortOrder", "desc").toAson()).toString())
                        .setParams("paging", XAsonUtils.getAson().put("enable", true).put("pageIndex", pageIndex).put("pageSize", pageSize).toString())
                        .setParams("queryParam", XAsonUtils.getAson().put("medias", "1").toString())
                        .executeWithNoDialog("getlist/10018", new OnOkGo<Ason>() {
                            @Override
                            public void onSuccess(Ason ason) {
                                // 结束上拉加载动作
                                XHandler.get().putTask(500, new XHandler.CallBack() {
                                    @Override
                                    public void onBack() {
                                        refreshLayout.finishLoadMore();
                                    }
                                });
                                // A page-1 reply replaces the list; later pages append to it.
                                if (pageIndex == 1) {
                                    datas.clear();
                                }
                                // A reply without rows yields an empty default array, so nothing
                                // is added.
                                for (Ason item : ason.get("rows", new AsonArray<Ason>())) {
                                    Notice notice = new Notice();
                                    notice.setContent(item.get("noticecontent", ""));
                                    notice.setAuthor(item.get("addusername", ""));
                                    // A missing addtime defaults to 0 before it is formatted.
                                    notice.setDate(XDateUtils.getDateToString(item.getLong("addtime", 0), "yyyy-MM-dd HH:mm"));
                                    // Tags each row with the tab it was loaded for.
                                    notice.setTypeId(type);
                                    datas.add(notice);
                                }
                                // The empty view reflects the whole list, so an empty later page
                                // keeps it hidden while earlier rows remain.
                                if (datas.size() == 0) {
                                    empty.setVisibility(View.VISIBLE);
                                } else {
                                    empty.setVisibility(View.GONE);
                                }
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(String msg) {
                                // Undoes the load-more increment so the next pull retries the same
                                // page; if page 3 fails, pageIndex returns to 2 and the next pull
                                // asks for 3 again. Page 1 is never decremented.
                                if (pageIndex > 1) pageIndex--;
                                XToast.normal(msg);
                                // 结束上拉加载动作
                                refreshLayout.finishLoadMore();
                            }
                        });
                break;
            case 1:
                // News: newest first by AddTime, filtered with ischeck set to 1.
                HttpHelper.getInstance(mActivity).setParams("sort", XAsonUtils.getArray().add(XAsonUtils.getAson().put("sortField", "AddTime").put("sortOrder", "desc").toAson()).toString())
                        .setParams("paging", XAsonUtils.getAson().put("enable", true).put("pageIndex", pageIndex).put("pageSize", pageSize).toString())
                        .setParams("queryParam", XAsonUtils.getAson().put("ischeck", "1").toString())
                        .executeWithNoDialog("getlist/10021", new OnOkGo<Ason>() {
                            @Override
                            public void onSuccess(Ason ason) {
                                // 结束上拉加载动作
                                XHandler.get().putTask(500, new XHandler.CallBack() {
                                    @Override
                                    public void onBack() {
                                        refreshLayout.finishLoadMore();
                                    }
                                });
                                if (pageIndex == 1) {
                                    datas.clear();
                                }
                                for (Ason item : ason.get("rows", new AsonArray<Ason>())) {
                                    Notice notice = new Notice();
                                    // newsId is kept because the news detail fetches the full text
                                    // by it.
                                    notice.setId(item.getInt("newsId"));
                                    notice.setContent(item.get("contenttitle", ""));
                                    notice.setAuthor(item.get("addusername", ""));
                                    notice.setDate(XDateUtils.getDateToString(item.getLong("addtime", 0), "yyyy-MM-dd HH:mm"));
                                    // Only the image path is stored; the adapter joins it onto
                                    // sysUri.
                                    notice.setImage(item.get("showimgname", ""));
                                    notice.setType(item.get("newstypename", ""));
                                    notice.setTypeId(type);
                                    datas.add(notice);
                                }
                                if (datas.size() == 0) {
                                    empty.setVisibility(View.VISIBLE);
                                } else {
                                    empty.setVisibility(View.GONE);
                                }
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(String msg) {
                                // Same page rollback as the notice list.
                                if (pageIndex > 1) pageIndex--;
                                XToast.normal(msg);
                                // 结束上拉加载动作
                                refreshLayout.finishLoadMore();
                            }
                        });
                break;
            default:
                // Messages, for type 2 or any other value: ordered by IsReaded descending, with an
                // empty query filter.
                HttpHelper.getInstance(mActivity).setParams("sort", XAsonUtils.getArray().add(XAsonUtils.getAson().put("sortField", "IsReaded").put("sortOrder", "desc").toAson()).toString())
                        .setParams("paging", XAsonUtils.getAson().put("enable", true).put("pageIndex", pageIndex).put("pageSize", pageSize).toString())
                        .setParams("queryParam", XAsonUtils.getAson().toString())
                        .executeWithNoDialog("getlist/10022", new OnOkGo<Ason>() {
                            @Override
                            public void onSuccess(Ason ason) {
                                // 结束上拉加载动作
                                XHandler.get().putTask(500, new XHandler.CallBack() {
                                    @Override
                                    public void onBack() {
                                        refreshLayout.finishLoadMore();
                                    }
                                });
                                if (pageIndex == 1) {
                                    datas.clear();
                                }
                                // Rows are deserialized straight into Notice instead of copied
                                // field by field, so the message fields the adapter and detail
                                // read come from each row as is.
                                datas.addAll(Ason.deserializeList(ason.getJsonArray("rows"), Notice.class));
                                if (datas.size() == 0) {
                                    empty.setVisibility(View.VISIBLE);
                                } else {
                                    empty.setVisibility(View.GONE);
                                }
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(String msg) {
                                // Same page rollback as the other two lists.
                                if (pageIndex > 1) pageIndex--;
                                XToast.normal(msg);
                                // 结束上拉加载动作
                                refreshLayout.finishLoadMore();
                            }
                        });
                break;
        }
    }
}
